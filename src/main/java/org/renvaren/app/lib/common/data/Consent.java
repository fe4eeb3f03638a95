package org.renvaren.app.lib.common.data;

/**
 * This class holds whether analytics are enabled for the app, whether the user agreed to share
 * usage data, and the analytics providers.
 */
public class Consent {
    private final ProviderList providers = new ProviderList();
    private boolean enabled; // analytics enabled in the app definition
    private boolean answered; // flag set once the user has given an answer
    private boolean shareUsage; // user agreed to share usage data

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * This reads false both before any answer and after a refusal; check isAnswered() to tell them
     * apart.
     */
    public boolean isShareUsageData() {
        return shareUsage;
    }

    /**
     * Sets the user's answer about sharing usage data.
     *
     * @param shareUsage <code>true</code> if the user agreed
     */
    public void setShareUsage(boolean shareUsage) {
        this.shareUsage = shareUsage;
        // Either answer marks the question answered, so a refusal differs from no answer yet.
        this.answered = true;
    }

    public ProviderList getProviders() {
        return providers;
    }
}
