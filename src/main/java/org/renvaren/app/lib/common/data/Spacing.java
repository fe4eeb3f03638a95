package org.renvaren.app.lib.common.data;

import java.util.List;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents the specification for spacing of content.
 */
public class Spacing {
    /**
     * Width and height are not set by any constructor, so they default to 0.
     */
    private int width;
    private int height;
    private SpacingMode mode;
    private Insets margin;
    private Insets padding;

    /**
     * Constructs a new Spacing that is initialized with no specified spacing.
     */
    public Spacing() {
        // The default object has no margin and no padding, and its mode is NONE until a setter
        // runs.
        this.mode = SpacingMode.NONE;
        this.margin = null;
        this.padding = null;
    }

    /**
     * Constructs a new Spacing that is initialized with the specified margins and padding as CSS value strings.
     * The mode is set to "custom"
     *
     * @param sMargin  margin as CSS string value (top right bottom left)
     * @param sPadding padding as CSS string value (top right bottom left)
     */
    public Spacing(String sMargin, String sPadding) {
        // Each setter below also switches the mode to CUSTOM. Because of that, the mode is CUSTOM
        // here even if both strings fail to parse and both insets end up null.
        setMarginFromString(sMargin);
        setPaddingFromString(sPadding);
        setMode(SpacingMode.CUSTOM); // there was a margin and padding specified
    }

    /**
     * Parses 4 values out of the string, which is in the order top, right, bottom, and left.
     *
     * @param sInsets a string containing 4 values for the four sides
     * @return a new Insets with the values; <code>null</code> if there are not 4 values
     */
    private Insets parseInsets(String sInsets) {
        // Anything other than exactly four numbers gives null. This covers CSS shorthand with one,
        // two or three values, such as "10 20".
        Insets insets = null;
        List<Float> entries = StringUtil.parseFloatList(sInsets);
        if (entries.size() == 4) {
            // The order follows the CSS shorthand: top, right, bottom, left. For "1 2 3 4" the top
            // is 1 and the left is 4.
            insets = new Insets(entries.get(0), entries.get(1), entries.get(2), entries.get(3));
        }
        return insets;
    }

    /**
     * Gets the spacing width
     *
     * @return spacing width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the spacing width
     *
     * @param width spacing width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Sets margins from a CSS value string.
     *
     * @param sMargin margin as CSS string value (top right bottom left)
     */
    public void setMarginFromString(String sMargin) {
        setMargin(parseInsets(sMargin));
    }

    /**
     * Sets the spacing mode (how it should be applied)
     *
     * @param mode spacing mode
     */
    public void setMode(SpacingMode mode) {
        this.mode = mode;
    }

    /**
     * Set the margin space.
     *
     * @param margin margin insets
     */
    public void setMargin(Insets margin) {
        // Setting null still forces CUSTOM mode. hasMargin then returns false while getMode
        // reports CUSTOM.
        this.margin = margin;
        setMode(SpacingMode.CUSTOM); // there was a margin specified
    }

    /**
     * Gets the spacing height
     *
     * @return spacing height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the spacing height
     *
     * @param height spacing height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets padding from a CSS value string.
     *
     * @param sPadding padding as CSS string value (top right bottom left)
     */
    public void setPaddingFromString(String sPadding) {
        setPadding(parseInsets(sPadding));
    }

    /**
     * Sets the padding space.
     *
     * @param padding padding insets
     */
    public void setPadding(Insets padding) {
        // As with margins, a null padding still switches the mode to CUSTOM.
        this.padding = padding;
        setMode(SpacingMode.CUSTOM); // there was a padding specified
    }

    /**
     * Gets margins
     *
     * @return margins as insets
     */
    public Insets getMargin() {
        return margin;
    }

    /**
     * Determines if there are margins defined
     *
     * @return <code>true</code> if there are margins; otherwise <code>false</code>
     */
    public boolean hasMargin() {
        // The mode is not consulted; only a non-null inset counts as a margin.
        return (margin != null);
    }

    /**
     * Gets padding
     *
     * @return padding as insets
     */
    public Insets getPadding() {
        return padding;
    }

    /**
     * Determines if there is padding defined
     *
     * @return <code>true</code> if there is padding; otherwise <code>false</code>
     */
    public boolean hasPadding() {
        return (padding != null);
    }

    /**
     * Gets the spacing mode (how it should be applied)
     *
     * @return mode to use for applying the spacing
     */
    public SpacingMode getMode() {
        return mode;
    }
}
