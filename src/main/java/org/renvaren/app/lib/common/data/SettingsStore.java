package org.renvaren.app.lib.common.data;

import java.util.Calendar;

/**
 * This class holds the expiry settings of the app. Its value is the file named in the expiry
 * element.
 */
public class SettingsStore extends FolderSetting {
    private ExpiryType expiryType = ExpiryType.DATE; // how the expiry is given
    private boolean stopOnExpiry; // flag set if the app stops once expired
    private Calendar expiryDate; // date of expiry
    private int expiryDays; // number of days until expiry

    public void setExpiryType(ExpiryType expiryType) {
        this.expiryType = expiryType;
    }

    public void setStopOnExpiry(boolean stopOnExpiry) {
        this.stopOnExpiry = stopOnExpiry;
    }

    public void setExpiryDate(Calendar expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setExpiryDays(int expiryDays) {
        this.expiryDays = expiryDays;
    }
}
