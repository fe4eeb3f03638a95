/*
 * Shows the app settings as an HTML page in the component's web view and turns its link clicks
 * into setting changes. A link path "I-n" selects the setting at index n in the settings list.
 * List settings open the activity's detail screen. Checkbox settings flip, are written to shared
 * preferences and reloaded, and the page is patched by a script call. updateItemSummary saves a
 * changed setting and then either patches one summary on the page or rebuilds the whole page.
 * onLayoutReady runs the onBeforeLoad hook and then regenerates the page HTML.
 */
package org.renvaren.app.android.common.dialogs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.lib.common.data.settings.Setting;
import org.renvaren.app.lib.common.data.settings.SettingsList;
import org.renvaren.app.lib.common.html.SettingsHtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;

public abstract class SettingsFragment extends ComponentFragment
{
    @Override
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    protected void onLinkClicked(String url)
    {
        // For example, a link path of "I-3" selects index 3 of the settings list.
        url = StringUtil.getLinkPath(url);

        // item clicked
        if (url.startsWith("I-"))
        {
            int index = StringUtil.parseInt(url.substring(2));
            Setting setting = getSettingsList().get(index);

            // Only LIST and CHECKBOX settings react to clicks; other types fall through the
            // switch.
            switch(setting.getType())
            {
                case LIST:
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showSettingDetail(setting, baseActivity);
                    break;
                case CHECKBOX:
                    setting.setChecked(!setting.isChecked());

                    SharedPreferences.Editor editor = getAppContext().getPrefs().edit();
                    editor.putBoolean(setting.getKey(), setting.isChecked());
                    // commit() writes before returning, so the preference is stored before the
                    // settings are loaded again.
                    editor.commit();
                    // The loader then reads the settings back from the preferences that were just
                    // committed.
                    createSettingsLoader().loadSettings();

                    String jsonValue = Boolean.toString(setting.isChecked());
                    // For example, checking the setting at index 3 gives changeCheckbox(3, true),
                    // which updates the page in place without a reload.
                    String script = "changeCheckbox(" + Integer.toString(index) + ", " + jsonValue + ")";
                    getContentView().evaluateScript(script);
                    break;
            }
        }
    }

    public void updateItemSummary(Setting setting)
    {
        createSettingsLoader().saveSetting(setting);
        String key = setting.getKey();

        // These two keys rebuild the whole page through onLayoutReady, instead of patching one
        // summary.
        if (key.equals("interface-language") || key.equals("app-layout-direction"))
            onLayoutReady();
        else
        {
            // Backslashes and quotes are escaped for the script's string: "Grid's" gives 'Grid\'s'.
            String summary = localize(setting.getSummaryKey()).replace("\\", "\\\\").replace("'", "\\'");
            // For example, a summary of Grid for setting index 2 gives changeSummary(2, 'Grid').
            String script = "changeSummary(" + Integer.toString(getSettingsList().indexOf(setting)) + ", \'" + summary + "\')";
            getContentView().evaluateScript(script);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLayoutReady()
    {
        // Runs before any HTML is built, so subclasses can prepare state the builder reads.
        onBeforeLoad();

        SettingsHtmlBuilder builder = new SettingsHtmlBuilder(getProject());
        // A new settings loader is made and cleared before the page HTML is rebuilt.
        createSettingsLoader().clear();
        // The old page is cleared before the new HTML is loaded into the same view.
        getContentView().clearPage();

        String result = builder.buildSettingsPage();
        getContentView().loadHtml(result);
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onBeforeLoad() { }

    protected SettingsList getSettingsList()
    {
        return getProject().getAppContext().getSettingsList();
    }

    @Override
    protected String getContentKey()
    {
        return "body.settings";
    }
}
