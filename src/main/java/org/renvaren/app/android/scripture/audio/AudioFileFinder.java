/*
 * Locates an audio file on device storage for a book and entry. It tries the remembered used
 * folders first, then the entry's folder under each storage volume, then a general lookup by the
 * folder manager. The first and last steps, and any subfolder search, run only when the
 * "audio-search-all" setting is on. The AudioFolderManager passed in is also given to the
 * superclass and supplies the storage volumes and the used-folder list. Each hit records its
 * parent folder as used. Two flags carry state between calls: indexBuilt limits loading of saved
 * used folders, and lookupEnabled can switch off the per-volume scan.
 */
package org.renvaren.app.android.scripture.audio;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.renvaren.app.android.common.AudioFolderManager;
import org.renvaren.app.android.common.files.FileUtils;
import org.renvaren.app.android.common.files.StorageVolume;
import org.renvaren.app.lib.annotation.AnnotationProcessor;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;

/**
 * Finds audio files for books in the storage folders and in previously used folders.
 */
public class AudioFileFinder extends AnnotationProcessor {
    private AudioFolderManager folders;
    /**
     * Set once loadUsedFolders has run, so saved used folders are loaded at most once per finder.
     */
    private boolean indexBuilt = false;
    /**
     * Cleared by searchFolders when no storage volume holds the entry's folder, which makes
     * buildFilePath skip the per-volume scan. resolveAudioPath or setLookupEnabled sets it again.
     */
    private boolean lookupEnabled = true;
    private Context androidContext;

    public AudioFileFinder(Context context, AppContext project, AudioFolderManager appCache) {
        super(project, appCache);
        this.androidContext = context;
        folders = appCache;
    }

    private boolean isSearchAllEnabled() {
        return getDocumentSettings().getBoolean("audio-search-all");
    }

    /**
     * Depth-first search below folderPath that returns the first existing file, or null, including
     * when the folder can't be listed. At each level it tries, in listing order, subfolders whose
     * names contain the book's id, name or short name, then every direct subfolder, then recurses
     * into each subfolder. Example: with subfolders "GEN" and "misc" and book id "GEN", it checks
     * GEN/filename, then GEN/filename and misc/filename, then searches inside GEN and inside misc.
     */
    private String searchPaths(Book book, String filename, String folderPath) {
        // Kept because folderPath is overwritten in the recursive loop below, which must join each
        // subfolder to the original folder.
        String parentFolderPath = folderPath;
        String filePath;
        List<String> folderList = FileUtils.listFiles(folderPath);

        filePath = null;
        if (folderList != null) {
            if (book != null) {
                for (String subFolderName : folderList) {
                    if (subFolderName.contains(book.getBookId()) ||
                            subFolderName.contains(book.getName()) ||
                            subFolderName.contains(book.getShortName())) {
                        filePath = FileUtils.joinThreePaths(folderPath, subFolderName, filename);
                        if (!FileUtils.fileExists(filePath)) {
                            filePath = null;
                        }
                        if (filePath != null) {
                            break;
                        }
                    }
                }
            }
            if (filePath == null) {
                for (String subFolderName : folderList) {
                    filePath = FileUtils.joinThreePaths(folderPath, subFolderName, filename);
                    if (!FileUtils.fileExists(filePath)) {
                        filePath = null;
                    }
                    if (filePath != null) {
                        break;
                    }
                }
            }
            if (filePath == null) {
                for (String subFolderName : folderList) {
                    folderPath = FileUtils.joinPath(parentFolderPath, subFolderName);
                    filePath = searchPaths(book, filename, folderPath);
                    if (filePath != null) {
                        break;
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * For each storage volume, builds volume path plus the entry's folder. It checks for the file
     * directly inside, then, with search-all on, in its subfolders via searchPaths. It stops at
     * the first volume that yields a file.
     */
    private String searchFolders(Book book, Entry entry, String filename) {
        String folderPath;
        String filePath = null;
        List<StorageVolume> folderList = folders.getFolders();
        boolean folderFound = false;

        if (folderList != null) {
            for (StorageVolume volume : folderList) {
                folderPath = FileUtils.joinPath(volume.getPath(), entry.getFolder());
                if (FileUtils.isDirectory(folderPath)) {
                    Log.i("Audio", "Looking in folder: " + folderPath);
                    folderFound = true;
                    filePath = FileUtils.joinPath(folderPath, filename);
                    if (!FileUtils.fileExists(filePath)) {
                        filePath = null;
                    }
                    if (filePath == null && isSearchAllEnabled()) {
                        filePath = searchPaths(book, filename, folderPath);
                    }
                } else {
                    Log.i("Audio", "Folder not found: " + folderPath);
                }
                if (filePath != null) {
                    break;
                }
            }
        }
        // The per-volume scan is switched off for later calls only when none of the volumes has
        // the entry's folder. A folder that exists but lacks the file leaves it on.
        if (!folderFound) {
            lookupEnabled = false;
        }
        return filePath;
    }

    private List<String> getFolderList() {
        return folders.getUsedFolders();
    }

    @Override
    public String getFileName(String filepath) {
        return FileUtils.resolveAssetOrFile(androidContext, filepath, "audio");
    }

    /**
     * Searches for the audio file:
     * - in the used folders, if searching all folders is enabled
     * - in the book's folder in each storage folder, including its subfolders if searching all folders is enabled
     * - anywhere, if searching all folders is enabled
     * If found, the containing folder is added to the used folders.
     * @param source The audio file name
     * @return The path to the file, or null if not found
     */
    @Override
    public String buildFilePath(Book book, Entry entry, String source) {
        String filePath = null;
        String folderPath;
        boolean indexFolders;

        if (StringUtil.hasText(source)) {
            Log.i("Audio", "Looking for audio file: " + source);
            if (isSearchAllEnabled()) {
                // Saved used folders load only on a call that finds indexBuilt false and the used
                // list empty. If the list already has folders, no load happens and indexBuilt
                // stays false.
                indexFolders = !indexBuilt;
                indexFolders = indexFolders && getFolderList().isEmpty();
                if (indexFolders) {
                    folders.loadUsedFolders();
                    indexBuilt = true;
                }
                filePath = folders.findInFolders(source, getFolderList());
            }
            if (filePath == null && entry != null &&  lookupEnabled) {
                filePath = searchFolders(book, entry, source);
            }
            if (filePath == null && isSearchAllEnabled()) {
                filePath = folders.findAudioFile(source);
            }
            Log.i("Audio", filePath != null ? "File found: " + filePath : "File not found: " + source);
            if (filePath != null) {
                // Recording the containing folder puts it in the used-folder list that the
                // search-all lookup above passes to findInFolders.
                folderPath = FileUtils.getParentPath(filePath);
                folders.addUsedFolder(folderPath);
            }
        }
        return filePath;
    }

    public String resolveAudioPath(Entry fromEntry) {
        String folderPath;
        folderPath = folders.findFolder(fromEntry.getFolder());
        // Re-enables the volume scan that searchFolders may have turned off.
        lookupEnabled = true;
        return folderPath;
    }

    public void reloadSearchFolders() {
        folders.loadSearchFolders();
    }

    public void setLookupEnabled(boolean enable) {
        lookupEnabled = enable;
    }

    public void saveUsedFolders() {
        folders.saveUsedFolders();
    }

    public void createNoMediaFile(String dir) {
        String file;

        // A .nomedia file tells Android's media scanner to skip this folder; it is created only
        // when absent.
        file = FileUtils.joinPath(dir, ".nomedia");
        if (!FileUtils.fileExists(file)) {
            FileUtils.createFile(file);
        }
    }
}
