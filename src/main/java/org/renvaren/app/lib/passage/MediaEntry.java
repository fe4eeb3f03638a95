package org.renvaren.app.lib.passage;

/**
 * A media item named on a page of a book (an "s" or "zs" marker), with the page it is on.
 */
public class MediaEntry {
	/**
	 * The page number the marker was found on, 0 until set.
	 */
	private int chapter;
	private String label;
	private String value;

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
