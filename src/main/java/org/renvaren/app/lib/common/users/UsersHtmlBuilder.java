package org.renvaren.app.lib.common.users;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Builds the user pages: the form for adding a user, the access code page, the list of users, and
 * the users as CSV. The pages use the rules of the app stylesheet.
 */
public class UsersHtmlBuilder extends HtmlBuilder {
    private final AppConfig app;

    public UsersHtmlBuilder(AppConfig app) {
        this.app = app;
    }

    private String formatDate(Date date) {
        // A new format is made per call. It shows minutes only, unlike the seconds kept in the
        // user file.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    private void startPage(String bodyClass) {
        startDocument();
        writeAppHead(app.getAppContext());
        openBodyWithClass(bodyClass);
    }

    private String endPage() {
        closeBody();
        endDocument();
        return getContent();
    }

    /**
     * Submitting the form opens a link such as "add-user?device-id=...&amp;input-name=...", with an
     * "input-" parameter for each user field.
     */
    public String buildAddUserPage() {
        startPage("user-add");
        writeLine(createDiv("title", "Add User"));
        writeLine("<form action=\"add-user\" method=\"get\">");
        writeLine(openDiv("input-form"));
        writeLine(createDiv("user-detail-title", "Device ID"));
        // The device id is sent as "device-id", apart from the "input-" parameters of the user
        // details.
        writeLine("<input id=\"input-device-id\" name=\"device-id\" type=\"text\" />");
        for (UserField field : app.getAppContext().getAppSettings().getUserFields()) {
            // Required fields are only marked with " *"; the form itself does not enforce them.
            writeLine(createDiv("user-detail-title", escape(field.getName()) + (field.isRequired() ? " *" : "")));
            // Each field is sent as "input-" plus its id, so ids must differ for the values to be
            // told apart.
            writeLine("<input class=\"user-detail-input\" name=\"input-" + field.getId() + "\" type=\"" + field.getType() + "\" />");
        }
        writeLine(openDiv("button-block"));
        writeLine("<input id=\"submit-button\" type=\"submit\" value=\"Add\" />");
        // Two closing tags: first the button block, then the input-form div.
        writeLine(closingDivTag());
        writeLine(closingDivTag());
        writeLine("</form>");
        return endPage();
    }

    /**
     * The code is shown in groups of two digits, with a "SHARE" link for sharing it.
     */
    public String buildAccessCodePage(String accessCode) {
        startPage("user-access");
        writeLine(createDiv("title", "Access Code"));
        // An access code "123456" shows as "12 34 56"; grouping is done before escaping.
        writeLine(createDiv("text-line", createSpan("access-code", escape(StringUtil.splitIntoGroups(accessCode, 2)))));
        writeLine(createDiv("text-line", "<a href=\"SHARE\">Share</a>"));
        return endPage();
    }

    /**
     * Each user's details and date, then a "SHARE" link for exporting the list as CSV.
     */
    public String buildUserListPage(UserList users) {
        startPage("user-list");
        for (User user : users) {
            writeLine(openDiv("user-block"));
            for (Map.Entry<String, String> input : user.getInputs().entrySet()) {
                // Key and value are escaped together, so markup in a value is shown as text.
                writeLine(createDiv("text-line", escape(input.getKey() + ": " + input.getValue())));
            }
            writeLine(createDiv("user-date", formatDate(user.getDateCreated())));
            writeLine(closingDivTag());
        }
        writeLine(createDiv("text-line", "<a href=\"SHARE\">Export CSV</a>"));
        return endPage();
    }

    private static String quote(String value) {
        // Quotes inside are doubled, as CSV expects: a"b gives "a""b". Null gives an empty,
        // unquoted cell.
        return (value != null) ? "\"" + value.replace("\"", "\"\"") + "\"" : "";
    }

    /**
     * One line per user: the date added, the administrator, then one column for each detail that
     * any user has.
     */
    public String buildCsv(UserList users) {
        // The columns are the keys of all users, in the order first met, so every row has a cell
        // for each of them.
        Set<String> keys = new LinkedHashSet<String>();
        for (User user : users) {
            keys.addAll(user.getInputs().keySet());
        }
        StringBuilder sb = new StringBuilder("Date,Admin");
        for (String key : keys) {
            sb.append(',').append(quote(key));
        }
        for (User user : users) {
            // Dates are not quoted, as the pattern has no comma. A user without a detail gets an
            // empty cell.
            sb.append('\n').append(formatDate(user.getDateCreated())).append(',').append(quote(user.getAdminId()));
            for (String key : keys) {
                sb.append(',').append(quote(user.getInputs().get(key)));
            }
        }
        // The last row also ends with a newline.
        return sb.append('\n').toString();
    }
}
