/*
 * Generates two HTML pages for a scripture's books: a book picker laid out as a one-column list or
 * a multi-column grid of links, and a one-row selector bar showing the current book and,
 * optionally, its chapter. Settings read in the constructor fix glossary visibility, group headers
 * and list-or-grid mode for the life of the instance. renderBookList stores the available width
 * and writes CSS from the button and group-title style rules. It then walks the books to emit
 * tables, recording the grid's pixel size as it goes, and getGridWidth and getGridHeight report
 * that size afterwards. Right-to-left scripts reverse the cell order within each row.
 */
package org.renvaren.app.lib.html;

import org.renvaren.app.lib.common.data.css.CssLineMode;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.settings.Preferences;

public class BookListPage extends HtmlBuilder {
	// Project data
	private AppContext project;

	// Configuration.
	private boolean showGlossary;
	private boolean groupTitles;
	/**
	 * True for a single-column list, false for a grid; it also chooses which button style rule and
	 * which label source are used.
	 */
	private boolean listMode;

	// Display data.
	private int availableWidth;
	/**
	 * Set by writeBookGrid during renderBookList; both stay 0 until then.
	 */
	private int gridWidth;
	private int gridHeight;

	// Constants for the grid.
	private final int defaultWidth = 50;
	private final int defaultHeight = 50;
	private final int minCellHeight = 30;
	/**
	 * Doubled wherever it is used: the CSS border is borderWidth*2 = 4px, and each cell's width
	 * and row height grow by the same 4px.
	 */
	private final int borderWidth = 2;
	private final int cellPadding = 3;

	public BookListPage(AppContext project) {
		this.project = project;
		showGlossary = getSettings().getBooleanFeature("book-show-glossary");
		groupTitles = getSettings().getBooleanFeature("book-group-titles");
		String mode = getSettings().getConfig().getString("book-select");
		// An empty "book-select" value, or "list" in any letter case, gives list mode; any other
		// value gives the grid.
		listMode = StringUtil.isEmpty(mode) || mode.equalsIgnoreCase("list");
	}

	/**
	 * Returns the named property as an int when StringUtil.parseInt gives a positive number,
	 * otherwise defaultDim; for example, a "height" that parses to 0 yields the default 50.
	 */
	private int readDimension(CssRule css, String dim, int defaultDim) {
		CharSequence value = css.getProperty(dim);
		int i = StringUtil.parseInt(value);
		if (i > 0) {
			return i;
		} else {
			return defaultDim;
		}
		
	}

	private String spToPx(String css) {
		// Rewrites a digit followed by "sp" at a word end to "px", so "font-size: 18sp;" becomes
		// "font-size: 18px;", because CSS has no sp unit.
		return css.replaceAll("(\\d)sp\\b", "$1px");
	}


	/**
	 * With rtl set, b goes before a, so appending a cell actually prepends it and the first book
	 * ends up rightmost.
	 */
	private String concatInOrder(String a, String b, boolean rtl) {
		String result;

		if (rtl) {
			result = b + a;
		} else {
			result = a + b;
		}

		return result;
	}

	/**
	 * Adds an empty cell at the reading-order end of the row, so padding follows the last book in
	 * either direction.
	 */
	private String padCell(String row, boolean rtl) {
		return concatInOrder(row, "<td></td>", rtl);
	}

	/**
	 * Yields the escaped title of the book's group, or an empty string, which still produces an
	 * empty header div.
	 */
	private String buildGroupHeader(Book book) {
		String groupTitle = book.getGroupTitle(book.getGroup());
		String header;
		if (StringUtil.isNotEmpty(groupTitle)) {
			header = escape(groupTitle);
		} else {
			header = "";
		}

		return header;
	}

	/**
	 * Writes the list or grid CSS into the open style element. The button rule is changed before
	 * it is formatted: its height moves to tr.book-row and its width is removed, so neither is
	 * emitted on the cell itself.
	 */
	private void writeListStyle(Scripture vScripture) {
		Preferences settings = project.getTextSource();

		FontRegistry fontRegistry = settings.getColors();
		String colorScheme = settings.getColorScheme();
		appendFontFaces(settings.getFonts(), getTitle(), settings.getFontSettings(), getContentBuilder());

		CssRule buttonCss = getButtonConfig(vScripture);
		CssRule textCss = getSettings().getFontFor("ui.text.book-group-title", vScripture, null);
		if (listMode) {
			// List text aligns to the scripture's reading start; grid buttons are centred.
			buttonCss.setProperty("text-align", vScripture.isRightToLeft() ? "right" : "left");
		} else {
			buttonCss.setProperty("text-align", "center");
		}
		int minHeight = readDimension(buttonCss, "height", defaultHeight);
		buttonCss.removeProperty("height");
		readDimension(buttonCss, "width", defaultWidth);
		String widthSpec;
		if (listMode) {
			widthSpec = "width: 100%; ";
		} else {
			widthSpec = "";
		}
		buttonCss.removeProperty("width");
		int padding;
		if (listMode) {
			// List entries get 6px padding and grid buttons 3px; the same value is applied to both
			// the buttons and the group titles.
			padding = 6;
		} else {
			padding = 3;
		}
		buttonCss.setProperty("padding", Integer.toString(padding) + "px");
		textCss.setProperty("padding", Integer.toString(padding) + "px");
		String bgColor = fontRegistry.getColor("PopupBackgroundColor", getSettings().getColorScheme());

		writeLine("body { background-color: " + bgColor + "; }");

		// Book group style.
		writeLine("div.book-group { " + spToPx(textCss.formatProperties(fontRegistry, colorScheme, CssLineMode.SINGLE_LINE))
				+ "}");

		// Book list style.
		writeLine("table { width: 100%; border-collapse: collapse; table-layout: fixed; }");
		// Borders drawn in the background colour at twice borderWidth (4px) act as gaps between
		// cells.
		writeLine("table, th, td { border: " + Integer.toString(borderWidth * 2) + "px solid " + bgColor + "; }");
		writeLine("tr.book-row { height: " + Integer.toString(minHeight) + "px; }");
		writeLine("td.book-item { " + widthSpec + "vertical-align: middle; white-space: nowrap; text-overflow: ellipsis; "
				+ spToPx(buttonCss.formatProperties(fontRegistry, colorScheme, CssLineMode.SINGLE_LINE)) + "}");
		writeLine("td.book-item a { display: block; width: 100%; text-decoration: none; color: inherit; background-color: inherit; }");

		writeLine("* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }");
	}

	/**
	 * Text alignment and the table float follow the layout-direction setting from isRightToLeft,
	 * not the scripture's direction, and only right-to-left layouts float the table.
	 */
	private void writeSelectorStyle(Scripture vScripture, Book aBook) {
		Preferences settings = project.getTextSource();

		appendFontFaces(settings.getFonts(), getTitle(), settings.getFontSettings(), getContentBuilder());

		String sBarColor = settings.getStyleText("ui.bar.action", "background-color");
		CssRule cssBook = getSettings().getFontFor("ui.selector.book", vScripture, aBook);
		CssRule cssChapter = getSettings().getFontFor("ui.selector.chapter", vScripture, aBook);

		String align;
		if (this.isRightToLeft()) {
			align = "right";
		} else {
			align = "left";
		}
		String textAlign = "text-align: " + align + "; ";
		String floatStyle = isRightToLeft() ? "float: " + align + "; " : "";

		writeLine("body, html {height: 100%;}");
		writeLine("body {overflow: hidden; background-color: " + sBarColor + "; margin: 0px; }");
		writeLine("table.book-table { height: 100%; margin: 0px; table-layout: fixed; border-collapse: collapse; " + floatStyle + "}");
		writeLine("tr.book-row { height: 100%; }");
		writeLine("td.book-name { white-space: nowrap; text-overflow: ellipsis; vertical-align: middle; " + textAlign
				+ spToPx(cssBook.formatProperties(null, null, CssLineMode.SINGLE_LINE)) + "}");
		writeLine("td.chapter-number { white-space: nowrap; vertical-align: middle; " + textAlign
				+ spToPx(cssChapter.formatProperties(null, null, CssLineMode.SINGLE_LINE)) + "}");
		writeLine("a { text-decoration: none; color: inherit; background-color: inherit; }");
		writeLine("* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }");
	}

	private CssRule getButtonConfig(Scripture vScriptures) {
		String target;
		if (listMode) {
			target = "ui.button.book-list";
		} else {
			target = "ui.button.book-grid";
		}

		return getSettings().getFontFor(target, vScriptures, null);
	}

	/**
	 * Glossary books are shown only when book-show-glossary is on; every other book is visible.
	 */
	private boolean isVisibleBook(Book aBook) {
		if (aBook.isGlossary()) {
			if (showGlossary) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Emits one table per run of books that share a group, with rows of colCount cells, and
	 * accumulates gridWidth and gridHeight. justStartedTable and justStartedRow record whether a
	 * table or row is open, so both are closed and the last row is padded whenever a group header
	 * interrupts, and again after the loop.
	 */
	private void writeBookGrid(Scripture vScriptures) {
		String colorScheme = getSettings().getColorScheme();
		int bookIndex = 0;
		int col = 0;
		String rowContent = "";
		boolean justStartedRow = false;
		boolean justStartedTable = false;
		boolean rtl = vScriptures.isRightToLeft();

		// Compute the cell size and the number of columns.
		int actualCellWidth;
		int actualCellHeight;
		int colCount;
		CssRule buttonCss = getButtonConfig(vScriptures);
		if (listMode) {
			// List mode uses one column spanning the width less a fixed 20px; only the height
			// comes from the style rule.
			actualCellWidth = availableWidth - 20;
			actualCellHeight = readDimension(buttonCss, "height", defaultHeight);
			colCount = 1;
		} else {
			int width = readDimension(buttonCss, "width", defaultWidth);
			int minHeight = readDimension(buttonCss, "height", defaultHeight);
			int cellWidth = width + (borderWidth * 2);
			actualCellHeight = minHeight;
			// Integer division already truncates: an available width of 320 with a button width of
			// 50 gives cellWidth 54 and 300/54 = 5 columns.
			colCount = (int)Math.floor((availableWidth - 20) / cellWidth);
			actualCellWidth = cellWidth;
		}
		CssRule cssGroupHeader = getSettings().getFontFor("ui.text.book-group-title", vScriptures, null);
		int minGroupHeaderHeight = readDimension(cssGroupHeader, "height", defaultHeight);

		// Initial grid size.
		gridWidth = 20 + actualCellWidth * colCount;
		gridHeight = 48;

		String lastGroup = "";
		for (Book aBook : vScriptures.getBooks()) {
			// Hidden books still advance bookIndex, so "B-n" is the book's position in getBooks(),
			// not among the visible books.
			if (!isVisibleBook(aBook)) {
				bookIndex++;
				continue;
			}

			// If we are grouping, we need to output a book group.
			if (groupTitles && (aBook.hasGroup() && !lastGroup.equals(aBook.getGroup())
					|| !aBook.hasGroup() && StringUtil.isNotEmpty(lastGroup))) {
				lastGroup = aBook.getGroup();
				// Close the open table.
				if (justStartedTable) {
					// Close the open row.
					if (justStartedRow) {
						// Pad out the empty cells.
						for (; col < colCount; col++) {
							// Empty cells fill the rest of the row, so every row has colCount
							// cells before the table closes.
							rowContent = padCell(rowContent, rtl);
						}
						writeLine(rowContent);
						writeLine("</tr>");
						justStartedRow = false;
					}
					writeLine("</table>");
					justStartedTable = false;
				}
				// Output the book group header.
				String groupHeader = buildGroupHeader(aBook);
				writeLine(createDiv("book-group", groupHeader));
				// Each header adds the group-title rule's height, or 50 by default, to the grid
				// height.
				gridHeight += minGroupHeaderHeight;
			}

			// Write the book to the button grid.
			if (!justStartedTable) {
				writeLine("<table>");
				justStartedTable = true;
				justStartedRow = false;
			}
			if (!justStartedRow) {
				writeLine("<tr class='book-row'>");
				// Each new row adds the cell height plus its top and bottom borders: with a height
				// of 50 that is 54px, so two rows make 48 + 108 = 156.
				gridHeight += actualCellHeight + (borderWidth * 2);
				rowContent = "";
				justStartedRow = true;
				col = 0;
			}

			// Get the button label.
			String buttonLabel;
			// List mode prefers the display title and the grid the short name; either falls back
			// to getName when empty.
			if (listMode) {
				buttonLabel = aBook.getDisplayTitle();
				if (StringUtil.isEmpty(buttonLabel)) {
					buttonLabel = aBook.getName();
				}
			} else {
				buttonLabel = aBook.getShortName();
				if (StringUtil.isEmpty(buttonLabel)) {
					buttonLabel = aBook.getName();
				}
			}

			// Button styles.
			String styleAttr = "direction: ";
			// Direction comes from the book's own text style, so a single book can run opposite to
			// the scripture.
			styleAttr += vScriptures.getTextStyleFor(aBook).isRightToLeft() ? "rtl" : "ltr";
			styleAttr += "; ";
			// Only grid buttons are tinted by subgroup, using the book colour table for the
			// current scheme.
			if (!listMode && StringUtil.isNotEmpty(aBook.getSubgroup())) {
				styleAttr += "background-color: "
						+ getSettings().getBookColors().getColor(aBook.getSubgroup(), colorScheme) + "; ";
			}
			if (StringUtil.isNotEmpty(styleAttr)) {
				styleAttr = " style='" + styleAttr + "'";
			}

			// For example, the link target is B-3 when bookIndex is 3.
			String buttonRef = "<a href=\"B-" + Integer.toString(bookIndex) + "\">" + escape(buttonLabel) + "</a>";
			rowContent = concatInOrder(rowContent, "<td class='book-item'" + styleAttr + ">" + buttonRef + "</td>", rtl);
			col++;

			// Close the row out if we have filled it.
			if (col == colCount) {
				writeLine(rowContent);
				writeLine("</tr>");
				justStartedRow = false;
			}

			bookIndex++;
		}

		// Closes whatever is still open after the last book, padding a partial final row.
		if (justStartedTable) {
			if (justStartedRow) {
				// Pad out the empty cells.
				for (; col < colCount; col++) {
					rowContent = padCell(rowContent, rtl);
				}
				writeLine(rowContent);
				writeLine("</tr>");
			}
			writeLine("</table>");
		}
	}

	private String getArrowIcon() {
		return "ic_arrow_drop_down_24_white.png";
	}

	/**
	 * Layout direction is a persisted integer setting; only the value 1 means right-to-left, and
	 * the default 0 does not.
	 */
	private boolean isRightToLeft() {
		Preferences settings = getSettings();
		int dir = settings.getPersistentSettings().getInt("layout-direction", 0);
		return (dir == 1);
	}

	// Get the current settings.
	private Preferences getSettings() {
		return project.getTextSource();
	}

	/**
	 * Meaningful only after renderBookList has run writeBookGrid; returns 0 before then.
	 */
	public int getGridWidth() {
		return gridWidth;
	}

	/**
	 * Render the book list.
	 *
	 * @param vScripture	Scriptures data (available books, etc.)
	 * @param availableWidth	width in pixels.
	 */
	public String renderBookList(Scripture vScripture, int availableWidth) {
		// Record our available width to base our cell widths on.
		this.availableWidth = availableWidth;

		getSettings().getColorScheme();

		// Runs before writeBookGrid, which looks up subgroup colours through getBookColors().
		project.populateBookColors();

		startDocument();

		openHead();

		writeCharset();
		writeViewport();

		openStyle();
		writeListStyle(vScripture);
		closeStyle();

		closeHead();

		openBody();

		// Also sets gridWidth and gridHeight as a side effect.
		writeBookGrid(vScripture);

		closeBody();

		endDocument();

		return getContent();
	}

	/**
	 * Render book row.
	 *
	 * @param vScripture	Scripture data (available books, etc.)
	 * @param aBook	Scripture book.
	 * @param chapterNumber	Current chapter.
	 */
	public String renderBookRow(Scripture vScripture, Book aBook, String chapterNumber) {

		startDocument();

		openHead();

		writeCharset();
		writeViewport();

		openStyle();
		writeSelectorStyle(vScripture, aBook);
		closeStyle();

		closeHead();

		openBody();

		writeLine("<table class=\"book-table\">");
		writeLine("<tr class=\"book-row\">");
		String bookName = aBook.getDisplayTitle();
		String bookRow = "<td class='book-name'><a href='B'>"
				+ (StringUtil.isEmpty(bookName) ? aBook.getName() : bookName) + "</a></td>";
		String dropDownIcon = "<img src=\"" + getArrowIcon() + "\" />";
		String dropDownRow = "<td class='book-drop-down'><a href='B'>" + dropDownIcon + "</a></td>";
		String chapterNumberRow = "";
		String chapterDropDownRow = "";
		// Chapter cells appear only for a non-empty chapterNumber, and the chapter drop-down only
		// when show-chapter-selector is on; otherwise chapterDropDownRow stays empty and writes a
		// blank line. Book cells link to "B" and chapter cells to "C".
		if (StringUtil.isNotEmpty(chapterNumber)) {
			chapterNumberRow = "<td class='chapter-number'><a href='C'>"
					+ chapterNumber + "</a></td>";
			if (getSettings().getBooleanFeature("show-chapter-selector")) {
				chapterDropDownRow = "<td class='book-drop-down'><a href='C'>" + dropDownIcon + "</a></td>";
			}
		}
		if (isRightToLeft()) {
			// For right-to-left layouts the order is:
			// Chapters | Books
			if (StringUtil.isNotEmpty(chapterNumberRow)) {
				writeLine(chapterDropDownRow);
				writeLine(chapterNumberRow);
			}
			writeLine(dropDownRow);
			writeLine(bookRow);
		} else {
			// For left-to-right layouts the order is:
			// Books | Chapters
			writeLine(bookRow);
			writeLine(dropDownRow);
			if (StringUtil.isNotEmpty(chapterNumberRow)) {
				writeLine(chapterNumberRow);
				writeLine(chapterDropDownRow);
			}
		}
		writeLine("</tr>");
		writeLine("</table>");

		closeBody();

		endDocument();

		return getContent();
	}

	/**
	 * Gets the height needed to render the grid.
	 *
	 * @return  The height.
	 */
	public int getGridHeight() {
		return gridHeight;
	}
}
