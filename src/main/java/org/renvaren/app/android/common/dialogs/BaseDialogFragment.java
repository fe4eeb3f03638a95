/*
 * Gives app dialogs shared access to the attached activity, the application, the app
 * configuration, fonts, localization and dp conversion. onAttach stores the activity and onDetach
 * clears it. getAppContext, and everything reached through it, returns or uses null while the
 * dialog is detached. The project configuration is looked up once and then cached.
 */
package org.renvaren.app.android.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.ActionListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.util.Localizer;

public abstract class BaseDialogFragment extends DialogFragment
{
    /**
     * Non-null only between onAttach and onDetach.
     */
    private Activity activity = null;
    /**
     * Filled on the first call to getProject and never cleared, even on detach.
     */
    private AppConfig project = null;
    private boolean fullScreen = false;

    protected int getColor(String contentKey, String elementKey)
    {
        // A colour value that cannot be parsed falls back to 0, which is fully transparent.
        return DisplayUtils.parseColorOrDefault(getProject().getAppContext().getValue(contentKey, elementKey), 0);
    }

    protected int dpToPixels(int dp)
    {
        return DisplayUtils.dpToPx(activity, dp);
    }

    protected void showDialog(String title, String message, ActionListener callback)
    {
        ((BaseActivity) getActivity()).showMessageDialog(title, message, callback, false);
    }

    protected String localize(String key)
    {
        return Localizer.INSTANCE.translate(key);
    }

    protected AppConfig getProject()
    {
        // The first call must happen while the dialog is attached, or getAppContext returns null
        // and this throws NullPointerException.
        if (project == null)
            project = getAppContext().getCoreContext();
        return project;
    }

    protected BaseApplication getAppContext()
    {
        return activity != null ? (BaseApplication)activity.getApplicationContext() : null;
    }

    protected WebViewBase createWebView()
    {
        return getAppContext().createWebView(getProject(), getActivity());
    }

    protected FontManager getFontManager()
    {
        return FontManager.INSTANCE;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Only an Activity context is stored; any other context leaves activity null.
        if(context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        activity = null;
    }
}
