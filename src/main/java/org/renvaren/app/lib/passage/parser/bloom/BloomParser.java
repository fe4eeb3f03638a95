package org.renvaren.app.lib.passage.parser.bloom;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.data.ProjectInfo;
import org.renvaren.app.lib.common.data.Spacing;
import org.renvaren.app.lib.common.data.css.CssProperties;
import org.renvaren.app.lib.common.html.RegexUtil;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.BookType;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.MediaClip;
import org.renvaren.app.lib.passage.PlaybackMode;
import org.xml.sax.Attributes;

/** This class parses a Bloom book (HTML form). */
public class BloomParser {
	private Book m_book;
	private static final String[] PAGE_SIZES = {
		"A5Portrait",
		"A5Landscape",
		"B5Portrait",
		"A4Landscape",
		"A4Portrait",
		"A6Portrait",
		"A6Landscape",
		"QuarterLetterPortrait",	
		"QuarterLetterLandscape",
		"HalfLetterPortrait",
		"HalfLetterLandscape",
		"LetterPortrait",
		"LetterLandscape",
		"HalfLegalPortrait",
		"HalfLegalLandscape",
		"LegalPortrait",
		"LegalLandscape"
	};
	private static final String[] KNOWN_CLASSES = {
		"bloom-editable",
		"bloom-page",
		"cke_contents_ltr",
		"cke_editable_inline",
		"cke_editable",
		"cke_focus",
		"marginBox",
		"numberedPage",
		"position-top",
		"position-bottom",
		"split-pane-component-inner",
		"split-pane-component",
		"split-pane-resize-shim",
		"split-pane",
		"horizontal-percent",
		"bloom-translationGroup",
		"A5Portrait",
		"A5Landscape",
		"B5Portrait",
		"A4Landscape",
		"A4Portrait",
		"A6Portrait",
		"A6Landscape",
		"QuarterLetterPortrait",
		"QuarterLetterLandscape",
		"HalfLetterPortrait",
		"HalfLetterLandscape",
		"LetterPortrait",
		"LetterLandscape",
		"HalfLegalPortrait",
		"HalfLegalLandscape",
		"LegalPortrait",
		"LegalLandscape",
		"Device16x9Landscape",
		"Device16x9Portrait"
	};
	private static final String[] KNOWN_ATTRIBUTES = {
		"aria-label",
		"aria-describedby",
		"data-hasqtip",
		"data-hint",
		"data-default-languages",
		"data-languagetipcontent",
		"data-pagelineage",
		"data-page",
		"contenteditable",
		"recordingmd5",
		"spellcheck",
		"min-height",
		"min-width",
		"role",
		"style",
		"tabindex"
	};
	
	/**
	 * Constructor
	 */
	public BloomParser(Book book) {
		m_book = book;
	}
	
	/**
	 * Adds a chapter for the book.
	 * @param htmlHead - The header for the HTML
	 * @param htmlBody - Chapter body
	 * @param chapterNum - Chapter number
	 * @return Newly-created chapter
	 */
	private Chapter createChapter(String htmlHead, String htmlBody, int chapterNum) {
		String eol = System.getProperty("line.separator");
		// Marked text blocks are removed before attributes, so attribute offsets are computed on
		// the reduced body.
		htmlBody = removeUnusedAttributes(removeMarkedRegions(htmlBody));
		Chapter chapter = getBook().getOrCreatePage(chapterNum);
		StringBuilder content = new StringBuilder();
		content.append("<html>").append(eol);
		content.append(htmlHead).append(eol);
		content.append("<body class=\"story\">").append(eol);
		content.append(htmlBody).append(eol);
		content.append("</body>").append(eol);
		content.append("</html>");
		chapter.setContent(content.toString());
		return chapter;
	}
	
	/**
	 * Sets up the media clip of the chapter from what's on the page.
	 * @param chapter - The chapter to update
	 * @param audioFile - Audio file
	 * @param volume - Audio volume
	 * @param duration - Duration of the page
	 * @param labels - List of labels for the audio sentence units
	 * @param parts - Media clip path segments
	 */
	private void applyPage(Chapter chapter, String audioFile, String volume, String duration, List<String> labels, Entry parts) {
		if (chapter.getClip() == null) {
			// Do we already have audio for the chapter?
			MediaClip mediaClip = getBook().addEmptySection(chapter.getNumber());
			if (StringUtil.hasText(duration))
				mediaClip.setDurationFromText(duration);
			for (String label : labels) {
				String file = toMp3FileName(label);
				// Only labels whose mp3 file exists in the audio segments become segments; an
				// empty label maps to "" and is skipped.
				if (getBook().getAudioSegments().containsFile(file) && StringUtil.hasText(file)) {
					ProjectInfo segment = mediaClip.addSegment(file);
					segment.setLabel(label);
					if (parts != null)
						segment.setCategory(parts.getValue());
				}
			}
			if (StringUtil.hasText(audioFile)) {
				// Duration text is formatted from the audio file name.
				mediaClip.getTail().setDurationFromText(StringUtil.formatDuration(audioFile));
				if (parts != null)
					mediaClip.getTail().setCategory(parts.getValue());
				mediaClip.setMode(PlaybackMode.PLAY_FILE);
				if (StringUtil.hasText(volume)) {
					// A volume of 0 or less is not stored; otherwise it is scaled by 100, e.g. 0.5
					// becomes sequence 50.
					double volumeNumber = mediaClip.parseSeconds(volume);
					if (volumeNumber > 0)
						mediaClip.getTail().setVolume((int)(volumeNumber * 100));
				}
			}
			else if (getBook().hasFlaggedSection()) {
				mediaClip.setMode(PlaybackMode.CONTINUE_FROM_PREVIOUS);
			}
		}
	}

	/**
	 * Updates the chapter through the image hyperlink.
	 * @param chapter - Chapter
	 * @param imageUrl - URL for chapter
	 * @param spacing - Margin and padding for the image
	 */
	private void applyImage(Chapter chapter, String imageUrl, Spacing spacing) {
		// The first image and spacing applied win; later calls do not overwrite them.
		if (!chapter.hasImagePath() && StringUtil.hasText(imageUrl))
			chapter.setImagePath(imageUrl);
		if (!chapter.hasSpacing())
			chapter.setSpacing(spacing);
	}
	
	/**
	 * Returns whether the text contains Bloom markup.
	 * @param start - The starting text
	 * @return true if yes
	 */
	public static boolean isBloomFormat(String start) {
		return start.contains("BloomFormatVersion");
	}

	/**
	 * Returns whether the specified HTML element should be considered part of a
	 * generated Bloom segment collection.
	 * 
	 * @param classTag - Value of the class attribute
	 * @param langTag - Value of the lang attribute
	 * @return true if it is a top-level text block from Bloom
	 */
	private boolean isTextBlock(String classTag, String langTag) {
		boolean isSegmentBlock = false;
		// Checks run in order and stop at the first match, so each later test only sees class
		// values not already accepted.
		if (!isSegmentBlock)
			isSegmentBlock = classTag.contains("bloom-editable") && !classTag.contains("bloom-visibility-code-on");
		if (!isSegmentBlock)
			isSegmentBlock = classTag.contains("box-header-off");
		if (!isSegmentBlock)
			isSegmentBlock = classTag.contains("pageLabel") || classTag.contains("pageDescription");
		if (!isSegmentBlock)
			isSegmentBlock = classTag.contains("split-pane-divider");
		if (!isSegmentBlock)
			isSegmentBlock = classTag.contains("bloom-imageContainer");
	    return isSegmentBlock;
	}

	/**
	 * Decodes a URL-encoded string.
	 * 
	 * @param url - Encoded text (may be null)
	 * @return Decoded text, or the original text if it cannot be decoded
	 */
	private String decodeUrl(String url) {
		if (url != null) {
			try {
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this branch is not expected; the encoded text is
				// returned unchanged if it occurs.
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Returns whether the specified span should be considered part of a
	 * generated Bloom segment collection. No span currently is.
	 * 
	 * @param classTag - Value of the class attribute
	 * @param langTag - Value of the lang attribute
	 * @return true if it is a span for a text block from Bloom
	 */
	private boolean isSpanTextBlock(String classTag, String langTag) {
		return false;
	}
	
	/**
	 * Returns whether the page contains content (instead of a title or cover page).
	 * @param pageClass - Page class from HTML.
	 * @return true if the page is the chapter being analyzed
	 */
	private boolean isContentPage(String pageClass) {
		boolean notTranslatable = pageClass.contains("cover");
		notTranslatable = notTranslatable || pageClass.contains("titlePage");
		notTranslatable = notTranslatable || pageClass.contains("bloom-frontMatter");
		notTranslatable = notTranslatable || pageClass.contains("bloom-backMatter");
		return !notTranslatable;
	}
	
	/**
	 * Returns the file name that matches the label.
	 * @param label - The specified label
	 * @return File name
	 */
	private String toMp3FileName(String label) {
		if (StringUtil.hasText(label))
			label = label + ".mp3";
		else
			label = "";
		return label;
	}

	/**
	 * Readies the HTML for parsing by seeing what's in the head.
	 * @param content - Content we are parsing
	 * @return Head of the HTML document.
	 */
	private String extractHead(String content) {
		Pattern regex = Pattern.compile("<head>.*?</head>", Pattern.DOTALL);
		Matcher matcher = regex.matcher(content);
		return (matcher.find()) ? matcher.group(0) : "";
	}

	/** Represents a region of characters to remove in a larger string  */
	private class Range {
		private int m_start;
		private int m_end;
		
		/**
		 * Constructor
		 * @param start - Beginning of region
		 * @param end - End of the region
		 */
		public Range(int start, int end) {
			m_start = start;
			m_end = end;
		}
		
		public int getStart() {
			return m_start;
		}
		
		public int getEnd() {
			return m_end;
		}
	}
	
	/**
	 * Removes all regions marked as a text block.  Those are the top-level blocks that are then
	 * divided into segments.
	 * @param content - Contents of the HTML file
	 * @return Similar contents with matching segments removed
	 */
	private String removeMarkedRegions(String content) {
		List<Range> regions = new ArrayList<Range>();
		Pattern regex = Pattern.compile("<(/?)(div|span|img)(.*?)>");
		Matcher matcher = regex.matcher(content);
		int divLayerClosed = 0;
		int divLayerOpened = 0;
		int spanLayerClosed = 0;
		int spanLayerOpened = 0;
		int divStart = 0;
		int spanStart = 0;
		while (matcher.find()) {
			boolean isOpeningTag = !StringUtil.hasText(matcher.group(1));
			String elementType = matcher.group(2);
			boolean isDiv = elementType.equalsIgnoreCase("div");
			boolean isSpan = elementType.equalsIgnoreCase("span");
			if (isOpeningTag) {
				if (isDiv)
					divLayerOpened++;
				else if (isSpan)
					spanLayerOpened++;
				Attributes attrMap = RegexUtil.parseAttributes(matcher.group(3));
				String classTag = attrMap.getValue("class");
				String langTag = attrMap.getValue("lang");
				if (classTag == null)
					classTag = "";
				if (langTag == null)
					langTag = "";
				// Only the outermost text block is tracked; nested divs only raise the open count
				// until the closing div at the same depth.
				if (isDiv && divLayerClosed == 0 && isTextBlock(classTag, langTag)) {
					// Entering a segment within the span
					divStart = matcher.start();
					// The depth at which the block opened is stored so the matching close tag can
					// be recognised.
					divLayerClosed = divLayerOpened;
				}
				else if (isSpan && spanLayerClosed == 0 && isSpanTextBlock(classTag, langTag)) {
					// Entering the generated span (in its own block)
					spanStart = matcher.start();
					spanLayerClosed = spanLayerOpened;
				}
			}
			else {
				if (isDiv) {
					// A close tag at the stored depth ends the block; the counter is decremented
					// afterwards so depths stay in step.
					if (divLayerClosed == divLayerOpened) {
						// This is the end of the segment
						int divEnd = matcher.end();
						regions.add(new Range(divStart, divEnd));
						divLayerClosed = 0;
					}
					divLayerOpened--;
				}
				else if (isSpan) {
					if (spanLayerClosed == spanLayerOpened) {
						// Exiting and generating the generated span for this sentence block
						int spanEnd = matcher.end();
						regions.add(new Range(spanStart, spanEnd));
						spanLayerClosed = 0;
					}
					spanLayerOpened--;
				}
			}
		}
		StringBuilder markedContent = new StringBuilder();
		int startNext = 0;
		for (Range region : regions) {
			// Regions are ascending and non-overlapping; they are collected in scan order.
			markedContent.append(content.substring(startNext, region.getStart()));
			startNext = region.getEnd();
		}
		markedContent.append(content.substring(startNext));
		// Lines left empty or blank by the removal are deleted.
		return markedContent.toString().replaceAll("(?m)^[ \t]*\r?\n", "");
	}

	/**
	 * Removes all unused attributes from the HTML content definition.
	 * @param content - Remaining HTML
	 * @return Page without the unused attributes
	 */
	private String removeUnusedAttributes(String content) {
		List<Range> regions = new ArrayList<Range>();
		Pattern regex = Pattern.compile("<(/?)(div|span|img)(.*?)>");
		Matcher matcher = regex.matcher(content);
		while (matcher.find()) {
			boolean isOpeningTag = !StringUtil.hasText(matcher.group(1));
			if (isOpeningTag) {
				String attributeList = matcher.group(3);
				if (StringUtil.hasText(attributeList)) {
					Pattern regexQuotes = Pattern.compile("\\s(\\S+)=\\\"(.*?)\\\"");
					Matcher matcherQuotes = regexQuotes.matcher(attributeList);
					while (matcherQuotes.find()) {
						String attributeName = matcherQuotes.group(1);
						String attributeValue = matcherQuotes.group(2);
						if (isKnownAttribute(attributeName)) {
							// This is an attribute we can remove but preserve the others.
							int pos = matcher.start(3);
							// Offsets inside the attribute text are shifted by the start of group
							// 3 to become offsets in the whole content.
							int start = matcherQuotes.start() + pos;
							int end = matcherQuotes.end() + pos;
							regions.add(new Range(start, end));
						}
						else if (attributeName.equalsIgnoreCase("class")) {
							// For the class attribute, remove only the known Bloom classes.
							Pattern regexClasses = Pattern.compile("(\\S+)(\\s?)");
							Matcher matcherClasses = regexClasses.matcher(matcherQuotes.group(2));
							while (matcherClasses.find()) {
								String cls = matcherClasses.group(1);
								if (isKnownClass(cls)) {
									// Class offsets are nested twice: within the class value,
									// within the attribute list, within the content.
									int pos = matcher.start(3) + matcherQuotes.start(2);
									int start = matcherClasses.start() + pos;
									int end = matcherClasses.end() + pos;
									regions.add(new Range(start, end));
								}
							}
						}
					}
				}
			}	
		}
		StringBuilder markedContent = new StringBuilder();
		int startNext = 0;
		for (Range region : regions) {
			// Regions must be ascending and non-overlapping; they are collected in scan order.
			markedContent.append(content.substring(startNext, region.getStart()));
			startNext = region.getEnd();
		}
		markedContent.append(content.substring(startNext));
		// Class attributes emptied by removing every known class are dropped, then empty divs.
		String preamble = markedContent.toString().replaceAll(" class=\"\"", "");
		return StringUtil.replaceRegex(preamble, "<div>\\s*</div>", "");
	}
	
	/**
	 * Returns whether a class name is known for Bloom (and therefore can be removed).
	 * @param className - Class name
	 * @return true for known class from Bloom
	 */
	private boolean isKnownClass(String className) {
		for (String name : KNOWN_CLASSES) {
			if (className.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns whether an attribute is used by Bloom generated HTML (and therefore can be removed).
	 * @param attr - Attribute
	 * @return true for known attribute from Bloom
	 */
	private boolean isKnownAttribute(String attr) {
		for (String name : KNOWN_ATTRIBUTES) {
			if (attr.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the book that is defined for the parse.
	 * @return The book
	 */
	public Book getBook() {
		return m_book;
	}

	/**
	 * Parses through each page and its blocks.
	 * @param content - The HTML document
	 * @param parts - Entry whose text is applied to the audio of each page
	 */
	public void parse(String content, Entry parts) {
		String head = extractHead(content);
		int startPos = -1;
		boolean isContentPage = true;
		// Chapter numbers count only content pages, starting at 1.
		int chapterNum = 1;
		List<String> labels = new ArrayList<String>();
		String imageUrl = null;
		String backgroundAudio = null;
		String backgroundVolume = null;
		String duration = null;
		Spacing spacing = null;
		Pattern regex = Pattern.compile("<(/?)(div|span|img)(.*?)>");
		Matcher matcher = regex.matcher(content);
		while (matcher.find()) {
			String elementType = matcher.group(2);
			boolean isDiv = elementType.equalsIgnoreCase("div");
			boolean isSpan = elementType.equalsIgnoreCase("span");
			boolean isImg = elementType.equalsIgnoreCase("img");
			Attributes attrMap = RegexUtil.parseAttributes(matcher.group(3));
			String classTag = attrMap.getValue("class");
			if (classTag == null)
				classTag = "";
			// A new page closes the previous one; the previous page becomes a chapter only if it
			// was a content page.
			if (isDiv && classTag.contains("bloom-page")) {
				int newPos = matcher.start();
				// startPos is -1 before the first page, so nothing is emitted until a page start
				// has been seen.
				if (isContentPage && startPos > 0) {
					// The character just before the new page tag is excluded from the body.
					String body = content.substring(startPos, newPos - 1);
					Chapter chapter = createChapter(head, body, chapterNum);
					applyImage(chapter, imageUrl, spacing);
					applyPage(chapter, backgroundAudio, backgroundVolume, duration, labels, parts);
					chapterNum++;
				}
				// Per-page state is reset here so that image, audio and duration never carry over
				// between pages.
				isContentPage = isContentPage(classTag);
				labels.clear();
				String url = attrMap.getValue("data-backgroundaudio");
				backgroundAudio = decodeUrl(url);
				backgroundVolume = attrMap.getValue("data-backgroundaudiovolume");
				startPos = newPos;
				imageUrl = null;
				spacing = null;
				duration = null;
			}
			else if (isDiv && classTag.contains("bloom-backgroundImage")) {
				String style = attrMap.getValue("style");
				// Encoded quotes are turned into single quotes so the url('...') pattern below can
				// match.
				style = style.replaceAll("&quot;", "'");
				CssProperties styles = new CssProperties(style);
				String imgClassInfo = styles.get("background-image");
				if (StringUtil.hasText(imgClassInfo)) {
					Pattern regexMedia = Pattern.compile("url\\('(.*?)'\\)");
					Matcher matcherMedia = regexMedia.matcher(imgClassInfo);
					if (matcherMedia.find()) {
						imageUrl = decodeUrl(matcherMedia.group(1));
					}
				}
				String marginInfo = attrMap.getValue("data-initialrect");
				if (StringUtil.hasText(marginInfo)) {
					spacing = new Spacing();
					spacing.setMarginFromString(marginInfo);
				}
				marginInfo = attrMap.getValue("data-finalrect");
				// Padding is set only when a margin was read from the initial rect on the same
				// element.
				if (StringUtil.hasText(marginInfo) && spacing != null)
					spacing.setPaddingFromString(marginInfo);
				duration = attrMap.getValue("data-duration");
				getBook().setBookType(BookType.PICTURE_STORY);
			}
			else if (isImg) {
				String src = attrMap.getValue("src");
				// An img only supplies the image when no background image or earlier img set one
				// on this page.
				if (StringUtil.hasText(src) && imageUrl == null) {
					imageUrl = decodeUrl(src);
				}
			}
			else if (isSpan && classTag.contains("audio-sentence")) {
				String label = attrMap.getValue("id");
				labels.add(label);
			}
		}
		// The last page has no following page tag, so it is emitted after the loop with closing
		// body and html tags stripped.
		if (isContentPage && startPos > 0) {
			String body = (content.substring(startPos)).replace("</html>", "").replace("</body>", "");
			Chapter chapter = createChapter(head, body, chapterNum);
			applyImage(chapter, imageUrl, spacing);
			applyPage(chapter, backgroundAudio, backgroundVolume, duration, labels, parts);
		}
	}
}
