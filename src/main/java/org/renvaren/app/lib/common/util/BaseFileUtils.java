package org.renvaren.app.lib.common.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers on file system paths; the Android FileUtils extends them.
 */
public class BaseFileUtils {
    public static File toFile(String path) {
        return new File(path);
    }

    public static boolean fileExists(String path) {
        // Gives false for a folder; isDirectory covers those.
        return new File(path).isFile();
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    /** The folder that holds the path; null for a path without one. */
    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    public static long getFileSize(String path) {
        // Gives 0 when the file does not exist, as File.length does.
        return new File(path).length();
    }

    /** Creates an empty file unless one is there; false if it could not be created. */
    public static boolean createFile(String path) {
        try {
            // createNewFile gives false when the file is already there, so false does not always
            // mean failure.
            return new File(path).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return deleteFile(toFile(path));
    }

    public static boolean deleteFile(File file) {
        // File.delete also removes an empty folder, but not a folder with entries.
        return file.delete();
    }

    /** True for an existing writable file, or when a test file can be created (and removed) there. */
    public static boolean canWrite(String filePath) {
        File file = new File(filePath);
        if (file.exists())
            return file.canWrite();
        // The test file is removed again, so a successful check leaves nothing behind.
        return createFile(filePath) && file.delete();
    }

    /** Names of the entries in the folder; null if it cannot be listed. */
    public static List<String> listFiles(String dir) {
        String[] names = new File(dir).list();
        // The names are copied into a changeable list, in whatever order the file system gives.
        return (names == null) ? null : new ArrayList<String>(Arrays.asList(names));
    }

    /** Names of the subfolders of the folder; null if it cannot be listed. */
    public static List<String> listSubDirs(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null)
            return null;
        List<String> result = new ArrayList<String>();
        for (File file : files) {
            if (file.isDirectory())
                result.add(file.getName());
        }
        return result;
    }
}
