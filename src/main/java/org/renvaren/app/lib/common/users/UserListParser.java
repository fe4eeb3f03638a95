package org.renvaren.app.lib.common.users;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.renvaren.app.lib.common.parser.BaseXmlParser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class reads the users written by UserListWriter and appends them to a user list.
 */
public class UserListParser extends BaseXmlParser {
    private UserList users;
    private InputStream inputStream;
    private User user;
    private String inputKey;

    public void setUserList(UserList users) {
        this.users = users;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Reads the users from the input stream into the user list.
     *
     * @throws IOException if the stream cannot be read or is not a user file
     */
    public void parse() throws IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, this);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    protected void startElement(String name, Attributes attributes) {
        if (name.equals("user")) {
            user = new User();
            // The pattern and Locale.US match what UserListWriter writes. When the text does not
            // match, parsing with a ParsePosition gives a null date instead of throwing.
            SimpleDateFormat format = new SimpleDateFormat(UserListWriter.DATE_FORMAT, Locale.US);
            user.setDateCreated(format.parse(attributes.getValue("created"), new ParsePosition(0)));
            user.setAdminId(attributes.getValue("admin"));
            // The user is added to the list as its element opens, so inputs read afterwards go
            // into a user already in the list.
            users.add(user);
        } else if (name.equals("input")) {
            // The key stays set until the next input element, and its text arrives in handleText
            // when the element closes.
            inputKey = attributes.getValue("key");
        }
    }

    @Override
    protected void handleText(String name, String text) {
        // Inputs before the first user element are skipped.
        if (name.equals("input") && user != null) {
            // A repeated key keeps the last value, in the place of its first entry.
            user.getInputs().put(inputKey, text);
        }
    }
}
