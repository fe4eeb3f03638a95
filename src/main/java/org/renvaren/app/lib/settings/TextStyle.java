package org.renvaren.app.lib.settings;

import org.renvaren.app.lib.common.data.DirectionUtil;
import org.renvaren.app.lib.common.data.css.CssDocument;
import org.renvaren.app.lib.common.util.Alignment;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * The text settings of a book or a book collection, with its own style rules. Enabled means that
 * nothing has been customised, so the project's settings apply.
 */
public class TextStyle {
    private boolean enabled;
    /**
     * With no direction set, isRightToLeft is false.
     */
    private DirectionUtil direction;
    private String fontFamily;
    /**
     * The size is 0 until setTextSize is called.
     */
    private int textSize;
    private Alignment numeralSystem;
    private String languageCode;
    /**
     * The document is created once per TextStyle; callers edit it in place.
     */
    private final CssDocument styles = new CssDocument();

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEmpty() { return enabled; }
    /** True when no font family of its own is set. */
    public boolean hasNoFontFamily() { return StringUtil.isEmpty(fontFamily); }
    public void setDirection(DirectionUtil direction) { this.direction = direction; }
    public boolean isRightToLeft() { return direction == DirectionUtil.RIGHT_TO_LEFT; }
    public void setFontFamily(String family) { fontFamily = family; }
    public String getFontFamily() { return fontFamily; }
    public void setTextSize(int size) { textSize = size; }
    public void setNumeralSystem(Alignment numerals) { numeralSystem = numerals; }
    public void setLanguageCode(String code) { languageCode = code; }
    public CssDocument getStyles() { return styles; }
}
