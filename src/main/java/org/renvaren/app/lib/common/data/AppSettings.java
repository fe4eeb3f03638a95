package org.renvaren.app.lib.common.data;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.data.css.CssDocument;
import org.renvaren.app.lib.common.messages.Messages;
import org.renvaren.app.lib.common.users.UserField;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class manages the settings for the application.
 */
public class AppSettings {
    /*
     * List of predefined style rules to use. For each case, the first entry is the selector,
     * the second entry is the descriptive name, and the third is the code. Entries with a
     * blank selector only add a label.
     */
    private final static String[][] STYLE_RULES = {
            {"body.user-access",   	"Body for User Access",
                    "font-family: sans-serif; margin-left: 5%; margin-right: 5%;"},
            {"body.user-add",    ("Body for Add User"),
                    "font-family: sans-serif; margin-left: 5%; margin-right: 5%;"},
            {"body.user-list",    ("Body for Users List"),
                    "font-family: sans-serif;"},
            {"div.image-block",    ("Image block"),
                    "text-align: center;"},
            {"img.top-image",    ("Top image"),
                    "margin-left: auto; margin-right: auto; margin-bottom: 10px; width: 50%;"},
            {"div.title", "Title",
                    "padding-top: 0.4em; padding-bottom: 0.4em; font-size: 120%; font-weight: bold; text-align: center;"},
            {"div.text-line", "Line with text", "padding-top: 0.4em;"},
            {"div.blank-line", "Blank line", "padding-top: 0;"},
            {"span.device-id", "Device ID", "font-size: 120%; font-weight: bold;"},
            {"span.access-code", "Access Code", "font-size: 130%; font-weight: bold;"},
            {"div.input-form",  	"Input Form",
                    "padding-top: 0; padding-bottom: 20em;"},
            {"div.user-detail-title",  	"User Detail Title",
                    "font-weight: bold; padding-top: 1em; padding-bottom: 0.2em;"},
            {"input.user-detail-input", "User Detail Input",
                    "width: 90%; padding-top: 0.5em; padding-bottom: 0.5em; " +
                            "padding-left: 0.5em; padding-right: 0.5em; " +
                            "font-size: 120%; border:none; border-bottom: 2px solid #D0D0D0;"},
            {"input.user-detail-input:focus", "User Detail Input Focus",
                    "outline: none; border-bottom: 2px solid #404040; " +
                            "background-color: white;"},
            {"#input-device-id", "Device ID Input",
                    "width: 90%; padding-top: 0.5em; padding-bottom: 0.5em; " +
                            "padding-left: 0.5em; padding-right: 0.5em; " +
                            "font-size: 120%; border:none; border-bottom: 2px solid #D0D0D0;"},
            {"#input-device-id:focus", "Device ID Input Focus",
                    "outline: none; border-bottom: 2px solid #404040; " +
                            "background-color: white;"},
            {"#input-access-code", "Access Code Input",
                    "width: 90%; margin-top: 0.3em; font-size: 140%; " +
                            "padding-left: 0.5em; padding-right: 0.5em; " +
                            "border:none; border-bottom: 2px solid #D0D0D0;"},
            {"#input-access-code:focus", "Access Code Input Focus",
                    "outline: none; border-bottom: 2px solid #404040; " +
                            "background-color: white;"},
            {"div.button-block", "Button block", "position: absolute; right: 5%;"},
            {"#submit-button", "Submit button",
                    "margin-top: 0.8em; color: #fff; background-color: PrimaryColor; " +
                            "height: 36px; line-height: 36px; padding: 0 2rem; text-align: center; vertical-align: middle; " +
                            "letter-spacing: .5px; border: none; border-radius: 2px; text-transform: uppercase;"},
            {"#submit-button:focus", "Submit button (focused)", "outline: 0;"},
            {"div.user-block", "Users List Block",
                    "background-color: AnnotationItemBackgroundColor; box-shadow: 0 1px 2px rgba(0,0,0,0.2); " +
                            "border-radius: 2px; " +
                            "border-bottom: 1px hidden #fff; margin: 0 0 10px 0; " +
                            "padding-top: 8px; padding-bottom: 8px; padding-left: 8px; padding-right: 8px"},
            {"div.user-date", "Users List Date",
                    "width: 100%; text-align: right; font-weight:normal; font-size: 90%; " +
                            "color: gray; margin-top: 0.5em; padding-right: 12px;"},
            {"div.app-version", "App Version",
                    "text-align: center; font-weight:normal; font-size: 90%; " +
                            "color: gray; margin-top: 2em;"},
    };


    // user settings
    private String deviceId; // device ID
    private String deviceName; // device name
    private String accessCode; // access code
    private String accessCodeHint; // hint to help identify the code
    private DeviceType deviceType; // type of device
    private SectionList users; // list of users
    private Config settings; // application-level settings
    private StorageManager storage; // storage manager
    private CssDocument stylesheet; // stylesheet for the app
    private Messages messages; // messages
    private Config featureConfig = new Config(); // features given in the security settings
    private CssDocument securityStyles = new CssDocument(); // styles given in the security settings
    private List<UserField> userFields = new ArrayList<>(); // details asked for when adding a user
    private String key; // security key
    private String pin; // PIN that unlocks the app
    private String secretId; // ID of the download credentials
    private String secretKey; // key of the download credentials

    /**
     * Constructs a new application settings object that is initialized
     * with the default values.
     */
    public AppSettings() {
        // The defaults are ANY_DEVICE, no users, an 8-character code length, algorithm "B", and no
        // internet requirement.
        deviceType = DeviceType.ANY_DEVICE;
        users = new SectionList();
        settings = new Config();
        // The length is stored as a string, and getAccessCodeLength parses it back. It does not
        // affect generateAccessCode, which always produces 4 digits.
        settings.setValue("access-code-length", Integer.toString(8));
        settings.setValue("access-code-algorithm", "B");
        settings.setValue("require-internet", false);
        // The address whose empty 204 answer shows that the internet is reached.
        settings.setValue("internet-check-url", "http://clients3.google.com/generate_204");
        storage = new StorageManager();
        stylesheet = new CssDocument();
        // The stylesheet must be created before this call, because loadStyleRules reads it through
        // getStylesheet.
        loadStyleRules();
        messages = new Messages();
    }

    /**
     * Gets the users on the device.
     *
     * @return list of users
     */
    public SectionList getUsers() {
        return users;
    }

    /**
     * Sets the access code for the device.
     *
     * @param accessCode device access code
     */
    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * Sets the type of the device.
     *
     * @param deviceType device type
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Gets the access code set for the device. A new code is generated if none is defined.
     *
     * @return access code for the device
     */
    public String getAccessCode() {
        // Getting the code can change state. The first call with no code stores a newly generated
        // one, so later calls return the same value until it is reset.
        if (!hasAccessCode()) {
            accessCode = generateAccessCode();
        }
        return accessCode;
    }

    /**
     * Sets the hint to help identify the access code.
     *
     * @param accessCodeHint hint to identify the access code
     */
    public void setAccessCodeHint(String accessCodeHint) {
        this.accessCodeHint = accessCodeHint;
    }

    /**
     * Sets the device ID.
     *
     * @param deviceId device ID
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Determines if there is an access code defined for the device.
     *
     * @return <code>true</code> if an access code is defined; otherwise <code>false</code>
     */
    public boolean hasAccessCode() {
        // An empty string counts as no code, so setAccessCode("") causes a new code to be
        // generated on the next get.
        return StringUtil.hasText(accessCode);
    }

    /**
     * Gets the access code hint for identifying the code.
     *
     * @return access code hint
     */
    public String getAccessCodeHint() {
        return accessCodeHint;
    }

    /**
     * Sets the device name.
     *
     * @param deviceName device name
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Creates a random 4 digit access code.
     *
     * @return new access code
     */
    public String generateAccessCode() {
        // nextInt(9000) returns a value from 0 to 8999. Adding 1000 gives a range of 1000 to 9999,
        // so the result always has exactly 4 digits and never a leading zero.
        return String.valueOf(new SecureRandom().nextInt(9000) + 1000);
    }

    /**
     * Gets the device type.
     *
     * @return device type
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Gets the device ID.
     *
     * @return device ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the device name.
     *
     * @return device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Determines if there is a device ID defined.
     *
     * @return <code>true</code> if device ID defined; otherwise <code>false</code>
     */
    public boolean hasDeviceId() {
        return StringUtil.hasText(deviceId);
    }

    /**
     * Gets the length of the access code.
     *
     * @return access code length
     */
    public int getAccessCodeLength() {
        // This reads the value stored in the constructor, 8 unless it has been changed. Config's
        // getInt decides what happens if the value is not numeric.
        return settings.getInt("access-code-length");
    }

    /**
     * Gets the settings.
     *
     * @return settings for the application
     */
    public Config getSettings() {
        return settings;
    }

    /**
     * Gets the current storage manager for the settings.
     *
     * @return storage manager
     */
    public StorageManager getStorage() {
        return storage;
    }

    /**
     * Gets the app stylesheet.
     *
     * @return app stylesheet
     */
    public CssDocument getStylesheet() {
        return stylesheet;
    }

    /**
     * Gets the messages for the app.
     *
     * @return app messages
     */
    public Messages getMessages() {
        return messages;
    }

    /**
     * Gets the features given in the security settings.
     *
     * @return security features
     */
    public Config getFeatureConfig() {
        return featureConfig;
    }

    /**
     * Gets the styles given in the security settings.
     *
     * @return security stylesheet
     */
    public CssDocument getSecurityStyles() {
        return securityStyles;
    }

    /**
     * Adds a detail to ask for when a user is added.
     *
     * @param id   detail ID
     * @param name name shown for the detail
     * @return new user detail
     */
    public UserField addUserDetail(String id, String name) {
        UserField field = new UserField(id, name);
        userFields.add(field);
        return field;
    }

    /**
     * Gets the details asked for when a user is added.
     *
     * @return user details in definition order
     */
    public List<UserField> getUserFields() {
        return userFields;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    // region Stylesheet

    /**
     * Loads the app style rules into the stylesheet.
     *
     */
    public void loadStyleRules() {
        // Each row must hold at least three entries. Rows are added in table order, so the order
        // in the array becomes the order in the stylesheet.
        for (String[] values : STYLE_RULES) {
            String selector = values[0];
            String label = values[1];
            String style = values[2];
            // A blank selector adds only a heading, and its style text is ignored.
            if (StringUtil.hasText(selector)) {
                // Rules added here are flagged as built-in and get an empty category.
                getStylesheet().addRule(selector, label, style, "").setBuiltIn(true);
            } else {
                // Calling this method a second time adds the whole table again. It does not look
                // up existing rules the way SettingsStyles does.
                getStylesheet().addHeading(label);
            }
        }
    }
    // endregion
}
