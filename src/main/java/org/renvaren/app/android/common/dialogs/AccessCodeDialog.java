/*
 * Shows a generated access code as an HTML page in a centred dialog and lets the user share it as
 * text. newInstance puts the code into the fragment arguments and onCreate reads it back.
 * loadContent then uses the code to build the page, and handleLink shares it when a SHARE link is
 * tapped.
 */
package org.renvaren.app.android.common.dialogs;

import android.os.Bundle;
import android.view.Gravity;

import org.renvaren.app.android.common.components.SharingManager;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.lib.common.users.UsersHtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;

public class AccessCodeDialog extends AboutDialog {
	private String accessCode;

	public static AccessCodeDialog newInstance(String code) {
		AccessCodeDialog dialog = new AccessCodeDialog();
		Bundle bundle = new Bundle();
		bundle.putString("access-code", code);
		dialog.setArguments(bundle);
		return dialog;
	}

	private void shareCode() {
		SharingManager sharing = new SharingManager(getActivity(), getProject());
		// The code arrives here with its spaces removed by AddUserDialog, so it is regrouped in
		// pairs for the shared text.
		String content = "Code: " + StringUtil.splitIntoGroups(accessCode, 2);
		sharing.shareText(localize("Share_Via"), content);
	}

	@Override
	protected void loadContent() {
		UsersHtmlBuilder builder = new UsersHtmlBuilder(getProject());
		String html = builder.buildAccessCodePage(accessCode);
		getContentView().clearPage();
		getContentView().loadHtml(html);
	}

	@Override
	protected void handleLink(String link) {
		String linkValue = StringUtil.getLinkPath(link);

		if (linkValue.startsWith("SHARE")) {
			shareCode();
		}
	}

	@Override
	protected int getWidth() {
		// Ninety percent of the screen width, truncated to an int; for example, a 1080 px wide
		// screen gives 972.
		return (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.9);
	}

	@Override
	protected int getHeight() {
		// Multiplying before dividing keeps integer precision; a 1920 px tall screen gives 960.
		return DisplayUtils.getScreenHeight(getActivity()) * 50 / 100;
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accessCode = getArguments().getString("access-code");
		setStyle(STYLE_NO_TITLE, 0);
		setFullScreen(true);
	}
}
