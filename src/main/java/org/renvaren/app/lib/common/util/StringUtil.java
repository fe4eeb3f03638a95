package org.renvaren.app.lib.common.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static text helpers: tests, numbers read from text, file names and paths, web view links and
 * escaping.
 */
public class StringUtil {
    /**
     * Digits at the start, after optional white space and one sign.
     */
    private static final Pattern LEADING_INT = Pattern.compile("^\\s*([-+]?\\d+)");
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    /** The base a web view puts before a page's relative links, e.g. "file:///android_asset/". */
    private static final Pattern LINK_BASE =
            Pattern.compile("^[a-zA-Z][\\w+.-]*://[^/?#]*(/android_asset)?/");
    /**
     * An underscore and digits at the very end, such as "_2".
     */
    private static final Pattern KEY_SUFFIX = Pattern.compile("_\\d+$");
    /**
     * A backslash followed by uXXXX or one of n, r, t or a backslash. Group 1 is the code after
     * the backslash.
     */
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|[nrt\\\\])");

    public static boolean hasText(CharSequence s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return hasText(s);
    }

    public static boolean isEmpty(CharSequence s) {
        return !hasText(s);
    }

    public static boolean isBlank(CharSequence s) {
        // Text of white space only counts as blank, unlike with isEmpty.
        return s == null || s.toString().trim().isEmpty();
    }

    /** True when Integer.parseInt reads the whole text. */
    public static boolean isInteger(String s) {
        try {
            // A sign is allowed but spaces are not, and a value beyond the int range is not an
            // integer.
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** True when no letter of the text is of another script than Latin. */
    public static boolean isLatin(String s) {
        // Digits, punctuation and combining marks pass, and null counts as Latin.
        return s == null || s.codePoints().allMatch(c -> !Character.isLetter(c)
                || Character.UnicodeScript.of(c) == Character.UnicodeScript.LATIN);
    }

    /** The number at the start of the text ("4a" and "40px" give 4 and 40); 0 if there is none. */
    public static int parseInt(CharSequence s) {
        Matcher m = LEADING_INT.matcher(s == null ? "" : s);
        // A number too big for int gives 0, not a clipped value.
        return m.find() ? toIntOrZero(m.group(1)) : 0;
    }

    public static int toInt(CharSequence s) {
        return parseInt(s);
    }

    /** The first number anywhere in the text: "G-3-5" gives 3, "5-8" gives 5; 0 if there is none. */
    public static int getFirstNumber(CharSequence s) {
        return numberAt(s, 0);
    }

    /** The second number in the text: "G-3-5" gives 5; 0 if there is none. */
    public static int getSecondNumber(String s) {
        return numberAt(s, 1);
    }

    /** The end of a range: "5-8" gives 8, "7" gives 7. */
    public static int parseEnd(String s) {
        return numberAt(s, -1);
    }

    /** The index-th run of digits in the text, counted from the end when negative; 0 if none. */
    private static int numberAt(CharSequence s, int index) {
        List<String> numbers = new ArrayList<String>();
        // Signs are not read, so "-3" gives 3.
        Matcher m = DIGITS.matcher(s == null ? "" : s);
        while (m.find())
            numbers.add(m.group());
        // Index -1 is the last number, so "5-8" gives 8.
        int i = (index < 0) ? numbers.size() + index : index;
        return (i >= 0 && i < numbers.size()) ? toIntOrZero(numbers.get(i)) : 0;
    }

    private static int toIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "true" or "false" in any case; anything else gives dflt. */
    public static boolean parseBoolean(String s, boolean dflt) {
        if ("true".equalsIgnoreCase(s))
            return true;
        if ("false".equalsIgnoreCase(s))
            return false;
        return dflt;
    }

    public static String booleanToString(boolean value) {
        return Boolean.toString(value);
    }

    /** The numbers in a list separated by spaces or commas, e.g. "1 2.5 3 4"; others are left out. */
    public static List<Float> parseFloatList(String s) {
        List<Float> result = new ArrayList<Float>();
        // An empty text gives an empty list, since the single "" item is not a number and is
        // skipped.
        for (String item : trim(s).split("[\\s,]+")) {
            try {
                result.add(Float.parseFloat(item));
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return result;
    }

    /**
     * Compares two versions part by part, each read with partPattern, whose groups are the
     * numeric parts; a missing part counts as 0. Returns less than, equal to or more than 0.
     */
    public static int compareVersions(String a, String b, Pattern partPattern) {
        Matcher ma = partPattern.matcher(trim(a));
        Matcher mb = partPattern.matcher(trim(b));
        ma.find();
        mb.find();
        for (int i = 1; i <= ma.groupCount(); i++) {
            // For a part that b lacks, group gives null, and parseInt reads null as 0. With groups
            // for major and minor, "1.10" against "1.9" gives 10 - 9 = 1.
            int diff = parseInt(ma.group(i)) - parseInt(mb.group(i));
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    /** The number with leading zeros to the given width: (7, 3) gives "007". */
    public static String padNumber(int n, int width) {
        // A negative number keeps its sign within the width: (-7, 3) gives "-07".
        return String.format(Locale.ROOT, "%0" + width + "d", n);
    }

    /** Unicode NFC form of the text, without the web view base of a link. */
    public static String normalize(String s) {
        // The link base is removed before normalizing, so a web view link and the link as written
        // give the same text.
        return (s == null) ? null : Normalizer.normalize(getLinkPath(s), Normalizer.Form.NFC);
    }

    /** Trimmed, with each run of white space made one space. */
    public static String normalizeSpace(String s) {
        return trim(s).replaceAll("\\s+", " ");
    }

    /** The link as written in the page: "file:///android_asset/I-3" gives "I-3". */
    public static String getLinkPath(String url) {
        // Only a base at the very start is removed; other text is returned unchanged.
        return (url == null) ? null : LINK_BASE.matcher(url).replaceFirst("");
    }

    /** Forward slashes only, no doubled ones: "a\\b//c" gives "a/b/c". */
    public static String normalizePath(String path) {
        // Backslashes are turned into slashes first, so a mixed run such as "\/" also collapses to
        // one slash.
        return (path == null) ? null : path.trim().replace('\\', '/').replaceAll("/{2,}", "/");
    }

    /** The first segment of a path, "" for an absolute path: "fonts/a.ttf" gives "fonts". */
    public static String getPathPrefix(String path) {
        String s = trim(path);
        int pos = s.indexOf('/');
        return (pos < 0) ? s : s.substring(0, pos);
    }

    /** The part after the last slash or backslash. */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // With no separator, pos is -1 and the whole path is returned.
        return path.substring(pos + 1);
    }

    /** The extension of the file name, without the dot; "" if there is none. */
    public static String getFileExtension(String path) {
        String name = trim(getFileName(path));
        int pos = name.lastIndexOf('.');
        // A name that starts with a dot, ".hidden", gives "hidden", and a name that ends in a dot
        // gives "".
        return (pos < 0) ? "" : name.substring(pos + 1);
    }

    /** The path without the extension of its file name. */
    public static String removeFileExtension(String path) {
        if (path == null)
            return null;
        int pos = path.lastIndexOf('.');
        // Only a dot inside the file name counts; "a.b/c" is returned unchanged.
        return (pos >= path.length() - getFileName(path).length()) ? path.substring(0, pos) : path;
    }

    /** The file name without folders and extension; "" for null. */
    public static String getBaseName(String path) {
        return trim(removeFileExtension(getFileName(path)));
    }

    /** The name without the characters that file systems refuse. */
    public static String sanitizeFileName(String name) {
        // Only these characters are removed; spaces and everything else stay.
        return trim(name).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
    }

    /** Trimmed text, "" for null. */
    public static String trim(String s) {
        return (s == null) ? "" : s.trim();
    }

    /** The first n characters, or the whole text when shorter. */
    public static String left(String s, int n) {
        // A negative n gives "", and s must not be null.
        return s.substring(0, Math.max(0, Math.min(n, s.length())));
    }

    public static String stripBom(String s) {
        // Only one mark at the very start is removed.
        return (s != null && s.startsWith("\uFEFF")) ? s.substring(1) : s;
    }

    /** True when a key ends with an occurrence suffix such as "_2" ("3=b_2"). */
    public static boolean hasSuffix(String key) {
        return key != null && KEY_SUFFIX.matcher(key).find();
    }

    public static String stripSuffix(String key) {
        // Only the final suffix is removed: "b_2_3" gives "b_2".
        return KEY_SUFFIX.matcher(key).replaceFirst("");
    }

    /** True when the text ends with a character that is not a letter or digit, e.g. "3-". */
    public static boolean endsWithSeparator(String s) {
        return hasText(s) && !Character.isLetterOrDigit(s.charAt(s.length() - 1));
    }

    /** Resolves backslash escapes n, r, t and uXXXX; a doubled backslash and others are kept. */
    public static String unescape(String s) {
        if (s == null)
            return null;
        Matcher m = ESCAPE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String code = m.group(1);
            // A five-character code is uXXXX, and n, r and t are mapped by their position in
            // "nrt". A doubled backslash is written back as two, and matching it stops "\\n" from
            // becoming a backslash and a newline.
            String c = (code.length() == 5) ? String.valueOf((char) Integer.parseInt(code.substring(1), 16))
                    : code.equals("\\") ? "\\\\" : String.valueOf("\n\r\t".charAt("nrt".indexOf(code)));
            // quoteReplacement stops a backslash or "$" in the result from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Escapes the text for XML and HTML: &amp; &lt; &gt; &quot; &#39;. */
    public static String escapeText(String s) {
        if (s == null)
            return "";
        // & must be replaced first; done later, it would turn the & of the other entities into
        // &amp;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static String replaceRegex(String input, String regex, String replacement) {
        // The pattern is compiled on every call, and the replacement can refer to groups as $1.
        return Pattern.compile(regex).matcher(input).replaceAll(replacement);
    }

    /** Every line ending (CRLF, LF or CR) made eol. */
    public static String replaceLineEndings(String s, String eol) {
        // CRLF comes first in the pattern, so it becomes one eol and not two.
        return s.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(eol));
    }

    public static String join(List<String> items, String separator) {
        return String.join(separator, items);
    }

    /** The text in groups of size characters divided by spaces: ("1234", 2) gives "12 34". */
    public static String splitIntoGroups(String s, int size) {
        StringBuilder sb = new StringBuilder();
        // A null text gives "", and the last group may be shorter: ("12345", 2) gives "12 34 5".
        for (int i = 0; s != null && i < s.length(); i += size) {
            if (i > 0)
                sb.append(' ');
            sb.append(s, i, Math.min(i + size, s.length()));
        }
        return sb.toString();
    }

    /** The lines of the text, whatever their endings; trailing empty lines are left out. */
    public static List<String> splitLines(String s) {
        // CRLF is tried first so it ends a single line; an empty text gives one empty line.
        return new ArrayList<String>(Arrays.asList(s.split("\r\n|\r|\n")));
    }

    /** The parts between the separators; trailing empty parts are left out ("a|" gives [a]). */
    public static List<String> split(String s, char separator) {
        // The separator is quoted, so "|" or "." splits on that character itself.
        return new ArrayList<String>(Arrays.asList(s.split(Pattern.quote(String.valueOf(separator)))));
    }

    /** A size for people to read: 1536 gives "1.5 KB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        // exp is the power of 1024, capped at 6 for E. 1536 gives exp 1 and 1536 / 1024 = 1.5, so
        // "1.5 KB".
        int exp = Math.min(6, (int) (Math.log(bytes) / Math.log(1024)));
        return String.format(Locale.ROOT, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /** The duration given in the text (the first number, "." or "," as decimal point); "0" if none. */
    public static String formatDuration(String s) {
        // Only the number is kept, with its decimal mark as written: "1,5 s" gives "1,5".
        Matcher m = Pattern.compile("\\d+([.,]\\d+)?").matcher(trim(s));
        return m.find() ? m.group() : "0";
    }
}
