package org.renvaren.app.lib.common.data;

/**
 * This class holds the re-signing settings of the app build.
 */
public class UiSettings {
    /**
     * Both values stay null until their setters run.
     */
    private String signingIdentity; // signing identity
    private String provisioningProfile; // provisioning profile

    public void setSigningIdentity(String signingIdentity) {
        this.signingIdentity = signingIdentity;
    }

    public void setProvisioningProfile(String provisioningProfile) {
        this.provisioningProfile = provisioningProfile;
    }
}
