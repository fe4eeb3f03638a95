/*
 * Holds one book's parsed content and its audio timing. Tokens passed to addNode go to the book
 * headers, the major titles, the introduction or the last page. Pages are created on demand by
 * number through getOrCreatePage and are kept both in an ordered list and in a number map. Audio
 * sections stay sorted by sequence and attach to the page with the same number. Page start offsets
 * and the total duration are derived from those sections and cached in the key-value store, which
 * clear empties. Page titles, labels and subtitles are saved in PageInfo records that outlive
 * clear. The filtered page list is built lazily and must be reset whenever pages change.
 */
package org.renvaren.app.lib.passage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.content.layout.PageInfo;
import org.renvaren.app.lib.settings.TextStyle;
import org.renvaren.app.lib.content.parser.html.HtmlConverter;
import org.renvaren.app.lib.content.parser.text.TextProcessor;
import org.renvaren.app.lib.style.MarkerType;
import org.renvaren.app.lib.common.data.TextStyles;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.data.EntryType;
import org.renvaren.app.lib.common.data.MediaResource;
import org.renvaren.app.lib.common.data.MediaResourceList;
import org.renvaren.app.lib.common.data.PageList;
import org.renvaren.app.lib.common.data.Preferences;
import org.renvaren.app.lib.common.data.TempStore;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.util.Localizer;

public class Book {
  private String bookId = "";
  private String name = "";
  private String notes = "";
  private String shortName = "";
  private String title = "";
  private String titleAlt = "";
  private String source = "";
  private String subject = "";
  private String subgroup = "";
  private BookFormat format = BookFormat.SFM;
  private boolean htmlConverted = false;
  private TokenList bookHeaders = null;
  private TokenList majorTitles = null;
  private Introduction introduction = null;
  /**
   * Ordered list of pages. createPage appends, so the order follows creation until sortPages
   * reorders it by number. It stays null until getPages runs.
   */
  private List<Chapter> pages = null;
  /**
   * Derived lazily from pages by getFilteredPages. When a selection is set it is the same list
   * object as pages. Otherwise it is a snapshot that stays stale until resetFilteredPages runs.
   */
  private List<Chapter> filteredPages = null;
  /**
   * Kept in ascending sequence order by addSection. findSectionById and getFirstSection rely on
   * that order.
   */
  private List<MediaClip> sections = null;
  private Config features = null;
  private PageCache cache = null;
  private PageList illustrations = null;
  private TempStore tempStore = null;
  private BookType bookType = BookType.UNDEFINED;
  private TextStyles metaData = null;
  private List<String> extraNames = null;
  private TextProcessor textProcessor = null;
  /**
   * Filled by createPage and by the fallback scan in findPage. applyPageRange and clear empty it,
   * so lookups do not return removed pages.
   */
  private Map<Integer, Chapter> pageByNumber = new HashMap<Integer, Chapter>(); // For performance
  /**
   * Keyed by chapter number. clear leaves this map alone, so saved page metadata is reapplied when
   * a page with the same number is created again.
   */
  private Map<Integer, PageInfo> pageInfos = new HashMap<Integer, PageInfo>();
  private EpubInfo epubInfo = null;
  private MediaResourceList audioSegments = null;
  private AudioMode storageMode = AudioMode.NONE;
  private TextStyle textStyle = new TextStyle();
  private int startPage = -1;
  private int endPage = -1;
  /**
   * Caches "page-N" start offsets and "total-duration". A stored 0 is read as missing, so a true
   * zero is recomputed on every call.
   */
  private Preferences keyValueStore = new Preferences();
  private List<Chapter> pageOverride;
  private String displayTitle;
  private String subtitle;
  private String group;
  private MediaEntryList mediaEntries;
  private MediaEntryList otherEntries;
  private String selection;
  private Footer footer;
  private String pageRange;
  private String audioImageFilename;

  public Book() {
    textStyle.setEnabled(true);
    pageOverride = null;
  }

  /**
   * Returns the registered record if there is one, or creates and registers one. Repeated calls
   * for the same number therefore share one PageInfo.
   */
  public PageInfo getOrCreatePageInfo(int chapterNumber) {
    PageInfo pageInfo = getPageInfo(chapterNumber);
    if (pageInfo == null) {
      pageInfo = new PageInfo(chapterNumber);
      pageInfos.put(chapterNumber, pageInfo);
    }
    return pageInfo;
  }

  /**
   * Orders pages by ascending number and returns 0 for equal numbers. It is a raw Comparator that
   * casts both arguments to Chapter, so any other element type throws ClassCastException.
   */
  public class PageComparator implements Comparator {
    public int comparePages(Chapter p1, Chapter p2) {
      if (p1.getNumber() > p2.getNumber()) {
        return 1;
      } else if (p1.getNumber() < p2.getNumber()) {
        return -1;
      } else {
        return 0;
      }
    }
    
    @Override
    public int compare(Object a, Object b) {
      return this.comparePages((Chapter)a, (Chapter)b);
    }
  }
  
  /**
   * The ordinal is the list size at creation time. pages must already exist; getOrCreatePage
   * guarantees this by calling getPages while building the arguments. The page gets the section
   * whose sequence equals its number, or null. It also gets any title, label and subtitle saved in
   * its PageInfo.
   */
  private Chapter createPage(int number, int ordinal) {
    Chapter newPage = new Chapter(ordinal, number);
    pages.add(newPage);
    pageByNumber.put(number, newPage);
    MediaClip section = findSectionById(number);
    newPage.setClip(section);
    PageInfo pageInfo = getPageInfo(number);
    if (pageInfo != null) {
      newPage.setTitle(pageInfo.getTitle());
      newPage.setLabel(pageInfo.getLabel());
      newPage.setSubtitle(pageInfo.getSubtitle());
    }
    return newPage;
  }

  /**
   * Null-safe wrapper: a null book is not a song book.
   */
  public static boolean isSongBook(Book book) {
    return book != null && book.isSongBookType();
  }

  /**
   * Copies each page's label, subtitle and title back into PageInfo before clear empties the list.
   * A new record is made only when the page has at least one of the three. An existing record is
   * overwritten even when the page's values are empty.
   */
  private void flushPageInfo() {
    for (Chapter page : this.pages) {
      PageInfo pageInfo = this.getPageInfo(page.getNumber());
      if (pageInfo == null && (page.hasSubtitle() || page.hasTitle() || page.hasLabel())) {
        pageInfo = getOrCreatePageInfo(page.getNumber());
      }
      if (pageInfo != null) {
        pageInfo.setLabel(page.getLabel());
        pageInfo.setSubtitle(page.getSubtitle());
        pageInfo.setTitle(page.getTitle());
      }
    }
  }

  /**
   * In single-file mode the duration is the head length of the first section. Otherwise it is the
   * sum of each page clip's total. Example: pages with clips of 60000 and 45000 ms plus one page
   * without a clip give 105000, and the gap below adds 2000, for 107000. A zero total gets no gap.
   */
  private int computeTotalDuration() {
    int total = 0;
    if (isSingleFile()) {
      MediaClip mediaClip = getSectionOrDefault(null);
      total = mediaClip != null ? mediaClip.getHead().getLength() : 0;
    } else {
      for (Chapter page : this.getPages()) {
        MediaClip pageClip = page.getClip();
        if (pageClip != null) {
          // Sum of duration of each page's clip
          total += pageClip.getTotalMillis();
        }
      }
    }
    total = total > 0 ? total + (1000 * (this.getPages().size() - 1)) : total; // add a 1-second gap per page
    return total;
  }
  
  /**
   * Finds each bare number or "a-b" range anywhere in the text and ignores the separators between
   * them. Example: "1-3, 7" gives [1, 2, 3, 7]. A reversed range such as "5-2" adds nothing, and
   * duplicates are kept. A range string without text gives an empty list.
   */
  private List<Integer> parsePageNumbers() {
    List<Integer> pageNumbers = new ArrayList<Integer>();
    if (StringUtil.hasText(this.pageRange)) {
      Pattern pattern = Pattern.compile("(\\d+)(?:-(\\d+))?");
      Matcher matcher = pattern.matcher(this.pageRange);
      while (matcher.find()) {
        String start = matcher.group(1);
        String end = matcher.group(2);
        if (StringUtil.hasText(end)) {
          int first = StringUtil.parseInt(start);
          int last = StringUtil.parseInt(end);
          for (int number = first; number <= last; number++) {
            pageNumbers.add(number);
          }
        } else {
          pageNumbers.add(StringUtil.parseInt(start));
        }
      }
    }
    return pageNumbers;
  }
  
  private boolean hasMediaEntries() {
    return mediaEntries != null && !mediaEntries.isEmpty();
  }

  public static boolean isPictureStoryBook(Book book) {
    return book != null && book.isPictureStory();
  }

  public static boolean isSingleFileBook(Book book) {
    return book != null ? book.isSingleFile() : false;
  }
  
  /**
   * In single-file mode the start is the citation whose verse key number matches the chapter, plus
   * 1000 ms for each preceding page number. Otherwise it walks pages in list order, adding each
   * earlier clip's total plus 1000 ms. Example: page 1 with 30000 ms and page 2 with 20000 ms give
   * page 3 a start of 30000+1000+20000+1000 = 52000. A number not in the list gives 0.
   */
  private int computePageStart(int chapterNumber) {
    int total = 0;
    boolean found = false;
    if (isSingleFile()) {
      MediaClip mediaClip = getSectionOrDefault(null);
      if (mediaClip != null) {
        Citation cite = mediaClip.getItems().findByVerseKeyNumber(chapterNumber);
        if (cite != null) {
          total += cite.getStart();
        }
        // For chapter 0 this term is −1000. The Math.max at the end clamps such results to 0.
        total += (1000 * (chapterNumber - 1)); // one second per preceding page
      }
    } else {
      for (Chapter page : this.getPages()) {
        found = (page.getNumber() == chapterNumber);
        if (found) {
          break;
        }
        MediaClip section = page.getClip();
        if (section != null) {
          total += section.getTotalMillis();
        }
        total += 1000; // one second per page
      }
      return found ? total : 0;
    }
    return Math.max(0, total);
  }
  
  /**
   * Only the first id is kept; later calls are ignored once bookId has text. The id is cut at its
   * first space, unless the space comes first, and commas and periods are then removed. Example:
   * "MAT, Matthew" becomes "MAT".
   */
  private void parseBookId(String id) {
    if (StringUtil.isEmpty(this.bookId)) {
      int index = id.indexOf(" ");
      this.bookId = index > 0 ? id.substring(0, index) : id;
      this.bookId = this.bookId.replace(",", "").replace(".", "");
    }
  }

  public List<String> getExtraNames() {
    if (this.extraNames == null) {
      this.extraNames = new ArrayList<String>();
    }
    return this.extraNames;
  }
  
  public boolean hasExtraNames() {
    return this.extraNames != null && !this.extraNames.isEmpty();
  }

  public TokenList getBookHeaders() {
    if (bookHeaders == null) {
      bookHeaders = new TokenList();
    }
    return bookHeaders;
  } 

  public TokenList getMajorTitles() {
    if (majorTitles == null) {
      majorTitles = new TokenList();
    }
    return majorTitles;
  } 
  
  /**
   * Creating the introduction attaches section 0 to it, so introduction audio uses sequence 0.
   * hasIntroduction still reports false until tokens are added.
   */
  public Introduction getIntroduction() {
    if (introduction == null) {
      introduction = new Introduction();
      introduction.setClip(this.findSectionById(0));
    }
    return introduction;
  }

  public List<Chapter> getPages() {
    if (pages == null) {
      pages = new ArrayList<Chapter>();
    }
    return pages;
  }

  /**
   * Returns null instead of creating the list, so calling this does not create pages.
   */
  public Chapter getFirstPage() {
    if (pages == null) {
      return null;
    }
    Chapter found = null;
    if (!pages.isEmpty()) {
      found = pages.get(0);
    }
    return found;
  }

  public int getFirstPageNumber() {
    Chapter firstPage = this.getFirstPage();
    if (firstPage != null) {
      return firstPage.getNumber();
    }
    return 0;
  }

  public Chapter getDisplayFirstPage() { // may include the introduction
    return this.hasIntroduction() ? this.getIntroduction() : this.getFirstPage();
  }
  
  public Chapter getFirstFilteredPage() {
    List<Chapter> pageList = this.getFilteredPages();
    if (pageList == null) {
      return null;
    }
    Chapter found = null;
    if (!pageList.isEmpty()) {
      found = pageList.get(0);
    }
    return found;
  }
  
  /**
   * With a selection, the result is pages itself, so later page changes show through. Otherwise
   * audio-only books keep pages that have a clip, and other books drop introduction pages. The
   * result is null while pages has never been created.
   */
  public List<Chapter> getFilteredPages() {
    if (filteredPages == null && pages != null) {
      // Special case to show all pages for requested selection
      if (StringUtil.hasText(this.selection)) {
        filteredPages = pages;
      } else {
        // Audio-only books keep pages with a clip; others leave out the introduction
        filteredPages = new ArrayList<Chapter>();
        for (Chapter page : this.pages) {
          if (this.isAudioOnly() ? page.hasClip() : !page.isIntroduction()) {
            filteredPages.add(page);
          }
        }
      }
    }
    return filteredPages;
  }

  public void resetFilteredPages() {
    this.filteredPages = null;
  }

  public int getFilteredPageCount() {
    List<Chapter> pageList = this.getFilteredPages();
    return pageList != null ? pageList.size() : 0;
  }

  /**
   * Needs tokens. An introduction object created only by getIntroduction, for example to hold a
   * section, counts as absent.
   */
  public boolean hasIntroduction() {
    return this.introduction != null && !this.introduction.getTokens().isEmpty();
  }

  public boolean isGlossary() {
    return bookType == BookType.GLOSSARY;
  }

  public boolean isSongBookType() {
    return bookType == BookType.SONG_BOOK;
  }

  public boolean isPictureStory() {
    return bookType == BookType.PICTURE_STORY;
  }

  /**
   * Needs both the picture-story type and SINGLE_FILE mode. Other book types are never
   * single-file, even with that storage mode.
   */
  public boolean isSingleFile() {
    return this.isPictureStory() && this.getStorageMode() == AudioMode.SINGLE_FILE;
  }

  public Config getFeatures() {
    if (features == null) {
      features = new Config();
    }
    return features;
  }
  
  public TextStyle getTextStyle() {
    return textStyle;
  }
  
  public String getEncodedBookId() {
    return VerseUtil.encode(this.bookId);
  }

  public EpubInfo getEpubInfo() {
    if (this.epubInfo == null) {
      this.epubInfo = new EpubInfo();
    }
    return this.epubInfo;
  }
  
  public Preferences getKeyValueStore() {
    return this.keyValueStore;
  }
  
  public int getStartPage() {
    return this.startPage;
  }

  public int getEndPage() {
    return this.endPage;
  }
  
  /**
   * Removes pages whose number is outside the range, then clears the number map because it may
   * still point at removed pages. getOrCreatePage then refills the map for the kept pages and
   * appends missing ones at the end, unsorted. Example: pages 1–5 with range "2-3,8" keep 2 and 3
   * and create 8.
   */
  public void applyPageRange() {
    List<Integer> pageNumbers = this.parsePageNumbers();
    if (this.pages != null) {
      List<Chapter> prune = new ArrayList<Chapter>();
      for (Chapter page : this.pages) {
        boolean found = pageNumbers.indexOf(page.getNumber()) >= 0;
        if (!found) {
          prune.add(page);
        }
      }
      this.pages.removeAll(prune);
    }
    this.resetFilteredPages();
    pageByNumber.clear();
    for (int number : pageNumbers) {
      this.getOrCreatePage(number);
    }
  }

  /**
   * The page metadata is flushed to PageInfo before the pages are emptied. The introduction is
   * dropped entirely. Sections, pageInfos and the descriptive fields are kept. Emptying the
   * key-value store forces the cached timings to be recomputed.
   */
  public void clear() { 
    if (bookHeaders != null) {
      bookHeaders.clear();
    }
    if (majorTitles != null) {
      majorTitles.clear();
    }
    if (introduction != null) {
      introduction.clear();
      introduction = null;
    }
    if (pages != null) {
      this.flushPageInfo();
      pages.clear();
    }
    if (cache != null) {
      cache.clear();
    }
    if (tempStore != null) {
      tempStore.clear();
    }
    if (audioSegments != null) {
      audioSegments.clear();
    }
    pageByNumber.clear();
    keyValueStore.clear();
    this.resetFilteredPages();
  }
  
  public void setPageOverride(List<Chapter> pageOverride) {
    this.pageOverride = pageOverride;
  }

  public void setMediaEntries(MediaEntryList list) {
    this.mediaEntries = list;
  }

  public void setStorageMode(AudioMode value) {
    this.storageMode = value;
  }

  public void setFormat(BookFormat value) {
    this.format = value;
  }

  public void setBookType(BookType value) {
    this.bookType = value;
  }

  /**
   * Each audio segment with a URL and a non-null title is handled in one of two ways. In HTML
   * format with a convertible title, it is parsed into this book with the given entry, which may
   * be null. Otherwise its title becomes the caption of the page numbered by its URL. Afterwards
   * every PageInfo number gets a page, and the list is sorted by number.
   */
  public void convertHtmlSegments(Entry entry) {
    for (MediaResource resource : this.getAudioSegments()) {
      if (resource.hasUrl()) {
        String name = resource.getTitle();
        if (name != null) {
          if (format == BookFormat.HTML && HtmlConverter.canConvert(name)) {
            HtmlConverter parser = new HtmlConverter(this);
            parser.convert(name, entry);
            htmlConverted = true;
          } else {
            // Set segment caption
            Chapter page = this.getOrCreatePageByName(resource.getUrl());
            page.setCaption(name);
          }
        }
      }
    }
    for (PageInfo pageInfo : this.pageInfos.values()) {
      getOrCreatePage(pageInfo.getChapterNumber());
    }
    sortPages();
  }

  public boolean containsSection(EntryType source) {
    if (sections != null) {
      for (MediaClip clip : sections) {
        if (clip.matchesSource(source)) {
          return true;
        }
      }
    }
    return false;
  }
  
  public String getGroup() {
    return group;
  }
  
  public boolean hasGroup() {
    return StringUtil.hasText(group);
  }

  /**
   * False when pages was never created, without creating it.
   */
  public boolean hasTaggedPage() {
    if (pages == null) {
      return false;
    }
    for (Chapter page : pages) {
      if (page.isTagged()) {
        return true;
      }
    }
    return false;
  }
  
  public BookFormat getFormat() {
    return this.format;
  }

  public boolean hasAudioSegments() {
    return this.audioSegments != null && !this.audioSegments.isEmpty();
  }

  public MediaResourceList getAudioSegments() {
    if (audioSegments == null) {
      audioSegments = new MediaResourceList();
    }
    return audioSegments;
  }

  public void convertAllSegments() {
    this.convertHtmlSegments((Entry)null);
  }

  public AudioMode getStorageMode() {
    return this.storageMode;
  }

  public List<Chapter> getPageOverride() {
    return this.pageOverride;
  }

  public void invalidatePages() {
    if (pages != null) {
      for (Chapter page : pages) {
        page.invalidate();
      }
    }
    if (introduction != null) {
      introduction.invalidate();
    }
  }
  
  public TextStyles getMetaData() {
    if (this.metaData == null) {
      this.metaData = new TextStyles();
    }
    return this.metaData;
  }

  public String getDisplayTitle() {
    return this.displayTitle;
  }

  public String getSubtitle() {
    return this.subtitle;
  }

  /**
   * The list is rebuilt from page tokens whenever it is null or empty. An empty list given to
   * setMediaEntries is therefore replaced on the next call.
   */
  public MediaEntryList getMediaEntries() {
    if (!this.hasMediaEntries()) {
      this.mediaEntries = this.buildMediaList(false);
    }
    return this.mediaEntries;
  }

  public MediaEntryList getOtherEntries() {
    return this.otherEntries;
  }

  public PageList getIllustrations() {
    if (this.illustrations == null) {
      this.illustrations = new PageList("illustration");
    }
    return this.illustrations;
  }

  /**
   * Built from the bookId current at the first call. Later setBookId calls do not reach an
   * existing processor.
   */
  public TextProcessor getTextProcessor() {
    if (this.textProcessor == null) {
      this.textProcessor = new TextProcessor(this.getBookId());
    }    
    return this.textProcessor;
  }
  
  public boolean hasTextProcessor() {
    return this.textProcessor != null;
  }

  /**
   * Collects "s" and "zs" marker tokens, using the page's number and label. When mediaOnly is
   * false, the scan of a page stops at its first such marker even if that marker's value is empty,
   * so each page gives at most one entry. When it is true, every matching token with text is
   * added.
   */
  public MediaEntryList buildMediaList(boolean mediaOnly) {
    MediaEntryList mediaList = new MediaEntryList();
    if (pages != null) {
      for (Chapter page : pages) {
        for (Token token : page.getTokens()) {
          if (token.getMarker().equals("s") || token.getMarker().equals("zs")) {
            String name = token.getValue();
            if (StringUtil.hasText(name)) {
              MediaEntry entry = new MediaEntry();
              entry.setChapter(page.getNumber());
              entry.setLabel(page.getLabel());
              entry.setValue(name);
              mediaList.add(entry);
            }
            if (!mediaOnly) {
              break;
            }
          }
        }
      }
    }
    return mediaList;
  }

  /**
   * Positive numbers go through the map. Zero and negative numbers return the introduction field.
   * On a miss the list is scanned linearly and the hit is cached, so pages added outside
   * createPage are still found.
   */
  public Chapter findPage(int number) {
    Chapter found = number > 0 ? pageByNumber.get(number) : this.introduction; // fast
    if (found == null && pages != null) {
      // Search for the page, as long as it is included in range
      for (Chapter page : pages) {
        if (page.getNumber() == number) {
          pageByNumber.put(number, page);
          found = page;
          break;
        }
      }
    }
    return found;
  }

  /**
   * Text that is not an integer gives null instead of an exception.
   */
  public Chapter findPageByNumber(String text) {
    return StringUtil.isInteger(text) ? this.findPage(Integer.parseInt(text)) : null;
  }
  
  /**
   * Returns null for the first page and for a page not in the list, since indexOf gives -1. pages
   * must already exist.
   */
  public Chapter getPreviousPage(Chapter current) {
    int index = pages.indexOf(current);
    if (index > 0) {
      return pages.get(index - 1);
    }
    return null;
  }

  public void setOtherEntries(MediaEntryList entries) {
    this.otherEntries = entries;
  }

  public MediaClip addEmptySection(int sequence) {
    return this.addSection(sequence, "");
  }

  /**
   * Prefers the page's own clip. A single-file book falls back to its first section.
   */
  public MediaClip getPageSection(Chapter page) {
    MediaClip section = page != null && page.hasClip() ? page.getClip() : null;
    if (section == null && this.isSingleFile()) {
      section = this.getFirstSection();
    }
    return section;
  }

  public boolean hasContent() {
    boolean hasPages = this.pages != null && !this.pages.isEmpty();
    boolean hasIntro = this.introduction != null;
    return hasPages || hasIntro;  // Does NOT include mediaEntries
  }

  /**
   * Because sections stay sorted, this is the section with the lowest sequence, or null when there
   * are none.
   */
  public MediaClip getFirstSection() {
    MediaClip found = null;
    List<MediaClip> pageList = this.getSections();
    if (!pageList.isEmpty()) {
      found = pageList.get(0);
    }
    return found;
  }
    
  public void setSelection(String value) {
    this.selection = value;
  }

  /**
   * A single-file book always uses its first section, whatever page is passed.
   */
  public MediaClip getSectionOrDefault(Chapter page) {
    return (this.isSingleFile()) ? this.getFirstSection() : this.getPageSection(page);
  }

  public boolean hasPages() {
    return this.pages != null && !this.pages.isEmpty();
  }
  
  public void setBookId(String value) {
    this.bookId = value;
  }

  /**
   * Linear search that returns the first section with a matching sequence, or null.
   */
  public MediaClip findSectionById(int sequence) {
    if (sections != null) {
      for (MediaClip section : sections) {
        if (section.getSequence() == sequence) {
          return section;
        }
      }
    }
    return null;
  }

  /**
   * The result is cached per chapter under "page-" plus the number. A computed start of 0, such as
   * that of the first page, is stored but recomputed on each call.
   */
  public int getPageStart(int chapterNumber) {
    String pageStartKey = "page-" + Integer.toString(chapterNumber);
    int pageStart = keyValueStore.getInt(pageStartKey, 0);
    if (pageStart == 0) {
      pageStart = this.computePageStart(chapterNumber); // Compute value and store in key-value store
      keyValueStore.putInt(pageStartKey, pageStart);
    }
    return pageStart;
  }

  /**
   * Collections.sort is stable, so pages with equal numbers keep their relative order.
   */
  public void sortPages() {
    if (this.pages != null) {
      Collections.sort(this.pages, new Book.PageComparator());
    }
  }

  public void setTitle(String value) {
    this.title = value;
  }

  public void setSource(String value) {
    this.source = value;
  }
  
  /**
   * Checks page numbers 1 through the page count and keeps the last one whose start is not after
   * ms. It assumes pages are numbered from 1. Example: starts 0, 31000 and 52000 with ms 40000
   * give 2.
   */
  public int findPageForOffset(int ms) {
    int n = 0;
    int length = this.getPages().size();
    for (int i = 1; i <= length; i++) {
      if (ms >= this.getPageStart(i)) {
        n = i;
      }
    }
    return n;
  }
  
  /**
   * The selection is split on spaces. An item containing "-" creates every page from its first
   * number to its end, and any other item creates the page of its first number. Pages are only
   * added, never removed.
   */
  public void selectPages() {
    if (StringUtil.hasText(this.selection)) {
      List<String> list = StringUtil.split(this.selection, ' ');
      for (String item : list) {
        if (item.contains("-")) {
          int start = StringUtil.getFirstNumber(item);
          int end = StringUtil.parseEnd(item);
          for (int number = start; number <= end; number++) {
            this.getOrCreatePage(number);
          }
        } else {
          this.getOrCreatePage(StringUtil.getFirstNumber(item));
        }
      }
    }
  }

  /**
   * Counts the introduction when it has tokens; getChapterCount does not.
   */
  public int getPageCount() {
    int count = this.pages != null ? this.pages.size() : 0;
    count += this.hasIntroduction() ? 1 : 0;
    return count;
  }

  public void setShortName(String value) {
    this.shortName = value;
  }
  
  /**
   * Uses the filtered list, so introduction pages and clipless pages of audio-only books may not
   * count.
   */
  public boolean containsPage(int chapterNumber) {
    List<Chapter> pages = this.getFilteredPages();
    if (pages != null) {
      for (Chapter page : pages) {
        if (page.getNumber() == chapterNumber) {
          return true;
        }
      }
    }
    return false;
  }
  
  public void setStartPage(int value) {
    this.startPage = value; // index
  }

  public void setSubject(String value) {
    this.subject = value;
  }

  public boolean isAudioOnly() {
    return this.bookType == BookType.AUDIO_ONLY;
  }
  
  /**
   * True when any page has a clip. Failing that, it is true when a token-bearing introduction has
   * a clip.
   */
  public boolean isIntroductionOnly() {
    boolean found = false;
    for (Chapter page : this.getPages()) {
      if (page.hasClip()) {
        found = true;
        break;
      }
    }
    return !found ? (this.hasIntroduction() ? this.getIntroduction().hasClip() : found) : found;
  }

  /**
   * Example: "New Test" gives "Book_Group_New_Test". An id without text gives "", not a key.
   */
  public String makeGroupId(String id) {
    return StringUtil.hasText(id) ? ("Book_Group_" + id).replace(" ", "_") : "";
  }

  public void setEndPage(int value) {
    this.endPage = value; // index
  }

  /**
   * Counts sections with primary content. hasFlaggedSection tests tail content instead.
   */
  public int countFlaggedSections() {
    int count = 0;
    if (sections != null) {
      for (MediaClip section : sections) {
        if (section.hasPrimaryContent()) {
          count++;
        }
      }
    }
    return count;
  }

  public void setSubgroup(String value) {
    this.subgroup = value;
  }

  public PageInfo getPageInfo(int chapterNumber) {
    return this.pageInfos.get(chapterNumber);
  }
  
  public void setName(String value) {
    this.name = value;
  }

  public boolean hasFlaggedSection() {
    if (this.sections != null) {
      for (MediaClip clip : sections) {
        if (clip.hasTailContent()) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Uses the main title rather than the alternate title.
   */
  public String getPageKey(int number) {
    return this.buildPageKey(number, false);
  }

  public List<MediaClip> getSections() {
    if (sections == null) {
      sections = new ArrayList<MediaClip>();
    }
    return sections;
  }

  /**
   * Stores the count of parsed page numbers as the start page. Example: "1-3,7" sets 4.
   */
  public void setPageRange(String range) {
    this.pageRange = range;
    this.setStartPage(this.parsePageNumbers().size());
  }
  
  public void setGroup(String value) {
    this.group = value;
  }

  /**
   * Cached like the page starts. A zero duration is recomputed on every call.
   */
  public int getTotalDuration() {
    String key = "total-duration";
    int total = keyValueStore.getInt(key, 0);
    if (total == 0) {
      total = this.computeTotalDuration();
      keyValueStore.putInt(key, total);
    }
    return total;
  }
  
  public void setDisplayTitle(String value) {
    this.displayTitle = StringUtil.normalize(value);
  }
  
  public String getBookId() {
    return this.bookId;
  }
  
  public void setSubtitle(String value) {
    this.subtitle = StringUtil.normalize(value);
  }

  public BookType getBookType() {
    return this.bookType;
  }

  public String getTitle() {
    return this.title;
  }
  
  /**
   * Created on first use. hasFooter stays false until then.
   */
  public Footer getFooter() {
    if (this.footer == null) {
      initFooter();
    }
    return this.footer;
  }
  
  public void initFooter() {
    this.footer = new Footer();
  }
  
  public boolean hasFooter() {
    return this.footer != null;
  }

  public String getShortName() {
    return this.shortName;
  }
  
  public boolean hasShortName() { 
    return StringUtil.hasText(this.shortName);
  }

  /**
   * The book's name, which its name element sets through setName.
   */
  public String getName() {
    return this.name;
  }

  /**
   * The localized title of a book group, e.g. of "OT" through the key "Book_Group_OT".
   */
  public String getGroupTitle(String group) {
    return Localizer.INSTANCE.translate(makeGroupId(group));
  }

  public int getChapterCount() {
    return this.pages != null ? this.pages.size() : 0;
  }

  public void setAudioImageFilename(String value) {
    this.audioImageFilename = value;
  }

  public String getSubject() {
    return this.subject;
  }

  public boolean hasSubject() {
    return StringUtil.hasText(this.subject);
  }

  public String getSubgroup() {
    return this.subgroup;
  }

  /**
   * Each character of the padded number is shifted by 20 at even positions and by 50 at odd
   * positions. The result is reversed and the chosen title variant is appended. Example: a '0' at
   * position 0, code 48, becomes code 68.
   */
  public String buildPageKey(int pageNumber, boolean reference) {
    String list = "";
    String pageNum = StringUtil.padNumber(pageNumber, 3);
    for (int index = 0; index < pageNum.length(); index++) {
      char value = pageNum.charAt(index);
      int which = index % 2;
      value = (char)(20 + value + (30 * which));  // 20 or 50
      list += value;
    }
    
    list = new StringBuilder(list).reverse().toString();
    list += this.getTitleVariant(reference);
    return list;
  }

  public String getTitleVariant(boolean reference) {
    return reference ? this.titleAlt : this.title;
  }

  /**
   * The new section is inserted before the first section with a greater sequence, so the list
   * stays ascending and equal sequences go after existing ones. Example: sequences 1, 3 and 5 plus
   * 4 give 1, 3, 4, 5. An existing page with that number, or the introduction for 0, gets the
   * section.
   */
  public MediaClip addSection(int sequence, String altTitle) {
    List<MediaClip> list = this.getSections();
    MediaClip newSection = new MediaClip();
    newSection.setSequence(sequence);
    newSection.getHead().setLocalName(altTitle);
    
    // Insert sections in sorted order by sequence
    boolean added = false;
    int index = 0;
    for (MediaClip item : this.getSections()) {
      if (item.getSequence() > sequence) {
        list.add(index, newSection);
        added = true;
        break;
      }
      index++;
    }
    if (!added) {
      list.add(newSection);
    }
  
    Chapter page = this.findPage(sequence);
    if (page != null) {
      page.setClip(newSection);
    }
    return newSection;
  }

  // Also adds it to the book
  public Chapter getOrCreatePage(int chapterNumber) {
    Chapter page = this.findPage(chapterNumber);
    if (page == null) {
      page = createPage(chapterNumber, this.getPages().size());
    }
    return page;
  }

  /**
   * Returns null for a null page and for the last page. pages must already exist.
   */
  public Chapter getNextPage(Chapter current) {
    if (current == null) return null;
    int index = pages.indexOf(current);
    if (index < pages.size() - 1) {
      return pages.get(index + 1);
    }
    return null;
  }

  /**
   * The name is parsed as an integer, and a result of 0 maps to page 1.
   */
  public Chapter getOrCreatePageByName(String name) {
    int number = StringUtil.parseInt(name);
    number = number == 0 ? 1 : number; // default first page
    return this.getOrCreatePage(number);
  }

  /**
   * Nothing happens when both the marker and the value are empty, and null is returned. An "id"
   * marker sets the book id. Comment tokens are dropped. Introduction tokens go to the last page
   * once pages exist, otherwise to the introduction. Major titles go to the last page, then to a
   * token-bearing introduction, then to the major titles list. A token with none of these flags is
   * returned but not stored.
   */
  public Token addNode(String marker, EnumSet<MarkerType> flags, String value) {
    if (!marker.equals("") || !value.equals("")) {
      Token token = new Token(marker, "", value);
      if (marker.equals("id")) {
        this.parseBookId(value);
      } else if (!flags.contains(MarkerType.COMMENT)) {
        if (flags.contains(MarkerType.INTRODUCTION)) {
          if (hasPages()) {
            this.getLastPage().addToken(token);
          } else {
            this.getIntroduction().addToken(token);
          }
        } else if (flags.contains(MarkerType.BOOK_HEADER)) {
          TokenList list = this.getBookHeaders();
          list.add(token);
        } else if (flags.contains(MarkerType.MAJOR_TITLE)) {
          if (hasPages()) {
            this.getLastPage().addToken(token);
          } else {
            if (this.hasIntroduction()) {
              this.getIntroduction().addToken(token);
            } else {
              TokenList list = this.getMajorTitles();
              list.add(token);
            }
          }
        }
      }
      return token;
    }
    return null;
  }

  /**
   * Returns null when there are no pages, without creating the list.
   */
  public Chapter getLastPage() {
    return this.hasPages() ? pages.get(pages.size() - 1) : null;
  }

}
