package org.renvaren.app.lib.content.layout;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.data.Spacing;

/**
 * What the app definition says about a page of a book: its titles, character, image and the
 * motions of the image. It outlives the page, so it is kept when the pages are cleared.
 */
public class PageInfo {
	/**
	 * The chapter number is fixed at construction. The other fields stay null until their setters
	 * are called.
	 */
	private final int chapterNumber;
	private String title;
	private String label;
	private String subtitle;
	private String character;
	private String imageFilename;
	/**
	 * Motions are kept in the order added, and a motion added twice is kept twice.
	 */
	private final List<Spacing> imageMotions = new ArrayList<Spacing>();

	public PageInfo(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	public int getChapterNumber() {
		return chapterNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setImageFilename(String filename) {
		this.imageFilename = filename;
	}

	public void addImageMotion(Spacing motion) {
		imageMotions.add(motion);
	}
}
