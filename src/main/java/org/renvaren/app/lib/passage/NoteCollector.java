package org.renvaren.app.lib.passage;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.annotation.Annotation;

/**
 * The footnotes and cross references met while a page is made, in order, so that a link in the
 * page can name one by its index.
 */
public class NoteCollector {
	/**
	 * The getters return these lists themselves, not copies, so what a caller adds is kept. An
	 * index is a link number, so items must only be appended, never removed or reordered.
	 */
	private final List<Annotation> annotations = new ArrayList<Annotation>();
	private final List<VerseReference> references = new ArrayList<VerseReference>();
	private final List<String> notes = new ArrayList<String>();
	private final List<String> pictures = new ArrayList<String>();

	public List<Annotation> getAnnotations() {
		return annotations;
	}

	public List<VerseReference> getReferences() {
		return references;
	}

	/**
	 * The HTML of each footnote and cross reference of the page; the page links to the n-th as
	 * "F-n".
	 */
	public List<String> getNotes() {
		return notes;
	}

	/**
	 * The image path of each figure of the page; the page links to the n-th as "X-n".
	 */
	public List<String> getPictures() {
		return pictures;
	}
}
