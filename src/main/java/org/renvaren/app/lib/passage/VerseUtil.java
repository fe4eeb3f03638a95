package org.renvaren.app.lib.passage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Facts about the standard books, by their USFM ids.
 */
public class VerseUtil {
	private static final String CHAPTERS = "GEN50 EXO40 LEV27 NUM36 DEU34 JOS24 JDG21 RUT4 1SA31 2SA24 "
			+ "1KI22 2KI25 1CH29 2CH36 EZR10 NEH13 EST10 JOB42 PSA150 PRO31 ECC12 SNG8 ISA66 JER52 LAM5 "
			+ "EZK48 DAN12 HOS14 JOL3 AMO9 OBA1 JON4 MIC7 NAM3 HAB3 ZEP3 HAG2 ZEC14 MAL4 MAT28 MRK16 "
			+ "LUK24 JHN21 ACT28 ROM16 1CO16 2CO13 GAL6 EPH6 PHP4 COL4 1TH5 2TH3 1TI6 2TI4 TIT3 PHM1 "
			+ "HEB13 JAS5 1PE5 2PE3 1JN5 2JN1 3JN1 JUD1 REV22";
	private static final Map<String, Integer> CHAPTER_COUNTS = new HashMap<String, Integer>();

	static {
		// Each item is a three-character id followed by its chapter count, e.g. "PSA150" gives PSA
		// with 150.
		for (String item : CHAPTERS.split(" ")) {
			CHAPTER_COUNTS.put(item.substring(0, 3), Integer.parseInt(item.substring(3)));
		}
	}

	/**
	 * The id made safe for a file name or a link, e.g. "Song 1" gives "Song+1".
	 */
	public static String encode(String bookId) {
		try {
			// This is form encoding: a space becomes "+", not "%20".
			return URLEncoder.encode(bookId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not reached.
			return bookId;
		}
	}

	/**
	 * True for a standard book, whose text is in chapters and verses.
	 */
	public static boolean hasVerseChapters(String bookId) {
		// Ids match exactly, case included, so "jhn" is not a standard book.
		return CHAPTER_COUNTS.containsKey(bookId);
	}

	/**
	 * The number of chapters of a standard book, 0 for any other.
	 */
	public static int getChapterCount(String bookId) {
		Integer count = CHAPTER_COUNTS.get(bookId);
		return count != null ? count : 0;
	}
}
