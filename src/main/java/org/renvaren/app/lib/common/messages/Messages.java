package org.renvaren.app.lib.common.messages;

/**
 * The messages of the app, kept by AppSettings.
 */
public class Messages {
}
