package org.renvaren.app.android.common.files;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class FontUtils {
    /**
     * Creates a Typeface from a font file in the application's assets.
     *
     * @param context  The application's context
     * @param fileName The font file name
     * @return The Typeface object, or null if the font file cannot be found.
     */
    public static Typeface createTypeface(Context context, String fileName) {
        // The asset is probed first because Typeface.createFromAsset throws on a missing asset
        // rather than returning null.
        if (assetExists(context, fileName)) {
            return Typeface.createFromAsset(context.getAssets(), fileName);
        } else {
            Log.e("FontUtils", "File not found in Assets: " + fileName);
            return null;
        }
    }

    /**
     * Checks if the given file exists in the application's assets.
     *
     * @param context  The application's context
     * @param fileName The name of the file to check
     * @return True if the file exists in the assets, false otherwise
     */
    private static boolean assetExists(Context context, String fileName) {
        try {
            // The stream is opened only to test existence and is closed at once.
            InputStream is = context.getAssets().open(fileName);
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
