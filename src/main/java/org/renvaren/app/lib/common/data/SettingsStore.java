package org.renvaren.app.lib.common.data;

import java.util.Calendar;

/**
 * This class holds the expiry settings of the app. Its value is the file named in the expiry
 * element, then the message read from it.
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

    public boolean isStopOnExpiry() {
        return stopOnExpiry;
    }

    /**
     * Determines if the app has expired: the time is past the expiry date, or past the number of
     * days from the install.
     *
     * @param installTime time the app was installed, in milliseconds
     * @return <code>true</code> once expired; <code>false</code> if no expiry is set
     */
    public boolean hasExpired(long installTime) {
        // Long.MAX_VALUE stands for no expiry, since the current time can never reach it. A zero
        // or negative day count, a null date, or a type that matches neither branch keeps this
        // value.
        long expiry = Long.MAX_VALUE;
        if (expiryType == ExpiryType.DAYS && expiryDays > 0) {
            // The long constant widens the product before it is taken, so large day counts do not
            // overflow int; 30 days adds 2,592,000,000 ms to the install time.
            expiry = installTime + expiryDays * 86400000L;
        } else if (expiryType == ExpiryType.DATE && expiryDate != null) {
            expiry = expiryDate.getTimeInMillis();
        }
        return System.currentTimeMillis() >= expiry;
    }
}
