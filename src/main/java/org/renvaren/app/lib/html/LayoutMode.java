package org.renvaren.app.lib.html;

/**
 * How many book collections the reader shows side by side.
 */
public enum LayoutMode {
	SINGLE_PANE("single-pane"),
	TWO_PANE("two-pane"),
	VERSE_BY_VERSE("verse-by-verse");

	/**
	 * parse compares this value, not the constant's name.
	 */
	private final String value;

	LayoutMode(String value) {
		this.value = value;
	}

	/**
	 * Returns null for null or unknown values. Matching is exact and case-sensitive.
	 */
	public static LayoutMode parse(String value) {
		// "two-pane" gives TWO_PANE, and "Two-Pane" gives null.
		for (LayoutMode mode : values()) {
			if (mode.value.equals(value)) {
				return mode;
			}
		}
		return null;
	}
}
