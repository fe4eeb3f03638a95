/*
 * Locates, reads and writes files for the app. It searches storage volumes for audio files and
 * writable folders, and reads asset text either plainly, through the inherited readGzipText, or as
 * one Base64Codec-decoded line. It also resolves some library settings through readTextOf. Storage
 * volumes and MP3 folders are found lazily and cached in fields, so later searches reuse the first
 * scan. The used-folder list is kept most-recent-first in memory and persisted to a private file
 * named audio-folders, with savedCount recording how many entries that file held after the last
 * load or save. Asset read and file write failures are logged and kept in lastError rather than
 * thrown.
 */
package org.renvaren.app.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renvaren.app.android.common.files.Base64Codec;
import org.renvaren.app.android.common.files.FileUtils;
import org.renvaren.app.android.common.files.StorageUtils;
import org.renvaren.app.android.common.files.StorageVolume;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.FileTextReader;
import org.renvaren.app.lib.common.data.AnalyticsSettings;
import org.renvaren.app.lib.common.data.FolderSetting;
import org.renvaren.app.lib.common.data.SettingsStore;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Searches for audio folder
 */
public class AudioFolderManager extends FileTextReader {

    /**
     * Supplies assets, the private files directory, the package name and system services.
     */
    private Context context;
    private AppConfig library;
    /**
     * Message from the most recent failed asset read or file write; later successful calls do not
     * clear it.
     */
    private String lastError;
    /**
     * Storage volumes, fetched from StorageUtils on the first getFolders call and kept for the
     * life of this object; null until then.
     */
    private List<StorageVolume> folders;
    /** Tracks associated audio & text folders */
    private List<String> usedFolders;
    /** Folders containing MP3 audio */
    private List<String> searchFolders;
    /**
     * Number of used folders at the last load or save; saveUsedFolders writes only when the list
     * has grown past it.
     */
    private int savedCount = 0;

    /**
     * True when there is an active network of any type that reports itself connected; no active
     * network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Depth-first search: it checks home itself first, then each subfolder in the order
     * listSubDirs returns them, stopping at the first hit. For a file present in both home/a and
     * home/b, the copy under a is returned if a is listed first. Returns null when nothing matches
     * or home has no listable subfolders.
     */
    private String findFileRecursive(String home, String fileName) {
        String result = FileUtils.joinPath(home, fileName);
        if (!FileUtils.fileExists(result)) {
            result = null;
        }
        if (result == null) {
            // check subfolders
            List<String> subs = FileUtils.listSubDirs(home);
            if (subs != null) {
                for(String sub : subs) {
                    String path = FileUtils.joinPath(home, sub);
                    result = findFileRecursive(path, fileName);
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True if Wifi network is available
     * @param context information about the app
     * @return true if network
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 21 every network is checked for a connected, available Wi-Fi one; older
        // releases query the Wi-Fi network type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = manager.getAllNetworks();
            // No networks at all means no Wi-Fi.
            if (networks == null) {
                return false;
            } else
            for (Network network : networks) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        } else {
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isAvailable() && info.isConnected();
        }
        return false;
    }

    /**
     * Scans each storage volume in getFolders order and returns the first match, so a file on an
     * earlier volume wins over one on a later volume.
     */
    private String findInAllFolders(String fileName) {
        String result = null;
        for (StorageVolume volume : getFolders()) {
            result = findFileRecursive(volume.getPath(), fileName);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Look for the non-removable folder that has the most free space and return that one
     * @return the folder, or null if there is none
     */
    private StorageVolume findFolderWithMostSpace() {
        // Only non-removable volumes with more than 0 free kilobytes qualify. On a tie the first
        // one found is kept.
        long freeSpace = 0;
        StorageVolume result = null;
        // Example: a fixed volume with 300 KB free, a removable one with 500 KB and a fixed one
        // with 100 KB give the 300 KB volume.
        for (StorageVolume item : getFolders()) {
            if (!item.isRemovable()) {
                long available = item.getFreeKilobytes();
                if (available > freeSpace) {
                    freeSpace = available;
                    result = item;
                }
            }
        }
        return result;
    }

    /**
     * Path of the used-folder list in the app's private files directory, the same file that
     * openFileOutput writes in saveUsedFolders; an empty string when there is no files directory.
     */
    private String getUsedFoldersFile()
    {
        String path = getFilesDirPath();
        if (path != null) {
            return FileUtils.joinPath(path, "audio-folders");
        }
        return "";
    }

    /**
     * Nothing is scanned here; volumes and audio folders are looked up on first use, and
     * usedFolders stays empty until loadUsedFolders or addUsedFolder fills it.
     */
    public AudioFolderManager(Context context, AppConfig library) {
        this.context = context;
        this.library = library;
        folders = null;
        usedFolders = new ArrayList<>();
        searchFolders = null;
    }

    /**
     * Builds a shareable Uri for a file. From API 24 it goes through FileProvider, with the
     * authority the library derives from the package name, or from the library's app name when
     * there is no context. Earlier releases use a plain file Uri.
     */
    public Uri getUriForFile(File file) {
        Uri result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String name = (context != null) ? context.getPackageName(): library.getAppName();
            String authority = library.getFileProviderAuthority(name);
            result = FileProvider.getUriForFile(context, authority, file);
        } else {
            // Used below API level 24
            result = Uri.fromFile(file);
        }

        return result;
    }

    /**
     * Chooses the folder for a relative path by trying, in order, the path under primary external
     * storage, the first storage volume where the path already exists as a directory, and the
     * fixed volume with the most free space. The chosen folder is then checked for writability,
     * and if that fails the path under primary external storage is returned instead.
     */
    public String findFolder(String path) {
        String result = null;
        String test;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String root = Environment.getExternalStorageDirectory().getPath();
            result = FileUtils.joinPath(root, path);
        }
        if (result == null) {
            // Try external storage if it's valid
            for (StorageVolume item : getFolders()) {
                test = item.getPath();
                test = FileUtils.joinPath(test, path);
                if (FileUtils.isDirectory(test)) {
                    result = test;
                    break;
                }
            }
        }
        if (result == null) {
            StorageVolume volume = findFolderWithMostSpace();
            if (volume != null) {
                result = volume.getPath();
                result = FileUtils.joinPath(result, path);
            }
        }
        if (result != null) {
            // Writability is judged by whether a test.tmp file inside the chosen folder can be
            // written.
            String file = FileUtils.joinPath(result, "test.tmp");
            if (!FileUtils.canWrite(file)) {
                // could not find a writeable location, so assume default is the path on External Storage
                String home = Environment.getExternalStorageDirectory().getPath();
                result = FileUtils.joinPath(home, path);
            }
        }
        return result;
    }

    /**
     * Look for our file in each of the used folders
     * @param fileName name of the file to find
     * @param usedFolders folders to look in
     * @return full path to file, or null if not found
     */
    public String findInFolders(String fileName, Collection<String> usedFolders) {
        String result = null;
        for (String folder : usedFolders) {
            // Entries that are not directories, for example on removed storage, are skipped rather
            // than ending the search; the first folder in collection order that holds the file
            // wins.
            if (FileUtils.isDirectory(folder)) {
                Log.i("Audio", "Looking in folder: " + folder);
                String test = FileUtils.joinPath(folder, fileName);
                if (!FileUtils.fileExists(test)) {
                    test = null;
                }
                if (test != null) {
                    result = test;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Scans storage volumes once; volumes mounted or removed later are not seen by this object.
     */
    public List<StorageVolume> getFolders() {
        if (folders == null) {
            folders = StorageUtils.getStorageVolumes();
        }
        return folders;
    }

    @Override
    public List<String> listEntries(String fileName, boolean isEncrypted) {
        String encryptionKey = "MJmsLtinlyaomd";
        Base64Codec codec = new Base64Codec(encryptionKey);
        List<String> result = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            String contentLine = null;
            // The list is made up front only for plain text; on the encrypted path it is replaced
            // by the split result.
            if (!isEncrypted) {
                result = new ArrayList<String>();
            }
            while ((line = reader.readLine()) != null) {
                if (isEncrypted) {
                    // Each line overwrites the previous one, so only the final line of an
                    // encrypted asset is decoded.
                    contentLine = line;
                } else {
                    result.add(line);
                }
            }
            stream.close();
            if (isEncrypted) {
                String content = codec.decrypt(contentLine);
                result = StringUtil.split(content, '\n');
            }
        } catch (IOException e) {
            lastError = "Could not open file: " + fileName;
            Log.e("Assets", lastError);
        }
        return result;
    }

    /**
     * Replaces the secret id and key held in the library's app settings with their
     * Base64Codec-decoded forms, in place; each call decodes whatever values are currently stored
     * again.
     */
    public void decryptSettings(AppConfig library) {
        String encryptionKey = "MJmsLtinlyaomd";
        Base64Codec codec = new Base64Codec(encryptionKey);

        String content = library.getAppContext().getAppSettings().getSecretId();
        content = codec.decrypt(content);
        library.getAppContext().getAppSettings().setSecretId(content);

        content = library.getAppContext().getAppSettings().getSecretKey();
        content = codec.decrypt(content);
        library.getAppContext().getAppSettings().setSecretKey(content);
    }

    /**
     * Creates any missing parent folders, then writes the text with the platform default charset,
     * replacing an existing file. Returns false and sets lastError on any exception.
     */
    public boolean writeFile(String fileName, String contents) {
        boolean result = false;
        try {
            File file = new File(fileName);
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(contents.getBytes());
            }
            result = true;
        } catch (Exception e) {
            // give up
            lastError = "Could not write to file: " + fileName + ". " + e.getMessage();
            Log.e("Annotations", lastError);
        }
        return result;
    }

    /**
     * Read the text of an asset file
     * @return the text, or null if the file could not be opened
     */
    @Override
    public String readFile(String fileName) {
        String result = null;
        try {
            InputStream src = context.getAssets().open(fileName);
            // Turning the asset stream into text is left to the inherited readGzipText.
            result = readGzipText(src);
        } catch (IOException e) {
            lastError = "Could not open file: " + fileName;
            Log.e("Assets", lastError);
        }
        return result;
    }

    @Override
    public StringBuilder openText(String fileName, boolean isEncrypted) {
        String encryptionKey = "MJmsLtinlyaomd";
        Base64Codec codec = new Base64Codec(encryptionKey);
        StringBuilder result = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            String contentLine = null;
            result = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                if (isEncrypted) {
                    contentLine = line;
                } else {
                    result.append(line);
                    result.append("\n");
                }
            }
            stream.close();
            if (isEncrypted) {
                result.append(codec.decrypt(contentLine));
            }
        } catch (IOException e) {
            lastError = "Could not open file: " + fileName;
            Log.e("Assets", lastError);
        }
        return result;
    }

    /**
     * Resolve the value of the analytics setting if it is enabled
     */
    public void applyAudioFolder()
    {
        AnalyticsSettings settings = library.getAboutSettings();
        if (settings.isEnabled()) {
            // The stored value is replaced by what readTextOf returns for it, so a second call
            // resolves the already resolved value.
            String folder = readTextOf(settings.getValue());
            settings.setValue(folder);
        }
    }

    /**
     * Once loadSearchFolders has found MP3 folders, only those folders are checked, directly, for
     * the path; otherwise each storage volume is searched recursively. With search folders X and Y
     * the result is X/path or Y/path, never a deeper match.
     */
    public String findAudioFile(String path) {
        String result;
        if (searchFolders != null) {
            // limit search to the folders that contain audio files
            Log.i("Audio", "Looking in all audio folders");
            result = findInFolders(path, searchFolders);
        } else {
            Log.i("Audio", "Looking in all folders");
            result = findInAllFolders(path);
        }
        return result;
    }

    /**
     * Resolve the value of the storage setting if it is enabled
     */
    public void applyStorageFolder()
    {
        SettingsStore settings = library.getAppContext().getSettingsStore();
        if (settings.isEnabled()) {
            String folder = readTextOf(settings.getValue());
            settings.setValue(folder);
        }
    }

    /**
     * Resolve the folder setting's value and store it back in the setting
     * @return the resolved folder
     */
    public String resolveDefaultFolder() {
        FolderSetting settings = library.getAppContext().getLocalization();
        String result = readTextOf(settings.getValue());
        settings.setValue(result);
        return result;
    }

    /**
     * Add to an ordered list of folders with the newest ones at the top.
     * Make this the top object.
     * @param folder add this folder
     */
    public void addUsedFolder(String folder) {
        if (usedFolders.size() == 0) {
            usedFolders.add(folder);
        } else {
            // Example: [A, B, C] plus C becomes [C, A, B]; plus A, already first, stays unchanged;
            // plus D becomes [D, A, B, C], so a folder added here is never listed twice.
            if (!usedFolders.get(0).equals(folder)) {
                usedFolders.remove(folder);
                usedFolders.add(0, folder);
            }
        }
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Returns the live list, so changes made by callers affect what saveUsedFolders writes.
     */
    public List<String> getUsedFolders() {
        return usedFolders;
    }

    /**
     * Rewrites the whole private audio-folders file, one folder per line, but only when the list
     * has more entries than at the last load or save; reordering without adding leaves the file as
     * it was. Write errors are ignored, and savedCount then stays unchanged, so a later call tries
     * again.
     */
    public void saveUsedFolders() {
        if (usedFolders.size() > savedCount) {
            try {
                // MODE_PRIVATE replaces the file's previous contents rather than appending to
                // them.
                try (FileOutputStream stream = context.openFileOutput("audio-folders", Context.MODE_PRIVATE)) {
                    for(String line : usedFolders) {
                        stream.write((line + "\n").getBytes());
                    }
                }
                savedCount = usedFolders.size();
                Log.i("Audio", "Saved used audio folders: " + Integer.toString(savedCount));
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Appends each non-empty line of the saved file to usedFolders without clearing it first, so
     * calling it twice adds each folder again.
     */
    public void loadUsedFolders() {
        String fileName = getUsedFoldersFile();
        if (FileUtils.fileExists(fileName)) {
            try {
                FileInputStream stream = new FileInputStream(fileName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (StringUtil.isNotEmpty(line)) {
                        usedFolders.add(line);
                    }
                }
                stream.close();
            } catch (IOException e) {
                // ignored
            }
            // Set even after a read error, to the number of entries gathered so far, so that
            // saveUsedFolders does not write back an unchanged list.
            savedCount = usedFolders.size();
            Log.i("Audio", "Loaded used audio folders: " + Integer.toString(savedCount));
        }
    }

    /**
     * Null when the platform gives no files directory.
     */
    public String getFilesDirPath()
    {
        String result = null;
        File dir = context.getFilesDir();
        if (dir != null) {
            result = dir.getPath();
        }
        return result;
    }

    /**
     * If the app searches all folders, find the folders that contain audio files.
     */
    public void loadSearchFolders()
    {
        // Runs only when the preferences define the audio-search-all key, and scans at most once.
        // A null result from StorageUtils leaves searchFolders null, so a later call scans again
        // and findAudioFile meanwhile falls back to searching every volume.
        if (library.getAppContext().getPreferences().hasKey("audio-search-all")) {
            // Look for audio files in the storage locations
            if (searchFolders == null) {
                searchFolders = StorageUtils.getMp3Folders();
                if (searchFolders != null) {
                    Log.i("Audio", "Found folders containing audio: " + Integer.toString(searchFolders.size()));
                }
            }
        }
    }
}
