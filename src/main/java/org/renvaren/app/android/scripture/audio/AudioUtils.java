package org.renvaren.app.android.scripture.audio;

import org.renvaren.app.android.scripture.ScriptureApp;

public class AudioUtils {
    public static boolean isAudioEnabled() {
        return ScriptureApp.getInstance().isAudioEnabled();
    }
}
