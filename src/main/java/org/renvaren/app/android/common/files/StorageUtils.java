/*
 * Lists the storage locations the device has mounted and finds folders on them that hold files
 * with a given suffix. getStorageVolumes puts the primary external storage first when it is
 * mounted, then adds more mount points read from /proc/mounts in the order they appear there, each
 * with a rising priority number. findFoldersWithExtension walks every volume from that list depth
 * first and collects each folder whose own files match. Every call reads the system state again;
 * nothing is cached between calls.
 */
package org.renvaren.app.android.common.files;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class StorageUtils {

    public static List<StorageVolume> getStorageVolumes() {
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        String primaryPath = android.os.Environment.getExternalStorageDirectory().getPath();
        boolean isRemovable = android.os.Environment.isExternalStorageRemovable();
        // Read-only mounts count as mounted, so the primary entry is listed even when it cannot be
        // written.
        boolean primaryMounted = (
                android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ||
                        android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY));
        boolean primaryReadOnly = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);
        int priority = 1;
        // Holds each mount point already listed, so the primary path and repeated /proc/mounts
        // lines appear only once.
        HashSet<String> pathsFound = new HashSet<String>();
        if (primaryMounted) {
            pathsFound.add(primaryPath);
            // The primary gets priority 1 when removable and -1 otherwise, and the counter moves
            // on only in the removable case; with a fixed primary the first extra mount gets 1,
            // with a removable one it gets 2.
            volumes.add(0, new StorageVolume(primaryPath, isRemovable, true, isRemovable ? 1 : -1));
            if (isRemovable) {
                priority++;
            }
        }
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            Log.d("AB-StorageUtils", "/proc/mounts");
            while ((line = bufReader.readLine()) != null) {
                Log.d("AB-StorageUtils", line);
                // A cheap pre-filter on the whole line text, not on one field, so a match in the
                // device name or options also lets the line through.
                if (line.contains("vfat") || line.contains("/mnt") || line.contains("/storage")) {
                    String[] fields = line.split(" ");
                    // A /proc/mounts line holds device, mount point, type and options separated by
                    // spaces, so at least four fields are needed; "/dev/fuse /storage/sdcard1 fuse
                    // rw 0 0" splits into six, with the mount point at index 1.
                    if (fields.length > 3) {
                        String mountpoint = fields[1]; //mount point
                        if (pathsFound.contains(mountpoint)) {
                            continue;
                        }
                        boolean readonly = Arrays.asList(fields[3].split(",")).contains("ro");
                        // Keeps lines backed by vold block devices, FUSE or anything under
                        // /storage, then drops secure, asec, obb, device-mapper and tmpfs mounts;
                        // these tests also match anywhere in the line, and the example line passes
                        // both.
                        if (line.contains("/dev/block/vold") || line.contains("/dev/fuse") || line.contains("/storage")) {
                            if (
                                !(line.contains("/mnt/secure") ||
                                    line.contains("/mnt/asec") ||
                                    line.contains("/mnt/obb") ||
                                    line.contains("/dev/mapper") ||
                                    line.contains("tmpfs")
                                )
                            ) {
                                pathsFound.add(mountpoint);
                                volumes.add(new StorageVolume(mountpoint, true, false, priority));
                                priority++;
                                Log.d("AB-StorageUtils", "Added to storage list: " + mountpoint);
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable /proc/mounts only prints the trace; the volumes gathered so
            // far are still returned, possibly just the primary or none.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing runs on every path; the reader is null only when opening the file failed.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException ioe) {
                    ; //eat
                }
            }
        }
        if (volumes.size() > 0) {
            Log.i("AB-StorageUtils", "Storage found:");
            for (StorageVolume volume : volumes) {
                Log.i("AB-StorageUtils", "  " + volume.getPath());
            }
        } else {
            Log.i("AB-StorageUtils", "No storage found");
        }
        // Never null; callers get an empty list when nothing is mounted.
        return volumes;
    }

    public static List<String> findFoldersWithExtension(String extension) {
        List<String> folderList = new ArrayList<>();
        for (StorageVolume volume : getStorageVolumes()) {
            collectFolders(folderList, volume.getPath(), extension);
        }
        return folderList;
    }

    /**
     * Visits a folder before its subfolders, so a parent is listed ahead of the folders below it;
     * a null from listSubDirs counts as no subfolders, and recursion depth follows folder nesting
     * depth.
     */
    private static void collectFolders(List<String> list, String path, String extension) {
        if (FileUtils.hasFileWithSuffix(path, extension)) {
            list.add(path);
        }
        List<String> dirs = FileUtils.listSubDirs(path);
        if (dirs != null) {
            for (String dir : dirs) {
                // Each entry from listSubDirs is joined onto the current path before recursing, so
                // every call receives a full path.
                collectFolders(list, FileUtils.joinPath(path, dir), extension);
            }
        }
    }

    /**
     * The result holds directory paths, as collected by collectFolders, not individual file paths.
     */
    public static List<String> getMp3Folders() {
        // Walks all mounted storage again on each call, so it can take as long as a full scan.
        return findFoldersWithExtension("mp3");
    }
}
