/*
 * Holds the app's shared state behind one abstract base: preferences, CSS styles and colours,
 * themes, languages and interface texts, input buttons, audio sources, consent and the zoom level.
 * initialize must run before the other members, because setUpDefaults creates the objects most
 * getters return, and until then those getters return null. Style lookups go from a named CSS rule
 * through formatStyledText to resolveValue, which follows colour names in the colour registry
 * until it reaches a "#" value. Subclasses supply the zoom bounds and fill the settings list
 * through addSettings, where they can use the protected add...Setting helpers. Session flags and
 * persistent flags are kept in two separate Preferences objects.
 */
package org.renvaren.app.lib.common;

import org.renvaren.app.lib.common.data.AppSettings;
import org.renvaren.app.lib.common.data.AudioDownloadMode;
import org.renvaren.app.lib.common.data.BookRecords;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.Consent;
import org.renvaren.app.lib.common.data.EntryList;
import org.renvaren.app.lib.common.data.FolderSetting;
import org.renvaren.app.lib.common.data.InputButtonRow;
import org.renvaren.app.lib.common.data.InputButtons;
import org.renvaren.app.lib.common.data.KeyValue;
import org.renvaren.app.lib.common.data.LanguageOptions;
import org.renvaren.app.lib.common.data.Languages;
import org.renvaren.app.lib.common.data.LayoutDirection;
import org.renvaren.app.lib.common.data.Notes;
import org.renvaren.app.lib.common.data.Preferences;
import org.renvaren.app.lib.common.data.ScriptureSync;
import org.renvaren.app.lib.common.data.SettingsStore;
import org.renvaren.app.lib.common.data.StorageManager;
import org.renvaren.app.lib.common.data.color.ColorItem;
import org.renvaren.app.lib.common.data.css.CssDocument;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.history.RecentItems;
import org.renvaren.app.lib.common.data.settings.Setting;
import org.renvaren.app.lib.common.data.settings.SettingsType;
import org.renvaren.app.lib.common.data.settings.SettingsList;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.data.themes.Item;
import org.renvaren.app.lib.common.data.themes.ItemList;
import org.renvaren.app.lib.common.language.Language;
import org.renvaren.app.lib.common.language.LanguageKind;
import org.renvaren.app.lib.common.util.FontNames;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.Platform;
import org.renvaren.app.lib.common.util.StringUtil;

public abstract class AppContext {
	
	public AppContext() {
	}
	
	/**
	 * Clamps the level to the subclass bounds, checking the maximum first and then the minimum.
	 * With bounds 10..30, a level of 35 becomes 30 and 5 becomes 10. If the minimum is above the
	 * maximum, the minimum wins because it is applied last.
	 */
	public void setZoomLevel(int level) {
		zoomLevel = level;
		if (zoomLevel > getMaxZoomLevel()) {
			zoomLevel = getMaxZoomLevel();
		}
		if (zoomLevel < getMinZoomLevel()) {
			zoomLevel = getMinZoomLevel();
		}
	}
	
	public void setLastUpdateTime(long time) {
		lastUpdateTime = time;
	}
	
	public void setProjectName(String name) {
		projectName = name;
	}
	
	/**
	 * Builds a new list on each call, holding only the enabled themes in insertion order. With the
	 * defaults this is the default theme and Sepia, but not Dark.
	 */
	public ItemList getEnabledColorThemes() {
		ItemList list = new ItemList();
		for (Item item : colorThemes) {
			if (item.isEnabled()) {
				list.add(item);
			}
		}
		return list;
	}
	
	public void addColorTheme(String name, boolean enabled) {
		Item item = new Item(name);
		item.setEnabled(enabled);
		colorThemes.add(item);
	}
	
	public void addDisabledColorTheme(String name) {
		addColorTheme(name, false);
	}
	
	public String getColorSchemeName() {
		return colorSchemeName;
	}
	
	public CssDocument getStyles() {
		return styles;
	}
	
	public String getTheme() {
		return theme;
	}
	
	/**
	 * Only the exact, case-sensitive name "Dark" counts; a null or empty theme gives false.
	 */
	public boolean isDarkTheme() {
		String theme = getTheme();
		return StringUtil.isNotEmpty(theme) && theme.equals("Dark");
	}
	
	/**
	 * Reads the preference again on every call; nothing is cached, so a changed preference takes
	 * effect at once.
	 */
	public LayoutDirection getLayoutDirection() {
		return LayoutDirection.fromValue(getPreferences().getValue("app-layout-direction"));
	}
	
	public AudioDownloadMode getAudioDownloadMode() {
		return AudioDownloadMode.fromValue(getPreferences().getValue("audio-download-mode"));
	}
	
	/**
	 * Created on first use, so session flags work without setUpDefaults having created them.
	 */
	public Preferences getSessionSettings() {
		if (sessionSettings == null) {
			sessionSettings = new Preferences();
		}
		return sessionSettings;
	}
	
	protected void addSettings(SettingsList settings) {
		// Hook for subclasses to add their settings
	}
	
	/**
	 * Built only once: the first call creates the list and lets the subclass fill it through
	 * addSettings, and later calls return that same list. Nothing here rebuilds it, so preference
	 * keys added afterwards do not add settings.
	 */
	public SettingsList getSettingsList() {
		if (settingsList == null) {
			settingsList = new SettingsList();
			addSettings(settingsList);
		}
		return settingsList;
	}
	
	/**
	 * Calling this builds the settings list if it has not been built yet.
	 */
	public boolean hasSettingsList() {
		return (! getSettingsList().isEmpty());
	}

	public Preferences getPersistentSettings() {
		return persistentSettings;
	}

	public boolean isGrandroidLoaded() {
		return getPersistentSettings().getBoolean("grandroid-loaded", false);
	}

	public boolean isExpiryShown() {
		return getPersistentSettings().getBoolean("expiry-shown", false);
	}

	public boolean isBackgroundAudioFilePrepared() {
		return getPersistentSettings().getBoolean("background-audio-file-prepared", false);
	}
	
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	/**
	 * Android reads splash-screen-duration and every other platform reads the iOS key. A missing
	 * entry keeps 1000.
	 */
	public int getSplashDuration(Platform platform) {
		int duration = 1000;
		
		KeyValue entry = getPreferences().findEntry((platform == Platform.ANDROID) ?
				"splash-screen-duration" : "splash-screen-duration-ios");
		if (entry != null) {
			duration = entry.getInt();
		}
		
		return duration;
	}
	
	/**
	 * Finds the rule by name and resolves one property against the given theme; a missing rule
	 * gives the empty string.
	 */
	public String resolveStyle(String styleName, String key, String theme) {
		CssRule rule = getStyles().findRule(styleName);
		return formatStyledText(rule, key, theme);
	}
	
	public String resolveText(CssRule rule, String key) {
		return formatStyledText(rule, key, getTheme());
	}
	
	/**
	 * Returns "" when the rule is null. Otherwise the property value goes through resolveValue,
	 * and the theme serves as the key that picks a colour's entry.
	 */
	public String formatStyledText(CssRule rule, String key, String theme) {
		String text = "";
		if (rule != null) {
			String property = rule.getProperty(key);
			text = resolveValue(property, theme);
		}
		return text;
	}
	
	/**
	 * For "input-buttons", the default value is parsed into button rows and stored as the
	 * preference before the entry is fetched.
	 */
	public KeyValue readSetting(String name, String defaultValue) {
		if (name.equals("input-buttons")) {
			setInputButtons(defaultValue);
		}
		return getPreferences().getEntry(name, defaultValue);
	}
	
	/**
	 * Must be called before most other members, since it creates the objects their getters return.
	 */
	public void initialize() {
		setUpDefaults();
	}
	
	/**
	 * Replaces each container with a fresh one, so calling it again discards earlier state. The
	 * session settings, the settings list and the theme are not touched.
	 */
	protected void setUpDefaults() {
		colors = new FontRegistry("main");
		colorThemes = new ItemList();
		// The default theme and Sepia start enabled; Dark is registered but disabled, so
		// getEnabledColorThemes leaves it out.
		addColorTheme(Item.DEFAULT_THEME, true);
		addColorTheme("Sepia", true);
		addDisabledColorTheme("Dark");
		colorSchemeName = "";
		appSettings = new AppSettings();
		settingsStore = new SettingsStore();
		fonts = new RecentItems();
		// The starting zoom of 17 is not clamped here, so it stays even if the subclass bounds
		// exclude it, until setZoomLevel is called.
		zoomLevel = 17;
		preferences = new Config();
		firebaseFeatures = new BookRecords();
		// Image page lists are registered by name, in this order.
		imageLists = new LanguageOptions();
		imageLists.addPageList("launcher");
		imageLists.addPageList("splash");
		imageLists.addPageList("ios-launcher");
		imageLists.addPageList("ios-splash");
		imageLists.addPageList("illustration");
		imageLists.addPageList("border");
		imageLists.addPageList("drawer");
		// Border images and changes start as null and are created on first get. hasBorderImages
		// treats null as empty.
		borderImages = null;
		inputButtons = new InputButtons();
		consent = new Consent();
		localization = new FolderSetting();
		audioSources = new EntryList();
		changes = null;
		styles = new CssDocument();
		languages = new Languages();
		interfaceTexts = new StorageManager();
		// Points the localizer singleton at this same text store. Running setUpDefaults again
		// points it at the new store.
		Localizer.INSTANCE.setTexts(interfaceTexts);
		persistentSettings = new Preferences();
	}
	
	public abstract int getMinZoomLevel();
	public abstract int getMaxZoomLevel();
	
	public void setSessionFlag(String key, boolean value) {
		getSessionSettings().putBoolean(key, value);
	}
	
	protected void addAudioSettings(SettingsList settings, Config prefs) {
		// Shown only when the preference key exists and an audio source is
		// downloadable.
		if (prefs.hasKey("settings-audio-download-mode") && getAudioSources().hasDownloadable()) {
			// Labels are text keys and values are AudioDownloadMode values, paired by index; the
			// initial value is always-prompt.
			Setting item = settings.addSetting(SettingsType.LIST);
			item.setCategory("Settings_Category_Audio");
			item.setTitle("Settings_Audio_Download_Mode");
			item.setKey("audio-auto-download");
			item.setValue(AudioDownloadMode.ALWAYS_PROMPT.getValue());
			String[] labels = new String[3];
			String[] values = new String[3];
			labels[0] = "Settings_Audio_Download_Prompt";
			values[0] = AudioDownloadMode.ALWAYS_PROMPT.getValue();
			labels[1] = "Settings_Audio_Download_Automatic";
			values[1] = AudioDownloadMode.AUTOMATIC.getValue();
			labels[2] = "Settings_Audio_Download_Automatic_Wifi";
			values[2] = AudioDownloadMode.AUTOMATIC_IF_WIFI.getValue();
			item.setOptionLabels(labels);
			item.setOptionValues(values);
		}
	}
	public void setAudioDownloadMode(AudioDownloadMode mode) {
		getPreferences().setValue("audio-download-mode", mode.getValue());
	}
	
	/**
	 * Added only when the preferences contain the settings-app-layout-direction key. The current
	 * value comes from app-layout-direction, and the four options pair labels with LayoutDirection
	 * values by index.
	 */
	protected void addLayoutSettings(SettingsList settings, Config prefs) {
		if (prefs.hasKey("settings-app-layout-direction")) {
			Setting item = settings.addSetting(SettingsType.LIST);
			item.setCategory("Settings_Category_Interface");
			item.setTitle("Settings_Layout_Direction");
			item.setKey("app-layout-direction");
			item.setValue(prefs.getValue("app-layout-direction"));
			String[] labels = new String[4];
			String[] values = new String[4];
			labels[0] = "Settings_Layout_Direction_LTR";
			values[0] = LayoutDirection.LEFT_TO_RIGHT.getValue();
			labels[1] = "Settings_Layout_Direction_RTL";
			values[1] = LayoutDirection.RIGHT_TO_LEFT.getValue();
			labels[2] = "Settings_Layout_Direction_Interface_Language";
			values[2] = LayoutDirection.FROM_INTERFACE_LANGUAGE.getValue();
			labels[3] = "Settings_Layout_Direction_Text";
			values[3] = LayoutDirection.FROM_TEXT.getValue();
			item.setOptionLabels(labels);
			item.setOptionValues(values);
		}
	}
	
	/**
	 * The checkbox always starts unchecked; the stored keep-screen-on state is not read here.
	 */
	protected void addKeepScreenOnSetting(SettingsList settings, Config prefs) {
		if (prefs.hasKey("settings-keep-screen-on")) {
			Setting item = settings.addSetting(SettingsType.CHECKBOX);
			item.setCategory("Settings_Category_Interface");
			item.setTitle("Settings_Keep_Screen_On");
			item.setKey("keep-screen-on");
			item.setChecked(false);
		}
	}
	
	/**
	 * Shown only when the key exists and more than one language is registered.
	 */
	protected void addLanguageSettings(SettingsList settings, Config prefs) {
		int count = getLanguages().getCount();
		if (prefs.hasKey("settings-interface-language") && count > 1) {
			Setting item = settings.addSetting(SettingsType.LIST);
			item.setCategory("Settings_Category_Interface");
			item.setTitle("Settings_Interface_Language");
			item.setKey("interface-language");
			item.setValue(getInterfaceTexts().getSelected());
			String[] labels = new String[count];
			String[] values = new String[count];
			
			// Only interface languages take a slot, each labelled "Language_" plus its code, with
			// the bare code as the value.
			int index = 0;
			for (Language lang : getLanguages()) {
				if (lang.isInterface()) {
					labels[index] = "Language_" + lang.getCode();
					values[index] = lang.getCode();
					index++;
				}
			}
			item.setOptionLabels(labels);
			item.setOptionValues(values);
		}
	}

	/**
	 * Shown only once consent has been answered, and the checkbox reflects the stored share-usage
	 * choice.
	 */
	protected void addShareUsageSetting(SettingsList settings, Config prefs) {
		Consent consent = getConsent();
		if (prefs.hasKey("settings-share-usage-data") && consent.isAnswered()) {
			Setting item = settings.addSetting(SettingsType.CHECKBOX);
			item.setCategory("Settings_Category_Interface");
			item.setTitle("Settings_Share_Usage_Data");
			item.setKey("share-usage-data");
			item.setChecked(consent.isShareUsageData());
		}
	}

	public void setGrandroidLoaded(boolean flag) {
		getPersistentSettings().putBoolean("grandroid-loaded", flag);
	}

	public void setExpiryShown(boolean flag) {
		getPersistentSettings().putBoolean("expiry-shown", flag);
	}
	
	public void setBackgroundAudioFilePrepared(boolean flag) {
		getPersistentSettings().putBoolean("background-audio-file-prepared", flag);
	}

	/**
	 * Returns the raw property value without colour resolution, unlike getStyleText; a missing
	 * rule gives "".
	 */
	public String getStyleValue(String styleName, String key) {
		String text = "";
		CssRule rule = getStyles().findRule(styleName);
		if (rule != null) {
			text = rule.getProperty(key);
		}
		return text;
	}
	
	public boolean hasSetting(String name) {
		return getPreferences().hasKey(name);
	}
	
	public String getStyleText(String styleName, String key) {
		return resolveStyle(styleName, key, getTheme());
	}
	
	/**
	 * Resolved value of a style property, such as a colour; null when the style has no rule.
	 */
	public String getValue(String selector, String property) {
		CssRule rule = getStyles().findRule(selector);
		return (rule != null) ? resolveText(rule, property) : null;
	}
	
	/**
	 * A feature is just a preference key read as a boolean.
	 */
	public boolean hasFeature(String name) {
		return getPreferences().getBoolean(name);
	}
	
	public Consent getConsent() {
		return consent;
	}
	
	/**
	 * Stores the raw value as the preference, then rebuilds the rows. The old rows are cleared,
	 * the text is normalized and split on the two-character sequence backslash-n, empty rows are
	 * dropped, and each row is split on single spaces. For example, "a b\nc" gives rows [a, b] and
	 * [c], and two spaces in a row give an empty button.
	 */
	public void setInputButtons(String value) {
		getPreferences().setValue("input-buttons", value);
		inputButtons.clear();
		value = StringUtil.normalize(value.trim());
		String[] rows = value.split("\\\\n");
		for (String row : rows) {
			InputButtonRow buttonRow;
			row = row.trim();
			if (row.length() > 0) {
				buttonRow = inputButtons.addRow();
				String[] buttonTexts = row.split(" ");
				for (String buttonText : buttonTexts) {
					buttonRow.addButton(buttonText.trim());
				}
			}
		}
	}
	
	/**
	 * A null or empty value is returned unchanged. Any result that does not start with "#",
	 * including a name not found in the registry, is passed through FontNames.normalize.
	 */
	public String resolveValue(String value, String key) {
		if (StringUtil.isNotEmpty(value)) {
			// A value starting with "#" is taken literally. Any other value is looked up as a colour
			// name in the colours, and its entry for the key is followed. The chain ends at a
			// "#" value or an entry that maps to itself. Example: "P" maps to "A", and "A" maps to
			// "#123456", so the result is "#123456".
			if (! value.startsWith("#")) {
				ColorItem info = getColors().findColorItem(value);
				if (info != null) {
					String newValue = info.getValue(key);
					// Stopping at an entry that maps to itself keeps such a name from recursing
					// forever.
					if (newValue.startsWith("#") || newValue.equals(value)) {
						value = newValue;
					}
					else {
						value = resolveValue(newValue, key);
					}
				}
			}
			if (! value.startsWith("#")) {
				value = FontNames.normalize(value);
			}
		}
		
		return value;
	}
	
	public FolderSetting getLocalization() {
		return localization;
	}
	
	/**
	 * Registers the code as an interface language and stores "Language_" plus the code as the
	 * selected interface text.
	 */
	public Language addInterfaceLanguage(String code) {
		Language language = new Language(code);
		language.setKind(LanguageKind.INTERFACE);
		getLanguages().add(language);
		getInterfaceTexts().setSelected("Language_" + code);
		return language;
	}
	
	/**
	 * A missing rule gives 0, which callers cannot tell apart from a stored zero.
	 */
	public int getStyleInt(String styleName, String key) {
		int value = 0;
		
		CssRule rule = getStyles().findRule(styleName);
		if (rule != null) {
			value = rule.getInt(key);
		}
		return value;
	}
	
	public EntryList getAudioSources() {
		return audioSources;
	}
	
	public AppSettings getAppSettings() {
		return appSettings;
	}
	
	public void setColorSchemeName(String name) {
		colorSchemeName = name;
	}
	
	public Config getPreferences() {
		return preferences;
	}
	
	/**
	 * Builds a new CssRule from the named rule, or from the name alone if there is none, and then
	 * sets font-family. The family comes from the language found for the selected interface text,
	 * or is "system" when none is found.
	 */
	public CssRule getFontStyle(String styleName) {
		CssRule sourceRule = getStyles().findRule(styleName);
		CssRule rule;
		if (sourceRule == null) {
			rule = new CssRule(styleName);
		}
		else {
			rule = new CssRule(sourceRule);
		}
		
		Language font = getDefaultFont();
		
		rule.setProperty("font-family", (font != null) ? font.getFamilyName() : "system");
		return rule;
	}
	
	public BookRecords getFirebaseFeatures() {
		return firebaseFeatures;
	}
	
	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public RecentItems getFonts() {
		return fonts;
	}

	public boolean hasSessionFlag(String name) {
		return getSessionSettings().getBoolean(name, false);
	}
	
	public boolean hasFonts() {
		return ! fonts.isEmpty();
	}
	
	public int getZoomLevel() {
		return zoomLevel;
	}
	
	/**
	 * Steps by one and stops at the bounds; unlike setZoomLevel, it does not pull an out-of-range
	 * level back in.
	 */
	public void zoomIn() {
		if (zoomLevel < getMaxZoomLevel()) {
			zoomLevel++;
		}
	}
	
	public void zoomOut() {
		if (zoomLevel > getMinZoomLevel()) {
			zoomLevel--;
		}
	}
	
	public InputButtons getInputButtons() {
		return inputButtons;
	}
	
	public LanguageOptions getImageLists() {
		return imageLists;
	}
	
	/**
	 * Does not create the list, unlike getBorderImages; null counts as empty.
	 */
	public boolean hasBorderImages() {
		return (borderImages != null) && (! borderImages.isEmpty());
	}
	
	public Notes getBorderImages() {
		if (borderImages == null) {
			borderImages = new Notes();
		}
		return borderImages;
	}
	
	public Languages getLanguages() {
		return languages;
	}
	
	public StorageManager getInterfaceTexts() {
		return interfaceTexts;
	}
	
	/**
	 * Looks up the language whose code equals the selected interface text. The result may be null,
	 * and getFontStyle handles that case.
	 */
	public Language getDefaultFont() {
		String code = getInterfaceTexts().getSelected();
		return getLanguages().findByCode(code);
	}
	
	public SettingsStore getSettingsStore() {
		return settingsStore;
	}
	
	/**
	 * Created on first request, since setUpDefaults leaves it null.
	 */
	public ScriptureSync getChanges() {
		if (changes == null) {
			changes = new ScriptureSync();
		}
		return changes;
	}
	
	public FontRegistry getColors() {
		return colors;
	}

	public ItemList getColorThemes() {
		return colorThemes;
	}

	private ScriptureSync changes;
	private Config preferences;
	private ItemList colorThemes;
	private BookRecords firebaseFeatures;
	/**
	 * Starts as the default theme name before initialize, and setUpDefaults does not reset it.
	 */
	private String theme = Item.DEFAULT_THEME;
	private EntryList audioSources;
	private Languages languages;
	private StorageManager interfaceTexts;
	private AppSettings appSettings;
	private SettingsStore settingsStore;
	private FontRegistry colors;
	/**
	 * Built lazily by getSettingsList and then kept.
	 */
	private SettingsList settingsList;

	private CssDocument styles;
	private String colorSchemeName;
	private InputButtons inputButtons;
	private Notes borderImages;
	private FolderSetting localization;
	private Preferences persistentSettings;
	private String projectName;
	private RecentItems fonts;
	private Preferences sessionSettings;
	private Consent consent;
	private long lastUpdateTime = 0;
	private int zoomLevel;
	private LanguageOptions imageLists;
}
