package org.renvaren.app.lib.passage;

/**
 * A name of the canon that a book collection follows, from a canon-name element.
 */
public class CanonName {
	/**
	 * Null until setName is called.
	 */
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
