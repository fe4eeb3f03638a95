package org.renvaren.app.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Holds decoded asset bitmaps keyed by asset path, weighed in kilobytes against a budget of one
 * eighth of the maximum heap.
 */
public class ImageCache
{
	private android.support.v4.util.LruCache<String, Bitmap> bitmapCache;
	private Context context;

	// A cache of drawables (image resources) from assets
	public ImageCache(Context context)
	{
		this.context = context;

		// use 1/8th of the available memory for this memory cache
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		Log.i("Images", "Creating image cache with size: " + StringUtil.formatFileSize(cacheSize * 1024));
		bitmapCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheSize)
		{
			protected int entrySize(String key, Bitmap bitmap) {
				return getBitmapSize(bitmap);
			}

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return entrySize(key, bitmap);
			}
		};
	}

	// Size of a bitmap in kilobytes
	@SuppressLint("NewApi")
	private int getBitmapSize(Bitmap bitmap)
	{
		// Row bytes times height gives the same figure on older platforms; a 100x100 ARGB_8888
		// bitmap is 400 * 100 / 1024 = 39. Bitmaps under 1 KB weigh 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return bitmap.getByteCount() / 1024;
		else
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}

	// Load an image resource from application assets
	public Drawable loadDrawable(String filePath) throws IOException
	{
		Bitmap bitmap = bitmapCache.get(filePath);

		// Try loading from assets if it wasn't found in the cache
		if (bitmap == null)
		{
			AssetManager assetManager = context.getAssets();
			InputStream imageStream = new BufferedInputStream(assetManager.open(filePath));
			bitmap = BitmapFactory.decodeStream(imageStream);
			imageStream.close();
			// A stream that cannot be decoded is not cached, so the next call decodes it again.
			if (bitmap != null)
				bitmapCache.put(filePath, bitmap);
		}

		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
