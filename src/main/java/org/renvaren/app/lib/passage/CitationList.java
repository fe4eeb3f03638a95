/*
 * Keeps an ordered list of Citation objects with lookups by text position, key, verse number and
 * display key, plus helpers that turn letter phrase keys into numbers and back. findByPosition
 * keeps a cursor, so lookups at rising positions mostly check only the last hit and the one after
 * it. assignPhraseKeys fills in phrase keys for citations that have none, taking them from the
 * keyed citation before them.
 */
package org.renvaren.app.lib.passage;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;

public class CitationList extends ArrayList<Citation>
{
	/**
	 * Index of the last citation findByPosition returned, -1 before any hit; it is kept when a
	 * lookup finds nothing.
	 */
	private int cursor = -1;

	/**
	 * Reads the letters as a base-26 number with "a" as 1, then subtracts one: "a" gives 0, "b"
	 * gives 1, and "aa" gives 27 then 26. Case is ignored, and an empty string gives 0.
	 */
	public static int parseLetterIndex(String value) {
		int index = 0;
		String text = value.trim();

		text = new StringBuilder(text).reverse().toString(); // for easier calculation
		text = text.toLowerCase(); // whether we'll get lower case or upper case
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			index += (chars[i] - 96) * Math.pow(26, i);
		}
		if (index > 0) {
			index -= 1;
		}
		return index;
	}

	/**
	 * Inverse of parseLetterIndex: 0 gives "a", 25 gives "z" and 26 gives "aa". Each step takes
	 * the low letter, then divides by 26 and subtracts one, stopping once the number drops below
	 * zero.
	 */
	public static String toLetterIndex(int number) {
		String key = "";
		int code;
		int letter;

		while (number >= 0) {
			letter = number % 26;
			code = 97 + letter;
			char ch = (char)code;
			key = Character.toString(ch) + key;
			number = (int)(Math.floor(number / 26) - 1);
		}
		return key;
	}

	/**
	 * Linear scan from searchStart, raised to 0 if negative. Returns the first index whose verse
	 * and phrase keys both match, or -1.
	 */
	public int indexOfSegment(String citeKey, String startAnchor, int searchStart) {
		int index = -1;

		if (searchStart < 0) {
			searchStart = 0;
		}
		index = searchStart;
		while (index < size()) {
			Citation citation = get(index);
			if (citation.getVerseKey().equals(citeKey)) {
				if (citation.getPhraseKey().equals(startAnchor)) {
					break;
				}
			}
			index++;
		}
		if (index >= size()) {
			index = -1;
		}
		return index;
	}

	public Citation getFirst() {
		if (size() > 0) {
			return get(0);
		}
		return null;
	}

	public Citation findByPosition(int textIndex) {
		Citation citation = null;
		int maxIndex = size();

		// Fast path: checks the cached citation, then the next one, advancing the cursor on a hit
		// there; otherwise the full scan runs. Ranges are half-open, so a citation whose end
		// equals its start never matches.
		if (cursor >= 0) {
			citation = get(cursor);
			if (!(textIndex >= citation.getStart() &&
					textIndex < citation.getEnd())) {
				if (cursor + 1 < maxIndex) {
					citation = get(cursor + 1);
				} else {
					citation = null;
				}
				if (citation != null &&
						textIndex >= citation.getStart() &&
						textIndex < citation.getEnd()) {
					cursor++;
				} else {
					citation = null;
				}
			}
		}
		if (citation == null) {
			for (int i = 0; i < maxIndex; i++) {
				Citation item = get(i);
				if (textIndex >= item.getStart() &&
						textIndex < item.getEnd()) {
					citation = item;
					cursor = i;
					break;
				}
			}
		}
		return citation;
	}

	public Citation findByKey(String key) {
		// Also accepts the key with phrase "a" attached, so a verse key finds its first phrase.
		// The first citation in list order matching either form is returned.
		String alternateKey = Citation.combineKey(key, "a");

		for (Citation citation : this) {
			if (citation.getKey().equals(key)) {
				return citation;
			}
			if (citation.getKey().equals(alternateKey)) {
				return citation;
			}
		}
		return null;
	}


	public CitationList filterByKeys(String key, String startAnchor) {
		CitationList list = new CitationList();
		for (Citation citation : this) {
			if (citation.getVerseKey().equals(key)) {
				if (citation.getPhraseKey().equals(startAnchor)) {
					list.add(citation);
				}
			}
		}
		return list;
	}


	public Citation getLast() {
		final int size = size();
		if (size > 0) {
			return get(size - 1);
		}
		return null;
	}

	public Citation findByVerseKeyNumber(int number) {
		Citation citation = null;

		for (Citation item : this) {
			if (item.getVerseKeyNumber() == number) {
				citation = item;
				break;
			}
		}
		return citation;
	}

	/**
	 * Once a citation whose key, after StringUtil.stripSuffix, equals key has been seen, the next
	 * citation with a different key is returned. Returns null when nothing matches or only
	 * matching citations follow.
	 */
	public Citation findByDisplayKey(String key) {
		Citation citation = null;
		boolean match = false;
		for (Citation item : this) {
			String itemKey = item.getKey();
			if (StringUtil.hasSuffix(itemKey)) {
				itemKey = StringUtil.stripSuffix(itemKey);
			}
			if (itemKey.equals(key)) {
				match = true;
			} else {
				if (match) {
					citation = item;
					break;
				}
			}
		}
		return citation;
	}

	public boolean containsOccurrence(String verseKey, String startAnchor)
	{
		boolean found = false;

		for (Citation citation : this) {
			if (citation.getVerseKey().equals(verseKey)) {
				if (citation.getPhraseKey().equals(startAnchor)) {
					if (citation.hasOccurrence()) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	public boolean hasPhraseLevel()
	{
		boolean result = false;
		for (Citation citation : this) {
			if (citation.getLevel() == PhraseLevel.PHRASE_LEVEL) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Distance from the start of the first citation with this verse number to the end of the last
	 * one. With no match both bounds stay -1 and the result is 0.
	 */
	public int spanOf(int verseKeyNumber) {
		int length = 0;
		int start = -1;
		int end = -1;

		for (Citation citation : this) {
			if (citation.getVerseKeyNumber() == verseKeyNumber) {
				if (start < 0) {
					start = citation.getStart();
				}
				end = citation.getEnd();
			}
		}
		length = end - start;
		return length;
	}

	public boolean hasHeadingLevel()
	{
		boolean result = false;
		for (Citation citation : this) {
			if (citation.getLevel() == PhraseLevel.HEADING_LEVEL) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Null for a negative index or for the last one.
	 */
	public Citation getNext(int anchorIndex) {
		if (anchorIndex >= 0 &&
				anchorIndex < size() - 1) {
			return get(anchorIndex + 1);
		}
		return null;
	}

	/**
	 * A citation with an empty getKey gets the verse key of the last keyed citation before it,
	 * plus the next letter after that citation's phrase key, at PHRASE_LEVEL. Example: verse "3"
	 * with an empty phrase key, then two unkeyed citations; the unkeyed ones get "b" and "c", and
	 * the look-back turns the keyed one into phrase "a". Every citation needs a level, since
	 * getKey is called on each.
	 */
	public void assignPhraseKeys()
	{
		String currKey = "";
		String sectionKey = "";
		int ixPhrase = 0;
		int ixCurrItem = 0;

		for (Citation phrase : this) {
			if (StringUtil.isEmpty(phrase.getKey())) {
				if (StringUtil.isNotEmpty(currKey)) {
					// Runs only for the first unkeyed citation after one whose phrase index is 0.
					// It walks back over the run of citations with the current verse key, giving
					// each phrase "a", PHRASE_LEVEL and the keyed citation's section key.
					if (ixPhrase == 0) {
						// look back to the beginning of section
						int ix = ixCurrItem - 1;
						Citation prev = ix >= 0 ? get(ix) : null;
						int j = 1;
						while (prev != null) {
							if (prev.getVerseKey().equals(currKey)) {
								prev.setVerseKey(currKey);
								prev.setPhraseKey(CitationList.toLetterIndex(0));
								prev.setSectionKey(sectionKey);
								prev.setLevel(PhraseLevel.PHRASE_LEVEL);
								j++;
								ix = ixCurrItem - j;
								prev = ix >= 0 ? get(ix) : null;
							} else {
								prev = null;
							}
						}
					}
					ixPhrase++;
					phrase.setVerseKey(currKey);
					phrase.setPhraseKey(CitationList.toLetterIndex(ixPhrase));
					phrase.setLevel(PhraseLevel.PHRASE_LEVEL);
				}
			} else {
				currKey = phrase.getVerseKey();
				sectionKey = phrase.getSectionKey();
				ixPhrase = CitationList.parseLetterIndex(phrase.getPhraseKey());
			}
			ixCurrItem++;
		}
	}

	public void clearMarkers() {
		for (Citation citation : this) {
			citation.setMarker(null);
		}
	}

	public boolean hasAnyMarker() {
		boolean result = false;
		for (Citation citation : this) {
			if (citation.hasMarker()) {
				result = true;
				break;
			}
		}
		return result;
	}
}
