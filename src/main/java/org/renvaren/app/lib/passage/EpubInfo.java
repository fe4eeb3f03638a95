package org.renvaren.app.lib.passage;

/**
 * The settings of a book or a book collection for its e-book (epub) form.
 */
public class EpubInfo {
	/**
	 * Null until setCoverFilename is called.
	 */
	private String coverFilename;

	public void setCoverFilename(String filename) {
		this.coverFilename = filename;
	}
}
