/*
 * Describes one located piece of text: a character range from start up to end, a PhraseLevel, and
 * the verse, phrase, heading and section keys from which getKey builds its lookup key. Start and
 * end are parsed from strings, and the two-string constructor shrinks short ranges to a single
 * point.
 */
package org.renvaren.app.lib.passage;

import org.renvaren.app.lib.common.util.StringUtil;

public class Citation {
	private int start;
	private int end;
	private PhraseLevel level;
	private String verseKey;
	private String phraseKey;
	private int occurrence;
	private String heading;
	private String sectionKey;
	private String marker;

	/**
	 * Leaves level and marker null. getKey switches on level, so level must be set before getKey
	 * is called or the switch throws NullPointerException.
	 */
	public Citation() {
		this.verseKey = "";
		this.phraseKey = "";
		this.sectionKey = "";
		this.occurrence = 0;
		this.heading = "";
	}

	public Citation(String start, String end) {
		setStart(start);
		setEnd(end);
		// A span shorter than 10 collapses to a point (end = start), which PassageParser.parse then
		// ends at the next row's start. Example: "100","105" gives end 100.
		if (this.end - this.start < 10) {
			this.end = this.start;
		}
		this.verseKey = "";
		this.phraseKey = "";
		this.occurrence = 0;
		this.sectionKey = "";
		this.heading = "";
	}

	public int getStart() {
		return this.start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setStart(String start) {
		this.start = StringUtil.parseInt(start);
	}

	public void setLevel(PhraseLevel level) {
		this.level = level;
	}

	public int getEnd() {
		return this.end;
	}

	public void setOccurrence(int value) {
		occurrence = value;
	}

	public void setEnd(String end) {
		this.end =  StringUtil.parseInt(end);
	}

	/**
	 * PHRASE_LEVEL joins the verse and phrase keys, HEADING_LEVEL uses the heading and VERSE_LEVEL
	 * the verse key. A positive occurrence is appended after an underscore. Example: verse "5",
	 * phrase "b", occurrence 2 gives "5=b_2" when "5" does not end in a separator.
	 */
	public String getKey() {
		String key = "";
		switch (level) {
			case PHRASE_LEVEL:
				key = combineKey(verseKey, phraseKey);
				break;
			case HEADING_LEVEL:
				key = heading;
				break;
			case VERSE_LEVEL:
				key = verseKey;
				break;
		}
		if (hasOccurrence()) {
			key += "_" + Integer.toString(this.occurrence);
		}
		return key;
	}

	public void setSectionKey(String key)
	{
		this.sectionKey = key;
	}

	public PhraseLevel getLevel() {
		return level;
	}

	public void setVerseKey(String text) {
		this.verseKey = text;
	}

	public String getSectionKey() {
		return sectionKey;
	}

	public void setPhraseKey(String text) {
		this.phraseKey = text;
	}

	public String getVerseKey() {
		return verseKey;
	}

	public void setHeading(String text) {
		this.heading = text;
	}

	/**
	 * Returns the verse key converted to a number.
	 */
	public int getVerseKeyNumber() {
		return StringUtil.parseInt(verseKey);
	}

	public void setMarker(String text) {
		this.marker = text;
	}

	/**
	 * An empty verse key, or one that StringUtil.endsWithSeparator accepts, is joined straight to
	 * the phrase key. Otherwise "=" goes between, so "3" and "a" give "3=a".
	 */
	public static String combineKey(String verseKey, String phraseKey) {
		if (StringUtil.isEmpty(verseKey) || StringUtil.endsWithSeparator(verseKey)) {
			return verseKey + phraseKey;
		}
		return verseKey + "=" + phraseKey;
	}

	public boolean hasOccurrence() {
		return this.occurrence > 0;
	}

	public Integer getOccurrence() {
		return occurrence;
	}

	public String getPhraseKey() {
		return phraseKey;
	}

	public boolean hasPhraseKey() {
		return StringUtil.isNotEmpty(phraseKey);
	}

	public String getMarker() {
		return this.marker;
	}

	public boolean hasMarker() {
		return StringUtil.isNotEmpty(this.marker);
	}
}
