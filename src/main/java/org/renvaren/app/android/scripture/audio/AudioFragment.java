package org.renvaren.app.android.scripture.audio;

import android.Manifest;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import org.renvaren.app.android.common.PermissionHelper;
import org.renvaren.app.android.common.dialogs.BaseDownloadFragment;
import org.renvaren.app.android.common.files.FileUtils;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.data.EntryType;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.MediaClip;

/**
 * Plays the audio of a chapter; it has no view. The folders of the book's audio are searched in
 * the background once, then the chapter's file is looked for in the storage folder of its audio
 * source; the file of a download source that is not there is downloaded into that folder first,
 * behind a progress bar. Reading the storage needs a permission, asked for first: the host calls
 * playChapter again once it is given.
 */
public class AudioFragment extends BaseDownloadFragment {
    /**
     * The host matches this code in its permission result and then calls playChapter again.
     */
    public static final int PERMISSION_REQUEST = 17;
    /** The permission to read audio files in the storage, which has its own name from Android 13. */
    private static final String PERMISSION = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_AUDIO
            : Manifest.permission.READ_EXTERNAL_STORAGE;
    private AudioFileFinder finder;
    private Book searchedBook;

    private ScriptureApp getApp() {
        return (ScriptureApp) getAppContext();
    }

    private AppContext getLibrary() {
        return getApp().getLibrary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finder = new AudioFileFinder(activity, getLibrary(), getApp().getAppCache());
    }

    public void playChapter(final Book book, final Chapter chapter) {
        PermissionHelper permissions = new PermissionHelper(getActivity());
        if (!permissions.hasPermission(PERMISSION)) {
            permissions.requestPermission(PERMISSION, PERMISSION_REQUEST);
        } else if (book != searchedBook) {
            AudioSearchTask search = new AudioSearchTask() {
                @Override
                protected void onPostExecute(Void result) {
                    // Set only when the search ends, so a call made while it runs starts a second
                    // search.
                    searchedBook = book;
                    // Runs again with the book searched, so this time it reaches the lookup of the
                    // file; the permission is checked again too.
                    playChapter(book, chapter);
                }
            };
            search.setAudioFinder(finder);
            search.setProject(getLibrary());
            search.setSelection(book);
            search.execute();
        } else {
            MediaClip clip = book.getSectionOrDefault(chapter);
            String name = (clip != null) ? clip.getHead().getFileName() : null;
            Entry source = (clip != null) ? getLibrary().resolveResource(clip.getHead()) : null;
            // No file name gives no path; a null path leads to a download or to the not-found
            // message.
            String path = StringUtil.hasText(name) ? finder.buildFilePath(book, source, name) : null;
            if (path != null) {
                // The folders are saved only when a file was found in them.
                finder.saveUsedFolders();
                play(path);
            } else if (StringUtil.hasText(name) && source != null && source.getType() == EntryType.DOWNLOAD) {
                download(source, name);
            } else {
                showActivityMessage(localize("Audio_File_Not_Found"));
            }
        }
    }

    /**
     * Downloads the file of the source into the source's folder, unless it is being downloaded,
     * and plays it once it is there.
     */
    private void download(Entry source, final String name) {
        String url = buildUrl(source, name);
        final String folder = finder.resolveAudioPath(source);
        // A URL already downloading is not queued again, and no second progress bar opens.
        if (getAppContext().isDownloading(url))
            return;
        // The destination folder must exist before the download manager writes the file into it.
        new File(folder).mkdirs();
        finder.createNoMediaFile(folder);
        final long id = getDownloadManager().enqueue(new DownloadManager.Request(Uri.parse(url))
                .setDestinationUri(Uri.fromFile(new File(folder, name))));
        // Recorded after queueing, so later calls for the same URL return early above.
        getAppContext().addDownload(url);
        showProgress(getLibrary(), localize("Audio_Download_Progress"), "ui.dialog.progress");
        new DownloadTask() {
            @Override
            protected long getDownloadId() {
                return id;
            }

            @Override
            protected void onSuccess() {
                // Plays the downloaded file directly, without another search or lookup.
                play(FileUtils.joinPath(folder, name));
            }
        }.execute(url, folder);
    }

    private void play(String path) {
        try {
            getApp().getAudioController().play(path);
        } catch (IOException e) {
            // A file that cannot be played shows its error message instead of failing.
            showActivityMessage(e.getMessage());
        }
    }
}
