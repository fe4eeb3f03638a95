package org.renvaren.app.lib.common.users;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.renvaren.app.lib.common.html.TextWriter;

/**
 * This class writes a list of users as the XML that UserListParser reads.
 */
public class UserListWriter extends TextWriter {
    /** Format of the dates in the user file */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Gets the name of the user file for a publish date, e.g. "users-20240131.xml".
     *
     * @param publishDate publish date
     * @return file name
     */
    public static String getFileName(Date publishDate) {
        return "users-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(publishDate) + ".xml";
    }

    /**
     * Writes the users.
     *
     * @param users       users to write
     * @param publishDate publish date of the list
     * @return the XML text
     */
    public String write(UserList users, Date publishDate) {
        // One format serves the list date and every user date; UserListParser reads user dates
        // with the same pattern and locale.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        clear();
        appendLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        appendLine("<users date=\"" + format.format(publishDate) + "\">");
        for (User user : users) {
            // The admin id and the input keys and values are escaped for XML. Dates need no
            // escaping, as the pattern gives only digits and punctuation.
            appendIndented(1, "<user created=\"" + format.format(user.getDateCreated()) + "\" admin=\""
                    + escapeText(user.getAdminId()) + "\">");
            for (Map.Entry<String, String> input : user.getInputs().entrySet()) {
                appendIndented(2, "<input key=\"" + escapeText(input.getKey()) + "\">"
                        + escapeText(input.getValue()) + "</input>");
            }
            appendIndented(1, "</user>");
        }
        appendLine("</users>");
        return getText();
    }
}
