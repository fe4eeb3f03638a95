package org.renvaren.app.lib.passage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvaren.app.lib.common.data.Spacing;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.export.Annotation;
import org.renvaren.app.lib.export.AnnotationSet;
import org.renvaren.app.lib.scripture.export.AnnotationType;
import org.renvaren.app.lib.scripture.search.VerseItem;

/**
 * A page of a book: a chapter of a text book or a page of a picture story. Its text is held as
 * tokens in text order; a picture story page holds its HTML as content instead.
 */
public class Chapter {
	/**
	 * Only number is used for the key and the padded number.
	 */
	private final int ordinal;
	private final int number;
	private MediaClip clip;
	private String title;
	private String label;
	private String subtitle;
	private String caption;
	private String content;
	private String imagePath;
	private Spacing spacing;
	private final TokenList tokens = new TokenList();
	/**
	 * Null means not found yet. Any change to tokens, including through getTokens, needs
	 * invalidate, or stale verses are returned.
	 */
	private List<Token> verses;
	private AnnotationSet annotations;

	public Chapter(int ordinal, int number) {
		this.ordinal = ordinal;
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * The number with leading zeros, e.g. "007" for width 3.
	 */
	public String getPaddedNumber(int width) {
		return StringUtil.padNumber(number, width);
	}

	public String getKey() {
		// The plain number, e.g. "7", without padding.
		return Integer.toString(number);
	}

	public boolean isIntroduction() {
		return false;
	}

	/**
	 * The published chapter name of a "cp" marker, e.g. "A", shown instead of the number.
	 */
	public String getCustomName() {
		// The first "cp" token wins.
		for (Token token : tokens) {
			if (token.getMarker().equals("cp")) {
				return token.getValue();
			}
		}
		return null;
	}

	public boolean hasCustomName() {
		return StringUtil.hasText(getCustomName());
	}

	/**
	 * The verse tokens of the page, found once after each change.
	 */
	private List<Token> getVerses() {
		if (verses == null) {
			verses = new ArrayList<Token>();
			for (Token token : tokens) {
				if (token.isVerse()) {
					verses.add(token);
				}
			}
		}
		return verses;
	}

	/**
	 * The number of a verse token, the first word of its value (which may go on with text).
	 */
	private static String getVerseNumber(Token verse) {
		// Leading space is trimmed and whitespace runs split, so " 30-31 text" gives "30-31".
		return verse.getValue().trim().split("\\s+", 2)[0];
	}

	/**
	 * The first verse, e.g. "1", or "" when the page has no verses.
	 */
	public String getStartNumber() {
		// isTagged is checked first, because get(0) on no verses would throw.
		return isTagged() ? getVerseNumber(getVerses().get(0)) : "";
	}

	/**
	 * The last verse, e.g. "30-31", or "" when the page has no verses.
	 */
	public String getEndNumber() {
		return isTagged() ? getVerseNumber(getVerses().get(getVerses().size() - 1)) : "";
	}

	/**
	 * True when the page has verse markers.
	 */
	public boolean isTagged() {
		return !getVerses().isEmpty();
	}

	/**
	 * True when a verse of the page can be chosen.
	 */
	public boolean isSelectable() {
		// isIntroduction returns false in this class.
		return !isIntroduction() && isTagged();
	}

	/**
	 * The markers before the first verse, e.g. "c", "s1": the labels that a timing file may give
	 * to the headings at the start of the page.
	 */
	public List<String> getChapterBreaks() {
		List<String> breaks = new ArrayList<String>();
		for (Token token : tokens) {
			// Only tokens before the first verse count.
			if (token.isVerse()) {
				break;
			}
			// Each marker is kept once in first-seen order, e.g. c, s1, p, s1 gives c, s1, p.
			if (StringUtil.hasText(token.getMarker()) && !breaks.contains(token.getMarker())) {
				breaks.add(token.getMarker());
			}
		}
		return breaks;
	}

	public TokenList getTokens() {
		return tokens;
	}

	public void addToken(Token token) {
		tokens.add(token);
		invalidate();
	}

	public void clear() {
		tokens.clear();
		invalidate();
	}

	/**
	 * Drops what was found from the tokens, so it is found again on next use.
	 */
	public void invalidate() {
		verses = null;
	}

	public MediaClip getClip() {
		return clip;
	}

	public void setClip(MediaClip clip) {
		this.clip = clip;
	}

	public boolean hasClip() {
		return clip != null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean hasTitle() {
		return StringUtil.hasText(title);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean hasLabel() {
		return StringUtil.hasText(label);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean hasSubtitle() {
		return StringUtil.hasText(subtitle);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * The whole HTML document of a picture story page.
	 */
	public void setContent(String html) {
		this.content = html;
	}

	public boolean hasImagePath() {
		return StringUtil.hasText(imagePath);
	}

	public void setImagePath(String path) {
		this.imagePath = path;
	}

	public boolean hasSpacing() {
		return spacing != null;
	}

	public void setSpacing(Spacing spacing) {
		this.spacing = spacing;
	}

	public AnnotationSet getAnnotations() {
		// Made on first use, so this never returns null. After saveChanges drops an empty set, a
		// fresh one is made.
		if (annotations == null) {
			annotations = new AnnotationSet();
		}
		return annotations;
	}

	/**
	 * Adds a note on the verse section, dated when it was written.
	 */
	public void addNote(VerseReference reference, VerseItem verse, String text, Date created) {
		// The section id comes from the verse item, not from the reference.
		Annotation note = new Annotation(AnnotationType.NOTE, reference, verse.getSectionId());
		note.setText(text);
		note.setDateModified(created);
		getAnnotations().add(note);
	}

	/**
	 * Takes in a change of the annotations: a set left empty is dropped and the page is found
	 * again on next use.
	 */
	public void saveChanges() {
		// Null stands for no annotations, so an empty set is not kept. invalidate also clears the
		// found verses.
		if (annotations != null && annotations.isEmpty()) {
			annotations = null;
		}
		invalidate();
	}
}
