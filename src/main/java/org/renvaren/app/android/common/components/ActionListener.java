package org.renvaren.app.android.common.components;

/**
 * Called when the user acknowledges a message.
 */
public interface ActionListener {
    /**
     * Runs from the OK button only; closing the dialog in another way does not call it.
     */
    void onAction();
}
