package org.renvaren.app.lib.passage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Holds a verse reference or range parsed once at construction; a text with no verse number leaves
 * every field unset, so the refs are null and the numbers 0.
 */
public class VerseRange {

	private String startRef;
	private int startNum;
	private String startSuffix;

	private String endRef;
	private int endNum;
	private String endSuffix;

	private String separator;

	public VerseRange(String refRange) {
		parse(refRange);
	}

	/**
	 * gets if the reference is a range or not
	 * 
	 * @param refRange The reference text to check
	 * @return True if the reference contains a hyphen
	 */
	public static boolean isRange(String refRange) {
		// Only a hyphen counts here, although parse also accepts a comma as the range separator.
		return refRange.contains("-");
	}

	/**
	 * Parses a verse reference or range into components: range start, end, and suffixes
	 * 
	 * @param refRange
	 */
	private void parse(String refRange) {
		//patterns to handle "4", "4-5", "4ab", "4a-4bc", "4-5a", "4a-5b", "RTL"
		String patternVerse = "([0-9]+(\\w?))(?:\\u200F?([\\-,])([0-9]+(\\w?)))?";
		Pattern pattern = Pattern.compile(patternVerse);
		// find() takes the first match anywhere in the text, so leading or trailing characters are
		// ignored.
		Matcher matcher = pattern.matcher(refRange);

		// if we found a match
		if (matcher.find()) {
			startRef = matcher.group(1);
			startNum = StringUtil.parseInt(startRef);
			startSuffix = matcher.group(2);
			separator = matcher.group(3);
			endRef = matcher.group(4);
			// For a single verse endRef is null; the end number then comes from whatever
			// StringUtil.parseInt returns for null, which is why getEndNum falls back to startNum.
			endNum = StringUtil.parseInt(endRef);
			endSuffix = matcher.group(5);
		}
	}

	/**
	 * Determines if starting reference of this is at or after the given reference
	 */
	private boolean isAtOrAfter(VerseRange that) {
		// Same number with a different ref means one or both sides carry a suffix; if both do they
		// compare as strings ("4b" is after "4a"), otherwise this side is after only when it has
		// the suffix, so "4a" counts as after "4".
		return ((this.getStartNum() > that.getStartNum()) ||
				((this.getStartNum() == that.getStartNum()) && (this.getStartRef().equals(that.getStartRef()) ||
				(this.hasStartSuffix() && that.hasStartSuffix() ?
						(this.startSuffix.compareTo(that.getStartSuffix()) >= 0) : this.hasStartSuffix()))));
	}

	/**
	 * Determines if ending reference of this is at or before the given reference
	 */
	private boolean isAtOrBefore(VerseRange that) {
		// Mirror of isAtOrAfter on the end refs: "5a" is before "5b", and a suffixed end counts as
		// before a bare one, so "5a" is at or before "5".
		return ((this.getEndNum() < that.getEndNum()) ||
				((this.getEndNum() == that.getEndNum()) && (this.getEndRef().equals(that.getEndRef()) ||
				(this.hasEndSuffix() && that.hasEndSuffix() ?
						(this.endSuffix.compareTo(that.getEndSuffix()) <= 0) : this.hasEndSuffix()))));
	}

	/**
	 * Gets the starting reference, including any suffix (10a-11 would yield 10a)
	 * 
	 * @return The starting reference
	 */
	public String getStartRef() {
		return startRef;
	}

	/**
	 * Determines if this verse/verse range completely includes the verse/verse range provided
	 * 
	 * @param refRange The verse or verse range to check in there
	 * @return True if it is included
	 */
	public boolean includes(VerseRange refRange) {
		// if we are a single reference rather than a range
		if (!this.hasEnd() && !refRange.hasEnd()) {
			// just compare the references
			return (this.getStartRef().equals(refRange.getStartRef()));
		} else {// we have one or more ranges
			// check to see that it is after the start of the range
			boolean isInStartPosition = refRange.isAtOrAfter(this);
			// check to see that it is before the end of the range
			boolean isInEndPosition = refRange.isAtOrBefore(this);
			// if both ends are in
			return (isInStartPosition && isInEndPosition);
		}
	}

	/**
	 * Gets the starting verse number
	 * 
	 * @return The verse number (not including any suffixes)
	 */
	public int getStartNum() {
		return startNum;
	}

	/**
	 * Determines if this verse/verse range overlaps the verse/verse range provided
	 * 
	 * @param refRange The verse or verse range to check against
	 * @return True if there is overlap
	 */
	public boolean overlaps(VerseRange refRange) {
		// check to see if one includes the other
		if (this.includes(refRange) || refRange.includes(this)) {
			return true;
		}

		// we know they don't include each other, but maybe they still overlap
		// only single verse overlaps at the start or end point are handled

		// check to see if that range includes my start point
		if (refRange.includes(new VerseRange(this.getStartRef()))) {
			return true;
		}

		// check to see if that range includes my end point
		if (refRange.includes(new VerseRange(this.getEndRef()))) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the suffix on the verse starting refernece
	 * 
	 * @return The suffix without punctuation (10a just yields 'a')
	 */
	public String getStartSuffix() {
		return startSuffix;
	}

	/**
	 * Gets if there is a verse suffix (a,b,c, etc) on the start of the reference
	 * 
	 * @return True if there is a verse suffix otherwise false
	 */
	public boolean hasStartSuffix() {
		return StringUtil.isNotEmpty(startSuffix);
	}

	/**
	 * Gets the reference to the ending verse
	 * 
	 * @return The reference to the ending verse, or if there is no ending verse, to the starting verse
	 */
	public String getEndRef() {
		return (StringUtil.isNotEmpty(endRef)) ? endRef : startRef;
	}

	/**
	 * Gets the first verse number of the end reference
	 * 
	 * @return The verse number (not including any suffixes)
	 */
	public int getEndNum() {
		return (StringUtil.isNotEmpty(endRef)) ? endNum : startNum;
	}

	/**
	 * Gets the suffix portion on the end verse
	 * 
	 * @return The end verse suffix
	 */
	public String getEndSuffix() {
		return endSuffix;
	}

	/**
	 * Gets if there is a suffix (a, b, c, etc) on the ending reference
	 * 
	 * @return True if there is a suffix on the ending reference
	 */
	public boolean hasEndSuffix() {
		return StringUtil.isNotEmpty(endSuffix);
	}

	/**
	 * Gets if there is an ending verse number (making this a range, at least one verse)
	 * 
	 * @return True if there is an ending verse
	 */
	public boolean hasEnd() {
		return StringUtil.isNotEmpty(endRef);
	}

}
