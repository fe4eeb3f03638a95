/*
 * Builds a sharing screen with an icon tinted toward the action bar colour and up to two buttons.
 * One button shares a link to the app and the other shares the APK file, and each appears only
 * when its feature is enabled. onCreateView assembles this layout itself instead of the parent's
 * web view, so getContentView stays null here. Button colours, font and text case come from the
 * "ui.share.button" style. Each share is logged as an analytics event, when consent is on, before
 * SharingManager does the work.
 */
package org.renvaren.app.android.common.dialogs;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.PermissionHelper;
import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.ColorFilterGenerator;
import org.renvaren.app.android.common.components.SharingManager;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.util.StringUtil;

public class ShareDialog extends ComponentFragment {
	private Handler handler = new Handler();

	/**
	 * Creates one styled button; the callers set its text, typeface and click listener.
	 */
	private Button createShareButton() {
		Button button = new Button(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margin and padding sizes are in dp and are turned into pixels before being applied.
		layoutParams.setMargins(dpToPixels(4), dpToPixels(4), dpToPixels(4), dpToPixels(4));
		layoutParams.gravity = Gravity.CENTER;
		button.setLayoutParams(layoutParams);
		button.setPadding(dpToPixels(16), dpToPixels(4), dpToPixels(16), dpToPixels(4));
		button.setGravity(Gravity.CENTER);
		// Falls back to a white background and black text when the style gives no colour.
		int backgroundColor = getColorOrDefault("ui.share.button", "background-color", Color.WHITE);
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(dpToPixels(2));
		shape.setColor(backgroundColor);
		// setBackground exists only from Jelly Bean on; earlier versions need
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			button.setBackground(shape);
		}
		else {
			button.setBackgroundDrawable(shape);
		}

		button.setTextColor(getColorOrDefault("ui.share.button", "color", Color.BLACK));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		return button;
	}

	private void shareAppLink() {
		SharingManager sharing = new SharingManager(getActivity(), getProject());
		trackShare("share-link");
		sharing.shareAppLink();
	}

	private void addShareButtons(LinearLayout container) {
		// One typeface is read once and shared by both buttons.
		Typeface typeface = getTypeface(getProject(), "ui.share.button");
		if (getProject().getAppContext().hasFeature("share-app-link")) {
			Button btnLink = createShareButton();
			btnLink.setText(getShareLabel("Share_App_Link"));
			btnLink.setTypeface(typeface);
			container.addView(btnLink);
			btnLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareAppLink();
				}
			});
		}

		if (getProject().getAppContext().hasFeature("share-apk-file")) {
			Button btnApk = createShareButton();
			btnApk.setText(getShareLabel("Share_Apk_File"));
			btnApk.setTypeface(typeface);
			container.addView(btnApk);
			btnApk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareApkFile();
				}
			});
		}
	}

	/**
	 * Only "uppercase" or "lowercase", in any letter case, change the label; any other or empty
	 * transform keeps the localized text as it is.
	 */
	private String getShareLabel(String name) {
		String label = localize(name);
		String transform = getProject().getAppContext().getStyleValue("ui.share.button", "text-transform");
		if (StringUtil.isNotEmpty(transform)) {
			if (transform.equalsIgnoreCase("uppercase")) {
				return label.toUpperCase();
			}
			if (transform.equalsIgnoreCase("lowercase")) {
				return label.toLowerCase();
			}
		}
		return label;
	}

	/**
	 * The type is "share-link" or "share-file", depending on which button led here.
	 */
	private void trackShare(String type) {
		AppConfig app = getProject();
		if (app.getAppContext().getConsent().isEnabled()) {
			String name = app.getAppName();
			String version = app.getVersionName();
			Log.i("AB-Analytics", String.format("SharingManager::TrackShare: type=%s, name=%s, version=%s", type, name, version));
			ShareAppEvent event = new ShareAppEvent();
			event.putString("shareAppName", name)
					.putString("shareAppVersion", version)
					.putString("shareType", type);
			getAppContext().createAppState().trackEvent(event);
		}
	}

	private ImageView createShareIcon() {
		// Side margins are 6% of the screen width; for example, 1080 px gives 64. In landscape the
		// same value spaces the icon vertically and the icon keeps its natural height. In portrait
		// the spacing is 16 dp and the height is a third of the screen.
		int imagePadding = (int) (getScreenWidth() * .06);
		int verticalSpacing = isLandscape() ? imagePadding : dpToPixels(16);
		int imageHeight = isLandscape() ? ViewGroup.LayoutParams.WRAP_CONTENT : getScreenHeight() / 3;
		ImageView imageIcon = new ImageView(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight);
		layoutParams.setMargins(imagePadding, verticalSpacing, imagePadding, verticalSpacing);
		layoutParams.gravity = Gravity.CENTER;
		imageIcon.setLayoutParams(layoutParams);
		imageIcon.setAdjustViewBounds(true);

		// Shift the icon's hue to match the action bar colour
		int defaultHue = (int) DisplayUtils.hue(Color.rgb(45, 78, 107));
		int actionBarHue = (int) DisplayUtils.hue(getColorValue("ui.bar.action", "background-color"));
		// A hue of 0 or less falls back to the grey icon with no colour filter.
		if (actionBarHue > 0) {
			Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.app_sharing, null);
			imageIcon.setImageDrawable(drawable);
			imageIcon.setColorFilter(ColorFilterGenerator.adjustColor(0, 0, 0, actionBarHue - defaultHue));
		}
		else {
			Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.app_sharing_grey, null);
			imageIcon.setImageDrawable(drawable);
		}

		return imageIcon;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		LinearLayout baseLayout = (LinearLayout)view.findViewById(R.id.base_layout);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView shareIcon = createShareIcon();
		baseLayout.addView(shareIcon);
		shareIcon.requestLayout();
		isAppReady();
		addShareButtons(baseLayout);
		view.setBackgroundColor(getBackgroundColor());
		return view;
	}

	/**
	 * Without write-storage permission, this requests it with code 202 and shares nothing; a share
	 * happens only on a later call once the permission is held.
	 */
	public void shareApkFile() {
		boolean ok = true;
		PermissionHelper permissionHelper = new PermissionHelper(getActivity());
		if (!permissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
			ok = false;
		}

		if (ok) {
			SharingManager sharing = new SharingManager(getActivity(), getProject());
			trackShare("share-file");
			sharing.shareApkFile();
		}
	}
}
