/*
 * Builds ACTION_SEND intents and starts them through the system chooser. email and subject, once
 * set, go into every intent createIntent makes, so they must be set before the share call. Text
 * goes straight into the intent, and files go as URIs with read permission for the chosen app.
 * shareTextAsFile writes to the cache folder first and shareApkFile copies the installed package
 * first; if that step fails, nothing is shared.
 */
package org.renvaren.app.android.common.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.renvaren.app.android.common.AudioFolderManager;
import org.renvaren.app.android.common.files.FileUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.util.Localizer;

/**
 * Shares text, files and the app itself through the system's share sheet.
 */
public class SharingManager {
    private Activity activity;
    private AppConfig app;
    private String email = null;
    private String subject = null;

    public SharingManager(Activity activity, AppConfig app) {
        this.activity = activity;
        this.app = app;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * type is the MIME type; a null or empty email or subject is left out.
     */
    private Intent createIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (!TextUtils.isEmpty(email))
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        if (!TextUtils.isEmpty(subject))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

    private void shareFile(String chooserTitle, File file, String type) {
        // The file is passed as a URI from AudioFolderManager, and FLAG_GRANT_READ_URI_PERMISSION
        // lets the chosen app read it.
        Uri uri = new AudioFolderManager(activity, app).getUriForFile(file);
        Intent intent = createIntent(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public void shareText(String chooserTitle, String text) {
        Intent intent = createIntent("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * The text is written to fileName in the app's cache folder, which is then shared.
     */
    public void shareTextAsFile(String chooserTitle, String text, String fileName) {
        File file = new File(activity.getCacheDir(), fileName);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Stored as UTF-8 bytes; a file of the same name is overwritten.
            stream.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e("Sharing", "Could not write " + file + ": " + e.getMessage());
            // On a write failure the error is logged and no chooser opens.
            return;
        }
        shareFile(chooserTitle, file, "text/plain");
    }

    /**
     * Shares the app's store page, named after the app.
     */
    public void shareAppLink() {
        // A subject set earlier wins; otherwise the app's default name becomes the subject, for
        // this share and later ones.
        if (subject == null)
            subject = app.getDefaultAppName();
        shareText(Localizer.INSTANCE.translate("Share_Via"),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    /**
     * Copies the installed APK to external storage under its publishing name and shares it.
     */
    public void shareApkFile() {
        // sourceDir is the path of the installed APK.
        File apk = new File(activity.getApplicationInfo().sourceDir);
        File copy = new File(activity.getExternalCacheDir(), app.getApkFileName(""));
        // Shares only when the copy succeeds; a false result opens no chooser.
        if (FileUtils.copyFile(apk, copy))
            shareFile(Localizer.INSTANCE.translate("Share_Via"), copy, "application/vnd.android.package-archive");
    }
}
