/*
 * Gives fragments a base for downloads run by the system DownloadManager. An abstract AsyncTask
 * polls the download on a background thread, checks the saved file, and reports the result and
 * progress back on the UI thread. The task, the progress dialog and the helper methods share the
 * fragment's activity and progressDialog fields. showProgress must create the dialog before the
 * task starts, so that onPreExecute can show it. handleResult then removes the download from the
 * application's list and dismisses the dialog. The fragment also provides orientation locks,
 * screen measurements, colour and font styling, toasts, snackbars and URL encoding helpers for
 * subclasses.
 */
package org.renvaren.app.android.common.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.renvaren.app.android.common.AudioFolderManager;
import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.TypefaceProgressDialog;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.common.files.FileUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;

public abstract class BaseDownloadFragment extends Fragment
{
    /**
     * Set in onAttach and cleared in onDetach. getDownloadManager, dpToPixels, hasNetwork and
     * getAppContext all go through it.
     */
    protected Activity activity = null;
    /**
     * Created lazily by getDownloadManager.
     */
    private DownloadManager downloadManager = null;
    /**
     * Non-null means a dialog exists: showProgress creates it and dismissProgress clears it.
     * isProgressShowing tests only this field.
     */
    protected TypefaceProgressDialog progressDialog = null;

    /**
     * The subclass supplies the DownloadManager id and onSuccess. execute must be given the URL as
     * params[0] and the destination folder as params[1].
     */
    protected abstract class DownloadTask extends AsyncTask<String, Integer, String>
    {
        private String url;
        private String filePath;
        private PowerManager.WakeLock wakeLock;
        protected abstract long getDownloadId();
        private long startTime;
        /**
         * Applies only while the entry stays in STATUS_PENDING; running or paused downloads can
         * poll for any length of time.
         */
        private long timeoutMs = 10000; // 10 seconds

        /**
         * Files smaller than this many bytes are treated as failed downloads and deleted.
         */
        protected long getMinimumSize()
        {
            return 100;
        }

        public DownloadTask() {
        }

        /**
         * Returns null on success and a localized error message otherwise.
         */
        protected String downloadFile(String[] params)
        {
            startTime = System.currentTimeMillis();
            this.url = params[0];
            boolean isDownloading = true;
            boolean timedOut = false;
            // Polls every 500 ms until the entry fails, succeeds or is gone, stays pending past
            // the timeout, or the task is cancelled.
            while (isDownloading && !isCancelled())
            {
                DownloadManager.Query query = new DownloadManager.Query();
                // Each pass builds a fresh query for the single id from getDownloadId.
                query.setFilterById(getDownloadId());

                Cursor cursor = getDownloadManager().query(query);
                // If no row matches the id, the entry is gone and the loop ends; the file checks
                // below then report it.
                if (cursor.moveToFirst())
                {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    switch (status)
                    {
                        case DownloadManager.STATUS_FAILED:
                            isDownloading = false;
                            break;
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_RUNNING:
                            int totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            long total = cursor.getLong(totalIndex);
                            long downloaded = cursor.getLong(downloadedIndex);
                            double progress = 0d;
                            if (total != -1)
                            {
                                // For example, 2,500,000 bytes of 10,000,000 gives 25. The total
                                // is -1 while the size is still unknown, and progress then stays
                                // at 0.
                                progress = (double)downloaded * 100d / (double)total;
                            }
                            // publishProgress hands the value to onProgressUpdate on the UI
                            // thread.
                            publishProgress((int)progress);
                            break;
                        case DownloadManager.STATUS_PENDING:
                            // Time is measured from the start of downloadFile, so an entry still
                            // pending after 10.5 s stops the loop as a timeout.
                            if (System.currentTimeMillis() - startTime > timeoutMs)
                            {
                                isDownloading = false;
                                timedOut = true;
                            }
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            isDownloading = false;
                            break;
                    }
                }
                else
                    isDownloading = false;
                // The cursor is closed on every pass, whatever the status was.
                cursor.close();
                if (isDownloading && !isCancelled())
                {
                    // An interrupt only ends the sleep early; the loop condition is checked again
                    // as usual.
                    try{Thread.sleep(500);}catch (InterruptedException e) {}
                }
            }

            String error = null;

            if (timedOut)
                error = localize("Audio_Download_Timeout");

            else if (!isCancelled())
            {
                // %20 is turned back into a space, matching buildUrl's encoding: an address ending
                // in Track%201.mp3 gives the name Track 1.mp3 inside params[1].
                String filename = StringUtil.getFileName(this.url).replaceAll("%20", " ");
                this.filePath = FileUtils.joinPath(params[1], filename);

                if (FileUtils.fileExists(filePath))
                {
                    // The file can exist but hold too few bytes, for example when an error page
                    // was saved in its place; it is deleted so that a retry does not find it.
                    if (FileUtils.getFileSize(filePath) < getMinimumSize())
                    {
                        error = localize("Audio_Check_Connection");
                        FileUtils.deleteFile(filePath);
                    }
                    else
                    {
                        // The bar is filled and held for 700 ms so that 100% is visible before
                        // onPostExecute dismisses it.
                        publishProgress(100);
                        try { Thread.sleep(700); } catch (InterruptedException e) {}
                    }
                }
                else
                    error = localize("Audio_Check_Connection");
            }
            // A cancelled task also returns null here, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so handleResult does not run.
            return error;
        }

        /**
         * Each update switches the dialog from indeterminate to a 0 to 100 bar.
         */
        protected void updateProgress(Integer... progress)
        {
            super.onProgressUpdate(progress);
            if (progressDialog != null)
            {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(progress[0]);
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            return downloadFile(params);
        }

        protected abstract void onSuccess();
        /**
         * Runs on the UI thread, and a null result means success; the download is no longer in
         * progress either way.
         */
        protected void handleResult(String result)
        {
            boolean isSuccess = result == null;
            // The URL is removed from the application's download list on both success and failure.
            getAppContext().removeDownload(url);

            if(this.wakeLock != null)
                this.wakeLock.release();

            if (isProgressShowing() && shouldDismissProgress())
                dismissProgress();

            // notify listener of download completion
            if(isSuccess)
            {
                Log.i("AB-Audio", "Download success: " + filePath);
                onSuccess();
            }
            else
            {
                // The localized Audio_Download_Error prefix is followed by the specific error
                // returned from downloadFile.
                String message = localize("Audio_Download_Error") + " " + result;
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                Log.e("AB-Audio", "Download failed: " + result);
            }
        }

        protected boolean shouldDismissProgress()
        {
            return true;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Nothing is shown unless showProgress created the dialog before execute.
            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            updateProgress(progress);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        activity = null;
    }

    protected void lockSensorLandscape()
    {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    protected void lockSensorPortrait()
    {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    protected void unlockOrientation()
    {
        // UNSPECIFIED releases either of the two locks above.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    protected boolean isScreenLocked()
    {
        return ((BaseActivity) getActivity()).isHomeEnabled();
    }

    protected boolean isProgressShowing()
    {
        return progressDialog != null;
    }

    protected void showProgress(AppConfig project, String message, String elementKey)
    {
        // An existing dialog is reused, so elementKey's font applies only when the dialog is first
        // created. This method never calls show; DownloadTask.onPreExecute does that.
        if (!isProgressShowing())
        {
            Typeface face = FontManager.INSTANCE.getTypeface(getActivity(), project, elementKey);
            progressDialog = new TypefaceProgressDialog(getActivity(), face);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
    }

    protected void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            // Clearing the field makes isProgressShowing false and lets showProgress build a new
            // dialog.
            progressDialog = null;
        }
    }

    protected WebViewBase createWebView()
    {
        return getAppContext().createWebView(getProject(), getActivity());
    }

    protected FontManager getFontManager()
    {
        return FontManager.INSTANCE;
    }

    public void applyTextFont(AppConfig project, TextView textView, String contentKey, Typeface face)
    {
        getFontManager().applyTypefaceToView(project, textView, contentKey, face);
    }

    public void applyTextStyle(AppConfig project, TextView textView, String contentKey, Context context)
    {
        getFontManager().applyFontToView(project, textView, contentKey, context);
    }

    protected void showSnackbar(String message, int duration)
    {
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, duration).show();
    }

    protected TextView createDialogTextView(AlertDialog.Builder builder, String title)
    {
        return ((BaseActivity) getActivity()).setDialogTitle(builder, title);
    }

    protected void showDialog(AlertDialog dialog)
    {
        ((BaseActivity) getActivity()).setDialog(dialog);
    }

    protected void showActivityMessage(String message)
    {
        ((BaseActivity) getActivity()).showInfo(message);
    }

    protected boolean isLandscape()
    {
        // A square screen counts as portrait.
        return getScreenWidth() > getScreenHeight();
    }

    protected int getScreenWidth()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    protected int getScreenHeight()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    protected int getColorOrDefault(String contentKey, String elementKey, int defaultInt)
    {
        return DisplayUtils.parseColorOrDefault(getProject().getAppContext().getValue(contentKey, elementKey), defaultInt);
    }

    protected int getColorValue(String contentKey, String elementKey)
    {
        return getColorOrDefault(contentKey, elementKey, 0);
    }

    protected int dpToPixels(int dp)
    {
        return DisplayUtils.dpToPx(activity, dp);
    }

    @SuppressLint("NewApi")
    protected void applyBoxStyle(AppConfig project, TextView textView, String contentKey, Typeface face)
    {
        getFontManager().applyTypefaceToView(project, textView, contentKey, face);
        int color = DisplayUtils.parseColorOrDefault(project.getAppContext().getValue(contentKey, "color"), Color.GRAY);
        textView.setTextColor(color);

        int backgroundColor = DisplayUtils.parseColorOrDefault(project.getAppContext().getValue(contentKey, "background-color"), Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        // The corner radius and stroke are in pixels. The stroke uses the fill colour, so the edge
        // blends into the background.
        drawable.setCornerRadius(5);
        drawable.setStroke(1, backgroundColor);

        // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(drawable);
        else
            textView.setBackgroundDrawable(drawable);
    }

    protected DownloadManager getDownloadManager()
    {
        // The first call needs an attached activity, since the service is obtained through it.
        if (downloadManager == null)
            downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager;
    }

    protected void showToast(final String message)
    {
        // Posts to the UI thread, so this can be called from DownloadTask's background thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected String localize(String key)
    {
        return Localizer.INSTANCE.translate(key);
    }

    protected String decodeUrl(String url)
    {
        // For example, "Track%201" becomes "Track 1", and URLDecoder also turns '+' into a space.
        // If the decode throws, the input is returned unchanged.
        try{url = URLDecoder.decode(url, "UTF-8");} catch (UnsupportedEncodingException e) {}
        return url;
    }

    protected String buildUrl(Entry entry, String name)
    {
        // For example, the name "Track 1.mp3" gives the entry address followed by /Track%201.mp3.
        // Only spaces are encoded.
        String url = entry.getAddress() + "/" + name;
        url = url.replaceAll(" ", "%20");
        return url;
    }

    /**
     * Null while detached; getProject, createWebView and isAppReady then throw
     * NullPointerException.
     */
    protected BaseApplication getAppContext()
    {
        return activity != null ? (BaseApplication)activity.getApplicationContext() : null;
    }

    protected AppConfig getProject()
    {
        // Unlike BaseDialogFragment, this does not cache; the configuration is looked up through
        // the application on every call.
        return getAppContext().getCoreContext();
    }

    protected AssetManager getAssetManager()
    {
        // Null while detached.
        return activity != null ? activity.getAssets() : null;
    }

    protected boolean isAppReady()
    {
        return getAppContext().isEnabled();
    }

    protected boolean hasNetwork()
    {
        return AudioFolderManager.isNetworkConnected(activity);
    }

    protected boolean hasWifi()
    {
        return AudioFolderManager.isWifiAvailable(activity);
    }

    protected Typeface getTypeface(AppConfig project, String elementKey)
    {
        // Uses the Fragment's getContext rather than the stored activity field.
        return getFontManager().getTypefaceByName(project, elementKey, getContext());
    }
}
