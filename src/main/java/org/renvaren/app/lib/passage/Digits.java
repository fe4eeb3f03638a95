package org.renvaren.app.lib.passage;

import org.renvaren.app.lib.common.util.Alignment;

/**
 * Writes numbers in the digits of a numeral system.
 */
public class Digits {
	/**
	 * The first digit of the numeral system; the other nine follow it in order.
	 */
	private final char zero;

	public Digits(Alignment numerals) {
		switch (numerals) {
			case ARABIC_INDIC: zero = '\u0660'; break;
			case EXTENDED_ARABIC_INDIC: zero = '\u06F0'; break;
			case BENGALI: zero = '\u09E6'; break;
			case DEVANAGARI: zero = '\u0966'; break;
			case KHMER: zero = '\u17E0'; break;
			case MYANMAR: zero = '\u1040'; break;
			case THAI: zero = '\u0E50'; break;
			// Any other numeral system keeps ASCII digits, so convert returns the text unchanged.
			default: zero = '0';
		}
	}

	/**
	 * The text with each digit 0-9 replaced, e.g. "3:16" in Devanagari gives "३:१६".
	 */
	public String convert(String text) {
		StringBuilder sb = new StringBuilder(text);
		for (int i = 0; i < sb.length(); i++) {
			char ch = sb.charAt(i);
			if (ch >= '0' && ch <= '9') {
				sb.setCharAt(i, (char) (zero + ch - '0'));
			}
		}
		return sb.toString();
	}
}
