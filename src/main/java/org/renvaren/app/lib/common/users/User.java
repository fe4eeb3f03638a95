package org.renvaren.app.lib.common.users;

import java.util.Date;

/**
 * This class represents a user added on this device: the details entered for the user, when the
 * user was added, and by which administrator.
 */
public class User {
    private Date dateCreated;
    /**
     * Inputs start as an empty map, while the creation date and admin id stay null until set.
     */
    private UserInputs inputs = new UserInputs();
    private String adminId;

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public UserInputs getInputs() {
        return inputs;
    }

    public void setInputs(UserInputs inputs) {
        this.inputs = inputs;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }
}
