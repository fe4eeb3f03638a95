package org.renvaren.app.lib.passage;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.NamedValues;
import org.renvaren.app.lib.common.data.TextStyles;
import org.renvaren.app.lib.common.util.Alignment;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.settings.TextStyle;

/**
 * A book collection: its books in order, with the names, settings, text style and metadata of the
 * collection. The id is the collection code ("bc") that places and file names use.
 */
public class Scripture {
	private String id;
	private final List<Book> books = new ArrayList<Book>();
	private final TextStyle textStyle = new TextStyle();
	private final Config config = new Config();
	private final NamedValues names = new NamedValues();
	private final NamedValues abbreviations = new NamedValues();
	private final NamedValues alternateNames = new NamedValues();
	private final TextStyles metaData = new TextStyles();
	private final Footer footer = new Footer();
	private final EpubInfo epubInfo = new EpubInfo();
	private final List<CanonName> canonNames = new ArrayList<CanonName>();
	private String bookshelfId;
	private int pageCount = 0;

	public Scripture(String id) {
		this.id = id;
		// A new collection's style is on; a book's own style replaces it only when not empty.
		textStyle.setEnabled(true);
	}

	public String getId() {
		return id;
	}

	public boolean hasId() {
		return StringUtil.hasText(id);
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Book> getBooks() {
		return books;
	}

	public boolean isAvailable() {
		return !books.isEmpty();
	}

	public boolean contains(Book book) {
		return books.contains(book);
	}

	public Book findBook(String bookId) {
		for (Book book : books) {
			// Ids match exactly, case included; the first match wins.
			if (book.getBookId().equals(bookId)) {
				return book;
			}
		}
		return null;
	}

	/**
	 * New books go at the end, so the order of calls sets the book order and the first book made
	 * is the default.
	 */
	public Book getOrCreateBook(String bookId) {
		Book book = findBook(bookId);
		if (book == null) {
			book = new Book();
			book.setBookId(bookId);
			books.add(book);
		}
		return book;
	}

	public Book getDefaultBook() {
		return books.isEmpty() ? null : books.get(0);
	}

	public Book getPreviousBook(Book book) {
		int index = books.indexOf(book);
		// Null for the first book and for a book not in the collection.
		return index > 0 ? books.get(index - 1) : null;
	}

	public Book getNextBook(Book book) {
		int index = books.indexOf(book);
		// Null for the last book and for a book not in the collection.
		return index >= 0 && index < books.size() - 1 ? books.get(index + 1) : null;
	}

	/**
	 * Adds to the count of pages of all books, which swiping between books runs through. Each book
	 * adds its intro pages (end page) and chapter pages (start page).
	 */
	public void addPageCount(int count) {
		// Never reset here, so adding a book's counts twice doubles them.
		pageCount += count;
	}

	/**
	 * The count of pages of all books, 0 until the books' counts are added.
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * The book that holds the page at this position of the whole collection.
	 */
	public Book getBookAt(int position) {
		// E.g. books of 1 + 50 and 0 + 21 pages: positions 0 to 50 are in the first, 51 to 71 in
		// the second, 72 or more give null.
		int offset = 0;
		for (Book book : books) {
			offset += book.getStartPage() + book.getEndPage();
			if (position < offset) {
				return book;
			}
		}
		return null;
	}

	/**
	 * The position of the book's first page in the whole collection.
	 */
	public int getBookOffset(Book book) {
		int offset = 0;
		for (Book item : books) {
			// Books are compared by identity; a book not in the collection gives the total of all
			// books.
			if (item == book) {
				break;
			}
			offset += item.getStartPage() + item.getEndPage();
		}
		return offset;
	}

	/**
	 * Pages run from right to left in a right-to-left collection.
	 */
	public boolean isRightToLeft() {
		return textStyle.isRightToLeft();
	}

	public TextStyle getTextStyle() {
		return textStyle;
	}

	/**
	 * The book's own text style when it has one, else the collection's.
	 */
	public TextStyle getTextStyleFor(Book book) {
		return book.getTextStyle().isEmpty() ? textStyle : book.getTextStyle();
	}

	/**
	 * The font families of the collection and of its books, each once.
	 */
	public List<String> getFontStyleKeys() {
		List<String> keys = new ArrayList<String>();
		List<TextStyle> styles = new ArrayList<TextStyle>();
		styles.add(textStyle);
		for (Book book : books) {
			styles.add(book.getTextStyle());
		}
		for (TextStyle style : styles) {
			// The collection's family comes first, then the books' in order; blank families are
			// skipped.
			if (StringUtil.hasText(style.getFontFamily()) && !keys.contains(style.getFontFamily())) {
				keys.add(style.getFontFamily());
			}
		}
		return keys;
	}

	/**
	 * The numbers of the collection in its numeral system, the "numerals-type" setting.
	 */
	public Digits getDigits() {
		// Made anew on each call, so a changed setting takes effect at once.
		return new Digits(Alignment.parse(config.getValue("numerals-type")));
	}

	public Localizer getTranslator() {
		return Localizer.INSTANCE;
	}

	public void setLanguage(String language) {
		textStyle.setLanguageCode(language);
	}

	/**
	 * The features of the collection, such as "ref-chapter-verse-separator".
	 */
	public Config getFeatures() {
		return config;
	}

	public NamedValues getNames() {
		return names;
	}

	public NamedValues getAbbreviations() {
		return abbreviations;
	}

	public NamedValues getAlternateNames() {
		return alternateNames;
	}

	public TextStyles getMetaData() {
		return metaData;
	}

	public Footer getFooter() {
		return footer;
	}

	public EpubInfo getEpubInfo() {
		return epubInfo;
	}

	public void addCanonName(CanonName name) {
		canonNames.add(name);
	}

	public void setBookshelfId(String id) {
		this.bookshelfId = id;
	}
}
