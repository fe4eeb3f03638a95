package org.renvaren.app.lib.passage;

/**
 * How the audio of a clip is played: not at all, its own file, or on from the previous clip.
 */
public enum PlaybackMode {
	NONE,
	PLAY_FILE,
	CONTINUE_FROM_PREVIOUS;

	/**
	 * Reads a name such as "play-file" in any case; an unknown name gives NONE.
	 */
	public static PlaybackMode parse(String value) {
		for (PlaybackMode mode : values()) {
			// Underscores become hyphens, so "Continue-From-Previous" matches; value must not be
			// null.
			if (mode.name().replace('_', '-').equalsIgnoreCase(value.trim())) {
				return mode;
			}
		}
		return NONE;
	}
}
