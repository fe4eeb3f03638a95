package org.renvaren.app.lib.settings;

/**
 * The reader's view state, kept with the settings. It holds nothing yet.
 */
public class ViewState {
}
