package org.renvaren.app.android.common.fragment;

import android.content.Context;

import org.renvaren.app.android.common.dialogs.BaseDownloadFragment;
import org.renvaren.app.android.common.files.DisplayUtils;

/**
 * Base of the reader's side screens (search, notes, contents). context is the host activity and
 * appContext the application, both set on attach.
 */
public abstract class BaseFragment extends BaseDownloadFragment {
    protected Context context = null;
    protected Context appContext = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both contexts are null until attach, and dpToPx needs context.
        this.context = context;
        this.appContext = context.getApplicationContext();
    }

    protected abstract int getTextScale();

    protected abstract int getLineSpacing();

    protected abstract boolean isAudioEnabled();

    protected abstract boolean isDrawerOpen();

    protected int dpToPx(int dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    /**
     * Keeps the fragment, and the screen it shows, when the activity is recreated.
     */
    protected void initFragment() {
        // A retained fragment outlives its activity, but onAttach runs again, so context then
        // points to the new activity.
        setRetainInstance(true);
    }
}
