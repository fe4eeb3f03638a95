package org.renvaren.app.android.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.android.common.files.FileUtils;
import org.renvaren.app.android.common.files.FontUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.font.FontInfo;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.palaso.Graphite;

/**
 * Font Manager that helps load meta font information
 */
public enum FontManager {

    /**
     * Enum singleton, so typefaceCache is one plain HashMap shared by every caller.
     */
    INSTANCE;

    /** Cache of Typefaces keyed by font family and file */
    private Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Create a new Typeface using the meta data
     *
     * @param context  used to access the font file
     * @param font     identifier
     * @param fontInfo font data object
     * @return the new typeface
     */
    private Typeface createTypeface(Context context, String font, FontInfo fontInfo) {
        String path = getFontPath(context, fontInfo.getFile());
        int style = fontInfo.isBold() ? Typeface.BOLD : Typeface.NORMAL;
        String features = fontInfo.getFeatures();
        String lang = fontInfo.getLanguage();
        return Graphite.addFontResource(context.getAssets(), path, font, style, features, lang);
    }

    /**
     * Get associated Typeface for a font
     *
     * @param fontInfo associated data object for the font
     * @return the Typeface that was cached
     */
    private Typeface getCachedTypeface(FontInfo fontInfo) {
        // The key joins family and file with no separator. For example, "Foo" and "foo.ttf" give
        // "Foofoo.ttf".
        return typefaceCache.get(fontInfo.getFamily() + fontInfo.getFile());
    }

    private void applyBoldFontFamily(AppContext state, CssRule style, String baseFamily) {
        String weight = style.getProperty("font-weight");
        // Only the exact lowercase "bold" counts here, unlike getFontWeight, which ignores case.
        // Numeric weights such as 700 are not bold.
        boolean isBold = StringUtil.isNotEmpty(weight) && weight.equals("bold");
        if (isBold) {
            String fontFamily = style.getProperty("font-family");
            if (StringUtil.isEmpty(fontFamily)) {
                fontFamily = baseFamily;
            }
            if (StringUtil.isNotEmpty(fontFamily)) {
                // Check for fonts like Charis SIL that have Bold within a different file
                int count = state.getFonts().countFamily(fontFamily);
                // When a family has more than one file, the rule is pointed at family + "b", the
                // same name registerFontResources gives bold files. For example, "Foo" becomes
                // "Foob".
                if (count > 1) {
                    // Create a new font selector that will look for the bold style
                    style.setProperty("font-family", fontFamily + "b");
                }
            }
        }
    }

    /**
     * @param fontInfo associated data object for the font
     * @param typeface the cached Typeface
     */
    private void cacheTypeface(FontInfo fontInfo, Typeface typeface) {
        typefaceCache.put(fontInfo.getFamily() + fontInfo.getFile(), typeface);
    }

    /**
     * Return true if it's for the user interface
     */
    private static boolean isUiKey(String key) {
        // applyFontFamilies skips selectors that start with "ui.".
        return key.startsWith("ui.");
    }

    public int getFontWeight(AppConfig config, CssRule rule) {
        int style = Typeface.NORMAL;
        if (rule != null) {
            String weight = rule.getProperty("font-weight");
            if (StringUtil.isNotEmpty(weight)) {
                if (weight.equalsIgnoreCase("bold")) {
                    style = Typeface.BOLD;
                }
            }
        }
        return style;
    }

    /**
     * Locate the Typeface for the given element
     *
     * @param key uses element named as the key in the font styles config
     */
    public Typeface getTypeface(Context context, AppConfig config, String key) {
        AppContext state = config.getAppContext();
        CssRule rule = state.getStyles().findRule(key);
        return resolveTypeface(context, config, rule);
    }

    /**
     * Locate the Typeface for the given font style
     *
     * @param styleName is the key to the specific style
     * @return the Typeface if found, or null
     */
    public Typeface getTypefaceByName(AppConfig config, String styleName, Context context) {
        AppContext state = config.getAppContext();
        CssRule style = state.getFontStyle(styleName);
        return resolveTypeface(context, config, style);
    }

    /**
     * @param context          to access the file system root
     * @param relativeLocation creates full path to the font without requiring the asset folder
     * @return full path to the font face
     */
    public String getFontPath(Context context, String relativeLocation) {
        return FileUtils.resolveAssetOrFile(context, relativeLocation, "fonts");
    }

    /**
     * Use font weight to update font family for each style as needed.
     * If a style uses bold font weight, but there are multiple font files associated
     * with the app's default font family, then look for the b code.
     *
     * @param state contains data about all the fonts defined
     */
    public void applyFontFamilies(AppContext state) {
        if (!state.getFonts().isEmpty()) {
            // A "body" rule must exist, because its result is used without a null check.
            String baseFamily = state.getStyles().findRule("body").getProperty("font-family");
            for (CssRule style : state.getStyles()) {
                String key = style.getSelector();
                boolean isUi = isUiKey(key);
                if (!isUi) {
                    applyBoldFontFamily(state, style, baseFamily);
                }
            }
        }
    }

    public void applyFontToView(AppConfig config, TextView view, String key, Context context) {
        Typeface type = getTypeface(context, config, key);
        applyTypefaceToView(config, view, key, type);
    }

    /**
     * Apply the style for the given key and the given Typeface to the view
     *
     * @param view the TextView widget
     * @param key  the associated font key
     */
    public void applyTypefaceToView(AppConfig config, TextView view, String key, Typeface type) {
        AppContext state = config.getAppContext();
        CssRule rule = state.getStyles().findRule(key);
        applyTypefaceStyleToView(config, view, rule, type);
    }

    public void applyFontStyleToView(AppConfig config, TextView view, CssRule rule, Context context) {
        Typeface type = resolveTypeface(context, config, rule);
        applyTypefaceStyleToView(config, view, rule, type);
    }

    /**
     * Helper method to apply the given typeface settings to the style
     *
     * @param view  the TextView widget
     * @param style contains the typeface settings
     * @param type  the matching Typeface object that was loaded previously
     */
    public void applyTypefaceStyleToView(AppConfig config, TextView view, CssRule style, Typeface type) {
        if (view != null) {
            int weight = getFontWeight(config, style);
            view.setTypeface(type, weight);
            // Size is in sp. A size of 0, a missing size or a null style keeps the view's current
            // size.
            int fontSize = (style != null) ? style.getInt("font-size") : 0;
            if (fontSize > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }

            String colour = config.getAppContext().resolveText(style, "color");
            if (StringUtil.isNotEmpty(colour)) {
                // Color.parseColor throws IllegalArgumentException for a colour string it does not
                // recognise.
                view.setTextColor(Color.parseColor(colour));
            }
        }
    }

    public Typeface resolveTypeface(Context context, AppConfig config, CssRule style) {
        AppContext state = config.getAppContext();
        String family = (style != null) ? style.getProperty("font-family") : "";
        // An empty or "system" family returns null, which setTypeface treats as the default
        // typeface.
        boolean useSystem = StringUtil.isEmpty(family) || family.equalsIgnoreCase("system");
        String weight = "";
        FontInfo info = null;
        Typeface typeface = null;
        if (!useSystem) {
            weight = (style != null) ? style.getProperty("font-weight") : "";
            String fontStyle = (style != null) ? style.getProperty("font-style") : "";
            info = state.getFonts().findFont(family, weight, fontStyle);
        }
        if (info != null) {
            String file = info.getFile();
            String fontFile = getFontPath(context, file);
            typeface = getCachedTypeface(info);
            if (typeface == null) {
                String fontFamily = info.getFamily();
                // Graphite is used only once it is loaded. Any failure is logged, and the plain
                // FontUtils typeface is tried instead.
                if (state.isGrandroidLoaded()) {
                    try {
                        int count = state.getFonts().countFamily(fontFamily);
                        if (count > 1) {
                            // Gives the same "b" family name that registerFontResources used for a
                            // multi-file bold font.
                            boolean isBold = weight.equals("bold");
                            if (isBold) {
                                fontFamily = fontFamily + "b";
                            }
                        }
                        typeface = createTypeface(context, fontFamily, info);
                    } catch (Throwable t) {
                        Log.e("grandroid", "Failed to add font resource: " + fontFile);
                    }
                }
                if (typeface == null) {
                    typeface = FontUtils.createTypeface(context, fontFile);
                }
                // Only successes are cached, so a font that fails is retried on every call.
                if (typeface != null) {
                    // If successful, save the Typeface to the cache
                    cacheTypeface(info, typeface);
                }
            }
        }
        return typeface;
    }

    /**
     * Load Graphite, then register the fonts with it.
     *
     * @param context used to load the Graphite font files
     * @param config  contains font information
     * @return true if Grandroid was loaded
     */
    public boolean loadGraphiteFonts(Context context, AppConfig config) {
        boolean success = false;
        try {
            // Load Grandroid DLL
            Graphite.loadGraphite();
            applyFontFamilies(config.getAppContext());
            registerFontResources(context, config);
            success = true;
        } catch (Throwable t) {
            Log.e("grandroid", "Failed to load Grandroid: " + t.getMessage());
        }
        return success;
    }

    /**
     * Assign the ttf fonts to the Graphite API as embedded resources
     *
     * @param context used to load the resources
     * @param config  data object that has font resources
     */
    public void registerFontResources(Context context, AppConfig config) {
        AppContext state = config.getAppContext();
        for (FontInfo font : state.getFonts()) {
            try {
                Typeface cached = getCachedTypeface(font);
                if (cached == null) {
                    String family = font.getFamily();
                    int count = state.getFonts().countFamily(family);
                    if (count > 1) {
                        String weight = font.getAttribute("font-weight");
                        // Only an exact "bold" attribute selects the "b" family name.
                        if (weight.equals("bold")) {
                            family = family + "b";
                        }
                    }
                    Typeface type = createTypeface(context, family, font);
                    if (type != null) {
                        // If successful, save the Typeface to the cache
                        cacheTypeface(font, type);
                    }
                }
            } catch (Throwable t) {
                // Caught per font, so one bad file does not stop the rest from registering.
                Log.e("grandroid", "Failed to add font resource: " + font.getFile());
            }
        }
    }
}
