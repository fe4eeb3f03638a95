package org.renvaren.app.lib.passage.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.Citation;
import org.renvaren.app.lib.passage.MediaClip;
import org.renvaren.app.lib.passage.PhraseLevel;

/** This class handles parsing of passage text. */
public class PassageParser {

	/**
	 * Constructor
	 */
	public PassageParser() {
	}

	private Pattern m_referencePattern = null;

	/**
	 * Builds regular expression for parsing the verse reference
	 * @param references - List of top-level headings.
	 */
	private void buildPattern(List<String> references) {
		StringBuilder topLevel = new StringBuilder();
		if (references != null) {
			for (String heading : references) {
				if (hasNonNumericChar(heading))
					topLevel.append(Pattern.quote(heading)).append("|");
			}
		}
		// The numeric alternative is always appended last, so a run such as "3-5" is tried only
		// after every named heading; digit-only headings are dropped because this alternative
		// already matches them.
		topLevel.append("(?:[0-9]+(?:\\-[0-9]+)?)");
		// Groups: 1 chapter or heading, 2 lower-case verse part, 3 span count after "_", 4
		// trailing punctuation. Example: "12b_3," gives chapter "12", part "b", span "3",
		// punctuation ",".
		m_referencePattern = Pattern.compile("^(" + topLevel.toString() +
				")?(?:=?)([a-z]*)(?:_([0-9]+))?([,.!?:;-]*)$");
	}

	/**
	 * Parses the reference citation.
	 * @param citation - The citation object.
	 * @param text - Reference string.
	 */
	private void parseReference(Citation citation, String text) {
		text = StringUtil.normalizeSpace(text);
    	PhraseLevel type = PhraseLevel.NONE;
    	Matcher matcher = m_referencePattern.matcher(text);
    	// The pattern is anchored at both ends, so find() only succeeds when the whole normalized
    	// text fits the shape.
    	if (matcher.find()) {
    		String chapter = (matcher.group(1) != null) ? matcher.group(1) : "";
    		String part = (matcher.group(2) != null) ? matcher.group(2) : "";
    		String span = matcher.group(3);
    		String punc = matcher.group(4);
    		if (StringUtil.hasText(punc))
    			citation.setMarker(punc);
    		if (StringUtil.hasText(span)) {
    			type = PhraseLevel.PHRASE_LEVEL;
    			citation.setVerseKey(chapter);
    			citation.setPhraseKey(part);
	    		int spanNumber = StringUtil.toInt(span);
	    		// A span of 1 is left unset, so only multi-unit spans are recorded.
	    		if (spanNumber > 1)
	    			citation.setOccurrence(spanNumber);
    		}
    		else if (StringUtil.hasText(part)) {
    			type = PhraseLevel.PHRASE_LEVEL;
    			citation.setVerseKey(chapter);
    			citation.setPhraseKey(part);
    		}
    		else {
    			type = PhraseLevel.VERSE_LEVEL;
    			citation.setVerseKey(chapter);
    		}
    	}
    	else {
    		// Text that fails the reference pattern is tried as a heading; if that also fails the
    		// level stays NONE.
    		Matcher matcherHeading = getHeadingPattern().matcher(text);
    		if (matcherHeading.find()) {
	    		String chapter = (matcherHeading.group(1) != null) ?
	    				matcherHeading.group(1) : "";
	    		citation.setVerseKey(chapter);	    		
	    		citation.setHeading(text);
	    		type = PhraseLevel.HEADING_LEVEL;
    		}
    	}
    	// The level is set on every call, even when neither pattern matched.
    	citation.setLevel(type);
	}

	private Pattern m_headingPattern = null;

	/**
	 * Returns the heading pattern
	 * @return Pattern object
	 */
	private Pattern getHeadingPattern() {
		if (m_headingPattern == null) {
			// Optional chapter digits, then letters, then digits
			m_headingPattern = Pattern.compile("^([0-9]*)([a-z]+)([0-9]+)$");
		}
		return m_headingPattern;
	}

	/**
	 * Returns whether the string contains a non-numeric character
	 * @param text - The text to check
	 * @return true if one of the characters is not a numeral
	 */
	private boolean hasNonNumericChar(String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Hyphens count as numeric so ranges like "1-3" are treated as plain numbers.
			if (!Character.isDigit(ch) && ch != '-')
				return true;
		}
		return false;
	}
	
	/**
	 * Parses tab-separated citation lines
	 * @param linesRaw - Lines
	 * @param mediaClip - Top-level media-clip
	 * @param headings - Heading strings
	 */
	public void parse(List<String> linesRaw, MediaClip mediaClip, List<String> headings) {
		// The reference pattern depends on the headings, so it is rebuilt on every parse call.
		buildPattern(headings);
		
    	boolean isExactMatch = false;
    	Citation citation = null;
    	boolean isFirst = true;
		for (String row : linesRaw) {
			if (isFirst) {
				isFirst = false;
				// Only the first row can carry a byte-order mark.
				row = StringUtil.stripBom(row);
			}
			int firstTab = row.indexOf("\t");
			// Rows with no tab, or a tab in the first column, are skipped.
			if (firstTab > 0) {
				String start = row.substring(0, firstTab);
	    		// After a single-verse citation, the first column of each following row is
	    		// appended to it.
	    		if (isExactMatch && citation != null) {
	    			citation.setEnd(start);
	    		}
	    		// End and label columns
    			int secondTab = row.indexOf("\t", firstTab+1);
	    		if (secondTab > 0) {
	    			String text = row.substring(secondTab+1).trim();
	    			// A text of "-" or "." adds no citation and leaves the previous citation
	    			// current.
	    			if (!text.equals("-") && !text.equals(".")) {
	    				// End column
	    				String end = row.substring(firstTab+1,  secondTab);
	    				citation = mediaClip.addCitation(start, end);
	    				// Single-verse citations mark later rows for appending.
	    				isExactMatch = (citation.getStart() == citation.getEnd());
	    				parseReference(citation, text);
	    			}
	    		}
			}
		}
		// Items are normalized once, after all citations are added.
		mediaClip.getItems().assignPhraseKeys();
	}
}
