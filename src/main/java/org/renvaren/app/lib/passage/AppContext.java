package org.renvaren.app.lib.passage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.data.DisplayOptions;
import org.renvaren.app.lib.common.data.NameValue;
import org.renvaren.app.lib.common.data.SearchParams;
import org.renvaren.app.lib.common.data.TextStyles;
import org.renvaren.app.lib.common.data.color.ColorItem;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.data.themes.Item;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.scripture.history.HistoryList;
import org.renvaren.app.lib.scripture.overlay.Overlay;
import org.renvaren.app.lib.scripture.render.RenderState;
import org.renvaren.app.lib.settings.Layout;
import org.renvaren.app.lib.settings.LayoutCollectionRef;
import org.renvaren.app.lib.settings.Preferences;
import org.renvaren.app.lib.settings.ReferenceKeys;

/**
 * AppContext is a class to hold application-specific data.
 */
public class AppContext extends org.renvaren.app.lib.common.AppConfig
{
	/**
	 * Returned by getPreferences, getTextSource and getAppContext, so settings read through any of
	 * them come from the same object; reset clears it.
	 */
	private Preferences preferences;
	private List<Scripture> books;
	/**
	 * Id index kept beside books. addBook fills it, while reset and assignMissingBookIds empty it.
	 * lookupBookById scans books when the index misses, so an empty index only slows lookups.
	 */
	private Map<String, Scripture> booksById;
	/**
	 * Read by both getCurrentChapter and getCurrentBook; getFirstChapter, getLastChapter and
	 * getEffectiveSection return null while it is unset.
	 */
	private Book currentChapter;
	private Chapter currentSection;
	private String referenceText;
	private List<Note> searchResults;
	/**
	 * Null after reset. getSelectedBooks creates it on first use, and applySelection refills that
	 * same list in place.
	 */
	private List<Scripture> selectedBooks;
	/**
	 * Null until setDisplayOptions or clearSearchResults supplies one, so callers of
	 * getDisplayOptions must allow for null.
	 */
	private DisplayOptions displayOptions = null;
	private boolean compressed;
	private RenderState renderState;
	private Overlay overlay = null;
	private SearchParams searchParams;
	/**
	 * Created once with the object; reset does not replace or clear it.
	 */
	private HistoryList history = new HistoryList();

	/**
	 * The lists and the render state are created before reset() runs, because reset() calls
	 * clear() on them and on the preferences.
	 */
	public AppContext(String settingsPath)
	{
		preferences = new Preferences(settingsPath);
		books = new ArrayList<>();
		booksById = new HashMap<>();
		renderState = new RenderState();
		reset();
	}

	/**
	 * The first selected Scripture wins. With no selection it falls back to the first loaded one,
	 * and with no books at all it returns null.
	 */
	public Scripture getPrimaryBook() {
		if (!getSelectedBooks().isEmpty()) {
			return getSelectedBooks().get(0);
		}
		return getFirstBook();
	}

	public Book getCurrentChapter() {
		return currentChapter;
	}

	public void setCurrentChapter(Book currentChapter) {
		this.currentChapter = currentChapter;
	}

	public boolean hasCurrentChapter() {
		return currentChapter != null;
	}

	public Chapter getCurrentSection() {
		return this.currentSection;
	}

	public void setCurrentSection(Chapter section) {
		this.currentSection = section;
	}

	public Book getCurrentBook() {
		return currentChapter;
	}

	/**
	 * The first page of the current book, or null.
	 */
	public Chapter getFirstChapter() {
		return currentChapter != null ? currentChapter.getFirstPage() : null;
	}

	/**
	 * The last page of the current book, or null.
	 */
	public Chapter getLastChapter() {
		return currentChapter != null ? currentChapter.getLastPage() : null;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	/**
	 * When no section is current, the current Book's introduction stands in. The result is null if
	 * there is no current Book or it has no introduction.
	 */
	public Chapter getEffectiveSection() {
		Chapter section = getCurrentSection();
		if (section == null) {
			Book chapter = getCurrentChapter();
			if (chapter != null && chapter.hasIntroduction()) {
				section = chapter.getIntroduction();
			}
		}
		return section;
	}

	public String getReferenceText() {
		return referenceText;
	}

	public boolean hasReferenceText() {
		return StringUtil.isNotEmpty(referenceText);
	}

	public DisplayOptions getDisplayOptions() {
		return displayOptions;
	}

	public void setDisplayOptions(DisplayOptions value) {
		this.displayOptions = value;
	}

	/**
	 * Walks books in order with a 1-based position counter. A book without an id gets "C" plus
	 * that counter padded by StringUtil.padNumber to width 2. While that candidate is already
	 * used, the counter rises and the id is rebuilt. The raised counter carries on, so later
	 * books' candidates start beyond it.
	 */
	public void assignMissingBookIds() {
		int bookNum = 0;
		for (Scripture book : books) {
			bookNum++;
			if (!book.hasId()) {
				StringBuilder bookId = new StringBuilder();
				bookId.append("C");
				for (;;) {
					bookId.append(StringUtil.padNumber(bookNum, 2));
					if (!containsBookId(bookId.toString())) {
						break;
					}
					bookNum++;
					bookId = new StringBuilder();
					bookId.append("C");
				}
				book.setId(bookId.toString());
				// adding a book ID -- invalidate the index
				booksById.clear();
			}
		}
	}

	public Scripture getFirstBook() {
		if (books.size() > 0) {
			return books.get(0);
		}
		return null;
	}

	public List<Note> getSearchResults() {
		return searchResults;
	}

	public boolean hasSearchResults() {
		return this.searchResults != null && !searchResults.isEmpty();
	}

	public void createSearchResults() {
		searchResults = new ArrayList<>();
	}

	/**
	 * Registers each book font style key that is not yet in the registry. For every colour theme,
	 * the new entry gets a colour whose level is the registry size after the add, minus one.
	 */
	public void populateBookColors() {
		for (Scripture book : getBooks()) {
			List<String> fontStyleKeys = book.getFontStyleKeys();
			FontRegistry fontRegistry = getTextSource().getBookColors();
			for (String fontStyleKey : fontStyleKeys) {
				// only add styles that are not registered yet
				if (!getTextSource().getBookColors().contains(fontStyleKey)) {
					ColorItem colorItem = fontRegistry.addColorItem(fontStyleKey);
					// Example: with four entries registered, the add makes five and the new key's
					// colours are built with level 4, one mapping per theme name.
					int levelCount = fontRegistry.size() - 1;
					for (Item theme : getTextSource().getColorThemes()) {
						String color = ReferenceKeys.build(getTextSource().getBookGroupColors(),
								theme.getName(), levelCount);
						colorItem.addMapping(theme.getName(), color);
					}
				}
			}
		}
	}

	public boolean isCompressed() {
		return compressed;
	}

	public RenderState getRenderState() {
		return renderState;
	}

	public boolean isRenderReady() {
		return getRenderState().isReady();
	}

	/**
	 * The places read lately, filled by the app before it is shown.
	 */
	public HistoryList getHistory() {
		return history;
	}

	public SearchParams getSearchParams() {
		return searchParams;
	}

	public void setSearchParams(SearchParams params) {
		searchParams = params;
	}

	/**
	 * Empties the search results in place, so a list that shows them stays in step, and starts a
	 * new count.
	 */
	public void clearSearchResults() {
		if (searchResults == null) {
			createSearchResults();
		} else {
			searchResults.clear();
		}
		displayOptions = new DisplayOptions();
	}

	/**
	 * Takes the Layout stored for the text source's current pane mode and hands it to
	 * applySelection, which reads its collections, so a Layout must exist for that mode.
	 */
	public void applyLayoutMode() {
		LayoutMode layout = getTextSource().getPaneMode();
		applySelection(getTextSource().getLayouts().get(layout));
	}

	/**
	 * Calls invalidatePages on every Book of every loaded Scripture, not only the selected ones.
	 */
	public void applyChapterUpdates() {
		for (Scripture book : getBooks()) {
			List<Book> chapters = book.getBooks();
			for (Book chapter : chapters) {
				chapter.invalidatePages();
			}
		}
	}

	public Overlay getOverlay() {
		return overlay;
	}

	public boolean hasOverlay() {
		return overlay != null;
	}

	/**
	 * The book-specific prefix is only inserted when the book lists this path among its
	 * illustrations. The book must be non-null. Example: collection "A", book "B", path "x.jpg"
	 * gives "illustrations/A-B-x.jpg".
	 */
	public String getIllustrationPath(String path, Scripture collection,
			Book book) {
		StringBuilder sb = new StringBuilder();
		sb.append("illustrations/");

		if (book.getIllustrations().containsName(path)) {
			// With a null collection buildChapterPrefix returns an empty string, so even a listed
			// path becomes just "illustrations/" plus the path.
			sb.append(buildChapterPrefix(collection, book));
		}
		sb.append(path);
		return sb.toString();
	}

	public static String buildChapterPrefix(Scripture collection, Book book) {
		if (collection == null || book == null) {
			return "";
		}
		// Built from the collection's getId and the Book's getBookId, each followed by a hyphen:
		// "A" and "B" give "A-B-".
		return collection.getId() + "-" +
				book.getBookId() + "-";
	}
	/**
	 * Lookup order is book features, then collection features, then the global text source. The
	 * global source is read even when it lacks the key.
	 */
	public String lookupStyleText(Scripture collection, Book book, String key)
	{
		return (book != null && book.getFeatures().hasValue(key)
				? book.getFeatures()
				: collection != null && collection.getFeatures().hasValue(key)
						? collection.getFeatures()
						: getTextSource().getConfig()).getValue(key);
	}

	/**
	 * Builds "name chapter:verse" using the book's digits and separator. Example: "John", chapter
	 * 3, verse "16", default ":" gives "John 3:16". An end chapter adds "&#8212;4:2", an HTML
	 * entity, so the output is meant for HTML.
	 */
	public String formatReference(Scripture collection, VerseReference verseRef) {
		String output = "";
		if (collection == null) {
			//not sure what to show in this case!
			return output;
		}
		//need to get the properly-formatted book name. This does it
		Book book = collection.findBook(verseRef.getBookId());
		if (book != null) {
			output = book.getName();
		} else {
			//this works OK for unkown books
			output = verseRef.getBookId();
		}
		// Right-to-left marks are used only when the collection reads right to left and the book
		// name is not Latin script, so a Latin name inside such a collection is formatted left to
		// right.
		boolean rtl = (collection.isRightToLeft() &&
				!StringUtil.isLatin(output));

		String chapVerseSepStr = collection.getFeatures().getValue(
				"ref-chapter-verse-separator");
		if (StringUtil.isEmpty(chapVerseSepStr)) { // default value
			chapVerseSepStr = ":";
		}

		// A positive chapter is converted with the collection's digits. Chapter 0 appends the
		// translated introduction title instead, and a negative chapter leaves just the name. In
		// right-to-left mode a space goes in front of the whole string.
		if (verseRef.getChapter() > 0) {
			String chapterLabel = collection.getDigits().convert(
					Integer.toString(verseRef.getChapter()));
			output = (rtl ? " " : "") + output + " " + chapterLabel;
		} else {
			if (verseRef.getChapter() == 0) {
				output = output + " " + translate("Chapter_Introduction_Title");
			}
		}

		if (verseRef.hasVerse()) {
			String fromVerse = collection.getDigits().convert(
					verseRef.getVerse());
			if (StringUtil.isNotEmpty(fromVerse)) {
				// In right-to-left mode a U+200F mark goes before the separator and before each
				// hyphen of a verse range, so "5-7" becomes "5", mark, "-7". A verse that converts
				// to empty adds nothing.
				output = rtl ? output + "\u200F" + chapVerseSepStr + fromVerse.replace("-", "\u200F-") : output + chapVerseSepStr + fromVerse;
			}
		}
		// The end part is added only with an end chapter; an end verse of 0 or less leaves just
		// the end chapter after the dash.
		if (verseRef.hasEndChapter()) {
			output = output + "&#8212;" + collection.getDigits().convert(
					Integer.toString(verseRef.getEndChapter()));
			if (verseRef.getEndVerse() > 0) {
				if (rtl) {
					output = output + "\u200f";
				}
				output = output + chapVerseSepStr + collection.getDigits().convert(
						Integer.toString(verseRef.getEndVerse()));
			}
		}
		return output;
	}

	public ParallelSection findPreviousPosition(Scripture primaryBook,
			Book primaryChapter, Chapter primarySection) {
		// Steps back one section in the same Book. Index 0, or a section missing from the list
		// (index -1), moves to the Book's introduction if it has one. From an introduction, or
		// when nothing earlier exists, it moves to the last page of the Book before it. Returns
		// null when there is none or primarySection is null.
		ParallelSection ps = null;
		if (primarySection != null) {
			if (!primarySection.isIntroduction()) {
				List<Chapter> sections;
				sections = getChapterSections(primaryChapter);
				if (sections != null) {
					int index = sections.indexOf(primarySection);
					if (index > 0) {
						index--;
						ps = new ParallelSection(primaryBook,
								primaryChapter,
								sections.get(index));
					} else {
						if (primaryChapter.hasIntroduction()) {
							ps = new ParallelSection(primaryBook, primaryChapter,
									primaryChapter.getIntroduction());
						}
					}
				}

			}
			if (ps == null) {
				// move to previous chapter
				Book previousChapter = primaryBook.getPreviousBook(primaryChapter);
				if (previousChapter != null) {
					// loadSections sets the previous Book's page override before its last page is
					// read.
					loadSections(previousChapter);
					ps = new ParallelSection(primaryBook, previousChapter,
							previousChapter.getLastPage());
				}
			}
		}
		return ps;
	}

	/**
	 * Rebuilds the shared selected list in place, skipping ids that lookupBookById cannot resolve.
	 * An empty result falls back to the first loaded Scripture. Any mode other than SINGLE_PANE
	 * with fewer than two picks appends the second loaded one. Example: a two-pane layout naming
	 * one unknown id, with three books loaded, gives books 0 and 1. Pages of all Books are then
	 * invalidated.
	 */
	public void applySelection(Layout layout) {
		List<Scripture> books = getSelectedBooks();
		int availableBookCount = getBooks().size();
		books.clear();
		for (LayoutCollectionRef collectionLink : layout.getCollections()) {
			Scripture book = lookupBookById(collectionLink.getId());
			if (book != null) {
				books.add(book);
			}
		}

		if (books.isEmpty() && availableBookCount > 0) {
			books.add(getBooks().get(0));
		}
		if (layout.getMode() != LayoutMode.SINGLE_PANE &&
				books.size() < 2 &&
				availableBookCount > 1) {
			books.add(getBooks().get(1));
		}

		applyChapterUpdates();

	}

	public void setOverlay(Overlay overlay) {
		this.overlay = overlay;
	}

	public boolean shouldShowBorder(Book book, Chapter section) {
		// Starts from the global isBorderShown setting. A Book feature overrides it:
		// "show-border-intro" for an introduction section and "show-border" otherwise. "yes" or
		// "true" turns the border on and "no" or "false" turns it off; any other non-empty text
		// keeps the global value.
		boolean showBorder = isBorderShown();

		if (book != null) {
			String showBorderStr;
			String showBorderKey = "show-border";
			if (section != null && section.isIntroduction()) {
				showBorderKey = "show-border-intro";
			}
			showBorderStr = book.getFeatures().getValue(
					showBorderKey);
			if (StringUtil.isNotEmpty(showBorderStr)) {
				if (showBorderStr.equals("yes") ||
						showBorderStr.equals("true")) {
					showBorder = true;
				} else {
					if (showBorderStr.equals("no") ||
							showBorderStr.equals("false")) {
						showBorder = false;
					}
				}
			}
		}

		return showBorder;
	}

	/**
	 * Reuses the Book's page override when one is set, otherwise builds and stores one via
	 * loadSections. Returns null for a null Book or when loading yields null.
	 */
	public List<Chapter> getChapterSections(Book book)
	{
		List<Chapter> sections = null;

		if (book != null) {
			sections = book.getPageOverride();
			if (sections == null) {
				sections = loadSections(book);
			}
		}
		return sections;
	}

	/**
	 * From an introduction it goes to the first section, otherwise to the section after the
	 * current one. A section not in the list gives index -1, which picks the first section. At the
	 * last section, or with an empty list, it loads the next Book's sections and moves to its
	 * first page. Returns null when there is no next Book or primarySection is null.
	 */
	public ParallelSection findNextPosition(Scripture primaryBook,
			Book primaryChapter, Chapter primarySection) {
		ParallelSection ps = null;
		if (primarySection != null) {
			List<Chapter> sections = getChapterSections(primaryChapter);
			if (sections != null) {
				Chapter nextSection;
				if (primarySection.isIntroduction()) {
					nextSection = sections.isEmpty() ? null : sections.get(0);
				} else {
					int index = sections.indexOf(primarySection);
					nextSection = index >= sections.size() - 1 ? null : sections.get(index + 1);
				}
				if (nextSection != null) {
					ps = new ParallelSection(primaryBook, primaryChapter, nextSection);
				}
			}
			if (ps == null) {
				// move to next chapter
				Book nextChapter = primaryBook.getNextBook(primaryChapter);
				if (nextChapter != null) {
					loadSections(nextChapter);
					ps = new ParallelSection(primaryBook, nextChapter,
							nextChapter.getFirstPage());
				}
			}
		}
		return ps;
	}

	/**
	 * Zero when no section list can be had, including for a null Book.
	 */
	public int countSections(Book book)
	{
		List<Chapter> sections = getChapterSections(book);
		return sections != null ? sections.size() : 0;
	}

	/**
	 * The "hide-empty-chapters" setting picks the filtered or the full page list. The result is
	 * stored as the Book's page override, so getChapterSections reuses it; each call rebuilds and
	 * replaces it.
	 */
	public List<Chapter> loadSections(Book book) {
		List<Chapter> sections = null;
		if (book != null) {
			boolean filteredEmptyChapters = getTextSource().getBoolean(
					"hide-empty-chapters");

			if (filteredEmptyChapters) {
				sections = book.getFilteredPages();
			} else {
				sections = book.getPages();
			}
			book.setPageOverride(sections);
		}

		return sections;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	@Override
	protected String resolvePlaceholder(String key) {
		String defaultValue = super.resolvePlaceholder(key);
		Matcher matcher = null;
		TextStyles options;
		Scripture primaryBook = null;
		String style = defaultValue;

		if (key.startsWith("copyright")) {
			matcher = Pattern.compile("copyright-(\\w*)(?::(.*))?")
					.matcher(key);
			if (matcher.find()) {
				String resourceType = matcher.group(1);
				String bookId = matcher.group(2);

				if (StringUtil.isNotEmpty(resourceType)) {
					if (StringUtil.isNotEmpty(bookId)) {
						primaryBook = findBookById(bookId);
					}
					if (primaryBook == null) {
						primaryBook = getFirstBook();
					}
					options = primaryBook.getMetaData();
					if (resourceType.equals("text")) {
						style = options.getValue("copyright-text");
					} else {
						if (resourceType.equals("audio")) {
							style = options.getValue("copyright-audio");
						} else {
							if (resourceType.equals("images")) {
								style = options.getValue("copyright-images");
							}
						}
					}
				}
			}
		} else {
			if (key.startsWith("license")) {
				matcher = Pattern.compile("license-(\\w*)(?::(.*))?")
						.matcher(key);
				if (matcher.find()) {
					String resourceType = matcher.group(1);
					String bookId = matcher.group(2);

					if (StringUtil.isNotEmpty(resourceType)) {
						if (StringUtil.isNotEmpty(bookId)) {
							primaryBook = findBookById(bookId);
						}
						if (primaryBook == null) {
							primaryBook = getFirstBook();
						}
						options = primaryBook.getMetaData();
						if (resourceType.equals("text")) {
							style = options.getValue("license-text");
						} else {
							if (resourceType.equals("audio")) {
								style = options.getValue("license-audio");
							} else {
								if (resourceType.equals("images")) {
									style = options.getValue("license-images");
								}
							}
						}
					}
				}
			}
		}
		return style;
	}

	public Scripture findBookContaining(Book book)
	{
		if (book != null) {
			for (Scripture collection : getBooks()) {
				if (collection.contains(book)) {
					return collection;
				}
			}
		}
		return null;
	}

	/**
	 * A Book feature of "yes" or "no" overrides the global "audio-goto-next-chapter" setting; any
	 * other value, or none, keeps the global one.
	 */
	public boolean isGotoNextChapterEnabled(Book book) {
		boolean result = getTextSource().getBoolean(
				"audio-goto-next-chapter");
		if (book != null) {
			String gotoSettingValue = book.getFeatures().getValue(
					"audio-goto-next-chapter");
			if (gotoSettingValue != null) {
				if (gotoSettingValue.equals("yes")) {
					result = true;
				} else if (gotoSettingValue.equals("no")) {
					result = false;
				}
			}
		}
		return result;
	}

	public boolean isGotoNextChapterAllowed(Book book) {
		return isGotoNextChapterEnabled(book);
	}

	@Override
	public org.renvaren.app.lib.common.AppContext getAppContext() {
		return preferences;
	}

	public Scripture lookupBookById(String id) {
		// Tries the index first, then scans books in order; a hit from the scan is not added to
		// the index.
		Scripture result = booksById.get(id);
		if (result == null) {
			for (Scripture collection : books) {
				if (collection.getId().equals(id)) {
					result = collection;
					break;
				}
			}
		}
		return result;
	}


	/**
	 * Within each Scripture, abbreviations are checked before alternate names. The outer loop does
	 * not stop on a hit. A later Scripture whose abbreviation matches replaces an earlier match,
	 * while alternate names are checked only while nothing has matched yet.
	 */
	public Scripture findBookByAlias(String query)
	{
		Scripture book = null;
		for (Scripture p : books) {
			for (NameValue abbr : p.getAbbreviations()) {
				if (abbr.getValue().equals(query)) {
					book = p;
					break;
				}
			}
			if (book == null) {
				for (NameValue abbr : p.getAlternateNames()) {
					if (abbr.getValue().equals(query)) {
						book = p;
						break;
					}
				}
			}
		}
		return book;
	}

	public void setReferenceText(String text)
	{
		this.referenceText = text;
	}

	protected static String translate(String input)
	{
		return Localizer.INSTANCE.translate(input);
	}


	/**
	 * Adds the new Scripture to both the list and the index, keyed by the id it reports.
	 */
	public Scripture addBook(String id) {
		Scripture book = new Scripture(id);
		books.add(book);
		booksById.put(book.getId(), book);
		return book;
	}

	/**
	 * Clears preferences, books, the index and the base class cache, and drops the current
	 * position, reference text, selection and display options. Search results, search params,
	 * render state, overlay and history are left as they are.
	 */
	public void reset() {
		preferences.clear();
		books.clear();
		booksById.clear();
		clearCache();
		currentChapter = null;
		currentSection = null;
		referenceText = "";
		selectedBooks = null;
		compressed = false;
		displayOptions = null;
	}

	public Preferences getTextSource() {
		return this.preferences;
	}

	public boolean containsBookId(String matchId) {
		for (Scripture book : books) {
			if (book.getId().equals(matchId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans the list without using the index; a null id gives null.
	 */
	public Scripture findBookById(String collectionId) {
		if (collectionId != null) {
			List<Scripture> books = getBooks();
			for (Scripture book : books) {
				if (book.getId().equals(collectionId)) {
					return book;
				}
			}
		}
		return null;
	}

	public boolean isFirstBookAvailable() {
		return getFirstBook() != null &&
				getFirstBook().isAvailable();
	}

	public List<Scripture> getBooks() {
		return books;
	}

	public boolean hasBooks() {
		return !books.isEmpty();
	}

	public Book getPrimaryChapter() {
		Scripture book = getPrimaryBook();
		if (book != null) {
			return book.getDefaultBook();
		}
		return null;
	}

	public List<Scripture> getSelectedBooks() {
		if (selectedBooks == null) {
			selectedBooks = new ArrayList<>();
		}
		return selectedBooks;
	}

}
