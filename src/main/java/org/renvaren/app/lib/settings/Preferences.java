/*
 * Holds an app's display and behaviour settings on top of AppContext: style sheet, text sizes,
 * layouts, UI and epub configs, book colours and view state. The constructor sets the project
 * name, which decides standard versus RAB lettering, and then setUpDefaults builds the style
 * sheet, configs and layouts; clear reruns that second step. Most getters read keys from
 * getPreferences(), such as the caller types, the start reference and the zoom limits. addSettings
 * rebuilds the settings list, adding each entry only when its settings- flag is on and the project
 * can use it.
 */
package org.renvaren.app.lib.settings;

import java.util.EnumMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.KeyValue;
import org.renvaren.app.lib.common.data.ScriptureSync;
import org.renvaren.app.lib.common.data.css.CssDocument;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.data.settings.Setting;
import org.renvaren.app.lib.common.data.settings.SettingsType;
import org.renvaren.app.lib.common.data.settings.SettingsList;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.style.MarkerSet;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Scripture;

public class Preferences extends AppContext {

    /**
     * Set by setProjectName: false only for a project named RAB in any letter case; several
     * settings in addSettings need it to be true.
     */
    private boolean useStandardLetters = true;
    private MarkerSet styleSheet;
    /**
     * Kept between getMinZoomLevel and getMaxZoomLevel by setTextSize.
     */
    private int textSize;
    /**
     * Created on the first getPageLayout call; setUpDefaults sets it back to null, so a fresh one
     * is made after clear.
     */
    private ScriptureSync pageLayout;
    private Config uiSettings;
    private ViewState viewState;
    private LayoutMode paneMode;
    private FontRegistry bookColors;
    private Layouts layouts;
    private Config epubConfig;

    public Preferences(String name) {
        setProjectName(name);
        setUpDefaults();
    }

    public boolean isStandard() { return useStandardLetters; }
    public boolean isRab() { return !useStandardLetters; }
    public LayoutMode getPaneMode() { return paneMode; }
    public ViewState getViewState() { return viewState; }

    /**
     * A font-size of 0 counts as unassigned, e.g. no body font-size gives zoom level 17. The
     * contents size then goes through setTextSize, so with the default limits of 10 and 60 a size
     * of 75 would become 60.
     */
    public void initTextSizes() {
        int size = getStyleInt("body", "font-size"); // primary text
        if (size == 0)
            size = 17; // default if none assigned
        setZoomLevel(size);
        size = getStyleInt("body.contents", "font-size");
        if (size == 0)
            size = 17; // default if none assigned
        setTextSize(size);
    }

    public int getTextSize() { return textSize; }
    public Config getUiSettings() { return uiSettings; }
    public String getBackgroundColor() {
        return getStyleText("ui.background", "background-color");
    }

    public FontRegistry getBookColors() { return bookColors; }

    /**
     * Both caller types are null when the key holds no known CallerStyle value.
     */
    public CallerStyle getFootnoteCallerType() {
        return CallerStyle.fromValue(getPreferences().getString("footnote-caller-type"));
    }

    public CallerStyle getCrossrefCallerType() {
        return CallerStyle.fromValue(getPreferences().getString("crossref-caller-type"));
    }

    public CssRule getFontFor(String role, Scripture collection) {
        return getFontFor(role, collection, null);
    }

    public CssRule getFontFor(String role, Scripture collection, Book book) {
        // Looks up the role's rule at three levels, app, collection and book, and merges them; the
        // book level is null when no book is given or the book's text style is empty.
        return CssDocument.merge(getStyles().findRule(role), collection.getTextStyle().getStyles().findRule(role), (book != null && !book.getTextStyle().isEmpty()) ? book.getTextStyle().getStyles().findRule(role) : null);
    }

    @Override
    public void setProjectName(String name) {
        super.setProjectName(name);
        // e.g. "rab" or "RAB" makes isRab true; any other name keeps standard lettering.
        useStandardLetters = !name.equalsIgnoreCase("RAB");
    }

    public void setPaneMode(LayoutMode mode) { paneMode = mode; }

    @Override
    protected void addSettings(SettingsList baseList) {
        Config data = getPreferences();
        Setting item;

        // The list is cleared first, so calling addSettings again rebuilds it instead of stacking
        // a second copy.
        baseList.clear();

        // Read once and shared by the verse-numbers, verse-layout and verse-selection settings.
        boolean hasNumberedVerses = hasSessionFlag("has-verse-numbers");
        if (data.getBoolean("settings-verse-numbers") && isStandard() && hasNumberedVerses) {
            item = baseList.addSetting(SettingsType.CHECKBOX);
            item.setCategory("Settings_Category_Text_Display");
            item.setTitle("Settings_Verse_Numbers");
            item.setKey("verse-numbers");
            item.setDefaultChecked(data.getBoolean("show-verse-numbers"));
        }

        if (data.getBoolean("settings-verse-layout") && isStandard() && hasNumberedVerses) {
            item = baseList.addSetting(SettingsType.LIST);
            item.setCategory("Settings_Category_Text_Display");
            item.setTitle("Settings_Verse_Layout");
            item.setKey("verse-layout");

            String displayName = data.getString("verse-layout");
            item.setDefaultValue(displayName);

            // Labels and values pair by index: the first label shows for paragraphs and the second
            // for one-per-line.
            String[] displayNames = {
                    "Settings_Verse_Layout_Paragraphs",
                          "Settings_Verse_Layout_One_Per_Line"};
            String[] internalValues = { "paragraphs", "one-per-line"};
            item.setOptionLabels(displayNames);
            item.setOptionValues(internalValues);
        }

        if (data.getBoolean("settings-show-border") && hasBorderImages()) {
            item = baseList.addSetting(SettingsType.CHECKBOX);
            item.setCategory("Settings_Category_Text_Display");
            item.setTitle("Settings_Show_Border");
            item.setSummary("Settings_Show_Border_Summary");
            item.setKey("show-border");
            // The default comes from persistent settings and is true when border-enabled was never
            // stored.
            item.setDefaultChecked(getPersistentSettings().getBoolean("border-enabled", true));
        }

        if (data.getBoolean("settings-red-letters") && isStandard()) {
            item = baseList.addSetting(SettingsType.CHECKBOX);
            item.setCategory("Settings_Category_Text_Display");
            item.setTitle("Settings_Red_Letters");
            item.setSummary("Settings_Red_Letters_Summary");
            item.setKey("red-letters");
            item.setDefaultChecked(data.getBoolean("show-red-letters"));
        }

        if (data.getBoolean("settings-audio-highlight-phrase") && hasSessionFlag("has-sync-audio")) {
            item = baseList.addSetting(SettingsType.CHECKBOX);
            item.setCategory("Settings_Category_Audio");
            item.setTitle("Settings_Audio_Highlight_Phrase");
            item.setSummary("Settings_Audio_Highlight_Phrase_Summary");
            item.setKey("audio-highlight-phrase");
            item.setDefaultChecked(data.getBoolean("audio-highlight-phrase"));
        }

        if (data.getBoolean("settings-audio-speed") && hasSessionFlag("has-audio")) {
            // define audio speed options
            item = baseList.addSetting(SettingsType.LIST);
            item.setCategory("Settings_Category_Audio");
            item.setTitle("Settings_Audio_Speed");
            item.setKey("audio-speed");

            // 1.0 is both the default and the value under the Normal label, so the default selects
            // that entry.
            String defaultSpeed = "1.0";
            item.setDefaultValue(defaultSpeed);

            // Must equal the number of pairs filled below; the index reaches 8 after the last one.
            int count = 8;
            String[] displayValues = new String[count];
            String[] playValues = new String[count];

            int index = 0;
            displayValues[index] = "0.4x";
            playValues[index++] = "0.4";
            displayValues[index] = "0.6x";
            playValues[index++] = "0.6";
            displayValues[index] = "0.7x";
            playValues[index++] = "0.7";
            displayValues[index] = "0.8x";
            playValues[index++] = "0.8";
            displayValues[index] = "Settings_Audio_Speed_Normal";
            playValues[index++] = defaultSpeed;
            displayValues[index] = "1.2x";
            playValues[index++] = "1.2";
            displayValues[index] = "1.4x";
            playValues[index++] = "1.4";
            displayValues[index] = "1.6x";
            playValues[index++] = "1.6";

            item.setOptionLabels(displayValues);
            item.setOptionValues(playValues);
        }
        addAudioSettings(baseList, data);

        if (data.getBoolean("settings-book-selection") && isStandard() && hasSessionFlag("has-multiple-books")) {
            item = baseList.addSetting(SettingsType.LIST);
            item.setCategory("Settings_Category_Navigation");
            item.setTitle("Settings_Book_Selection");
            item.setKey("book-selection");

            String displayName = data.getString("book-select");
            item.setDefaultValue(displayName);

            String[] displayNames = { "Settings_Book_Selection_List", "Settings_Book_Selection_Grid" };
            String[] internalValues = { "list", "grid" };
            item.setOptionLabels(displayNames);
            item.setOptionValues(internalValues);
        }

        if (data.getBoolean("settings-verse-selection") && isStandard() && hasNumberedVerses) {
            item = baseList.addSetting(SettingsType.CHECKBOX);
            item.setCategory("Settings_Category_Navigation");
            item.setTitle("Settings_Verse_Selection");
            item.setKey("verse-selection");
            item.setDefaultChecked(data.getBoolean("show-verse-selector"));
        }

        addKeepScreenOnSetting(baseList, data);
        addShareUsageSetting(baseList, data);
        addLanguageSettings(baseList, data);
        addLayoutSettings(baseList, data);
    }

    public ChapterNumberFormat getChapterNumberFormat() {
        String formatName = getPreferences().getString("chapter-number-format");
        return ChapterNumberFormat.fromValue(formatName);
    }

    public MarkerSet getStyleSheet() { return styleSheet; }

    public String getStartBook() {
        String startAt = getPreferences().getString("start-at-reference");
        if (StringUtil.isNotEmpty(startAt))
        {
            // book id in the first group, chapter number in the second
            Pattern pattern = Pattern.compile("(\\w*).(\\d*)");
            Matcher matcher = pattern.matcher(startAt);

            if (matcher.find()) {
                return matcher.group(1);
            }
        }

        return null;
    }
    public int getStartChapter() {
        String startAt = getPreferences().getString("start-at-reference");
        if (StringUtil.isNotEmpty(startAt))
        {
            // Same pattern as getStartBook; e.g. "JHN.3" gives 3, and an empty, unmatched or
            // digitless reference such as "JHN" gives -1.
            Pattern pattern = Pattern.compile("(\\w*).(\\d*)");
            Matcher matcher = pattern.matcher(startAt);

            if (matcher.find()) {
                String chapterStr = matcher.group(2);
                if (StringUtil.isNotEmpty(chapterStr))
                    return StringUtil.toInt(chapterStr);
            }
        }
        return -1;
    }

    public ScriptureSync getPageLayout() {
        if (pageLayout == null) {
            pageLayout = new ScriptureSync();
        }
        return pageLayout;
    }

    /**
     * isHighlighting and setHighlighting share the highlighting key in persistent settings rather
     * than in getPreferences().
     */
    public boolean isHighlighting() {
        return getPersistentSettings().getBoolean("highlighting", false);
    }

    @Override
    protected void setUpDefaults() {
        // super.setUpDefaults runs first; styleSheet is initialised before StyleDefaults.apply,
        // bookColors is created before BookDefaults.apply, and uiSettings before
        // ConfigDefaults.applyUi receives it.
        super.setUpDefaults();

        paneMode = LayoutMode.SINGLE_PANE;
        viewState = new ViewState();
        styleSheet = new MarkerSet();
        styleSheet.initialize();
        StyleDefaults.apply(this);
        ConfigDefaults.apply(this);

        bookColors = new FontRegistry("books");
        BookDefaults.apply(this);

        uiSettings = new Config();
        ConfigDefaults.applyUi(uiSettings);
        FeatureDefaults.apply(this);

        pageLayout = null;
        layouts = new Layouts();
        epubConfig = new Config();
    }

    /**
     * The max is applied before the min, so when the min exceeds the max the min wins; e.g. limits
     * of 10 and 60 turn 5 into 10 and 75 into 60.
     */
    public void setTextSize(int size) {
        textSize = size;
        if (textSize > getMaxZoomLevel())
            textSize = getMaxZoomLevel();
        if (textSize < getMinZoomLevel())
            textSize = getMinZoomLevel();
    }

    public void setHighlighting(boolean enabled) {
        getPersistentSettings().putBoolean("highlighting", enabled);
    }

    @Override
    public int getMinZoomLevel() {
        // 10 unless a text-size-min entry exists, in which case its int value is used as is.
        int zoom = 10;
        KeyValue data;
        data = getPreferences().findEntry("text-size-min");
        if (data != null)
            zoom = data.getInt();
        return zoom;
    }

    @Override
    public int getMaxZoomLevel() {
        // Likewise 60 unless a text-size-max entry exists.
        int zoom = 60;
        KeyValue data;
        data = getPreferences().findEntry("text-size-max");
        if (data != null)
            zoom = data.getInt();
        return zoom;
    }

    /** Back to the defaults, as after construction. */
    public void clear() { setUpDefaults(); }

    // The app definition's main features are kept in getPreferences().
    public Config getConfig() { return getPreferences(); }
    public Config getEpubConfig() { return epubConfig; }
    /**
     * Feature reads and writes go through getPreferences(), the same store getConfig returns.
     */
    public boolean getBoolean(String key) { return getPreferences().getBoolean(key); }
    public boolean getBooleanFeature(String name) { return getBoolean(name); }
    public void setFeature(String name, String value) { getPreferences().setValue(name, value); }

    /** The rule's value for the property, with colour names resolved for the current theme. */
    public String getRuleValue(CssRule rule, String property) { return resolveText(rule, property); }
    public String getColorScheme() { return getTheme(); }
    public boolean getFontSettings() { return isGrandroidLoaded(); }
    /** The colours that book groups get in turn, for ReferenceKeys.build. */
    public String getBookGroupColors() { return getPreferences().getString("book-group-colors"); }

    public Layouts getLayouts() { return layouts; }

    /**
     * One layout for each layout mode.
     */
    public static class Layouts extends EnumMap<LayoutMode, Layout> {
        /**
         * Package-private, so only this package builds the map; setUpDefaults makes a new one each
         * time it runs.
         */
        Layouts() {
            super(LayoutMode.class);
            for (LayoutMode mode : LayoutMode.values())
                put(mode, new Layout(mode));
        }
    }
}
