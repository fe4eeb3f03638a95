/*
 * Reads an application definition XML document into an AppConfig as a handler for BaseXmlParser.
 * startElement reads attributes and opens context, and handleText stores element text and clears
 * that context again. Nested elements find their parent through shared fields such as the current
 * style, color item, image list, audio source or writing system, and through the inSecurity and
 * inInterfaceLanguages flags, which send the same element names to different stores. setDefinition
 * must be called before parsing, and setCurrentVersion too if style declarations carry version
 * bounds. After the last element, endDocument finalizes digest analytics providers, adds the
 * custom interface language if needed and moves obsolete color names onto current ones.
 */
package org.renvaren.app.lib.common.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.BuildSettings;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.DeviceType;
import org.renvaren.app.lib.common.data.DirectionUtil;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.data.EntryType;
import org.renvaren.app.lib.common.data.ExpiryType;
import org.renvaren.app.lib.common.data.NameValue;
import org.renvaren.app.lib.common.data.NamedValues;
import org.renvaren.app.lib.common.data.AnalyticsConfig;
import org.renvaren.app.lib.common.data.Orientation;
import org.renvaren.app.lib.common.data.BorderImage;
import org.renvaren.app.lib.common.data.BorderPosition;
import org.renvaren.app.lib.common.data.Page;
import org.renvaren.app.lib.common.data.PageList;
import org.renvaren.app.lib.common.data.ProviderList;
import org.renvaren.app.lib.common.data.ProviderType;
import org.renvaren.app.lib.common.data.PublishingMode;
import org.renvaren.app.lib.common.data.Options;
import org.renvaren.app.lib.common.data.RegexReplacer;
import org.renvaren.app.lib.common.data.ScriptureSync;
import org.renvaren.app.lib.common.data.Section;
import org.renvaren.app.lib.common.data.StorageLocation;
import org.renvaren.app.lib.common.data.TextStyles;
import org.renvaren.app.lib.common.data.UiSettings;
import org.renvaren.app.lib.common.data.color.ColorItem;
import org.renvaren.app.lib.common.data.color.ColorMapping;
import org.renvaren.app.lib.common.data.css.CssDocument;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.font.FontInfo;
import org.renvaren.app.lib.common.data.font.GraphiteSettings;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.data.style.CssDeclaration;
import org.renvaren.app.lib.common.data.style.StyleKind;
import org.renvaren.app.lib.common.data.themes.Item;
import org.renvaren.app.lib.common.parser.BaseXmlParser;
import org.renvaren.app.lib.common.util.DateUtil;
import org.renvaren.app.lib.common.users.UserField;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.writingsystem.WritingSystem;
import org.renvaren.app.lib.common.writingsystem.WritingSystemUse;
import org.xml.sax.Attributes;

public abstract class AppDefinitionParser extends BaseXmlParser
{
    /**
     * Starts every piece of nesting state empty, so a new parser has no open style, color group,
     * image list, provider or writing system. definition also stays null until setDefinition is
     * called, and almost every handler dereferences it.
     */
    public AppDefinitionParser()
    {
        super();
        
        definition = null;
        currentVersion = "";
        audioSource = null;
        borderImage = null;
        change = null;
        changes = null;
        colorGroup = null;
        colorItem = null;
        device = null;
        font = null;
        image = null;
        images = null;
        style = null;
        styles = null;
        translationMapping = null;
        userDetail = null;
        filenameFormat = null;
        translation = null;
        writingSystem = null;
        analyticsProvider = null;
        formLang = "";
        featuresType = "";
        inSecurity = false;
        inInterfaceLanguages = false;
        
        // Three optional digit groups split by optional dots, so "1.2.3" gives groups "1", "2" and
        // "3", while "4" gives "4", "" and "". Every part may be empty, so the pattern also
        // matches an empty string. It is compiled once per parser and passed to
        // StringUtil.compareVersions for the style-decl version bounds.
        versionPattern = Pattern.compile("([0-9]*)[.]?([0-9]*)[.]?([0-9]*)", 0);
    }

    /**
     * Called from endDocument, after all translation mappings and interface languages have been
     * read, so the check sees their final state.
     */
    private void ensureCustomEntry()
    {
        // Adds the custom interface language only when the interface texts have a custom mapping
        // and the project does not list it yet, so it is never added twice.
        if (definition.getAppContext().getInterfaceTexts().hasMapping("custom") &&
            !getProject().getLanguages().containsLanguage("custom"))
        {
            getProject().addInterfaceLanguage("custom");
        }
    }

    // Moves settings from obsolete color names onto their current equivalents
    private void migrateColorNames()
    {
        // colors holds the project color items and stylesheet the project styles, and both are
        // changed in place. Each old name is handled separately, so a document may hold any mix of
        // them.
        FontRegistry colors = definition.getAppContext().getColors();
        CssDocument stylesheet = definition.getAppContext().getStyles();
        // When ActionBarTopColor exists, its settings are copied into PrimaryColor if that item
        // exists. ActionBarColor mappings and matching stylesheet declarations are renamed to
        // PrimaryColor, and only then is the old item removed, so its values are read before it
        // goes.
        ColorItem top = colors.findColorItem("ActionBarTopColor");
        if (top != null)
        {
            ColorItem topTranslated = colors.findColorItem("PrimaryColor");
            if (topTranslated != null)
                topTranslated.copyFrom(top);
            ColorItem bottom = colors.findColorItem("ActionBarColor");
            if (bottom != null)
            {
                // ActionBarColor itself stays in the colors, but every one of its mappings now
                // names PrimaryColor.
                for (ColorMapping map: bottom.getMappings())
                    map.setColorName("PrimaryColor");
            }
            // Style declarations whose property is exactly "ActionBarTopColor" are renamed, so
            // style rules keep pointing at a color that still exists after the removal below.
            for (CssRule rule: stylesheet)
            {
                for (CssDeclaration decl: rule.getDeclarations())
                {
                    if (decl.getProperty().equals("ActionBarTopColor"))
                        decl.setProperty("PrimaryColor");
                }
            }
            colors.remove(top);
        }
        // ActionBarBottomColor is dropped without copying anything, whether or not
        // ActionBarTopColor was present.
        ColorItem bottom = colors.findColorItem("ActionBarBottomColor");
        if (bottom != null)
            colors.remove(bottom);
        ColorItem status = colors.findColorItem("StatusBarColor");
        if (status != null)
        {
            ColorItem statusTranslated = colors.findColorItem("PrimaryDarkColor");
            // Only a literal color starting with "#" is copied; any other value leaves
            // PrimaryDarkColor unchanged. StatusBarColor itself is kept in the colours.
            if (statusTranslated != null && status.getValue(Item.DEFAULT_THEME).startsWith("#"))
                statusTranslated.copyFrom(status);
            // The StatusBarColor mappings are renamed even when its value was not copied, for
            // example when the default theme value is not a literal "#" color.
            for (ColorMapping map: status.getMappings())
                map.setColorName("PrimaryDarkColor");
        }
        // Same pattern for the audio bar: AudioBarTopColor is copied into AudioBarColor when that
        // item exists, and is then removed. AudioBarBottomColor below is only removed.
        ColorItem audioTop = colors.findColorItem("AudioBarTopColor");
        if (audioTop != null)
        {
            ColorItem audioTopTranslated = colors.findColorItem("AudioBarColor");
            if (audioTopTranslated != null)
                audioTopTranslated.copyFrom(audioTop);
            colors.remove(audioTop);
        }
        ColorItem audioBottom = colors.findColorItem("AudioBarBottomColor");
        if (audioBottom != null)
            colors.remove(audioBottom);
    }

    /**
     * Version of the running program, compared against the fromVersion and toVersion attributes of
     * style-decl. It stays "" unless setCurrentVersion is called.
     */
    private String currentVersion;
    /**
     * The configuration being filled. It must be set through setDefinition before parsing, because
     * getProject and most handlers read it.
     */
    private AppConfig definition;
    private Entry audioSource = null;
    private BorderImage borderImage = null;
    private RegexReplacer change = null;
    /**
     * Set by each changes element and never cleared in handleText. A change element is only read
     * once a changes element has been seen, and later ones keep going to the last set.
     */
    private ScriptureSync changes = null;
    /**
     * Set only for a colors element whose type getColorGroup maps to a registry. While it is null,
     * color elements are skipped, and so are their color-mapping children.
     */
    private FontRegistry colorGroup = null;
    private ColorItem colorItem = null;
    private Section device = null;
    private FontInfo font = null;
    private Page image = null;
    private PageList images = null;
    private CssRule style = null;
    private CssDocument styles = null;
    /**
     * The mapping that translation elements add to. It is open between translation-mapping start
     * and its text handling.
     */
    private NamedValues translationMapping = null;
    private UserField userDetail = null;
    /**
     * Format read from the filename element's own attribute. It is applied to the font only when
     * that filename text arrives inside a font element.
     */
    private String filenameFormat = null;
    /**
     * Language of the latest form element. handleText uses it as the key when it stores display
     * names and abbreviations.
     */
    protected String formLang;
    /**
     * Holds the type of the enclosing features element, or "" outside one or when the type is
     * missing. It decides where each feature goes.
     */
    private String featuresType;
    /**
     * True between the start of interface-languages and its text handling. Only then do
     * writing-system elements get a WritingSystem.
     */
    protected boolean inInterfaceLanguages;
    /**
     * True inside a security element. It redirects styles, features, key, pin and translation
     * mappings to the app settings.
     */
    private boolean inSecurity;
    /**
     * Shared by app-name and translation elements. Each start element picks the setting, and
     * handleText writes the element's text into it.
     */
    protected NameValue translation = null;

    /**
     * The writing system that trait, font-family and form elements modify. It is null outside
     * interface-languages, which sends traits to other stores.
     */
    protected WritingSystem writingSystem = null;
    /**
     * Provider that analytics-parameter elements fill. It is created only for a non-empty type and
     * cleared when the analytics-provider element's text is handled.
     */
    protected AnalyticsConfig analyticsProvider = null;

    /**
     * All project-level collections are reached through the definition's AppContext, so this needs
     * setDefinition first.
     */
    protected AppContext getProject()
    {
        return definition.getAppContext();
    }

    /**
     * Looks up an existing image list by type name. It never creates one, so an unknown type
     * leaves images elements without a target.
     */
    protected PageList findImageList(String name)
    {
        return getProject().getImageLists().findPageList(name);
    }

    /**
     * getOrAddRule reuses a rule that already has this name, so repeated style elements with the
     * same name extend one rule. The rule is disabled here and again for each declaration. A null
     * name gives null and no rule is created.
     */
    protected CssRule createStyle(String name, CssDocument styles)
    {
        if (name != null)
        {
            CssRule style = styles.getOrAddRule(name);
            style.setEnabled(false);
            return style;
        }

        return null;
    }

    /**
     * The uses set is not consulted here. Outside interface-languages the result is null, so
     * traits, font families and forms of that writing system are not applied to any WritingSystem.
     * The method is protected and can be overridden.
     */
    protected WritingSystem findInterfaceWritingSystem(String code, EnumSet<WritingSystemUse> uses)
    {
        if (inInterfaceLanguages)
            return getOrCreateWritingSystem(code);
        return null;
    }

    /**
     * Only "indexed" and "text-direction" are understood, with names matched ignoring case, and
     * any other trait name is ignored. For indexed, only "true" in any case after trimming gives
     * true, so "yes" or "1" clears the flag. The caller checks that writingSystem is not null.
     */
    protected void applyTrait(String name, String value)
    {
        if (name.equalsIgnoreCase("indexed"))
            writingSystem.setIndexed(Boolean.valueOf(value.trim()).booleanValue());
        else if (name.equalsIgnoreCase("text-direction"))
        {
            DirectionUtil dir = DirectionUtil.parse(value);
            writingSystem.setTextDirection(dir);
        }
    }

    @Override
    protected void startElement(String name, Attributes attributes)
    {
        if (name.equals("app-definition"))
        {
            // A missing or empty type attribute falls back to "SAB" as the project name.
            String appName = attributes.getValue("type");
            if (StringUtil.isNotEmpty(appName))
                definition.getAppContext().setProjectName(appName);
            else
                definition.getAppContext().setProjectName("SAB");
        }
        else if (name.equals("app-name"))
        {
            String langCode = attributes.getValue("lang");
            if (StringUtil.isNotEmpty(langCode))
            {
                // An app-name without a lang attribute fills the "default" entry. The text itself
                // is set later in handleText, through the translation field.
                translation = definition.getAppNames().findOrAddSetting(langCode, "");
            }
            else
                translation = definition.getAppNames().findOrAddSetting("default", "");
        }
        else if (name.equals("about"))
        {
            String en = attributes.getValue("enabled");
            if (en != null)
                definition.getAboutSettings().setEnabled(Boolean.parseBoolean(en));
        }
        else if (name.equals("analytics"))
        {
            String en = attributes.getValue("enabled");
            if (en != null)
                getProject().getConsent().setEnabled(Boolean.parseBoolean(en));
        }
        else if (name.equals("analytics-provider"))
        {
            String id = attributes.getValue("id");
            String typeStr = attributes.getValue("type");
            String desc = attributes.getValue("name");
            // Without a type, no provider is created and analyticsProvider keeps its current
            // value. When the element closes it is null again, so its parameters are dropped.
            if (StringUtil.isNotEmpty(typeStr))
            {
                ProviderType type = ProviderType.fromName(typeStr);
                analyticsProvider = definition.getAppContext().getConsent().getProviders().createProvider(type);
                analyticsProvider.setName(desc);
                analyticsProvider.setId(id);
            }
        }
        else if (name.equals("analytics-parameter"))
        {
            String pName = attributes.getValue("name");
            String pValue = attributes.getValue("value");
            // A parameter needs a non-empty name, a non-empty value and an open provider. A
            // parameter with the same name overwrites the earlier one through put.
            if (StringUtil.isNotEmpty(pName) && StringUtil.isNotEmpty(pValue) && analyticsProvider != null)
                analyticsProvider.getProperties().put(pName, pValue);
        }
        else if (name.equals("apk-filename"))
        {
            String append = attributes.getValue("append-version");
            if (append != null)
                definition.setApkVersionAppended(Boolean.parseBoolean(append));
        }
        else if (name.equals("ipa-filename"))
        {
            String append = attributes.getValue("append-version");
            if (append != null)
                definition.setIpaVersionAppended(Boolean.parseBoolean(append));
        }
        else if (name.equals("install-location"))
        {
            String loc = attributes.getValue("value");
            if (loc != null)
                definition.setStorageLocation(StorageLocation.fromName(loc));
        }
        else if (name.equals("change") && changes != null)
        {
            // This branch is reached only after a changes element has set changes. A missing name
            // becomes "", so createChange never receives null.
            String cName = attributes.getValue("name");
            if (cName == null)
                cName = "";
            String cEnabled = attributes.getValue("enabled");
            boolean enabled = true;
            // A missing or empty enabled attribute leaves the change enabled, and any value other
            // than "true" in any case disables it.
            if (StringUtil.isNotEmpty(cEnabled))
                enabled = Boolean.parseBoolean(cEnabled);
            change = changes.createChange(cName);
            change.setEnabled(enabled);
        }
        else if (name.equals("border-image"))
        {
            String pos = attributes.getValue("pos");
            String orient = attributes.getValue("orient");
            // The border image is added only when both pos and orient are given. Its file name
            // arrives later as a filename child, handled in handleText.
            if (pos != null && orient != null)
                borderImage = getProject().getBorderImages().addBorderImage(BorderPosition.fromName(pos), Orientation.fromName(orient));
        }
        else if (name.equals("border-images"))
        {
            String width = attributes.getValue("width");
            String height = attributes.getValue("height");
            if (StringUtil.isNotEmpty(width))
            {
                // Each dimension is set only when its attribute is non-empty, so width and height
                // can be given independently.
                int nBorderWidth = StringUtil.parseInt(width);
                getProject().getBorderImages().setBorderWidth(nBorderWidth);
            }
            if (StringUtil.isNotEmpty(height))
            {
                int nBorderHeight = StringUtil.parseInt(height);
                getProject().getBorderImages().setBorderHeight(nBorderHeight);
            }
        }
        else if (name.equals("changes"))
        {
            String cType = attributes.getValue("type");
            // The type goes to getChangeSet, which ignores it here. The set is disabled as soon as
            // it is opened.
            changes = getChangeSet(cType);
            changes.setEnabled(false);
        }
        else if (name.equals("color"))
        {
            if (colorGroup != null)
            {
                String cName = attributes.getValue("name");
                if (cName != null)
                {
                    // An existing item of that name is reused, so mappings from repeated color
                    // elements go into one item, and a new item is added only when none exists.
                    colorItem = colorGroup.findColorItem(cName);
                    if (colorItem == null)
                        colorItem = colorGroup.addColorItem(cName);
                }
            }
        }
        else if (name.equals("color-mapping"))
        {
            if (colorItem != null)
            {
                String theme = attributes.getValue("theme");
                String value = attributes.getValue("value");
                // Both theme and value are needed. Mappings are added to whichever color item is
                // open.
                if (theme != null && value != null)
                    colorItem.addMapping(theme, value);
            }
        }
        else if (name.equals("colors"))
        {
            String cType = attributes.getValue("type");
            // A colors element without a type leaves the previous colorGroup in place.
            // getColorGroup also yields null for any type but "main".
            if (cType != null)
                colorGroup = getColorGroup(cType);
        }
        else if (name.equals("color-scheme"))
        {
            String pName = attributes.getValue("name");
            if (pName != null)
                getProject().setColorSchemeName(pName);
        }
        else if (name.equals("color-theme"))
        {
            String cName = attributes.getValue("name");
            if (cName != null)
            {
                // Only themes that already exist are changed. Each flag is set only when its
                // attribute is present.
                Item colorTheme = getProject().getColorThemes().findColorTheme(cName);
                if (colorTheme != null)
                {
                    String state = attributes.getValue("enabled");
                    if (state != null)
                        colorTheme.setEnabled(Boolean.parseBoolean(state));
                    state = attributes.getValue("default");
                    if (state != null)
                        colorTheme.setDefault(Boolean.parseBoolean(state));
                }
            }
        }
        else if (name.equals("compression"))
        {
            String enabled = attributes.getValue("enabled");
            if (enabled != null)
                definition.setCompressed(Boolean.parseBoolean(enabled));
        }
        else if (name.equals("crosswalk"))
        {
            String mode = attributes.getValue("mode");
            if (StringUtil.isNotEmpty(mode))
            {
                // Any non-empty mode other than "embedded", in any case, turns embedding off. A
                // missing or empty mode leaves the setting as it was.
                boolean embedded = mode.equalsIgnoreCase("embedded");
                getProject().getFonts().getGraphiteSettings().setEmbedded(embedded);
        }
        }
        else if (name.equals("device"))
            device = getProject().getAppSettings().getUsers().addSection("");
        else if (name.equals("expiry"))
        {
            // Both attributes are read even when missing: Boolean.parseBoolean(null) is false, so
            // a missing stop-on-expiry turns stopping off.
            String typeStr = attributes.getValue("type");
            String stopStr = attributes.getValue("stop-on-expiry");
            getProject().getSettingsStore().setExpiryType(ExpiryType.fromName(typeStr));
            getProject().getSettingsStore().setStopOnExpiry(Boolean.parseBoolean(stopStr));
        }
        else if (name.equals("expiry-date"))
        {
            String valueStr = attributes.getValue("value");
            // SimpleDateFormat is lenient by default, so out-of-range month or day fields roll
            // over instead of raising ParseException. A text that does not parse at all leaves the
            // expiry date unchanged.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                Date date = fmt.parse(valueStr);
                Calendar calDate = DateUtil.toCalendar(date);
                getProject().getSettingsStore().setExpiryDate(calDate);
            }
            catch (ParseException ex)
            {
                //cannot parse data - ignore it
            }
        }
        else if (name.equals("expiry-days"))
        {
            String valueStr = attributes.getValue("value");
            if (StringUtil.isNotEmpty(valueStr))
            {
                // Integer.parseInt throws NumberFormatException for a non-numeric value. That
                // exception is not caught here.
                int num = Integer.parseInt(valueStr);
                getProject().getSettingsStore().setExpiryDays(num);
            }
        }
        else if (name.equals("features"))
        {
            // featuresType lasts until handleText resets it, so every feature inside takes its
            // routing from this type.
            featuresType = attributes.getValue("type");
            if (featuresType == null)
                featuresType = "";
        }
        else if (name.equals("feature"))
        {
            String fName = attributes.getValue("name");
            String fValue = attributes.getValue("value");
            if (fName != null && fValue != null)
            {
                // "main" features go to readSetting and "firebase" features to the Firebase
                // config. Any other type is used only inside security, for the app feature config.
                // Outside security such features are dropped. Because "main" is checked first, it
                // wins even inside security.
                if (featuresType.equals("main"))
                    getProject().readSetting(fName, fValue);
                else
                {
                    Config config;
                    if (featuresType.equals("firebase"))
                        config = getProject().getFirebaseFeatures().getConfig();
                    else if (inSecurity)
                        config = getProject().getAppSettings().getFeatureConfig();
                    else
                        return;
                    config.setValue(fName, fValue);
                }
            }
        }
        else if (name.equals("filename"))
            filenameFormat = attributes.getValue("format");
        else if (name.equals("font"))
        {
            // Fonts are only looked up, never created, so an unknown family gives null, and its
            // filename, font-name and style-decl children are then not applied.
            String fName = attributes.getValue("family");
            if (fName != null)
                font = getProject().getFonts().findFont(fName);
        }
        else if (name.equals("form"))
            formLang = attributes.getValue("lang");
        else if (name.equals("image"))
        {
            // Each image element adds a new page to the open image list. Size is set only when
            // both width and height are given, and each is parsed with Integer.parseInt.
            if (images != null)
            {
                image = images.addPage();
                String width = attributes.getValue("width");
                String height = attributes.getValue("height");
                if (width != null && height != null)
                {
                    image.setWidth(Integer.parseInt(width));
                    image.setHeight(Integer.parseInt(height));
                }
            }
        }
        else if (name.equals("images"))
        {
            String iType = attributes.getValue("type");
            // images stays null when the type attribute is missing, and then image elements add
            // nothing.
            if (iType != null)
                images = findImageList(iType);
        }
        else if (name.equals("interface-languages"))
            inInterfaceLanguages = true;
        else if (name.equals("meta"))
        {
            String metaName = attributes.getValue("name");
            String lang = attributes.getValue("lang");
            String content = attributes.getValue("content");
            if (StringUtil.isNotEmpty(metaName))
            {
                // getMetaData returns null in this class, so meta elements are only stored by a
                // parser that overrides it.
                if (getMetaData() != null)
                    getMetaData().addMeta(metaName, lang, content);
            } 
        }
        else if (name.equals("styles"))
        {
            String type = attributes.getValue("type");
            // getStyleSet ignores the type here, so every styles element fills the project styles.
            styles = getStyleSet(type);
        }
        else if (name.equals("style"))
        {
            String sName = attributes.getValue("name");
            String category = attributes.getValue("category");
            String kind = attributes.getValue("type");
            // Inside security, styles go to the security style set instead of the one chosen by
            // the last styles element.
            style = createStyle(sName, inSecurity ? getProject().getAppSettings().getSecurityStyles() : styles);
            if (StringUtil.isNotEmpty(category))
                style.setCategory(category);
            if (StringUtil.isNotEmpty(kind))
                style.setKind(StyleKind.fromName(kind));
        }
        else if (name.equals("style-decl"))
        {
            String property = attributes.getValue("property");
            String value = attributes.getValue("value");
            if (property != null && value != null)
            {
                if (style != null)
                { 
                    // A declaration is accepted only when currentVersion is within its bounds. If
                    // compareVersions(current, fromVersion) is negative, or
                    // compareVersions(current, toVersion) is positive, it is skipped. With
                    // currentVersion left at "", the result depends on how compareVersions treats
                    // an empty version.
                    String toVersion = attributes.getValue("toVersion");
                    String fromVersion = attributes.getValue("fromVersion");
                    boolean accept = true;
                    String version = currentVersion;
                    if (fromVersion != null && StringUtil.compareVersions(version, fromVersion, versionPattern) < 0)
                        accept = false;
                    if (accept && toVersion != null && StringUtil.compareVersions(version, toVersion, versionPattern) > 0)
                        accept = false;
                    if (accept)
                        style.setProperty(property, value);
                    // The rule is disabled even when the declaration was skipped by the version
                    // check.
                    style.setEnabled(false);
                }
                else if (font != null)
                {
                    // The open style takes precedence. A style-decl inside a font element only
                    // reaches the font because style is cleared when each style element closes.
                    font.addDeclaration(property, value);
                }
            }
        }
        else if (name.equals("trait"))
        {
            String key = attributes.getValue("name");
            String value = attributes.getValue("value");
            if (key != null && value != null)
            {
                // Inside a writing system a trait goes to applyTrait. Otherwise
                // "use-system-language" sets the language option, and any other name is stored as
                // a session string.
                if (writingSystem != null)
                    applyTrait(key, value);
                else if (key.equalsIgnoreCase("use-system-language"))
                {
                    boolean bValue = Boolean.parseBoolean(value);
                    getProject().getLanguages().setUseSystemLanguage(bValue);
                }
                else
                    definition.getAppContext().getSessionSettings().putString(key, value);
            }
        }
        else if (name.equals("about"))
        {
            String en = attributes.getValue("enabled");
            if (en != null)
            {
                definition.getAboutSettings().setEnabled(Boolean.parseBoolean(en));
            }
        }
        else if (name.equals("publishing"))
        {
            String sign = attributes.getValue("mode");
            if (sign != null)
                definition.getPublishingSettings().setMode(PublishingMode.fromName(sign));
        }
        else if (name.equals("security"))
        {
            String mode = attributes.getValue("mode");
            if (StringUtil.isNotEmpty(mode))
            {
                definition.getAppContext().getAppSettings().setDeviceType(DeviceType.fromName(mode));
            }
            // The flag stays on until the security element's text is handled, so everything nested
            // uses the security stores.
            inSecurity = true;
        }
        else if (name.equals("translation"))
        {
            String langAttr = attributes.getValue("lang");
            // A translation outside an open translation-mapping, or without lang, is ignored, so
            // its text is not stored.
            if (translationMapping != null && langAttr != null)
                translation = translationMapping.findOrAddSetting(langAttr, "");
        }
        else if (name.equals("translation-mapping"))
        {
            String id = attributes.getValue("id");
            if (id != null)
            {
                // Inside security, mappings are kept apart from the interface texts.
                translationMapping = (inSecurity ? getProject().getAppSettings().getStorage() : getProject().getInterfaceTexts()).getOrCreateMapping(id);
            }
        }
        else if (name.equals("translation-mappings"))
        {
            String defaultLang = attributes.getValue("default-lang");
            // Inside security the default language is not set, because mappings there go to the
            // app settings storage and not the interface texts.
            if (defaultLang != null && !inSecurity)
                getProject().getInterfaceTexts().setDefaultLanguage(defaultLang);
        }
        else if (name.equals("grandroid") || name.equals("uses-graphite") || name.equals("uses-grandroid"))
        {
            // Three element names share this branch. The enabled attribute takes precedence over
            // value, and the flag is left alone when both are missing.
            GraphiteSettings settings = getProject().getFonts().getGraphiteSettings();
            String enabled = attributes.getValue("enabled");
            if (enabled == null)
                enabled = attributes.getValue("value");
            if (enabled != null)
                settings.setEnabled(Boolean.parseBoolean(enabled));
            // A missing versions attribute, or "all", means every version. Otherwise each
            // comma-separated number is appended to the list from getVersions. For example
            // "21,,23" adds 21 and 23 and skips the empty piece. Any other text, such as "21a",
            // makes Integer.parseInt throw.
            String sVersions = attributes.getValue("versions");
            if (sVersions != null && !sVersions.equals("all"))
            {
                settings.setAllVersions(false);

                List<Integer> versions = settings.getVersions();
                for (String versionStr: sVersions.split(","))
                {
                    if (StringUtil.isNotEmpty(versionStr))
                    {
                        int n = Integer.parseInt(versionStr);
                        versions.add(Integer.valueOf(n));
                    }
                }
            }
            else
                settings.setAllVersions(true);
        }
        else if (name.equals("version"))
        {
            String sCode = attributes.getValue("code");
            if (sCode != null)
            {
                // Code and name are independent, so either can be given alone. A non-numeric code
                // throws NumberFormatException.
                int code = Integer.parseInt(sCode);
                definition.setVersionCode(code);
            }
            String sName = attributes.getValue("name");
            if (sName != null)
                definition.setVersionName(sName);
        }
        else if (name.equals("ipa-version"))
        {
            String sCode = attributes.getValue("build");
            if (sCode != null)
            {
                int iCode = Integer.parseInt(sCode);
                definition.setIpaBuildNumber(iCode);
            }
            String sName = attributes.getValue("name");
            if (sName != null)
                definition.setIpaVersionName(sName);
        }
        else if (name.equals("android-sdk"))
        {
            String sCode = attributes.getValue("min");
            if (sCode != null)
            {
                int code = Integer.parseInt(sCode);
                definition.setMinSdk(code);
            }
        }
        else if (name.equals("audio-source"))
        {
            String number = attributes.getValue("id");
            String sType = attributes.getValue("type");
            String sDefault = attributes.getValue("default");
            // Sources without a type are ignored. Without an id, a new entry of that type is added
            // and always marked default. With an id, the entry with that id is reused or added,
            // and default is taken from the attribute.
            if (StringUtil.isNotEmpty(sType))
            {
                EntryType type = EntryType.fromName(sType);
                if (StringUtil.isEmpty(number))
                {
                    audioSource = definition.getAppContext().getAudioSources().addEntryOfType(type);
                    audioSource.setDefault(true);
                }
                else
                {
                    audioSource = definition.getAppContext().getAudioSources().getOrAddEntry(number);
                    audioSource.setType(type);
                    if (StringUtil.isNotEmpty(sDefault))
                        audioSource.setDefault(Boolean.parseBoolean(sDefault));
                }
                // The provisional name counts all sources, so the third source read gets "Source
                // 3". A name child handled in handleText later replaces it.
                if (audioSource != null)
                    audioSource.setName("Source "+Integer.toString(definition.getAppContext().getAudioSources().size()));
            }
        }
        else if (name.equals("user-detail"))
        {
            String code = attributes.getValue("code");
            if (code != null)
            {
                // The code is passed for both arguments of addUserDetail. The display-name child
                // sets the name later.
                userDetail = getProject().getAppSettings().addUserDetail(code, code);
                String type = attributes.getValue("type");
                userDetail.setType(type);
                String required = attributes.getValue("required");
                if (StringUtil.isNotEmpty(required))
                {
                    // A value that StringUtil.parseBoolean cannot read falls back to false.
                    boolean bRequired = StringUtil.parseBoolean(required, false);
                    userDetail.setRequired(bRequired);
                }
            }
        }
        else if (name.equals("writing-system"))
        {
            String code = attributes.getValue("code");
            if (code != null)
            {
                // Uses are found with substring tests on the type attribute, so one attribute can
                // name several uses at once.
                EnumSet<WritingSystemUse> uses = EnumSet.noneOf(WritingSystemUse.class);
                String useSet = attributes.getValue("type");
                if (useSet != null)
                {
                    if (useSet.contains(WritingSystemUse.VERNACULAR.getLabel()))
                        uses.add(WritingSystemUse.VERNACULAR);
                    if (useSet.contains(WritingSystemUse.GLOSS.getLabel()))
                        uses.add(WritingSystemUse.GLOSS);
                    if (useSet.contains(WritingSystemUse.INTERFACE.getLabel()))
                        uses.add(WritingSystemUse.INTERFACE);
                }
                // The uses are computed but findInterfaceWritingSystem in this class does not read
                // them. Outside interface-languages writingSystem becomes null and the enabled
                // attribute is not applied.
                writingSystem = findInterfaceWritingSystem(code, uses);
                String enabled = attributes.getValue("enabled");
                // Only "true" in any case, after trimming, enables the writing system. Outside
                // interface-languages there is none to enable.
                if (enabled != null && writingSystem != null)
                    writingSystem.setEnabled(Boolean.valueOf(enabled.trim()).booleanValue());
            }
        }
    }

    /**
     * Must be called before parsing starts. Every handler and endDocument read this definition.
     */
    public void setDefinition(AppConfig definition)
    {
        this.definition = definition;
    }

    protected String getFeaturesType()
    {
        return featuresType;
    }
    
    /**
     * An existing writing system is returned as it is, without adding the INTERFACE use. Only a
     * newly created one gets INTERFACE and is added to the project languages.
     */
    protected WritingSystem getOrCreateWritingSystem(String code)
    {
        WritingSystem ws = definition.getAppContext().getLanguages().findWritingSystem(code);
        if (ws == null)
        {
            ws = new WritingSystem(code);
            ws.addUse(WritingSystemUse.INTERFACE);
            definition.getAppContext().getLanguages().add(ws);
        }
        return ws;
    }

    @Override
    protected void handleText(String name, String value)
    {
        // Clearing the provider here ends the span in which analytics-parameter elements attach to
        // it.
        if (name.equals("analytics-provider"))
            analyticsProvider = null;
        else if (name.equals("app-name") && translation != null)
            translation.setValue(value);
        else if (name.equals("apk-filename"))
            definition.setApkBaseName(value);
        else if (name.equals("ipa-filename"))
            definition.setIpaBaseName(value);
        else if (name.equals("audio-source"))
            audioSource = null;
        else if (name.equals("change"))
            change = null;
        else if (name.equals("color"))
            colorItem = null;
        else if (name.equals("colors"))
            colorGroup = null;
        else if (name.equals("description"))
        {
            if (style != null)
                style.setDescription(value);
        }
        else if (name.equals("display-name"))
        {
            if (userDetail != null)
                userDetail.setName(value);
        }
        else if (name.equals("features"))
            featuresType = "";
        else if (name.equals("font"))
            font = null;
        else if (name.equals("image"))
        {
            // Without an open page the text is ignored. Otherwise only the file-name part of the
            // trimmed text is stored, and the page is closed so the text is applied once.
            if (image == null)
                return;
            value = StringUtil.getFileName(value.trim());
            image.setSource(value);
            image = null;
        }
        else if (name.equals("images"))
        {
            images = null;
            image = null;
        }
        else if (name.equals("interface-languages"))
            inInterfaceLanguages = false;
        else if (name.equals("key") && getCurrentElement().equals("security"))
            getProject().getAppSettings().setKey(value);
        else if (name.equals("pin") && getCurrentElement().equals("security"))
            getProject().getAppSettings().setPin(value);
        else if (name.equals("security"))
            inSecurity = false;
        else if (name.equals("style"))
            style = null;
        else if (name.equals("filename"))
        {
            // The enclosing element decides what a filename belongs to. Filenames under any other
            // element are dropped.
            String parent = getCurrentElement();
            if (parent.equals("font"))
            {
                if (font != null)
                {
                    font.setFileName(value);
                    font.setFormat(filenameFormat);
                }
            }
            else if (parent.equals("about"))
                definition.getAboutSettings().setValue(value);
            else if (parent.equals("border-image"))
            {
                if (borderImage != null)
                    borderImage.setFileName(value);
            }
            else if (parent.equals("expiry"))
                getProject().getSettingsStore().setValue(value);
            else if (parent.equals("message"))
                getProject().getLocalization().setValue(value);
        }
        else if (name.equals("find"))
        {
            if (getCurrentElement().equals("change") && change != null)
            {
                // XML decoding has already turned one level of entities into characters, so this
                // turns entity names still left in the text back into angle brackets. For example
                // "&lt;b&gt;" becomes "<b>". Neither pattern holds a regex metacharacter.
                value = value.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                change.setPattern(value);
            }
        }
        else if (name.equals("font-name"))
        {
            if (font != null)
                font.setName(value);
        }
        else if (name.equals("font-family"))
        {
            if (writingSystem != null)
                writingSystem.setFontFamily(value);
        }
        else if (name.equals("form"))
        {
            if (writingSystem != null)
            {
                NamedValues values;
                // The enclosing element decides the target: display-names fills display names and
                // abbrev fills abbreviations, matched ignoring case. Both are keyed by the lang of
                // the form element.
                if (getCurrentElement().equalsIgnoreCase("display-names"))
                    values = writingSystem.getDisplayNames();
                else if (getCurrentElement().equalsIgnoreCase("abbrev"))
                    values = writingSystem.getAbbrevs();
                else
                    return;
                // formLang can be null when the form element had no lang attribute.
                values.setValue(formLang, value);
            }
        }
        else if (name.equals("replace"))
        {
            if (getCurrentElement().equals("change") && change != null)
            {
                // Applies the same entity conversion as for find before storing the replacement.
                value = value.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                change.setReplacement(value);
            }
        }
        else if (name.equals("package"))
            definition.setAppName(value);
        else if (name.equals("project-name"))
            definition.setProjectName(value);
        else if (name.equals("project-description"))
            definition.setProjectDescription(value);
        else if (name.equals("project-group"))
            definition.setProjectGroup(value);
        else if (getCurrentElement().equals("publishing"))
        {
            // Every element directly inside publishing stops here, but only url is stored, and
            // other children are ignored.
            Options settings = definition.getPublishingSettings();
            if (name.equals("url"))
                settings.setUrl(value);
        }
        else if (name.equals("tracking-id"))
        {
            // ensureEntry runs first so that get(0) has a provider, and the tracking id always
            // goes to the first provider in the list.
            ProviderList providers = getProject().getConsent().getProviders();
            providers.ensureEntry();
            providers.get(0).getProperties().put("tracking-id", value);
        }
        else if (name.equals("translation") && translation != null)
        {
            // Clearing translation lets the next translation element choose its own setting.
            translation.setValue(value);
            translation = null;
        }
        else if (name.equals("translation-mapping"))
            translationMapping = null;
        else if (getCurrentElement().equals("signing"))
        {
            // Only the four signing fields are stored, and other children of signing are dropped.
            BuildSettings settings = definition.getBuildSettings();
            if (name.equals("keystore"))
                settings.setKeystore(value);
            else if (name.equals("keystore-password"))
                settings.setKeystorePassword(value);
            else if (name.equals("alias"))
                settings.setAlias(value);
            else if (name.equals("alias-password"))
                settings.setAliasPassword(value);
        }
        else if (getCurrentElement().equals("resigning"))
        {
            // Only signing-identity and provisioning-profile are read inside resigning.
            UiSettings settings = definition.getResigningSettings();
            if (name.equals("signing-identity"))
                settings.setSigningIdentity(value);
            else if (name.equals("provisioning-profile"))
                settings.setProvisioningProfile(value);
        }
        else if (name.equals("device"))
            device = null;
        else if (getCurrentElement().equals("device") && device != null)
        {
            // Fills the section added by the device start element. Unknown child names are
            // ignored.
            if (name.equals("device-name"))
                device.setDeviceName(value);
            else if (name.equals("device-id"))
                device.setDeviceId(value);
            else if (name.equals("imei"))
                device.setImei(value);
            else if (name.equals("serial"))
                device.setSerial(value);
        }
        else if (getCurrentElement() != null && getCurrentElement().equals("audio-source") && audioSource != null)
        {
            // A name here replaces the provisional "Source N" name set when the source element
            // started.
            if (name.equals("name"))
                audioSource.setName(value);
            else if (name.equals("folder"))
                audioSource.setFolder(value);
            else if (name.equals("address"))
                audioSource.setAddress(value);
            else if (name.equals("key"))
                audioSource.setKey(value);
            else if (name.equals("dam-id"))
                audioSource.setDamId(value);
        }
        else if (name.equals("user-detail"))
            userDetail = null;
        else if (name.equals("writing-system"))
            writingSystem = null;
    }

    /**
     * The base parser has no metadata store, so meta elements are ignored unless a parser
     * overrides this.
     */
    protected TextStyles getMetaData()
    {
        return null;
    }
    
    /**
     * The type name is ignored here, and every styles element uses the project styles.
     */
    protected CssDocument getStyleSet(String type)
    {
        return getProject().getStyles();
    }

    /**
     * The type is ignored here, and the project changes are always used.
     */
    protected ScriptureSync getChangeSet(String type)
    {
        return getProject().getChanges();
    }

    /**
     * Only "main" maps to the project colors. Every other type gives null, so its color elements
     * are skipped.
     */
    protected FontRegistry getColorGroup(String name)
    {
        if (name.equals("main"))
            return getProject().getColors();
        
        return null;
    }
    
    @Override
    public void endDocument() 
    {
        // The parent's end handling runs first. The steps below then run only once the whole
        // document has been read.
        super.endDocument();
        // Digest providers are finalized only when the definition is not in debug mode.
        if (!definition.isDebug())
        {
            ProviderList providers = getProject().getConsent().getProviders();
            for (AnalyticsConfig provider: providers)
            {
                if (provider.getType() == ProviderType.FCBH_DIGEST)
                    provider.finalizeDigest();
            }
        }
        // The custom-language check runs before the color migration. Both need all elements to
        // have been read, so migration sees the final color values and style rules.
        ensureCustomEntry();
        migrateColorNames();
    }
    
    /**
     * Must be set before parsing for the fromVersion and toVersion checks on style-decl to compare
     * against a real version.
     */
    public void setCurrentVersion(String currentVersion)
    {
        this.currentVersion = currentVersion;
    }
    
    /**
     * Compiled in the constructor and used only in the version comparison for style declarations.
     */
    private java.util.regex.Pattern versionPattern;
}
