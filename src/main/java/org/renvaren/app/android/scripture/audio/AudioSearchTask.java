/*
 * Runs an audio lookup off the UI thread for the selected book. For each section whose head names
 * a file, it resolves the head's resource entry and asks the finder for the file. It stops at the
 * first section that yields a path, then reloads the search folders. The finder, project and
 * selection are set through the setters before execution, as searchAudio reads all three.
 */
package org.renvaren.app.android.scripture.audio;

import android.os.AsyncTask;

import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.MediaClip;

public class AudioSearchTask extends AsyncTask<Void, Void, Void> {
    private AudioFileFinder audioFinder;
    private AppContext project;
    private Book selection = null;

    @Override
    protected Void doInBackground(Void... params) {
        return searchAudio(params);
    }

    protected Void searchAudio(Void... params) {
        String filename;
        String filepath;
        Entry entry;

        for (MediaClip mc : selection.getSections()) {
            filename = mc.getHead().getFileName();
            // Sections without a file name are skipped. Only a found path ends the loop, so
            // sections after the first hit are not searched.
            if (!StringUtil.hasText(filename)) {
                continue;
            }
            entry = project.resolveResource(mc.getHead());
            filepath = audioFinder.buildFilePath(selection, entry, filename);
            if (StringUtil.hasText(filepath)) {
                audioFinder.reloadSearchFolders();
                break;
            }
        }
        return null;
    }

    public void setAudioFinder(AudioFileFinder audioFinder) {
        this.audioFinder = audioFinder;
    }

    public void setProject(AppContext project) {
        this.project = project;
    }

    public void setSelection(Book selection) {
        this.selection = selection;
    }
}
