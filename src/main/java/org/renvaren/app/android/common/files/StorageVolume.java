/*
 * Holds a storage path with its removable, primary and priority attributes. It reports free space
 * on that path in kilobytes through StatFs, choosing the long or int getters by API level.
 */
package org.renvaren.app.android.common.files;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;

public class StorageVolume {
    private final String path;
    private final boolean primary;
    private final boolean removable;
    private final int priority;

    public StorageVolume(String path, boolean removable, boolean primary, int priority) {
        this.path = path;
        this.removable = removable;
        this.primary = primary;
        this.priority = priority;
    }

    public String getPath() { return path; }

    public boolean isRemovable() { return removable; }

    // Free space in kilobytes.
    @SuppressLint("NewApi")
    public long getFreeKilobytes() {
        try {
            StatFs stat = new StatFs(path);
            long bytesAvailable;
            // API 18 added the long getters. Older versions cast to long before multiplying so
            // that large volumes do not overflow int, e.g. 2,000,000 blocks × 4096 bytes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = stat.getFreeBlocksLong() * stat.getBlockSizeLong();
            } else {
                bytesAvailable = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
            }

            return bytesAvailable / 1024;
        } catch (IllegalArgumentException ex) {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and that case is
            // reported as 0 free kilobytes.
            return 0;
        }
    }
}
