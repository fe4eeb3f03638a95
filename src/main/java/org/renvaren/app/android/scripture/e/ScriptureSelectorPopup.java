/*
 * Shows a popup for picking a book, chapter and verse, either as grids of SelectorCell buttons or,
 * in verse mode, as an HTML book list in a web view. show() and showForChapter() clear the
 * previous state, create one SelectorPage per step (inside a ViewPager with tabs when there is
 * more than one), fill the grids, and size the popup from the width and height each populate
 * method records on its page. Book and chapter clicks either fill the next page and switch the
 * pager to it, or dismiss and report the choice to the hosting activity through OnSelectListener.
 * Touch highlighting depends on cached screen rectangles, which every rebuild marks stale through
 * cellRectsCached.
 */
package org.renvaren.app.android.scripture.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.components.ObservableScrollView;
import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.ScrollViewListener;
import org.renvaren.app.android.common.components.SelectorCell;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.common.popup.TextConfigPopup;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.AppState;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapter.TitlePagerAdapter;
import org.renvaren.app.android.scripture.book.FootnoteDialog;
import org.renvaren.app.lib.html.BookListPage;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.NoteCollector;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.settings.Preferences;

/**
 * Relies on inherited helpers (show, dismiss, resize, createButton, dpToPixels, localize,
 * getFontManager), and receives scroll callbacks from every selector page's scroll view so it can
 * clear highlights.
 */
public class ScriptureSelectorPopup extends TextConfigPopup implements ScrollViewListener {
	/**
	 * Tag of the chapter-introduction cell; bindChapterClick maps it to chapter index 0 instead of
	 * parsing it.
	 */
	private static String INTRO_TAG = "intro";
	/**
	 * Vertical offset, in pixels within the book layout, of the row holding the current book; set
	 * by populateBookGrid and used by showBookSelector to scroll after showing.
	 */
	private int scrollTarget = 0;
	/**
	 * Back-stack name given only to the first footnote dialog transaction, so dismiss can pop
	 * every stacked footnote dialog in one call.
	 */
	private static String FIRST_POPUP_TAG = "ft-first-popup";
	/**
	 * Must be set through setFragmentManager before dismiss or showFootnote run, because both
	 * dereference it.
	 */
	private FragmentManager fragmentManager = null;
	/**
	 * Book chosen on the book page; when it differs from the project's current book, verse and
	 * chapter clicks report it with selectVerse.
	 */
	private Book selectedBook = null;
	/**
	 * Chapter number that verse clicks report; set from the current section or from the last
	 * chapter click.
	 */
	private int selectedChapter = 0;
	/**
	 * Cleared each time a grid is rebuilt, so the next layout pass or touch recomputes every
	 * cell's screen rectangle.
	 */
	private boolean cellRectsCached;
	private boolean showGlossary;
	/**
	 * Frame allowance in pixels computed by populateChapterGrid; populateVerses also uses it as
	 * its starting height, so the chapter grid must be filled first.
	 */
	private int contentWidth;
	/**
	 * Column count picked by populateChapterGrid's fitting loop and reused for the verse grid.
	 */
	private int columnCount;
	/**
	 * Sizes from here on are in dp and pass through dpToPixels before use.
	 */
	private final int GAP_LARGE = 8;
	private final int GAP_MEDIUM = 6;
	private final int MARGIN_SMALL = 3;
	private final int PADDING_SMALL = 3;
	private final int MIN_CELL_WIDTH = 50;
	private final int MIN_CELL_HEIGHT = 50;
	private final int INTRO_HEIGHT = 30;
	private final int CELL_MARGIN = 2;
	private final int CELL_PADDING = 3;
	private final int VERSE_WIDTH = 50;
	private final int VERSE_HEIGHT = 50;
	private final int CHAPTER_INTRO_HEIGHT = 35;
	private final int RELATIVE_GAP = 2;
	private final int SMALL_GAP = 3;
	/**
	 * Pixel height of one book cell, used with scrollTarget to decide whether the delayed scroll
	 * is needed.
	 */
	private int bookRowHeight;

	private AppContext project;
	private SelectorPage bookSelector;
	private SelectorPage chapterSelector;
	private SelectorPage verseSelector;
	/**
	 * Pages in creation order, which is also the pager and tab order; indexOf on this list gives
	 * the pager position to switch to.
	 */
	private List<SelectorPage> selectors;

	private OnSelectListener selectListener;
	private ViewPager viewPager;
	private View popupView;
	private WebViewBase bookListView;
	
	/**
	 * Callbacks the hosting activity must implement; the constructor fails if it does not.
	 */
	public interface OnSelectListener {

		void onVerseSelected(Book book, int chapter, int verse);
		
		/**
		 * Used when the chosen book is the current one, so only chapter and verse are passed.
		 */
		void onVerseIndexSelected(int chapter, int verseIndex);

		/**
		 * Receives an index into the primary collection's full book list.
		 */
		void onBookChapterSelected(int bookIndex);

		void onChapterSelected(int chapterIndex);

	}
	
	/**
	 * Casts the activity to OnSelectListener and, if that fails, rethrows the ClassCastException
	 * with a message naming the activity.
	 */
	public ScriptureSelectorPopup(Activity activity, AppContext project, View anchorView) {
		super(activity, project, anchorView);
		this.project = project;
		selectors = new ArrayList<SelectorPage>();
		
		try {
			selectListener = (OnSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectListener");
		}
	}

	// Caches the screen positions of the selector cells once per layout
	private void cacheAllCellRects() {
		// Each page is measured only once per rebuild; populate methods reset the flag so stale
		// positions are refreshed.
		if (!cellRectsCached) {
			cacheCellRects(bookSelector);
			cacheCellRects(chapterSelector);
			cacheCellRects(verseSelector);
			cellRectsCached = true;
		}
	}

	private FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	private ScriptureApp getScriptureApp() {
		return (ScriptureApp) getActivity().getApplicationContext();
	}

	private AppState getAppState() {
		return getScriptureApp().getAppState();
	}

	@SuppressLint("RtlHardcoded")
	private int getGravity(Scripture bookCollection) {
		// Right-to-left collections align text to the right edge, others to the left, both
		// centered vertically.
		return bookCollection.isRightToLeft() ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * Reads a size from a CSS rule in dp and converts it to pixels; a parsed value of zero or
	 * below uses the default, e.g. a width of 60 gives dpToPixels(60), while a missing or 0 width
	 * gives dpToPixels(50).
	 */
	private int getDimension(CssRule font, String property, int defaultValue) {
		int result = StringUtil.parseInt(font.getProperty(property));
		if(result <= 0) result = defaultValue;
		return dpToPixels(result);
	}

	/**
	 * Builds the view's on-screen rectangle shifted left by the given amount, e.g. a cell at
	 * screen x 120 in a scroll view with left 10 gives a rectangle starting at x 110 with the
	 * view's width and height.
	 */
	private Rect getScreenRect(View view, int left) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect result = new Rect();
		result.left = location[0] - left;
		result.top = location[1];
		result.right = result.left + view.getWidth();
		result.bottom = result.top + view.getHeight();
		return result;
	}

	/**
	 * Each page is a scroll view with medium margins wrapping a vertical LinearLayout that holds
	 * the rows; this popup listens to the scroll view's scrolling, and the page is appended to
	 * selectors, so the call order sets the tab order.
	 */
	private SelectorPage createSelector(String tag, ViewGroup group) {
		ObservableScrollView scrollView = new ObservableScrollView(getActivity());
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int margin = dpToPixels(GAP_MEDIUM);

		((LinearLayout.LayoutParams) params).setMargins(margin, margin, margin, margin);

		scrollView.setLayoutParams(params);
		scrollView.setScrollViewListener(this);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		LinearLayout layout = new LinearLayout(getActivity());

		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		int vPadding = dpToPixels(PADDING_SMALL);
		// Horizontal padding is twice the vertical padding.
		int hPadding = dpToPixels(PADDING_SMALL) + vPadding;
		
		layout.setPadding(hPadding, vPadding, hPadding, vPadding);
		
		scrollView.addView(layout);
		group.addView(scrollView);

		SelectorPage selector = new SelectorPage(tag, scrollView, layout);
		
		selectors.add(selector);

		return selector;
	}

	/**
	 * Checks all three pages and returns null for a scroll view that belongs to none of them.
	 */
	private SelectorPage findSelector(ObservableScrollView scrollView) {
		SelectorPage result = null;

		if (bookSelector != null && scrollView == bookSelector.getScrollView()) {
			result = bookSelector;
		}

		if (chapterSelector != null && scrollView == chapterSelector.getScrollView()) {
			result = chapterSelector;
		}

		if (verseSelector != null && scrollView == verseSelector.getScrollView()) {
			result = verseSelector;
		}

		return result;
	}

	private void selectVerseAt(int chapter, int verse) {
		selectListener.onVerseIndexSelected(chapter, verse);
	}

	/**
	 * Assumes the TabLayout's first child is the strip of tab views and applies the selector tab
	 * typeface to each TextView found directly inside a tab.
	 */
	private void styleTabs(TabLayout tabs) {
		Typeface typeface = getFontManager().getTypefaceByName(project, "ui.selector.tabs", getActivity());
		
		// Apply the tab typeface to the text views inside each tab
		
		ViewGroup tabStrip = (ViewGroup)tabs.getChildAt(0);
		int tabCount = tabStrip.getChildCount();

		for (int i=0; i < tabCount; i++) {
			ViewGroup tab = (ViewGroup)tabStrip.getChildAt(i);
			int textCount = tab.getChildCount();
			for(int t = 0; t < textCount; t++) {
				View view = tab.getChildAt(t);
				if(view instanceof TextView) {
					TextView textView = (TextView)view;
					getFontManager().applyTypefaceToView(project, textView, "ui.selector.tabs", typeface);
				}
			}
		}
	}

	/**
	 * On down or move, the cell whose rectangle holds the touch point gets the selected color and
	 * every other cell its own back color; on up, all cells go back to their own colors. Other
	 * actions are ignored.
	 */
	private void highlightCells(MotionEvent event, SelectorPage selector) {
		ObservableScrollView scrollView = selector.getScrollView();
		Map<SelectorCell, Rect> cellRects = selector.getCellRects();
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
			int currentX = (int) event.getRawX();
			// The scroll offset is added to the raw Y so it can be compared with rectangles cached
			// in unscrolled screen coordinates.
			int currentY = (int) event.getRawY() + scrollView.getScrollY();

			cacheAllCellRects();

			for (Map.Entry<SelectorCell, Rect> entry : cellRects.entrySet()) {
				SelectorCell cell = entry.getKey();
				Rect cellRect = entry.getValue();

				if (!cellRect.contains(currentX, currentY)
						|| event.getAction() == MotionEvent.ACTION_UP) {
					cell.setBackgroundColor(cell.getBackColor());
				} else {
					cell.setBackgroundColor(getButtonSelectedColor());
				}
			}
		}

	}
	
	/**
	 * The listener stays registered, so it fires on every global layout; cacheAllCellRects only
	 * does work while the cache is marked stale.
	 */
	private void onLayoutReady(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				cacheAllCellRects();
			}
		});
	}
	
	/**
	 * The tag holds the book's index in the collection's full book list, so get(bookIndex) finds
	 * it even when hidden books were skipped.
	 */
	private void bindBookClick(TextView button) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView button = (TextView)view;
				String tag = ((String) button.getTag());
				int bookIndex = StringUtil.parseInt(tag);

				selectedBook = getBookCollection().getBooks().get(bookIndex);
				getAppState().selectBook(getBookCollection(), selectedBook);

				// The chapter page is skipped when there is none, for glossaries with a single
				// chapter, and for song books; those dismiss straight away.
				boolean selectChapterAlso = ((chapterSelector != null) && (selectedBook != null) && !(selectedBook.isGlossary() && (selectedBook.getChapterCount() == 1)) && !selectedBook.isSongBookType());
				
				if (selectChapterAlso) {
					selectedChapter = selectedBook.getFirstPageNumber();
					populateChapterGrid(selectedBook);
					// The popup is resized to the chapter page before the pager scrolls to it, and
					// the verse page is refilled for the book's first page.
					resize(chapterSelector.getHeight());
					int position = selectors.indexOf(chapterSelector);
					viewPager.setCurrentItem(position, true);
					if(verseSelector != null)
						populateVerses(selectedBook, selectedBook.getFirstPage());
				} else {
					// Dismisses before notifying, so the listener runs with the popup already
					// gone.
					dismiss();
					selectBookChapter(bookIndex);
				}
			}
		});

	}
	
	/**
	 * Rebuilds the page's rectangle map from scratch, offsetting each cell by the scroll view's
	 * left position; null pages are skipped.
	 */
	private void cacheCellRects(SelectorPage page) {
		if(page != null) {
			page.getCellRects().clear();
			for(SelectorCell cell : page.getCells()) {
				Rect pos = getScreenRect(cell, page.getScrollView().getLeft());
				page.getCellRects().put(cell, pos);
			}
		}
	}
	
	private void selectVerse(Book book, int chapter, int verse) {
		selectListener.onVerseSelected(book, chapter, verse);
	}

	/**
	 * Fills the verse grid from the chapter's start number to its end number, with number 0 shown
	 * as the introduction symbol. For example, 0 to 12 with columnCount 5 makes rows 0–4, 5–9 and
	 * 10–12, adding three row heights to the page height.
	 */
	private void populateVerses(Book book, Chapter chapter) {
		verseSelector.clearCells();
		
		// A null chapter falls back to the book's first page; if that is also null, the grid stays
		// empty and the page height is left unchanged.
		if(chapter == null)
			chapter = book.getFirstPage();
		
		if(chapter != null) {
		
			Preferences prefs = project.getPreferences();
			Scripture bookCollection = getBookCollection();
			
			// Records the shown chapter in the application state.
			getAppState().selectChapter(bookCollection, book, chapter);
	
			int startNumber = StringUtil.parseInt(chapter.getStartNumber());
			int endNumber = StringUtil.parseEnd(chapter.getEndNumber());
	
			CssRule font = prefs.getFontFor("ui.button.verse-number", bookCollection, book);
			int cellWidth = getDimension(font, "width", VERSE_WIDTH);
			int cellHeight = getDimension(font, "height", VERSE_HEIGHT);
			int cellMargin = dpToPixels(CELL_MARGIN);
			int cellPadding = dpToPixels(CELL_PADDING);
			int bezel = 2 * cellPadding;
			SelectorCell cell;
			int tabHeight = getTabHeight();
			int cellRowHeight = cellHeight + 2 * cellMargin;
			String backRgb = prefs.getRuleValue(font, "background-color");
			int backColor = Color.parseColor(backRgb);
			String foreRgb = prefs.getRuleValue(font, "color");
			int textColor = (StringUtil.hasText(foreRgb)) ? Color.parseColor(foreRgb) : Color.BLACK;
			Typeface typeface = getFontManager().resolveTypeface(getActivity(), project, font);
			int fontSize = font.getInt("font-size");
			int style = getFontManager().getFontWeight(project, font);
			// Starts from the chapter grid's frame allowance, less the cell bezel, plus the tab
			// bar, then grows by one row height per new row.
			int height = contentWidth - bezel + tabHeight;
			boolean rtl = bookCollection.isRightToLeft();
			SelectorCell lastCell = null;
	
			LinearLayout layout = verseSelector.getLayout();
			ViewGroup currentLine = null;
			for (int n = startNumber, col = 0; n <= endNumber; n++) {
				String verseNumber = Integer.toString(n);
				String label = (n > 0) ? bookCollection.getTranslator().translate(verseNumber) : localize("Chapter_Introduction_Symbol");

				// A new row starts on the first cell and whenever col reaches columnCount;
				// right-to-left rows are RelativeLayouts so cells can be chained from the right.
				if (currentLine == null || col == columnCount) {
					if(!rtl) {
						currentLine = new LinearLayout(getActivity());
						((LinearLayout) currentLine).setOrientation(LinearLayout.HORIZONTAL);		
					} else {
						currentLine = new RelativeLayout(getActivity());
						currentLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)); 
					}
					layout.addView(currentLine);
					height += cellRowHeight;
					lastCell = null;
					col = 0;
				}
				cell = createButton(cellWidth, cellHeight, cellMargin, cellPadding, rtl ? 1 : 0);
				// Ids 1000 + n keep verse cells distinct so a right-to-left row can place each
				// cell LEFT_OF the previous one by id.
				cell.setId(1000 + n);
				cell.setBackgroundColor(backColor);
				cell.setTextColor(textColor);
				cell.setTypeface(typeface, style);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize); 
				cell.setText(label);
				// The untranslated number is the tag, so clicks parse the numeric verse even when
				// the label is translated.
				cell.setTag(verseNumber);
				bindVerseClick(cell);
				// In right-to-left rows, the first cell is pinned to the parent's right edge and
				// each later cell sits to the left of the one before it.
				if(rtl) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getLayoutParams();
					if(lastCell == null)
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					else
						params.addRule(RelativeLayout.LEFT_OF, lastCell.getId());
				}
				currentLine.addView(cell);
				verseSelector.getCells().add(cell);
				lastCell = cell;
				col++;
			}

			// New cells invalidate the cached rectangles.
			cellRectsCached = false;
			verseSelector.setHeight(height);

		}
	}
	
	private void populateBooks(Book book, boolean useList) {
		populateBookGrid(book, useList);
	}
	
	/**
	 * Builds the book popup, either as a single page or, when the preference asks for the chapter
	 * selector after the book, as tabs with book, chapter and, if enabled, verse pages.
	 */
	@SuppressLint({ "RtlHardcoded", "InflateParams" })
	private void showBookSelector(boolean isBookList) {
		scrollTarget = 0;
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		if(!getSettings().getPreferences().getBoolean("show-chapter-selector-after-book")) {
			popupView = inflater.inflate(R.layout.popup_select, null);
			ViewGroup view = (ViewGroup) popupView.findViewById(R.id.insideView);
			bookSelector = createSelector("Selector_Book", view);
		} else {
			popupView = inflater.inflate(R.layout.popup_select_tabs, null);
			viewPager = (ViewPager) popupView.findViewById(R.id.pager);
			bookSelector = createSelector("Selector_Book", viewPager);
			chapterSelector = createSelector("Selector_Chapter", viewPager);
			if(isVerseTab())
				verseSelector = createSelector("Selector_Verse", viewPager);
			setupTabs();
		}
		
		Book book = project.getCurrentBook();
		
		// The book grid runs before the chapter grid, and the chapter grid before the verses,
		// because populateVerses reads contentWidth and columnCount set by populateChapterGrid.
		populateBooks(book, isBookList);
		
		if(chapterSelector != null)
			populateChapterGrid(book);
		
		if(verseSelector != null) {
			Chapter chapter = project.getCurrentSection();
			
			if(chapter == null)
				chapter = book.getFirstPage();
			
			// The current section, or else the book's first page, sets the chapter that verse
			// clicks will report; with neither, it is 0.
			selectedChapter = (chapter != null) ? chapter.getNumber() : 0;
			
			populateVerses(book, chapter);
		}
		
		// The popup is at least as wide as the book page and widens to the chapter page's width,
		// capped at 97% of the screen width.
		int width = bookSelector.getWidth();

		if(chapterSelector != null)
			width = Math.max(width, Math.min(getMaxWidth(), chapterSelector.getWidth()));

		if (isRtl()) {
			show(popupView, width, bookSelector.getHeight(), Gravity.RIGHT);
		} else {
			show(popupView, width, bookSelector.getHeight(), Gravity.LEFT);
		}

		// A nonzero target means the current book is below the first row; the scroll is posted 100
		// ms later so it runs after the popup is laid out, and only when the scroll view is
		// shorter than the target plus one row.
		if (scrollTarget > 0) {
		    new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	if(bookSelector.getScrollView().getHeight() < scrollTarget + bookRowHeight)
		        		bookSelector.getScrollView().scrollTo(0, scrollTarget);
		        }
		    }, 100);
		}
	}

	/**
	 * Every book except a glossary is shown; a glossary follows the book-show-glossary preference
	 * read in populateBookGrid.
	 */
	private boolean isBookShown(Book book) {
		boolean enabled = true;
		if (book.isGlossary()) {
			enabled = showGlossary;
		}
		return enabled;
	}

	/**
	 * A chapter with verses on a verse page refills the verse grid and switches to it. Otherwise
	 * the popup is dismissed and the chapter is reported: with selectVerse and verse 0 for a book
	 * other than the current one, or with selectChapterOnly for the current one. The introduction
	 * (index 0) always takes the dismiss path.
	 */
	private void bindChapterClick(TextView button) {
		bindChapterTouch(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    TextView button = (TextView) view;
				String number = (String) button.getTag();
				// Tags are either INTRO_TAG or a numeric chapter key; anything else would make
				// Integer.parseInt throw.
				int chapterIndex = number.equals(INTRO_TAG) ? 0 : Integer.parseInt(number);
				// Falls back to the current book when the chapter grid was opened directly,
				// without a book click.
				Book book = (selectedBook != null) ? selectedBook : project.getCurrentBook();
				boolean hasVerses = false;
				Chapter chapter = null;
				
				if(chapterIndex > 0) {
					chapter = book.findPage(chapterIndex);
					getAppState().selectChapter(getBookCollection(), book, chapter);
					hasVerses = (verseSelector != null) && chapter.isSelectable();
				}
				
				if(hasVerses) {
					selectedChapter = chapterIndex;
					populateVerses(book, chapter);
					resize(verseSelector.getHeight());
					int position = selectors.indexOf(verseSelector);
					viewPager.setCurrentItem(position, true);
				} else {
					dismiss();
					if(book != project.getCurrentBook()) {
						selectVerse(book, chapterIndex, 0);
					} else {
						selectChapterOnly(chapterIndex);
					}
				}
			}

		});
		
	}

	/**
	 * Reacts only to links that normalize to "B-" followed by a book index, e.g. "B-3" dismisses
	 * and selects book 3; other links are ignored.
	 */
	private void handleBookLink(String linkId) {
		String parsed = StringUtil.normalize(linkId);

		if (parsed.startsWith("B-")) {
			dismiss();
			selectBookChapter(Integer.parseInt(parsed.substring(2)));
		}
	}

	/**
	 * Fills the chapter grid, picks columnCount and contentWidth, and records the page's width and
	 * height in pixels for sizing the popup and tabs.
	 */
	private void populateChapterGrid(Book book) {
		Preferences prefs = project.getPreferences();
		Scripture bookCollection = getBookCollection();
		if(book == null)
			book = project.getCurrentBook();

		CssRule font = prefs.getFontFor("ui.button.chapter-number", bookCollection, book);
		CssRule fontIntro = prefs.getFontFor("ui.button.chapter-intro", bookCollection, book);
				
		int cellWidth = getDimension(font, "width", MIN_CELL_WIDTH); // button size
		int cellHeight = getDimension(font, "height", MIN_CELL_HEIGHT); // button size
		int introCellHeight = getDimension(fontIntro, "height", CHAPTER_INTRO_HEIGHT);

		int cellMargin = dpToPixels(CELL_MARGIN);
		int cellPadding = dpToPixels(CELL_PADDING);
		int bezel = 2 * cellPadding;

		int selectorMargin = dpToPixels(GAP_MEDIUM);
		int selectorPadding = dpToPixels(GAP_LARGE);
		int gap = dpToPixels(SMALL_GAP);
		SelectorCell cell; // button
		int totalHeight;
		int totalWidth;
		
		chapterSelector.clearCells();
		
		LinearLayout layout = chapterSelector.getLayout();
		ViewGroup currentLine = null;

		List<Chapter> chapters = project.getChapterSections(book);
		// One frame allowance covering padding, margins, bezel and scrollbar gap, used for both
		// width and height.
		contentWidth = 2 * selectorPadding + 2 * selectorMargin + bezel + 2 * gap;
		
		int screenWidth = getMaxWidth();
		// The grid should fit within 80% of the screen height.
		int screenHeight = (int) (0.80 * DisplayUtils.getScreenHeight(getActivity()));
				
		boolean fits = false;
		
		// start with 5 columns and add one until the grid fits the screen height or would get too wide
		columnCount = 5;
		
		while (!fits) {
			totalHeight = contentWidth + (int) Math.ceil((double) chapters.size() / columnCount) * (cellHeight + 2 * cellMargin);
			totalWidth = contentWidth + columnCount * (cellWidth + 2 * cellMargin);

			if (book.hasIntroduction())
				totalHeight += introCellHeight + 2 * cellMargin;

			// Widens only while a further column would stay inside the maximum width, so a very
			// long book can end up taller than the limit.
			if (totalHeight > screenHeight && totalWidth < screenWidth - (cellWidth + 2 * cellMargin))
				columnCount++;
			else
				fits = true;
		}

		cellRectsCached = false;
		
		// The real height is summed row by row below, starting from the frame allowance minus the
		// scrollbar gaps.
		totalHeight = contentWidth - 2 * gap;
		totalWidth = contentWidth + (cellWidth + 2 * cellMargin) * columnCount;

		if(book.hasIntroduction()) {
			
			LinearLayout introLine = new LinearLayout(getActivity());
			introLine.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(introLine);
			// The introduction button spans the full row; e.g. 5 columns of 50-pixel cells with
			// 2-pixel margins give 250 + 16 = 266 pixels.
			int width = columnCount * cellWidth + 2 * cellMargin * (columnCount - 1);

			totalHeight += introCellHeight + 2 * cellMargin;
			cell = createButton(width, introCellHeight, cellMargin, cellPadding, 0);
			String rgb = prefs.getRuleValue(fontIntro, "background-color");
			int backColor = Color.parseColor(rgb);
			cell.setBackgroundColor(backColor);

			String foreRgb = prefs.getRuleValue(fontIntro, "color");
			int textColor = (StringUtil.hasText(foreRgb)) ? Color.parseColor(foreRgb) : Color.BLACK;
			cell.setTextColor(textColor);

			applyTextStyle(cell, fontIntro);
			cell.setText(localize("Chapter_Introduction_Title"));
			cell.setTag(INTRO_TAG);

			bindChapterClick(cell);
			introLine.addView(cell);
			chapterSelector.getCells().add(cell);
		}
		
		String rgb = prefs.getRuleValue(font, "background-color");
		int backColor = Color.parseColor(rgb);
		String foreRgb = prefs.getRuleValue(font, "color");
		int textColor = (StringUtil.hasText(foreRgb)) ? Color.parseColor(foreRgb) : Color.BLACK;
		Typeface typeface = getFontManager().resolveTypeface(getActivity(), project, font);
		int fontSize = font.getInt("font-size");
		int style = getFontManager().getFontWeight(project, font);
		SelectorCell lastCell = null;
		boolean rtl = bookCollection.isRightToLeft();

		// col advances with i and returns to 0 whenever a new row starts.
		for (int i = 0, col = 0; i < chapters.size(); i++, col++) {
			Chapter section = chapters.get(i);
			String number = section.getKey();
			// A chapter's custom name wins over its translated number; the raw key is kept as the
			// tag for the click handler.
			String chapterLabel = (section.hasCustomName()) ? section.getCustomName() : bookCollection.getTranslator().translate(number);

			if (currentLine == null || col == columnCount) {
				col = 0;
				if(!rtl) {
					currentLine = new LinearLayout(getActivity());
					((LinearLayout) currentLine).setOrientation(LinearLayout.HORIZONTAL);		
				} else {
					currentLine = new RelativeLayout(getActivity());
					currentLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)); 
				}
				layout.addView(currentLine);
				lastCell = null;
				totalHeight += cellHeight + 2 * cellMargin;
			}
			
			cell = createButton(cellWidth, cellHeight, cellMargin, cellPadding, rtl ? 1 : 0);
			// Ids 100 + i let right-to-left rows chain cells with LEFT_OF.
			cell.setId(100 + i);
			cell.setBackgroundColor(backColor);
			cell.setTextColor(textColor);
			cell.setTypeface(typeface, style);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize); 
			cell.setText(chapterLabel);
			cell.setTag(number);

			bindChapterClick(cell);

			if(rtl) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getLayoutParams();
				if(lastCell == null)
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				else
					params.addRule(RelativeLayout.LEFT_OF, lastCell.getId());
			}
			
			currentLine.addView(cell);
			chapterSelector.getCells().add(cell);
			lastCell = cell;
		}

		if(viewPager != null) {
			// The tab bar only exists in the tabbed layout, so its height is added only then.
			totalHeight += getTabHeight();
		}
		chapterSelector.setWidth(totalWidth);
		chapterSelector.setHeight(totalHeight);
		
		int color = getPopupBackgroundColor();
		// The popup's inner view and the grid layout both take the popup background color.
		popupView.findViewById(R.id.insideView).setBackgroundColor(color);
		layout.setBackgroundColor(color);
		// Registers the layout listener that refreshes cached cell rectangles once the new cells
		// are laid out.
		onLayoutReady(layout);
	}
	
	/**
	 * Builds the book page as a one-column list or a grid of short names, adds group title rows
	 * and subgroup colors, notes the current book's row offset in scrollTarget, and records the
	 * page size.
	 */
	private void populateBookGrid(Book book, boolean useList) {
		Preferences prefs = project.getPreferences();
		Scripture bookCollection = getBookCollection();
			
		SelectorCell cell;
		int cellMargin = dpToPixels(CELL_MARGIN);
		int padding = dpToPixels(PADDING_SMALL);
		int gap = dpToPixels(SMALL_GAP); // gap between button and vertical scrollbar
		int selectorPadding = dpToPixels(GAP_LARGE);
        LinearLayout layout = bookSelector.getLayout();
        int popupWidth = getPopupWidth();
        int frameWidth = 2 * selectorPadding + 2 * dpToPixels(GAP_MEDIUM) + 2 * padding + 2 * gap;

        CssRule font = prefs.getFontFor(useList ? "ui.button.book-list" : "ui.button.book-grid", bookCollection);

		int columnWidth;
		int cellPadding;
		int cellWidth;
		int cellHeight;
		int columns;

		// List mode makes each cell as wide as the popup minus the frame; grid mode uses the
		// styled cell width and fits as many columns as possible.
		if (useList) {
			cellHeight = getDimension(font, "height", MIN_CELL_HEIGHT);
			cellPadding = dpToPixels(CELL_PADDING) * 2;
			columnWidth = popupWidth - frameWidth;
			cellWidth = columnWidth - cellMargin * 2;
			columns = 1;
		} else {
			cellHeight = getDimension(font, "height", MIN_CELL_HEIGHT);
			cellWidth = getDimension(font, "width", MIN_CELL_WIDTH);
			cellPadding = dpToPixels(CELL_PADDING);
			columnWidth = cellMargin * 2 + cellWidth;
			// For example, a 1000-pixel popup with a 80-pixel frame and 108-pixel columns gives
			// 920 / 108 = 8 columns.
			columns = (int) Math.floor((popupWidth - frameWidth) / columnWidth);
		}
		bookRowHeight = cellHeight;

		// Text is ellipsized 9 dp short of the cell width.
		int textWidth = cellWidth - dpToPixels(9); // leaves room for the vertical scrollbar
		
		CssRule fontTitle = prefs.getFontFor("ui.text.book-group-title", bookCollection);
		int titleHeight = getDimension(fontTitle, "height", INTRO_HEIGHT);
		int totalWidth = frameWidth + columnWidth * columns;
		cellRectsCached = false;
		
		// Read before the loop because isBookShown depends on it.
		showGlossary = prefs.getBoolean("book-show-glossary");
		
		String colorScheme = prefs.getColorScheme();
		// The height starts at the frame allowance without the scrollbar gaps and grows by each
		// title and row added.
		int totalHeight = frameWidth - 2 * gap;
		
		project.populateBookColors();

		int backColor = DisplayUtils.parseColorOrDefault(prefs.getRuleValue(font, "background-color"), Color.WHITE);
		int textColor = DisplayUtils.parseColorOrDefault(prefs.getRuleValue(font, "color"), Color.BLACK);
		Typeface typeface = getFontManager().resolveTypeface(getActivity(), project, font);
		int fontSize = font.getInt("font-size");
		int style = getFontManager().getFontWeight(project, font);
		boolean showGroupTitles = prefs.getBoolean("book-group-titles");
		int bookCount = bookCollection.getBooks().size();
		boolean rtl = bookCollection.isRightToLeft();

		int groupColor = backColor;
		String lastGroup = "";
		String lastGroupId = "";
		ViewGroup currentLine = null;
		SelectorCell lastCell = null;
		int col = 0;
		boolean afterTitle = false;
		int rowTop = 0;
		
		for(int i = 0; i < bookCount; i++) {
			Book b = bookCollection.getBooks().get(i);
			
			if (isBookShown(b)) {

				// A change of subject inserts a full-width group title and clears currentLine, so
				// the next book starts a fresh row.
				if (showGroupTitles && !b.getSubject().equals(lastGroupId)) {
					lastGroupId = b.getSubject();
					String groupName = localize(b.makeGroupId(lastGroupId));
					LinearLayout titleLine = new LinearLayout(getActivity());
					titleLine.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(titleLine);
					TextView titleView = new TextView(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
					lp.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
					titleView.setLayoutParams(lp);
					applyTextStyle(titleView, fontTitle);
					titleView.setGravity(getGravity(bookCollection));
					if(rtl)
						groupName = " " + groupName;
					titleView.setText(groupName);
					titleLine.addView(titleView);
					totalHeight += 2 * cellMargin + titleHeight;
					currentLine = null;
					afterTitle = true;
				}

				// Set group color
				if(!b.getSubgroup().equals(lastGroup) && !useList) {
					lastGroup = b.getSubgroup();

					if (StringUtil.isBlank(lastGroup)) {
						groupColor = backColor;
					} else {
						groupColor = DisplayUtils.parseColorOrDefault(prefs.getBookColors().getColor(b.getSubgroup(), colorScheme), backColor);
					}
				}

				boolean createNewRow = currentLine == null || col == columns;
				
				if(createNewRow) {
					if(!rtl)
					{
						currentLine = new LinearLayout(getActivity());
						((LinearLayout) currentLine).setOrientation(LinearLayout.HORIZONTAL);		
					}
					else
					{
						currentLine = new RelativeLayout(getActivity());
						currentLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)); 
					}
					layout.addView(currentLine);
					// Converts the running height into the row's offset from the top of the
					// content; after a title, the title's height is taken off so scrolling to the
					// row also shows its title. E.g. with an 80-pixel frame and 8-pixel gaps the
					// first row gets 64 − 80 + 16 = 0.
					rowTop = totalHeight - frameWidth + 2 * gap;
				
					if(afterTitle) {
						rowTop -= titleHeight + 2 * cellMargin;
					}
					
					totalHeight += cellHeight + 2 * cellMargin;
					lastCell = null;
					col = 0;
					afterTitle = false;
				}
				
				if (b == book)
					scrollTarget = rowTop;
				
				int thisCellWidth = cellWidth;
						
				// In tabbed list mode the cell fills the row instead of taking the computed width.
				if(useList && (chapterSelector != null)) {
					// Use full width when selecting book from list in tabbed mode
					thisCellWidth = LinearLayout.LayoutParams.MATCH_PARENT;
				}
				cell = createButton(thisCellWidth, cellHeight, cellMargin, cellPadding, rtl ? 1 : 0);
				
				cell.setId(100 + i);
				// The tag is the index in the full book list, including hidden books, matching
				// what bindBookClick looks up.
				cell.setTag(Integer.toString(i));
				cell.setBackgroundColor(groupColor);
				cell.setTextColor(textColor);
				cell.setTypeface(typeface, style);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize); 
				
				// List cells show the full name, falling back to the short name; right-to-left
				// text gets a leading space.
				if(useList) {
					cell.setGravity(getGravity(bookCollection));
					String text = b.getName();

					if (StringUtil.isBlank(text))
						text = b.getShortName();

					if(bookCollection.isRightToLeft())
						text = " " + text;
					
					cell.setText(text);
				} else {
					// Grid cells prefer the short name and fall back to the full name.
					String text = b.getShortName();
					
					if (StringUtil.isBlank(text)) {
						text = b.getName();
					}
						
					if (StringUtil.isBlank(text)) {
						text = b.getShortName();
					}
						
					cell.setText(text);
					
					if(rtl) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getLayoutParams();
						if(lastCell == null)
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						else
							params.addRule(RelativeLayout.LEFT_OF, lastCell.getId());
					}
				}
				
				// Long names are cut to fit textWidth.
				DisplayUtils.ellipsize(cell, textWidth);
				
				// Touch highlighting is bound only in grid mode, while clicks are bound in both
				// modes.
				if(!useList)
					bindBookTouch(cell);
				
				bindBookClick(cell);
				currentLine.addView(cell);
				bookSelector.getCells().add(cell);
				col++;
				lastCell = cell;
			}
		}

		if(viewPager != null)
			totalHeight += getTabHeight();
		
		bookSelector.setWidth(totalWidth);
		bookSelector.setHeight(totalHeight);
		
		layout.setBackgroundColor(getPopupBackgroundColor());
		onLayoutReady(layout);
	}

	/**
	 * Dismisses, then reports the verse: with selectVerse when a different book was picked on the
	 * book page, otherwise with selectVerseAt for verse numbers above 0, or selectChapterOnly for
	 * the introduction cell (verse 0).
	 */
	private void bindVerseClick(TextView button) {
		bindVerseTouch(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView button = (TextView)view;
				String verseNumber = ((String) button.getTag());
				int verse = StringUtil.parseInt(verseNumber);
				dismiss();
				
				if (selectedBook != null && selectedBook != project.getCurrentBook()) {
					selectVerse(selectedBook, selectedChapter, verse);
				} else {
					if(verse > 0)
						selectVerseAt(selectedChapter, verse);
					else
						selectChapterOnly(selectedChapter);
				}
			}
		});

	}
	
	/**
	 * Requires a standard preferences setup with show-verse-selector on; a given book must also
	 * have a tagged page, while a null book only checks the settings.
	 */
	private boolean hasVerseSelector(Book book) {
		Preferences prefs = project.getPreferences();
		
		if(prefs.isStandard() && prefs.getConfig().getBoolean("show-verse-selector"))
		{
			if(book != null)
				return book.hasTaggedPage();
			else
				return true;
		}
		else
			return false;
	}

	/**
	 * Returning false lets the click listener still receive the touch after highlighting.
	 */
	private void bindBookTouch(TextView button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				highlightCells(event, bookSelector);
				return false;
			}
		});

	}

	private void bindChapterTouch(TextView button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				highlightCells(event, chapterSelector);
				return false;
			}
		});

	}

	private void bindVerseTouch(TextView button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				highlightCells(event, verseSelector);
				return false;
			}
		});

	}

	private void selectBookChapter(int index) {
		selectListener.onBookChapterSelected(index);
	}
	
	private void selectChapterOnly(int index) {
		selectListener.onChapterSelected(index);
	}

	/**
	 * Called before building a new popup so pages, pager and selection from the previous popup do
	 * not carry over.
	 */
	private void clearSelectors() {
		selectors.clear();
		bookSelector = null;
		chapterSelector = null;
		verseSelector = null;
		viewPager = null;
		selectedBook = null;
		selectedChapter = 0;
	}

	private boolean isVerseMode() {
		return getScriptureApp().isVerseSelectorEnabled();
	}
	
	/**
	 * List mode targets 250 dp and grid mode 400 dp, capped at the screen width minus 20 pixels;
	 * e.g. 250 dp at density 2 is 500 pixels, which becomes 460 on a 480-pixel screen.
	 */
	private int getPopupWidth() {
		int width = (isListBookMode()) ? 250 : 400;
		int maxWidth = DisplayUtils.getScreenWidth(getActivity()) - 20;
		width = Math.min(maxWidth, dpToPixels(width));
		return width;
	}

	private int getMaxWidth() {
		return (int)(0.97 * DisplayUtils.getScreenWidth(getActivity()));
	}

	private boolean isListBookMode() {
		String bookSelectStyle = getSettings().getPreferences().getString("book-select");
		// A blank setting or "list", in any case, means list mode.
		return StringUtil.isBlank(bookSelectStyle) || bookSelectStyle.equalsIgnoreCase("list");
	}

	/**
	 * Replaces any previous web view, renders the book list HTML for the popup width in dp, and
	 * sizes the popup from the grid size the page reports; only "B-" links act on clicks.
	 */
	private void showBookList() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popup = inflater.inflate(R.layout.popup_select, null);
		
		if (bookListView != null) {
			bookListView.destroyView();
			bookListView = null;
		}
		LinearLayout layout = (LinearLayout) popup.findViewById(R.id.insideView);
		layout.removeAllViews();
		
		bookListView = getScriptureApp().createWebView(project, getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, 0, 2);
		
		bookListView.setLayoutParams(layoutParams);
		layout.addView((View) bookListView, 0);
		
		bookListView.configure();
		
		PageListener listener = new PageListener() {
			
			@Override
			public void onLinkClicked(String ref) {
				handleBookLink(ref);
			}
		};
		
		bookListView.setListener(listener);
		
		BookListPage displayPage = new BookListPage(project);
		
		int maxWidth = pixelsToDp(getPopupWidth());
		String bookListHtml = displayPage.renderBookList(getBookCollection(), maxWidth);
		
		bookListView.loadHtml(bookListHtml);
		
		int width = dpToPixels(displayPage.getGridWidth());
		int height = dpToPixels(displayPage.getGridHeight());

		int gravity = isRtl() ? Gravity.RIGHT : Gravity.LEFT;
		
		show(popup, width, height, gravity);
	}
		
	private boolean isRtl() {
		// Reads the saved layout direction and defaults to left-to-right.
		return getSettings().getPersistentSettings().getInt("layout-direction", View.LAYOUT_DIRECTION_LTR) == View.LAYOUT_DIRECTION_RTL;
	}

	private Scripture getBookCollection() {
		return project.getPrimaryBook();
	}

	/**
	 * Needs popupView, viewPager and all pages created first, because the adapter is built from
	 * selectors; does nothing when the layout has no tabs view.
	 */
	private void setupTabs() {
		TabLayout tabs = (TabLayout) popupView.findViewById(R.id.tabs);

		if(tabs != null) {
			
			String strColor = getSettings().getStyleText("ui.selector.tabs", "background-color");

			if(StringUtil.hasText(strColor))
				tabs.setBackgroundColor(Color.parseColor(strColor));
			
			String foreColor = getSettings().getStyleText("ui.selector.tabs", "color");

			if(StringUtil.hasText(foreColor)) {
				int foreColorResult = Color.parseColor(foreColor);
				tabs.setSelectedTabIndicatorColor(foreColorResult);
				tabs.setTabTextColors(Color.LTGRAY, foreColorResult);
			}

			tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabs.setSelectedTabIndicatorHeight(dpToPixels(4));
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				tabs.setLayoutDirection(getLayoutDirection());
			}

			tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Selecting a tab resizes the popup to the height recorded on that tab's page.
					int position = tab.getPosition();
					
					SelectorPage page = selectors.get(position);
					int height = page.getHeight();
					
					resize(height);
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});

		    TitlePagerAdapter adapter = new TitlePagerAdapter(selectors);
		    
		    viewPager.setAdapter(adapter);
		    // Keeps up to two pages on each side alive, so all three selector pages stay built
		    // while switching.
		    viewPager.setOffscreenPageLimit(2);

		    tabs.setupWithViewPager(viewPager);

		    styleTabs(tabs);
			
		}
	}

	private boolean isVerseTab() {
		return hasVerseSelector(null);
	}

	/**
	 * Fixed 48 dp tab bar height used in the page height sums.
	 */
	private int getTabHeight() {
		return dpToPixels(48);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Pops back through the first footnote dialog transaction, removing every footnote dialog
		// opened from this popup.
		getFragmentManager().popBackStack(FIRST_POPUP_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	
	/**
	 * Replaces any open "popup" fragment in the same transaction; only the first dialog's
	 * transaction gets FIRST_POPUP_TAG, so later ones stack above it with no name.
	 */
	public void showFootnote(String html, NoteCollector footnotes) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("popup");
		String popupTag = null;
		if (prev != null) {
		    ft.remove(prev);
		} else {
			popupTag = FIRST_POPUP_TAG;
		}
		ft.addToBackStack(popupTag);

		FootnoteDialog footnoteDialog = FootnoteDialog.newInstance(html, Color.parseColor(project.getPreferences().getStyleText("body.footnote", "background-color")));
		footnoteDialog.setFootnotes(footnotes);
		footnoteDialog.show(ft, "popup");
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int l,
			int t, int oldl, int oldt) {
		
		SelectorPage selector = findSelector(scrollView);
		Map<SelectorCell, Rect> cellRects = null;
		
		if (selector != null) {
			cellRects = selector.getCellRects();
			// Any vertical scroll resets every cell on that page, since a highlight could stay on
			// a cell that has moved away from the finger.
			boolean selectionNeedsResetting = (t != oldt);
			
			if(selectionNeedsResetting) {
				for (Map.Entry<SelectorCell, Rect> entry : cellRects.entrySet()) {
					SelectorCell cell = entry.getKey();
					cell.setBackgroundColor(cell.getBackColor());
				}
			}
		}

	}

	/**
	 * Hooks for the parent popup's layout and seek bar.
	 */
	@Override
	protected int getSeekBarId() {
		return R.id.seekBar1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popup_fontsize;
	}

	/**
	 * Opens directly on the chapter grid for the current book, adding a verse tab only when that
	 * book supports verse selection, and anchors left or right according to the given layout
	 * direction.
	 */
	@SuppressLint({ "RtlHardcoded", "InflateParams" })
	public void showForChapter(int layoutDirection) {
		clearSelectors();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if(hasVerseSelector(project.getCurrentBook())) {
			popupView = inflater.inflate(R.layout.popup_select_tabs, null);
			viewPager = (ViewPager) popupView.findViewById(R.id.pager);
			chapterSelector = createSelector("Selector_Chapter", viewPager);
			verseSelector = createSelector("Selector_Verse", viewPager);
			setupTabs();
		} else {
			popupView =  inflater.inflate(R.layout.popup_select, null);
			chapterSelector = createSelector("Selector_Chapter", (ViewGroup) popupView.findViewById(R.id.insideView));
		}
		
		Book book = project.getCurrentBook();
		Chapter chapter = project.getCurrentSection();
		
		if(chapter == null)
			chapter = book.getFirstPage();
		
		// With no current section and no first page, 0 is used as the selected chapter.
		int firstSelectedChapter = (chapter != null) ? chapter.getNumber() : 0;

		selectedChapter = firstSelectedChapter;
		
		populateChapterGrid(book);
		
		if(verseSelector != null)
			populateVerses(book, chapter);
		
		// Width is the chapter page width capped at 97% of the screen.
		int width = Math.min(getMaxWidth(), chapterSelector.getWidth());
		int gravity = (layoutDirection == View.LAYOUT_DIRECTION_RTL) ? Gravity.RIGHT : Gravity.LEFT;
		
		show(popupView, width, chapterSelector.getHeight(), gravity);
	}
	
	
	/**
	 * Verse mode shows the HTML book list; otherwise the native book selector is shown in list or
	 * grid style.
	 */
	public void show() {
		clearSelectors();
		if (isVerseMode()) {
			showBookList();
		} else {
			showBookSelector(isListBookMode());
		}
	}

	
}
