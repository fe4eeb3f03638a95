package org.renvaren.app.lib.common.users;

import java.util.LinkedHashMap;

/**
 * This class holds the details entered for a user, by field id, in the order they were entered.
 */
public class UserInputs extends LinkedHashMap<String, String> {
}
