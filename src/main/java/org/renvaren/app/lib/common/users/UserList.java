package org.renvaren.app.lib.common.users;

import java.util.ArrayList;

/**
 * This class is a list of users.
 */
public class UserList extends ArrayList<User> {
}
