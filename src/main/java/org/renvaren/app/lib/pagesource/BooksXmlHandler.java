/*
 * Reads the books section of the app definition and builds the project's book collections, books,
 * audio clips, footers, layouts and features inside an AppContext. startElement opens a scope by
 * setting fields such as currentBookCollection, currentBook, currentSettings, currentAudio and
 * currentLayout, or applies an element's attributes to the scope that is open. handleText stores
 * each element's text into that scope and clears the book, collection, audio and layout scopes.
 * endDocument then runs the steps that need the whole document: audio source cleanup, missing ids,
 * font propagation into interface styles, marker registration, layout references and moving
 * settings. setProject must be called before parsing, because almost every handler reads the
 * project.
 */
package org.renvaren.app.lib.pagesource;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.renvaren.app.lib.common.xml.AppDefinitionParser;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.settings.Layout;
import org.renvaren.app.lib.settings.LayoutCollectionRef;
import org.renvaren.app.lib.settings.LayoutType;
import org.renvaren.app.lib.settings.TextStyle;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.AudioMode;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.BookFormat;
import org.renvaren.app.lib.passage.BookType;
import org.renvaren.app.lib.passage.CanonName;
import org.renvaren.app.lib.passage.EpubInfo;
import org.renvaren.app.lib.passage.Footer;
import org.renvaren.app.lib.passage.MediaClip;
import org.renvaren.app.lib.passage.PlaybackMode;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseUtil;
import org.renvaren.app.lib.style.MarkerInfo;
import org.renvaren.app.lib.style.MarkerSet;
import org.renvaren.app.lib.style.MarkerType;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.DirectionUtil;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.data.EntryList;
import org.renvaren.app.lib.common.data.EntryType;
import org.renvaren.app.lib.common.data.KeyValue;
import org.renvaren.app.lib.common.data.MediaResource;
import org.renvaren.app.lib.common.data.TextStyles;
import org.renvaren.app.lib.common.data.NamedValues;
import org.renvaren.app.lib.common.data.PageList;
import org.renvaren.app.lib.common.data.ProjectInfo;
import org.renvaren.app.lib.common.data.ScriptureSync;
import org.renvaren.app.lib.common.data.Spacing;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.data.css.CssDocument;
import org.renvaren.app.lib.common.data.css.CssLineMode;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.style.StyleKind;
import org.renvaren.app.lib.common.data.font.FontFamily;
import org.renvaren.app.lib.common.util.Alignment;
import org.renvaren.app.lib.common.util.StringUtil;
import org.xml.sax.Attributes;

/**
 * SAX handler for the books section of the app definition.
 */
public class BooksXmlHandler extends AppDefinitionParser
{
	public BooksXmlHandler()
	{
		super();
	}

	/**
	 * Moves a setting from one config to another.
	 */
	private void moveSetting(String name, Config config, Config bookConfig)
	{
		// Only a setting that exists in config is moved; a missing name leaves both configs
		// unchanged. The value is copied into bookConfig before the entry is removed from config.
		KeyValue setting = config.findEntry(name);

		if (setting != null)
		{
			bookConfig.setValue(setting.getKey(), setting.getValue());
			config.remove(setting);
		}
	}

	/**
	 * Sets the font family on a rule that has none. A missing rule is created
	 * from the parent or project rule and then given the font family.
	 */
	private void applyFontFamily(CssDocument styles, String selector,
		String family, CssDocument parentStyles)
	{
		CssRule rule = styles.findRule(selector);

		if (rule != null)
		{
			String value = rule.getProperty("font-family");

			// An existing rule keeps its font-family if it has one, and is only filled when that
			// property is empty or absent.
			if (StringUtil.isEmpty(value))
				rule.setProperty("font-family", family);
		}
		else
		{
			// The rule is created in styles, then filled from the same selector in parentStyles
			// or, if that has none, in the project text source's styles.
			rule = styles.getOrAddRule(selector);
			CssRule parentRule = null;

			if (parentStyles != null)
				parentRule = parentStyles.findRule(selector);

			if (parentRule == null)
				parentRule = project.getTextSource().getStyles().findRule(selector);

			// setStyle replaces the new rule's properties with the parent's, written on one line,
			// so the font-family set next overrides any family copied from the parent.
			rule.setStyle(parentRule.formatProperties(null, null, CssLineMode.SINGLE_LINE));
			rule.setProperty("font-family", family);
		}
	}

	/**
	 * Applies the font family to the user interface style rules.
	 */
	private void applyFontToBookStyles(CssDocument parentStyles,
		String family, CssDocument styles)
	{
		// Nothing changes when the first document is null. parentStyles is the document that is
		// changed, and styles is only passed on as the fallback source for rules that must be
		// created.
		if (parentStyles != null)
		{
			applyFontFamily(parentStyles, "ui.selector.book",
				family, styles);
			applyFontFamily(parentStyles, "ui.selector.chapter",
				family, styles);
			applyFontFamily(parentStyles, "ui.button.book-list",
				family, styles);
			applyFontFamily(parentStyles, "ui.button.book-grid",
				family, styles);
			applyFontFamily(parentStyles, "ui.text.book-group-title",
				family, styles);
			applyFontFamily(parentStyles, "ui.button.chapter-number",
				family, styles);
			applyFontFamily(parentStyles, "ui.button.chapter-intro",
				family, styles);
			applyFontFamily(parentStyles, "ui.button.verse-number",
				family, styles);
			applyFontFamily(parentStyles, "ui.song.number",
				family, styles);
			applyFontFamily(parentStyles, "ui.song.title",
				family, styles);
			applyFontFamily(parentStyles, "ui.search.entry-text",
				family, styles);
		}
	}

	/**
	 * Moves the reference settings to the books config and, unless a text
	 * direction was given, applies the body direction to all collections.
	 */
	private void migrateBookSettings()
	{
		Config config = project.getTextSource().getConfig();
		Config bookConfig = project.getFirstBook().getFeatures();

		// Each of these reference and numeral settings is taken out of the text source config and
		// written to the first collection's features.
		moveSetting("show-scripture-refs", config, bookConfig);
		moveSetting("ref-chapter-verse-separator", config, bookConfig);
		moveSetting("ref-verse-range-separator", config, bookConfig);
		moveSetting("ref-verse-list-separator", config, bookConfig);
		moveSetting("ref-chapter-range-separator", config, bookConfig);
		moveSetting("ref-chapter-list-separator", config, bookConfig);
		moveSetting("numerals-type", config, bookConfig);

		// textDirectionSet is set by any text-direction element with a value anywhere in the
		// document, and then no collection direction is overwritten here.
		if (!textDirectionSet)
		{
			String direction = project.getTextSource().getStyleValue("body",
				"direction");

			if (StringUtil.hasText(direction))
			{
				// Only "RTL" in any case maps to right-to-left; any other non-empty value, for
				// example "ltr", gives left-to-right for every collection.
				DirectionUtil dir = direction.equalsIgnoreCase("RTL") ?
					DirectionUtil.RIGHT_TO_LEFT : DirectionUtil.LEFT_TO_RIGHT;

				for (Scripture collection : project.getBooks())
				{
					collection.getTextStyle().setDirection(dir);
				}
			}
		}
	}

	/**
	 * Adds a style-sheet marker for each class rule of the project that has one class and no
	 * marker yet. Character-style rules get the character-styling and inline flags,
	 * paragraph-style rules get the paragraph flag, and rules of any other kind add nothing.
	 */
	private void registerStyles()
	{
		MarkerSet markers = getAppContext().getTextSource().getStyleSheet();

		for (CssRule rule : getProject().getStyles())
		{
			if (rule.isClassRule())
			{
				String name = rule.getSelector();

				// Selectors containing a space are skipped.
				if (!name.contains(" "))
				{
					// The marker name is the selector with these prefixes and every dot removed,
					// e.g. "span.wj" becomes "wj" and ".q1" becomes "q1".
					name = name.replace("div.", "");
					name = name.replace("span.", "");
					name = name.replace(".", "");

					if (!markers.containsKey(name))
					{
						StyleKind kind;
						EnumSet<MarkerType> flags;

						switch (rule.getKind())
						{
							case CHARACTER_STYLE:
								kind = StyleKind.CHARACTER_STYLE;
								flags = EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE);
								break;

							case PARAGRAPH_STYLE:
								kind = StyleKind.PARAGRAPH_STYLE;
								flags = EnumSet.of(MarkerType.PARAGRAPH);
								break;

							default:
								// continue goes to the next rule of the for loop, so no marker is
								// added for this kind.
								continue;
						}

						markers.addMarker(name, kind, flags);
					}
				}
			}
		}
	}

	/**
	 * Applies the project, collection and book fonts to the user interface
	 * style rules.
	 */
	private void applyCollectionStyles()
	{
		if (project.hasBooks())
		{
			CssDocument projectStyles = project.getTextSource().getStyles();
			// A null family list gives an empty family string, which is then written to rules that
			// lack a font-family.
			FontFamily fontFamilies = project.getTextSource().getDefaultFont().getFamilies();

			applyFontToBookStyles(projectStyles, fontFamilies != null ?
				fontFamilies.getValue() : "",
				null);

			for (Scripture collection : project.getBooks())
			{
				CssDocument styles = collection.getTextStyle().getStyles();

				// Collections pass null as fallback, so their missing rules are created from the
				// project's rules.
				applyFontToBookStyles(styles, collection.getTextStyle().getFontFamily(),
					null);

				for (Book book : collection.getBooks())
				{
					// Only books with their own font family are changed, and a missing book rule
					// is copied from the collection's styles before the project's.
					if (!book.getTextStyle().hasNoFontFamily())
					{
						applyFontToBookStyles(book.getTextStyle().getStyles(),
							book.getTextStyle().getFontFamily(), styles);
					}
				}
			}
		}
	}

	/**
	 * For an FCBH audio source, adds an entry with the primary source for each
	 * chapter of the current book that has none.
	 */
	private void fillChapterAudio()
	{
		Entry entry = project.getTextSource().getAudioSources().findSelected();

		// Nothing is added when no source is selected or the selected one has another type.
		if (entry != null && entry.getType() == EntryType.FCBH)
		{
			// The chapter count comes from VerseUtil by book id. For example, a 3-chapter book
			// with a section only for id 2 gets sections 1 and 3 added with the primary source
			// value.
			boolean hasChapters = VerseUtil.hasVerseChapters(currentBook.getBookId());
			int count = VerseUtil.getChapterCount(currentBook.getBookId());

			if (hasChapters)
			{
				for (int id = 1; id <= count; id++)
				{
					if (currentBook.findSectionById(id) == null)
						currentBook.addSection(id,
							project.getTextSource().getAudioSources().getPrimaryValue());
				}
			}
		}
	}

	/**
	 * Returns the current book's list while a book is being read.
	 */
	@Override
	protected PageList findImageList(String name)
	{
		// While a book is open the name argument is not used.
		if (currentBook != null)
			return currentBook.getIllustrations();

		return super.findImageList(name);
	}

	/**
	 * If a book is being read, the style is created in the book's styles. If
	 * a collection is being read, it is created in the collection's styles.
	 */
	@Override
	protected CssRule createStyle(String styleName, CssDocument styles)
	{
		CssRule style;
		TextStyle textStyle = null;

		if (currentBook != null)
		{
			style = super.createStyle(styleName, currentBook.getTextStyle().getStyles());
			textStyle = currentBook.getTextStyle();
		}
		else if (currentBookCollection != null)
		{
			style = super.createStyle(styleName, currentBookCollection.getTextStyle().getStyles());
			textStyle = currentBookCollection.getTextStyle();
		}
		else
			return super.createStyle(styleName, styles);

		// A style created inside a book or collection disables its TextStyle, as the text-*
		// elements do; the project-level branch returns earlier and disables nothing.
		textStyle.setEnabled(false);
		return style;
	}

	@Override
	protected void startElement(String name, Attributes attrs)
	{
		// The base class sees every element first; each branch below either opens a scope read by
		// later elements and handleText, or applies its attributes to the open book, collection,
		// layout or settings.
		super.startElement(name, attrs);
		String value;
		TextStyle textStyle = null;

		if (name.equals("books"))
		{
			String collectionId = attrs.getValue("id");

			// The collection stays current until handleText receives "books".
			currentBookCollection = project.addBook(collectionId);

			String languageCode = attrs.getValue("lang");

			if (StringUtil.hasText(languageCode))
				currentBookCollection.setLanguage(languageCode);

			textStyle = currentBookCollection.getTextStyle();
			// currentSettings points at the collection's TextStyle so text-direction, text-font
			// and the other settings elements change the collection.
			currentSettings = textStyle;
		}
		else if (name.equals("book"))
		{
			String bookId = attrs.getValue("id");

			// A book without an id is ignored and currentBook is left as it was.
			if (bookId == null)
				return;

			// currentBookCollection is dereferenced here, so a book element is expected inside
			// books.
			currentBook = currentBookCollection.getOrCreateBook(bookId);
			value = attrs.getValue("type");

			if (value != null)
			{
				BookType bookType = BookType.parse(value);
				currentBook.setBookType(bookType);
			}
			else
				currentBook.setBookType(BookType.DEFAULT);

			value = attrs.getValue("group");

			if (value != null)
				currentBook.setGroup(value);

			value = attrs.getValue("subgroup");

			if (value != null)
				currentBook.setSubgroup(value);

			value = attrs.getValue("format");

			if (value != null)
			{
				// Only "html" in any case gives HTML; every other value gives SFM. Without the
				// attribute the format is not changed.
				BookFormat format = value.equalsIgnoreCase("html") ? BookFormat.HTML :
					BookFormat.SFM;

				currentBook.setFormat(format);
			}
		}
		else if (name.equals("book-collection-name") ||
			name.equals("book-collection-abbrev"))
		{
			// The language is kept until the next name, abbrev or footer element. An empty value
			// falls back to NamedValues.DEFAULT_NAME when the text is stored.
			collectionLang = attrs.getValue("lang");
		}
		else if (name.equals("styles-info"))
		{
			// Inside a book the settings target becomes the book's style, otherwise the
			// collection's; with neither open, currentSettings is left as it was.
			if (currentBook != null)
				textStyle = currentBook.getTextStyle();
			else if (currentBookCollection != null)
				textStyle = currentBookCollection.getTextStyle();
			else
				return;

			currentSettings = textStyle;
		}
		else if (name.equals("text-direction") && currentSettings != null)
		{
			value = attrs.getValue("value");

			if (StringUtil.hasText(value))
			{
				// Each settings element with a value also disables the TextStyle; a direction also
				// sets textDirectionSet, which stops migrateBookSettings from applying the body
				// direction.
				currentSettings.setDirection(DirectionUtil.parse(value));
				currentSettings.setEnabled(false);
				textDirectionSet = true;
			}
		}
		else if (name.equals("text-font") && currentSettings != null)
		{
			value = attrs.getValue("family");

			if (StringUtil.hasText(value))
			{
				currentSettings.setFontFamily(value);
				currentSettings.setEnabled(false);
			}
		}
		else if (name.equals("text-size") && currentSettings != null)
		{
			value = attrs.getValue("value");

			if (StringUtil.hasText(value))
			{
				int size = StringUtil.toInt(value);

				currentSettings.setTextSize(size);
				currentSettings.setEnabled(false);
			}
		}
		else if (name.equals("numeral-system") && currentSettings != null)
		{
			value = attrs.getValue("value");

			if (StringUtil.hasText(value))
			{
				Alignment numeralSystem = Alignment.parse(value);

				currentSettings.setNumeralSystem(numeralSystem);
				currentSettings.setEnabled(false);
			}
		}
		else if (name.equals("language-code") && currentSettings != null)
		{
			value = attrs.getValue("value");

			if (StringUtil.hasText(value))
			{
				currentSettings.setLanguageCode(value);
				currentSettings.setEnabled(false);
			}
		}
		else if (name.equals("audio"))
		{
			// Both audio targets are reset at each audio element so this element never fills a
			// clip or file left from an earlier one.
			currentAudio = null;
			currentAudioFile = null;

			if (currentBook != null)
			{
				// Without a chapter attribute the last page number seen is used; since currentPage
				// starts at -1, an audio element before any page adds no section and leaves
				// currentAudio null.
				int pageNumber = currentPage;
				value = attrs.getValue("chapter");

				if (value != null)
					pageNumber = StringUtil.toInt(value);

				if (pageNumber >= 0)
				{
					currentAudio = currentBook.addEmptySection(pageNumber);
					// hasAudioChapter tells endDocument that chapter audio exists, so the audio
					// source list is kept.
					hasAudioChapter = true;
				}

				if (currentAudio != null)
				{
					value = attrs.getValue("background");

					if (value != null)
					{
						PlaybackMode mode = PlaybackMode.parse(value);
						currentAudio.setMode(mode);
					}
				}

				if (currentAudio != null)
				{
					value = attrs.getValue("duration");

					if (value != null)
						currentAudio.setDurationFromText(value);
				}
			}
			else
				currentAudioFile = project.addPage("");
		}
		else if (name.equals("audio-story-book"))
		{
			if (currentBook != null)
			{
				value = attrs.getValue("mode");

				if (value != null)
					currentBook.setStorageMode(AudioMode.parse(value));
			}
		}
		else if (name.equals("count"))
		{
			// count needs an open book and collection. chapters is stored as the book's start page
			// and intro as its end page, and both are added to the collection's page count, e.g.
			// chapters="50" intro="1" adds 51. Integer.parseInt throws NumberFormatException on
			// non-numeric text.
			value = attrs.getValue("chapters");

			if (value != null)
			{
				int count = Integer.parseInt(value);

				currentBook.setStartPage(count);
				currentBookCollection.addPageCount(count);
			}

			value = attrs.getValue("intro");

			if (value != null)
			{
				int count = Integer.parseInt(value);

				currentBook.setEndPage(count);
				currentBookCollection.addPageCount(count);
			}
		}
		else if (name.equals("chapter-numbers"))
		{
			value = attrs.getValue("value");

			if (StringUtil.hasText(value))
				currentBook.setSelection(value);
		}
		else if (name.equals("audio-chapters"))
		{
			value = attrs.getValue("value");

			if (value != null)
				currentBook.setPageRange(value);
		}
		else if (name.equals("epub"))
		{
			// currentEpub is never cleared in this class, so cover-filename text goes to the last
			// epub target opened.
			if (currentBook != null)
				currentEpub = currentBook.getEpubInfo();
			else if (currentBookCollection != null)
				currentEpub = currentBookCollection.getEpubInfo();
			else
				return;
		}
		else if (name.equals("feature"))
		{
			String featureName = attrs.getValue("name");
			String featureValue = attrs.getValue("value");

			if (featureName != null && featureValue != null)
			{
				// getFeaturesType() chooses the target: "main" goes to the text source, and "bc",
				// "epub" and "layout" pick their configs. A context whose target is not open falls
				// through to the open book's features, and with no book the feature is dropped.
				String context = getFeaturesType();

				if (context.equals("main"))
				{
					if (featureName.equals("input-buttons"))
					{
						// input-buttons is stored through setInputButtons, and the return skips
						// the generic setFeature.
						project.getTextSource().setInputButtons(featureValue);
						return;
					}

					project.getTextSource().setFeature(featureName, featureValue);
				}
				else
				{
					Config config;

					if (context.equals("bc") && currentBookCollection != null)
						config = currentBookCollection.getFeatures();
					else if (context.equals("epub"))
						config = project.getTextSource().getEpubConfig();
					else if (context.equals("layout") && currentLayout != null)
						config = currentLayout.getConfig();
					else if (currentBook != null)
						config = currentBook.getFeatures();
					else
						return;

					config.setValue(featureName, featureValue);
				}
			}
		}
		else if (name.equals("file"))
		{
			String fileName = attrs.getValue("name");

			if (StringUtil.hasText(fileName) && currentBook != null)
			{
				MediaResource mediaResource = currentBook.getAudioSegments().findMediaResource(fileName);
				String password = attrs.getValue("obf");

				if (StringUtil.hasText(password))
					mediaResource.setDescription(password);

				// The obf and index attributes only change the resource when non-empty; index
				// becomes its URL.
				String audioSource = attrs.getValue("index");

				if (StringUtil.hasText(audioSource))
					mediaResource.setUrl(audioSource);
			}
		}
		else if (name.equals("filename") || name.equals("background-filename"))
		{
			// These attributes are held in fields until handleText for the same element uses them.
			// len defaults to 0 and volume to 100 when absent or not an integer, e.g.
			// volume="loud" gives 100.
			audioId = attrs.getValue("id");
			audioSrc = attrs.getValue("src");
			String audioLen = attrs.getValue("len");

			if (StringUtil.isInteger(audioLen))
				audioLength = StringUtil.toInt(audioLen);
			else
				audioLength = 0;

			String volume = attrs.getValue("volume");

			if (StringUtil.isInteger(volume))
				audioVolume = StringUtil.toInt(volume);
			else
				audioVolume = 100;

			audioObf = attrs.getValue("obf");
		}
		else if (name.equals("footer"))
		{
			// A footer without lang uses an empty-string language rather than null, so handleText
			// still stores the footer under that key.
			collectionLang = attrs.getValue("lang");

			if (collectionLang == null)
				collectionLang = "";

			// currentText restarts empty and then collects the footer text with any a, b, i and u
			// markup inside it.
			currentText = "";
		}
		else if (name.equals("a"))
		{
			value = attrs.getValue("href");
			// Inline tags append getPrefix() and an opening HTML tag; handleText for the same tag
			// appends its text and the closing tag.
			currentText = currentText + getPrefix() + "<a href=\"" + value + "\">";
		}
		else if (name.equals("b"))
		{
			currentText = currentText + getPrefix() + "<b>";
		}
		else if (name.equals("i"))
		{
			currentText = currentText + getPrefix() + "<i>";
		}
		else if (name.equals("u"))
		{
			currentText = currentText + getPrefix() + "<u>";
		}
		else if (name.equals("marker"))
		{
			String markerName = attrs.getValue("name");
			value = attrs.getValue("type");

			if (markerName != null && value != null)
			{
				// Flags are set only for character and paragraph kinds; any other kind returns and
				// leaves the marker's flags unchanged.
				StyleKind kind = StyleKind.fromName(value);
				MarkerInfo markerInfo = project.getTextSource().getStyleSheet().getMarker(markerName, kind);
				EnumSet<MarkerType> flags;

				switch (kind)
				{
					case CHARACTER_STYLE:
						flags = EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE);
						break;

					case PARAGRAPH_STYLE:
						flags = EnumSet.of(MarkerType.PARAGRAPH);
						break;

					default:
						return;
				}

				markerInfo.setFlags(flags);
			}
		}
		else if (name.equals("layouts"))
		{
			value = attrs.getValue("default");

			if (value != null)
			{
				LayoutMode mode = LayoutMode.parse(value);
				project.getTextSource().setPaneMode(mode);
			}
		}
		else if (name.equals("layout"))
		{
			value = attrs.getValue("mode");

			if (value != null)
			{
				LayoutMode mode = LayoutMode.parse(value);

				// currentLayout stays set until handleText receives "layout". An unknown mode
				// gives null, and then layout-collection elements are ignored.
				currentLayout = project.getTextSource().getLayouts().get(mode);

				if (currentLayout != null)
				{
					value = attrs.getValue("enabled");

					// Boolean.parseBoolean gives true only for "true" in any case.
					if (value != null)
						currentLayout.setEnabled(Boolean.parseBoolean(value));
				}
			}
		}
		else if (name.equals("layout-collection") && currentLayout != null)
		{
			String collectionId = attrs.getValue("id");
			String collectionType = attrs.getValue("type");

			if (collectionId != null)
			{
				// A missing type means MAIN.
				LayoutType layoutType = collectionType != null ?
					LayoutType.parse(collectionType) : LayoutType.MAIN;

				currentLayout.getCollections().addCollection(layoutType, collectionId);
			}
			else
			{
				// A reference by name is kept in layoutCollections so endDocument can map it to a
				// collection id once all collections exist; a reference by id needs no later step.
				String collectionName = attrs.getValue("name");

				if (collectionName != null)
				{
					LayoutType layoutType = collectionType != null ?
						LayoutType.parse(collectionType) : LayoutType.MAIN;
					LayoutCollectionRef collectionRef = currentLayout.getCollections().addCollection(layoutType, collectionName);

					layoutCollections.add(collectionRef);
				}
			}
		}
		else if (name.equals("page"))
		{
			value = attrs.getValue("num");

			if (StringUtil.isInteger(value))
			{
				// currentPage is used by later image-motion, image-filename and audio elements
				// without a chapter attribute.
				currentPage = StringUtil.toInt(value);

				value = attrs.getValue("char");

				// A char value requires an open book.
				if (StringUtil.hasText(value))
					currentBook.getOrCreatePageInfo(currentPage).setCharacter(value);
			}
		}
		else if (name.equals("image-motion"))
		{
			String startPos = attrs.getValue("start");
			String endPos = attrs.getValue("end");

			if (startPos != null && endPos != null)
			{
				Spacing motion = new Spacing(startPos, endPos);

				// Motions are added to the page info for the last page number seen.
				currentBook.getOrCreatePageInfo(currentPage).addImageMotion(motion);
			}
		}
		else if (name.equals("verse-mapping"))
		{
			String fromVerse = attrs.getValue("from");
			String toVerse = attrs.getValue("to");

			if (currentBook != null && StringUtil.hasText(fromVerse) &&
				StringUtil.hasText(toVerse))
			{
				currentBook.getTextProcessor().addVerseMapping(fromVerse, toVerse);
			}
		}
		else if (name.equals("bookshelf"))
		{
			if (currentBookCollection != null)
			{
				String id = attrs.getValue("id");

				if (id != null)
					currentBookCollection.setBookshelfId(id);
			}
		}
	}

	/**
	 * project is null until setProject is called, so setProject must run before parsing starts.
	 */
	private AppContext project;

	/**
	 * Sets the project and passes it to the parser as its definition.
	 */
	public void setProject(AppContext project)
	{
		this.project = project;
		// The same object is handed to the base parser as its definition.
		setDefinition(project);
	}

	@Override
	protected void handleText(String name, String text)
	{
		// The books, book, audio and layout cases clear their scope fields after storing the text,
		// so later elements no longer write to them.
		super.handleText(name, text);

		if (name.equals("books"))
		{
			currentBookCollection = null;
			currentSettings = null;
		}
		else if (name.equals("book"))
		{
			if (currentBook == null)
				return;

			// Chapter sections are filled before the book is closed, while currentBook is still
			// set.
			if (project.hasBooks())
			{
				fillChapterAudio();
			}

			// A picture-story book with exactly one flagged section and no storage mode set is
			// switched to single-file storage.
			if (currentBook.isPictureStory() &&
				currentBook.countFlaggedSections() == 1 &&
				currentBook.getStorageMode() == AudioMode.NONE)
			{
				currentBook.setStorageMode(AudioMode.SINGLE_FILE);
			}

			// With currentSettings cleared, settings elements after this book are ignored until
			// the next styles-info or books element.
			currentBook = null;
			currentSettings = null;
		}
		else if (name.equals("book-collection-name"))
		{
			if (currentBookCollection == null)
				return;

			String lang = NamedValues.DEFAULT_NAME;

			if (StringUtil.hasText(collectionLang))
				lang = collectionLang;

			NamedValues names = currentBookCollection.getNames();
			names.setValue(lang, text);
		}
		else if (name.equals("book-collection-abbrev"))
		{
			if (currentBookCollection == null)
				return;

			String lang = NamedValues.DEFAULT_NAME;

			if (StringUtil.hasText(collectionLang))
				lang = collectionLang;

			NamedValues abbrevs = currentBookCollection.getAbbreviations();
			abbrevs.setValue(lang, text);
		}
		else if (name.equals("canon-name"))
		{
			if (currentBookCollection != null)
			{
				// Each canon-name element adds a new CanonName holding only its text.
				CanonName canonName = new CanonName();
				canonName.setName(text);
				currentBookCollection.addCanonName(canonName);
			}
		}
		else if (name.equals("audio"))
		{
			currentAudio = null;
		}
		else if (name.equals("audio-image-filename"))
		{
			if (currentBook != null)
				currentBook.setAudioImageFilename(text);
		}
		else if (name.equals("name"))
		{
			// The current element decides the target: "book" sets the book's name, and
			// "additional-names" appends to the extra names.
			if (getCurrentElement().equals("book"))
			{
				if (currentBook != null)
					currentBook.setName(text);
			}
			else if (getCurrentElement().equals("additional-names"))
			{
				currentBook.getExtraNames().add(text);
			}
		}
		else if (name.equals("abbrev"))
		{
			if (getCurrentElement().equals("book"))
			{
				if (currentBook != null)
					currentBook.setShortName(text);
			}
		}
		else if (name.equals("group"))
		{
			if (getCurrentElement().equals("book"))
			{
				if (currentBook != null)
					currentBook.setGroup(text);
			}
		}
		else if (name.equals("sub-group"))
		{
			if (getCurrentElement().equals("book"))
			{
				if (currentBook != null)
					currentBook.setSubgroup(text);
			}
		}
		else if (name.equals("source"))
		{
			if (getCurrentElement().equals("book"))
			{
				if (currentBook != null)
					currentBook.setSource(text);
			}
		}
		else if (name.equals("footer"))
		{
			// The guard skips a footer while collectionLang is null; a footer start always sets it
			// to at least an empty string.
			if (collectionLang == null)
				return;

			currentText = currentText + text;
			// A literal backslash followed by n in the text becomes a real line break.
			String footerText = currentText.replace("\\n", "\n");

			Footer footer;

			// The footer goes to the open book's footer, otherwise to the open collection's
			// footer. With neither open, it is dropped.
			if (currentBook != null)
				footer = currentBook.getFooter();
			else if (currentBookCollection != null)
				footer = currentBookCollection.getFooter();
			else
				return;

			// The footer text is stored under the footer's language, replacing any text for that
			// key.
			footer.put(collectionLang, footerText);
		}
		else if (name.equals("a"))
		{
			// The closing tag follows the element's own text, and flushText runs with currentText
			// already holding the closed markup.
			currentText = currentText + text + "</a>";
			flushText();
		}
		else if (name.equals("b"))
		{
			currentText = currentText + text + "</b>";
			flushText();
		}
		else if (name.equals("i"))
		{
			currentText = currentText + text + "</i>";
			flushText();
		}
		else if (name.equals("u"))
		{
			currentText = currentText + text + "</u>";
			flushText();
		}
		else if (name.equals("filename"))
		{
			if (getCurrentElement().equals("book"))
			{
				if (currentBook != null)
					currentBook.setTitle(text);
			}
			else if (getCurrentElement().equals("audio"))
			{
				// A filename without src falls back to the primary audio source value.
				if (StringUtil.isEmpty(audioSrc))
					audioSrc = project.getTextSource().getAudioSources().getPrimaryValue();

				if (currentAudio != null)
				{
					ProjectInfo audioFile;

					// With an id, a new segment named by it is added and the book switches to one
					// file per phrase; without one, the clip's head entry is filled. For example,
					// three filenames with ids give three segments.
					if (StringUtil.hasText(audioId))
					{
						audioFile = currentAudio.addEmptySegment();
						audioFile.setLocalName(audioId);

						if (currentBook != null)
						{
							if (currentBook.getStorageMode() != AudioMode.FILE_PER_PHRASE)
								currentBook.setStorageMode(AudioMode.FILE_PER_PHRASE);
						}
					}
					else
						audioFile = currentAudio.getHead();

					audioFile.setLength(audioLength);
					audioFile.setVolume(audioVolume);
					audioFile.setCategory(audioSrc);
					audioFile.setLabel(text);

					if (StringUtil.hasText(audioObf))
						audioFile.setObfuscated(audioObf, true);
				}
				else if (currentAudioFile != null)
				{
					currentAudioFile.setCategory(audioSrc);
					currentAudioFile.setLength(audioLength);
					currentAudioFile.setObfuscated(text, false);
					currentAudioFile.setObfuscated(audioObf, true);
				}
			}

			// audioSrc is cleared after each filename so the next one falls back to the primary
			// source unless it has its own src; the other audio fields are only replaced at the
			// next filename or background-filename start.
			audioSrc = null;
		}
		else if (name.equals("background-filename"))
		{
			if (currentAudio != null)
			{
				// Background audio fills the clip's tail entry, where a filename without id fills
				// the head.
				ProjectInfo audioFile = currentAudio.getTail();

				audioFile.setLength(audioLength);
				audioFile.setVolume(audioVolume);
				audioFile.setLabel(text);

				if (StringUtil.hasText(audioObf))
					audioFile.setObfuscated(audioObf, true);

				if (StringUtil.isEmpty(audioSrc))
					audioSrc = project.getTextSource().getAudioSources().getPrimaryValue();

				audioFile.setCategory(audioSrc);
			}
		}
		else if (name.equals("cover-filename"))
		{
			if (currentEpub != null)
				currentEpub.setCoverFilename(text);
		}
		else if (name.equals("timing-filename"))
		{
			if (currentAudio != null)
				currentAudio.setName(text);
		}
		else if (name.equals("contents-filename"))
		{
			// The contents file is stored on the render state whatever scope is open.
			project.getRenderState().setContents(text);
		}
		else if (name.equals("image-filename"))
		{
			// An image filename requires an open book and goes to the page info of the last page
			// number seen.
			currentBook.getOrCreatePageInfo(currentPage).setImageFilename(text);
		}
		else if (name.equals("song-index-by-number-filename"))
		{
			// The song index file names are stored in the book's display title and subtitle.
			if (currentBook != null)
				currentBook.setDisplayTitle(text);
		}
		else if (name.equals("song-index-by-title-filename"))
		{
			if (currentBook != null)
				currentBook.setSubtitle(text);
		}
		else if (name.equals("layout"))
		{
			currentLayout = null;
		}
	}

	@Override
	protected TextStyles getMetaData()
	{
		// Metadata goes to the innermost open scope, book before collection, and is null outside
		// both.
		if (currentBook != null)
			return currentBook.getMetaData();

		if (currentBookCollection != null)
			return currentBookCollection.getMetaData();

		return null;
	}

	@Override
	protected ScriptureSync getChangeSet(String file)
	{
		ScriptureSync changes = super.getChangeSet(file);

		// For "sync", the project's own sync object is returned instead of the one the base class
		// gives.
		if (StringUtil.hasText(file) && file.equals("sync"))
			return project.getTextSource().getPageLayout();

		return changes;
	}

	@Override
	protected FontRegistry getColorGroup(String name)
	{
		// Only "main" and "books" have color groups; any other name gives null.
		if (name.equals("main"))
			return project.getTextSource().getColors();
		else if (name.equals("books"))
			return project.getTextSource().getBookColors();

		return null;
	}

	@Override
	public void endDocument()
	{
		// The base class finishes first. Missing ids are assigned before styles are applied and
		// before layout references are looked up, and migrateBookSettings runs last.
		super.endDocument();

		if (!hasAudioChapter)
		{
			EntryList entries = project.getTextSource().getAudioSources();

			// When no chapter audio was read, a list holding a single NONE entry is emptied; a
			// list of two or more entries is kept.
			if (entries.size() == 1 && entries.get(0).getType() == EntryType.NONE)
				entries.clear();
		}

		project.assignMissingBookIds();
		applyCollectionStyles();
		registerStyles();

		if (!layoutCollections.isEmpty())
		{
			for (LayoutCollectionRef collectionRef : layoutCollections)
			{
				String collectionId = collectionRef.getId();
				// The alias is the name recorded from layout-collection; an unmatched name leaves
				// the reference without a collection id.
				Scripture collection = this.project.findBookByAlias(collectionId);

				if (collection != null)
					collectionRef.setBookCollection(collection.getId());
			}
		}

		migrateBookSettings();
	}

	public AppContext getAppContext()
	{
		return project;
	}

	/**
	 * Scope fields are set by startElement and cleared by handleText, and tell each handler which
	 * book, collection, clip or layout is open.
	 */
	private Book currentBook = null;
	private Scripture currentBookCollection = null;
	private MediaClip currentAudio = null;
	private ProjectInfo currentAudioFile = null;
	private EpubInfo currentEpub = null;
	private Layout currentLayout = null;
	private TextStyle currentSettings = null;
	/**
	 * Starts at -1 so audio before any page element adds no section.
	 */
	private int currentPage = -1;

	private String collectionLang = null;
	private String currentText = null;
	private String audioId = null;
	private String audioSrc = null;
	private boolean hasAudioChapter = false;
	/**
	 * These initial values match the defaults used when a filename omits volume or len.
	 */
	private int audioVolume = 100;
	private int audioLength = 0;
	private String audioObf = null;
	private boolean textDirectionSet = false;
	/**
	 * Holds name-based layout references until endDocument maps them to collection ids.
	 */
	private List<LayoutCollectionRef> layoutCollections = new ArrayList<LayoutCollectionRef>();
}
