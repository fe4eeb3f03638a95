/*
 * Checks network reachability by requesting a probe URL on an AsyncTask. It counts success only
 * for a 204 reply with an empty body. A separate watchdog thread disconnects the request after 3
 * seconds and posts a failure to the main thread. Both paths report through notifyResult, which
 * lets the callback fire at most once per check.
 */
package org.renvaren.app.android.common.files;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetChecker extends AsyncTask<Void, Void, Boolean> {
    private ConnectionCallback callback;
    /**
     * Guards the callback: onPostExecute and the watchdog's posted runnable both run on the main
     * thread, and whichever reaches notifyResult first wins.
     */
    private boolean finished;
    private String probeUrl;

    /**
     * @param probeUrl address that answers 204 with an empty body when reached (a setting)
     */
    public InternetChecker(String probeUrl, ConnectionCallback callback) {
        this.probeUrl = probeUrl;
        this.callback = callback;
        // Building the object starts the check right away; AsyncTask.execute has to be called on
        // the main thread.
        this.execute();
    }

    private void notifyResult(boolean result) {
        if (!finished) {
            callback.onConnectionChecked(result);
            finished = true;
        }
    }

    protected Boolean checkConnection(Void... params) {
        try {
            finished = false;
            HttpURLConnection conn = (HttpURLConnection) new URL(probeUrl).openConnection();
            conn.setRequestProperty("User-Agent", "Android");
            conn.setRequestProperty("Connection", "close");
            conn.setConnectTimeout(3000);
            // The watchdog always sleeps its full 3 seconds and then disconnects and reports
            // false. If the task already reported, the finished flag drops that second report.
            Thread timeoutThread = new Thread(new TimeoutRunnable(conn));
            timeoutThread.start();
            Log.i("AB-InternetCheck", "Connecting...");
            conn.connect();
            Log.i("AB-InternetCheck", "Finished connecting");
            // Anything other than 204 with a zero content length, such as a 200 or a 204 with a
            // body, counts as no connection.
            return (conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT && conn.getContentLength() == 0);
        } catch (IOException e) {
            Log.e("AB-InternetCheck", "Error checking internet connection", e);
            return false;
        }
    }

    protected void onResult(Boolean result) {
        notifyResult(result);
    }

    public class TimeoutRunnable implements Runnable {

        HttpURLConnection conn;

        TimeoutRunnable(HttpURLConnection conn) {
            this.conn = conn;
        }

        @Override
        public void run() {
            try {
                // An interrupt only ends the sleep early; the disconnect and the false result
                // still follow.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            conn.disconnect();
            Log.i("AB-InternetCheck", "Timed out");
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This code runs on the UI thread
                    notifyResult(false);
                }
            });
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkConnection(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    public interface ConnectionCallback {
        void onConnectionChecked(Boolean hasConnection);
    }
}
