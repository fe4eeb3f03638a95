/*
 * Reads text from streams and files, and leaves the source of named files to subclasses through
 * readFile, openText and listEntries. readLinesOf and readTextOf build on those abstract readers
 * and pass null through when they find nothing. The static helpers catch IOException and print it
 * instead of throwing: readGzipText then returns null, while readLines and readTextWithNewlines
 * return whatever they had read so far. readGzipText reads the whole stream into memory before it
 * decompresses it, then decodes the result as UTF-8.
 */
package org.renvaren.app.lib.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.renvaren.app.lib.common.codec.ByteDecoder;
import org.renvaren.app.lib.common.util.StringUtil;

public abstract class FileTextReader
{
    /**
     * The input is closed only when it is read to the end without an exception.
     */
    public static String readGzipText(InputStream in)
    {
        String s = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The same buffer serves both the raw read loop and the decompression loop.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // the stored bytes are decoded before they are decompressed
                ByteDecoder.decode(buffer, read);
                baos.write(buffer, 0, read);
            }
            in.close();
            byte[] binaryData = baos.toByteArray();

            ByteArrayInputStream bins = new ByteArrayInputStream(binaryData);
            GZIPInputStream gz = new GZIPInputStream(bins);
            ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
            while ((read = gz.read(buffer)) != -1) {
                unzipped.write(buffer, 0, read);
            }

            byte[] barray = unzipped.toByteArray();
            s = new String(barray, "UTF-8");
            gz.close();
            unzipped.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Line terminators are dropped. A file that cannot be opened gives an empty list, not null.
     */
    public static List<String> readLines(String localPath)
    {
        List<String> result = new ArrayList<String>();
        try (InputStream ins = new FileInputStream(localPath))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF8"));
            String line = null;
            while ((line = reader.readLine())!=null) {
                result.add(line);
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Every line, the last included, ends in "\n" whatever the file used, so "a\r\nb" gives
     * "a\nb\n".
     */
    public static StringBuilder readTextWithNewlines(String localPath)
    {
        StringBuilder result = new StringBuilder();
        try (InputStream ins = new FileInputStream(localPath))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF8"));
            String line = null;
            while ((line = reader.readLine())!=null) {
                result.append(line).append("\n");
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Any dot anywhere counts, so a path such as "dir.v2/readme" is not simple. readTextOf uses
     * this to decide whether openText should add an extension.
     */
    public static boolean isSimpleName(String fileName)
    {
        return !fileName.contains(".");
    }
    public abstract String readFile(String filePath);
    public abstract StringBuilder openText(String localPath, boolean addExtension);
    public abstract List<String> listEntries(String folder, boolean includeAll);

    /**
     * Null when readFile finds nothing, which callers can tell apart from an empty file's list.
     */
    public List<String> readLinesOf(String filePath)
	{
        List<String> result = null;
        String contents = this.readFile(filePath);
        if (contents != null)
            result = StringUtil.splitLines(contents);
        return result;
	}
    /**
     * Null for an empty or null path, or when openText returns null.
     */
    protected String readTextOf(String localPath) {
        String result = null;
        if (StringUtil.isNotEmpty(localPath))
        {
            StringBuilder contents = this.openText(localPath, isSimpleName(localPath));
            if (contents != null)
                result = contents.toString();
        }
        return result;
    }
}
