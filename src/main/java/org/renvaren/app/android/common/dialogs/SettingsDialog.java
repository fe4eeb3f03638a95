/*
 * Lists the possible values of one setting as an HTML page in a centred dialog. The setting is
 * chosen by its index in the app's settings list, which newInstance stores in the arguments.
 * Tapping an "L-<n>" link sets that value on the setting and reports it to the listener given
 * through setSelectionListener, which must be set before any link is tapped.
 */
package org.renvaren.app.android.common.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;

import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.lib.common.data.settings.Setting;
import org.renvaren.app.lib.common.html.SettingsHtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;

public class SettingsDialog extends AboutDialog {
	public interface SettingSelectedListener {
		void onSettingSelected(Setting setting);
	}

	private SettingSelectedListener selectionListener;

	public static SettingsDialog newInstance(int settingIndex) {
		SettingsDialog dialog = new SettingsDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("setting-index", settingIndex);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Reads the index from the arguments on each call, so every caller looks up the same stored
	 * position.
	 */
	private Setting getCurrentSetting() {
		int index = getArguments().getInt("setting-index");
		return getProject().getAppContext().getSettingsList().get(index);
	}

	@Override
	protected void loadContent() {
		Setting setting = getCurrentSetting();
		String html = new SettingsHtmlBuilder(getProject()).buildListPage(setting);
		getContentView().clearPage();
		getContentView().loadHtml(html);
	}

	@Override
	@SuppressLint("CommitPrefEdits")
	protected void handleLink(String link) {
		String linkValue = StringUtil.getLinkPath(link);

		// Links of the form "L-<n>" select the n-th value of the setting
		if (linkValue.startsWith("L-")) {
			String indexString = linkValue.substring(2);
			int index = StringUtil.parseInt(indexString);
			Setting setting = getCurrentSetting();
			// n indexes getValues(); for example, "L-2" picks the third value.
			setting.setValue(setting.getValues()[index]);
			selectionListener.onSettingSelected(setting);
		}
	}

	public void setSelectionListener(SettingSelectedListener listener) {
		selectionListener = listener;
	}

	@Override
	protected String getBodyStyle() {
		return "body.settings-list";
	}

	@Override
	protected int getWidth() {
		return (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.9);
	}

	@Override
	protected int getHeight() {
		int count = getCurrentSetting().getNames().length;
		// A list with more than five names gets 75% of the screen height, otherwise 60%; six names
		// on a 1920 px screen give 1440.
		int factor =  count > 5 ? 75 : 60;
		return (DisplayUtils.getScreenHeight(getActivity()) * factor) / 100;
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}
}
