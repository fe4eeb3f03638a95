/*
 * Six fixed status values, from a prepared state through download-needed and error states to
 * already playing.
 */
package org.renvaren.app.android.common.playback;

public enum AudioStatus
{
    NONE,
    PREPARED,
    DOWNLOAD_NEEDED,
    FILE_NOT_FOUND,
    IO_ERROR,
    ALREADY_PLAYING
}
