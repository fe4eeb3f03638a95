package org.renvaren.app.android.scripture.audio;

/**
 * Audio data of the books, one instance held by the app state.
 */
public class BookData {
}
