package org.renvaren.app.lib.common.util;

import java.util.Locale;

/**
 * The numeral system that numbers are shown in, as named by the value of a numeral-system
 * element ("default", "arabic-indic", ...).
 */
public enum Alignment {
    DEFAULT,
    ARABIC_INDIC,
    EXTENDED_ARABIC_INDIC,
    BENGALI,
    DEVANAGARI,
    KHMER,
    MYANMAR,
    THAI;

    /** Names are read in any case, with "-" or " " for "_"; an unknown name gives DEFAULT. */
    public static Alignment parse(String value) {
        try {
            // The value is trimmed first, so null becomes "" and gives DEFAULT; "Arabic-Indic"
            // gives ARABIC_INDIC.
            return valueOf(StringUtil.trim(value).toUpperCase(Locale.ROOT).replaceAll("[- ]", "_"));
        } catch (IllegalArgumentException e) {
            return DEFAULT;
        }
    }
}
