package org.renvaren.app.lib.common.data;

/**
 * This class holds the signing settings of the app build.
 */
public class BuildSettings {
    /**
     * Each setter stores its value as given; no check is made here for null or empty values.
     */
    private String keystore; // keystore file
    private String keystorePassword; // keystore password
    private String alias; // key alias
    private String aliasPassword; // key alias password

    public void setKeystore(String keystore) {
        this.keystore = keystore;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAliasPassword(String aliasPassword) {
        this.aliasPassword = aliasPassword;
    }
}
