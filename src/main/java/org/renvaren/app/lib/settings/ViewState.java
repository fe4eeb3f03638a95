package org.renvaren.app.lib.settings;

/**
 * The reader's view state, kept with the settings; nothing in it is read or set.
 */
public class ViewState {
}
