package org.renvaren.app.lib.common.html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.MediaType;
import org.renvaren.app.lib.common.data.font.FontInfo;
import org.renvaren.app.lib.common.data.font.FontInfos;
import org.renvaren.app.lib.common.data.css.CssLineMode;
import org.renvaren.app.lib.common.data.css.CssProperties;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Base class for HTML rendering
 */
public class HtmlBuilder {
	// Static Variables
    /** System line separator string */
    protected static String lineSeparator = System.getProperty("line.separator");
	
	// Member variables
    /** String builder */
	protected StringBuilder content;

	/** Flag indicating whether we are rendering the app, the ePub, or the HTML */
	protected OutputType mode;

	/** String builder for pieces */
	private StringBuilder scratchBuilder;
    
    /** Content title */
    private String title = ""; //$NON-NLS-1$

	/** flag indicating whether NBSP should be used */
	private boolean nbspEnabled = true;

	/** Entity to use in place of spaces */
	protected String spaceEntity = "&nbsp;"; //$NON-NLS-1$

    /** current CSS class */
	protected String currentClass = ""; //$NON-NLS-1$

	/**
	 * When false, replaceMarkdownLinks drops link syntax and keeps only the bracketed text.
	 */
	private boolean markdownEnabled = true;

	/**
	 * Compiled lazily by getMarkdownPattern with flags from the mode at that moment; a later
	 * setMode does not recompile it.
	 */
	private Pattern markdownPattern = null;

	/**
	 * File names of audio links seen in non-APP modes; its size numbers the generated audio
	 * element ids, and startDocument clears it.
	 */
	private List<String> audioFiles = null;
    
	/**
	 * Construct object
	 */
	public HtmlBuilder() {
		// Initialize vars
		initialize(OutputType.APP);
	}
	 
	/**
	 * Construct object
	 * 
	 * @param mode Type of output to create
	 */
	public HtmlBuilder(OutputType mode) {
		// Initialize vars
		initialize(mode);
	}
	
	/**
	 * Sets up all builders and the mode-dependent fields; both constructors route through here so
	 * the mode is never left unset.
	 */
	private void initialize(OutputType mode) {
		content = new StringBuilder();
		content.setLength(0);
		
		scratchBuilder = new StringBuilder();
		this.setMode(mode);

		audioFiles = new ArrayList<String>();
	}
	
	/**
	 * convert text to a format suitable for inserting into an HTML document
	 * 
	 * @param unicode text string to convert
	 * @return text properly encoded as HTML
	 */
	protected static String escape(String unicode) {
		return StringUtil.escapeText(unicode);
	}
	
	protected static void appendSpan(StringBuilder sb, String cssClass, String value) {
		sb.append("<span class=\"") //$NON-NLS-1$
			.append(cssClass).append("\">") //$NON-NLS-1$
			.append(value).append("</span>"); //$NON-NLS-1$
	}
	
	/**
	 * create the line for an HTML DIV
	 * 
	 * @param cssClass name of div
	 * @param content contents for within the div
	 * @return HTML for the div
	 */
	protected String createDiv(String cssClass, String content) {
		return this.createDivWithId(cssClass, null, content);
	}

	/**
	 * create the line for an HTML DIV
	 * 
	 * @param cssClass CSS class for the div
	 * @param cssId CSS ID for the div
	 * @param content contents for within the div
	 * @return HTML for the div
	 */
	protected String createDivWithId(String cssClass, String cssId, String content) {
		// The scratch builder is shared, so content must already be a finished String; turning a
		// scratch result into a String only after another scratch call would overwrite it.
		StringBuilder builder = getCleanBuilder();

		// Each created div starts on a new line.
		builder.append(lineSeparator);
		builder.append("<div class=\"").append(cssClass).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (StringUtil.isNotEmpty(cssId)) {
			builder.append(" id=\"").append(cssId).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		builder.append(">").append(content); //$NON-NLS-1$
		builder.append("</div>"); //$NON-NLS-1$
		// Records the last class opened, as openDivWithId and appendOpenDiv also do.
		this.currentClass = cssClass;
		return builder.toString();
	}
	
	/**
	 * close a div.
	 */
	protected void closeDiv(StringBuilder builder) {
		builder.append("</div>"); //$NON-NLS-1$
	}
	
	protected void appendLine(StringBuilder sb, String str) {
		sb.append(str).append(lineSeparator);
	}

	/**
	 * Writes nothing at all when grandroidLoaded is true, not even the trailing blank line.
	 */
	protected void appendFontFaces(FontInfos cssFonts, String baseUrl,
			boolean grandroidLoaded, StringBuilder sb) {
		if (!grandroidLoaded) {
			for (FontInfo oFontInfo : cssFonts) {
				appendLine(sb, "@font-face {"); //$NON-NLS-1$
				appendLine(sb, "    font-family: " + oFontInfo.getFamily() + ";"); //$NON-NLS-1$ //$NON-NLS-2$
				String fontUrl = oFontInfo.getFile();
				// With a base URL the file name becomes relative to it, e.g. "fonts" and "a.ttf"
				// give "fonts/a.ttf"; otherwise the bare file name is used.
				if (StringUtil.isNotEmpty(baseUrl)) {
					fontUrl = baseUrl + "/" + fontUrl;
				}
				String fontFormat = ""; //$NON-NLS-1$
				if (oFontInfo.hasFormat()) {
					fontFormat = "  format('" + oFontInfo.getFormat() + "')"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				appendLine(sb, "    src: url('" + fontUrl + "')" + fontFormat + ";"); //$NON-NLS-1$ //$NON-NLS-2$
				// Figure out which features to display
				CssProperties props = new CssProperties(oFontInfo.getProperties());
				// These two keys are dropped so they never appear among the properties written
				// into the @font-face rule.
				props.remove("font-language"); //$NON-NLS-1$
				props.remove("font-features"); //$NON-NLS-1$
				String styleProps = props.format(CssLineMode.SINGLE_LINE);
				if (StringUtil.isNotEmpty(styleProps)) {
					appendLine(sb, "    " + styleProps); //$NON-NLS-1$
				}
				appendLine(sb, "}"); //$NON-NLS-1$
			}
			appendLine(sb, ""); //$NON-NLS-1$
		}
	}

	/**
	 * ePub output is XHTML, where the named entity nbsp is not predefined in XML, so the numeric
	 * form is used; only APP mode enables NBSP.
	 */
	public void setMode(OutputType type) {
		mode = type;
		switch (type) {
			case APP:
				spaceEntity = "&nbsp;"; //$NON-NLS-1$
				nbspEnabled = true;
				break;
			case EPUB:
				spaceEntity = "&#160;"; //$NON-NLS-1$
				nbspEnabled = false;
				break;
			case HTML:
				spaceEntity = "&nbsp;"; //$NON-NLS-1$
				nbspEnabled = false;
				break;
		}
	}

	protected String getContent() {
		return content.toString();
	}
	
	protected String openDivWithId(String cssClass, String cssId) {
		StringBuilder builder = getCleanBuilder();

		builder.append("<div class=\"").append(cssClass).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (StringUtil.isNotEmpty(cssId)) {
			builder.append(" id=\"").append(cssId).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		builder.append(">"); //$NON-NLS-1$
	
		this.currentClass = cssClass;
		return builder.toString();
	}
	
	protected void appendOpenDiv(StringBuilder sb, String cssClass) {
		sb.append(lineSeparator).append("<div class=\"").append(cssClass).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
		this.currentClass = cssClass;
	}
	
	protected String createSpan(String cssClass, String content) {
		StringBuilder builder = getCleanBuilder();
		HtmlBuilder.appendSpan(builder, cssClass, content);
		return builder.toString();
	}
	
	protected StringBuilder getContentBuilder() {
		return content;
	}
	
	protected void writeLine(String line) {
		content.append(line).append(lineSeparator);
	}

	/**
	 * Rewrites each [text](url) or ![text](url) in the line. Audio is checked first, so "!" before
	 * an audio file still yields an audio link; an image needs the "!" or it falls through to a
	 * plain link. The whole match, including any "!", is replaced.
	 */
	protected String replaceMarkdownLinks(String line, String cssClassPrefix) {
		String newValue;
		if (!markdownEnabled) {
			return this.stripMarkup(line);
		}
		
		Matcher pmatch = getMarkdownPattern().matcher(line);
		StringBuffer sb = new StringBuffer(line.length());
		// Every replacement goes through quoteReplacement so "$" and "\" in the HTML are not read
		// as group references.
		while (pmatch.find()) {
			String imgFlag = pmatch.group(1);
			String linkText = pmatch.group(2);
			String linkUrl = pmatch.group(3);
			if (isAudioFile(linkUrl)) {	
				String aPrefix = "";
				String onClick = "";
				String suffix = "";
				if (mode == OutputType.APP) {
					// The app gets an "A-" prefixed file name rather than an audio element.
					linkUrl = "A-" + StringUtil.getFileName(linkUrl);
				} else {
					audioFiles.add(StringUtil.getFileName(linkUrl));
					// Numbered by the count of audio links so far, so each id is distinct within
					// one document.
					String id = "audio" + StringUtil.padNumber(audioFiles.size(), 3);
					String audioPath = "audio/" + StringUtil.getFileName(linkUrl);
					aPrefix = "<audio id=\"" + id + "\" src=\"" + quoteAttribute(audioPath) + "\" preload=\"auto\"></audio>"; 
					onClick = " onClick=\"document.getElementById('" + id + "').play();\"";
					linkUrl = "#";
				}
				suffix = " class=\"audio-link\"";
				newValue = aPrefix + "<a href=\"" + quoteAttribute(linkUrl) + "\"" + onClick + suffix + ">" + linkText + "</a>";
			} else if (MediaType.isImageFile(linkUrl) && (imgFlag != null) && imgFlag.equals("!")) { //$NON-NLS-1$
				// If it is an image and starts with an exclamation point, treat it as an image
				if (!linkUrl.contains("/")) { //$NON-NLS-1$
					linkUrl  = getImageFolder() + "/" + linkUrl; //$NON-NLS-1$
				}
				String blockClass = cssClassPrefix + "image-block";
				String imageClass = cssClassPrefix + "image";
				newValue = "<div class=\"" + blockClass + "\"><img class=\"" + imageClass + "\" src=\"" + quoteAttribute(linkUrl) + "\"/></div>";
			} else {
				String suffix = ""; //$NON-NLS-1$
				if (this.isWebLink(linkUrl)) {
					suffix = " class=\"web-link\""; //$NON-NLS-1$
				} else if (this.isEmailLink(linkUrl)) {
					suffix = " class=\"email-link\""; //$NON-NLS-1$
				} else if (this.isTelLink(linkUrl)) {
					suffix = " class=\"tel-link\""; //$NON-NLS-1$
				} else {
					// A non-null result from the subclass hook replaces the whole match as is.
					newValue = this.resolveLink(linkText, linkUrl);
					if (newValue != null) {
						pmatch.appendReplacement(sb, Matcher.quoteReplacement(newValue));
						continue;
					} else if (isScriptLink(linkUrl)) {
						pmatch.appendReplacement(sb, Matcher.quoteReplacement(linkText));
						continue;
					} else {
						suffix = " class=\"link\""; //$NON-NLS-1$
					}
				}
				newValue = "<a href=\"" + quoteAttribute(linkUrl) + "\"" + suffix + ">" + linkText + "</a>";
			}
			pmatch.appendReplacement(sb, Matcher.quoteReplacement(newValue));
		}
		pmatch.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Only double quotes are escaped, which is enough because every attribute here is written in
	 * double quotes.
	 */
	private static String quoteAttribute(String value) {
		return value.replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Removes control characters and spaces and lowercases before testing, so " Java Script:x"
	 * still counts as a script link.
	 */
	private static boolean isScriptLink(String linkUrl) {
		StringBuilder sb = new StringBuilder(linkUrl.length());
		for (char c : linkUrl.toCharArray()) {
			if (c > ' ') {
				sb.append(Character.toLowerCase(c));
			}
		}
		String url = sb.toString();
		return url.startsWith("javascript:") || url.startsWith("vbscript:"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	// Reuses a single scratch builder, cleared on each call
	protected StringBuilder getCleanBuilder() {
		scratchBuilder.delete(0, scratchBuilder.length());
		return scratchBuilder;		
	}

	// Subclasses may return HTML for a link; null falls back to a plain link
	protected String resolveLink(String linkText, String linkUrl) {
		return null;
	}
	
	/**
	 * Resets both the content and the audio numbering, so a builder can render several documents
	 * in turn.
	 */
	protected void startDocument() {
		content.setLength(0);
		audioFiles.clear();
		switch (mode) {
			// HTML falls through to APP after its doctype so both write a bare html tag.
			case HTML:
				writeLine("<!DOCTYPE html>"); //$NON-NLS-1$
				// falls through
			case APP:
				writeLine("<html>"); //$NON-NLS-1$
				break;
			case EPUB:
				writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
				writeLine("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xml:lang=\"en\" lang=\"en\">");
				break;
		}
	}
	
	protected void openBodyWithClass(String cssClass) {
		writeLine("<body class=\"" + cssClass + "\">");
	}

	protected String openDiv(String cssClass) {
		return openDivWithId(cssClass, null);
	}
	
	protected void endDocument() {
		writeLine("</html>");
	}
	
	protected Pattern compilePattern(String pattern) {
		// Unicode character classes are enabled only outside APP mode.
		return Pattern.compile(pattern, (this.isAppMode()) ? 0 : Pattern.UNICODE_CHARACTER_CLASS);
	}
	
	protected void openHead() {
		writeLine("<head>"); //$NON-NLS-1$
	}
	
	protected String stripMarkup(String line) {
		Matcher pmatch = getMarkdownPattern().matcher(line);
		StringBuffer sb = new StringBuffer(line.length());
		while (pmatch.find()) {
			String linkText = pmatch.group(2);
			pmatch.appendReplacement(sb, Matcher.quoteReplacement(linkText));
		}
		pmatch.appendTail(sb);
		return sb.toString();
	}

	protected void closeHead() {
		writeLine("</head>"); //$NON-NLS-1$
	}
	
	protected void writeCharset() {
		writeLine("<meta charset=\"utf-8\" />"); //$NON-NLS-1$
	}
	
	/**
	 * Any scheme starting with "http" matches, https included.
	 */
	protected boolean isWebLink(String text) {
		return text.toLowerCase().startsWith("http"); //$NON-NLS-1$
	}

	protected void writeViewport() {
		writeLine("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1.0, user-scalable=0\" />");
	}
	
	protected boolean isEmailLink(String text) {
		return text.toLowerCase().startsWith("mailto:"); //$NON-NLS-1$
	}
	
	protected void openBody() {
		writeLine("<body>"); //$NON-NLS-1$
	}
	
	protected boolean isTelLink(String linkUrl) {
		return linkUrl.toLowerCase().startsWith("tel:"); //$NON-NLS-1$
	}
	
	protected void openStyle() {
		writeLine("<style type=\"text/css\">"); //$NON-NLS-1$
	}
	
	/**
	 * URLs starting with http are never treated as audio; extensions are compared
	 * case-insensitively.
	 */
	protected boolean isAudioFile(String text) {
		text = text.toLowerCase();
		if (!text.startsWith("http")) {
			String ext = StringUtil.getFileExtension(text);
			if (ext != null) {
				if (ext.equals("mp3") || ext.equals("ogg") || ext.equals("wav")) {
					return true;
				}
			}
		}
		return false;
	}
	
	protected void closeStyle() {
		writeLine("</style>"); //$NON-NLS-1$
	}

	/**
	 * Writes the head of a page styled by the rules of the app stylesheet; headings are left out.
	 */
	protected void writeAppHead(AppContext context) {
		openHead();
		writeCharset();
		writeViewport();
		openStyle();
		for (CssRule rule : context.getAppSettings().getStylesheet()) {
			if (!rule.isHidden()) {
				writeLine(rule.formatRule(context.getColors(), context.getTheme(), CssLineMode.SINGLE_LINE, getCleanBuilder()));
			}
		}
		closeStyle();
		closeHead();
	}
	
	protected void closeBody() {
		writeLine("</body>"); //$NON-NLS-1$
	}
	
	protected String closingDivTag() {
		return "</div>"; //$NON-NLS-1$
	}
	
	protected boolean isAppMode() {
		return (mode == OutputType.APP);
	}
	
	protected boolean isEpubMode() {
		return (mode == OutputType.EPUB);
	}
	
	public OutputType getMode() {
		return mode;
	}
	
	protected boolean isNbspEnabled() {
		return nbspEnabled;
	}

	public String getTitle() {
		return title;
	}
	
	protected Pattern getMarkdownPattern() {
		if (markdownPattern == null) {
			markdownPattern = this.compilePattern("(!?)\\[(.*?)\\]\\((.*?)\\)");
		}
		return markdownPattern;
	}

	/**
	 * In ePub the images folder is one level above the content file.
	 */
	protected String getImageFolder() {
		switch (mode) {
			case APP:
				return "illustrations";
			case EPUB:
				return "../Images";
			case HTML:
				return "images";
			default:
				return "";
		}
	}	
}
