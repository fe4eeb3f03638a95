package org.renvaren.app.lib.style;

import java.util.EnumSet;

import org.renvaren.app.lib.common.data.style.StyleKind;

/**
 * This class holds information on a marker: its name, flags and style.
 */
public class MarkerInfo {
    private String name;
    private EnumSet<MarkerType> flags;
    private StyleKind style;
    private boolean enabled = false;

    public MarkerInfo(String theName) {
        this.name = theName;
    }

    /**
     * This works for null markers as well as for ones where the flags need to
     * be got from the marker info.
     */
    public static EnumSet<MarkerType> flagsOf(MarkerInfo minf) {
        if (minf != null) {
            return minf.getFlags();
        } else  {
            return EnumSet.noneOf(MarkerType.class);
        }
    }

    /**
     * This works for null markers as well as for ones where the state needs to
     * be got from the marker info.
     */
    public static boolean isInline(MarkerInfo minf) {
        return (minf != null) && minf.isInline();
    }

    /**
     * Returns the stored set itself, so changes to it change this marker. With no flags set, a
     * fresh empty set is returned and changes to it are not kept.
     */
    public EnumSet<MarkerType> getFlags() {
        if (this.flags != null) {
            return this.flags;
        }
        return EnumSet.noneOf(MarkerType.class);
    }

    public void setFlags(EnumSet<MarkerType> flags) {
        this.flags = flags;
    }

    public void setStyle(StyleKind style) {
        this.style = style;
    }

    /**
     * Once flags are set they decide alone, even for a character style. The style is checked only
     * while flags are null.
     */
    public boolean isInline() {
        if (this.flags != null) {
            return this.flags.contains(MarkerType.INLINE);
        } else {
            return this.style == StyleKind.CHARACTER_STYLE;
        }
    }
}
