/*
 * Path and file helpers on top of BaseFileUtils. They decide whether a path names an app asset,
 * either at the assets root or under a subfolder, or an outside file. They also join path parts,
 * copy a file through NIO channels and look for a file by suffix in a directory. Asset lookup goes
 * through assetExists, which lists one asset folder and compares entry names.
 */
package org.renvaren.app.android.common.files;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import org.renvaren.app.lib.common.util.BaseFileUtils;
import org.renvaren.app.lib.common.util.StringUtil;

public class FileUtils extends BaseFileUtils {
    public static String resolveAssetOrFile(Context context, String filePath, String prefix) {
        String normalizedPath = StringUtil.normalizePath(filePath);
        // A path with no prefix from StringUtil.getPathPrefix is returned normalized with no asset
        // check. Otherwise the assets root is tried first, then the prefix subfolder, and if
        // neither matches the original, unnormalized path is returned.
        if (StringUtil.isEmpty(StringUtil.getPathPrefix(normalizedPath))) {
            return normalizedPath;
        } else {
            if (assetExists(context, "", normalizedPath)) {
                // Asset file.
                return normalizedPath;
            } else if (assetExists(context, prefix, normalizedPath)) {
                // Asset file (with subfolder prefix).
                return joinPath(prefix, normalizedPath);
            } else {
                // External file.
                return filePath;
            }
        }
    }

    public static String joinPath(String part1, String part2) {
        // Inserts exactly one slash without trimming, so "a/" and "b" give "a//b".
        return part1 + "/" + part2;
    }
    public static String joinThreePaths(String part1, String part2, String part3) { return part1 + "/" + part2 + "/" + part3; }

    public static boolean copyFile(File src, File dst)
    {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            // FileOutputStream creates or truncates dst. The whole source is sent in one
            // transferTo call from position 0. Only open or transfer failures return false; errors
            // while closing are printed and the method still returns true.
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean assetExists(Context context, String path, String filePath) {
        try {

            // Lists a single asset folder ("" is the root) and compares entry names exactly, so
            // filePath has to be a bare name inside that folder. Any IOException gives false.
            List<String> files = Arrays.asList(context.getAssets().list(path));

            if (files != null) {
                for (String file : files)
                    if (file.equals(filePath))
                        return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static boolean hasFileWithSuffix(String path, String suffix) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().toLowerCase().endsWith(suffix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
