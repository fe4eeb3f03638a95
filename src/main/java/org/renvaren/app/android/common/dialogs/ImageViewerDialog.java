/*
 * Shows an image from the app's assets in a zoomable TouchImageView inside a dialog as wide as the
 * screen. newInstance passes the file name through the arguments and onCreate reads it back.
 * onCreateView only inflates the layout and finds the image view. The window sizing and bitmap
 * loading both happen in onStart, each time the dialog starts.
 */
package org.renvaren.app.android.common.dialogs;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.TouchImageView;
import org.renvaren.app.android.common.files.DisplayUtils;

public class ImageViewerDialog extends BaseDialogFragment {
	private TouchImageView imageView;
	private String imageFilename;

	public static ImageViewerDialog newInstance(String imageFilename) {
		ImageViewerDialog dialog = new ImageViewerDialog();
		Bundle bundle = new Bundle();
		bundle.putString("image-filename", imageFilename);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Anchors the window at the bottom, full width and 30 px shorter than the screen; for example,
	 * a 1920 px tall screen gives 1890. The dim behind the dialog is cleared only when it is not
	 * full screen.
	 */
	private void configureWindow() {
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		int width = DisplayUtils.getScreenWidth(getActivity());
		int height = DisplayUtils.getScreenHeight(getActivity()) - 30;
		layoutParams.width = width;
		layoutParams.height = height;
		window.setAttributes(layoutParams);
		if (!isFullScreen()) {
			getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * Returns null when the asset cannot be opened or read. BitmapFactory.decodeStream also
	 * returns null for data it cannot decode. try-with-resources closes the stream in every case.
	 */
	private Bitmap loadImage(String filename) {
		AssetManager manager = getActivity().getAssets();

		try (InputStream inputStream = manager.open(filename)) {
			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageFilename = getArguments().getString("image-filename");
		setStyle(STYLE_NO_TITLE, 0);
		setFullScreen(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_image_viewer, container, false);
		imageView = (TouchImageView) view.findViewById(R.id.imgView);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		configureWindow();
		// Runs on every start, so a dialog that is shown again decodes the file again.
		Bitmap bitmap = loadImage(imageFilename);
		imageView.setImageBitmap(bitmap);
	}
}
