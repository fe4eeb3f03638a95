package org.renvaren.app.lib.scripture.export;

/**
 * The kinds of user annotation. The name is stored in fragment arguments and written as the
 * type attribute of exported annotations.
 */
public enum AnnotationType {
	BOOKMARK("bookmark"),
	HIGHLIGHT("highlight"),
	NOTE("note");

	private final String name;

	AnnotationType(String name) {
		this.name = name;
	}

	/**
	 * This name is stored and written out as the type attribute, so renaming it breaks both.
	 */
	public String getTypeName() {
		return name;
	}

	/**
	 * Returns the type whose name matches, or null for an unknown name.
	 */
	public static AnnotationType fromName(String name) {
		// Matching is exact and case-sensitive, and a null name matches nothing.
		for (AnnotationType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
