package org.renvaren.app.lib.style;

import java.util.EnumSet;
import java.util.HashMap;

import org.renvaren.app.lib.common.data.style.StyleKind;

/**
 * The text markers a project knows, looked up by name (without the backslash), e.g. get("mt1").
 */
public class MarkerSet extends HashMap<String, MarkerInfo> {
    /**
     * The standard markers: each row holds flags, a colon, then the names that get them.
     */
    private static final String[] DEFAULTS = {
        "PARAGRAPH BOOK_HEADER: ide h h1 h2 h3 toc1 toc2 toc3",
        "PARAGRAPH MAJOR_TITLE: mt mt1 mt2 mt3 mt4",
        "PARAGRAPH INTRODUCTION: imt imt1 imt2 is is1 is2 ip ipi im imi ipq imq ipr iq iq1 iq2 ib ili ili1 ili2 iot io io1 io2 iex ie",
        "PARAGRAPH COMMENT: rem sts",
        "PARAGRAPH: p m pi pi1 pi2 mi nb pc pr cls q q1 q2 q3 qc qr qa qm li li1 li2 b s s1 s2 s3 sr r ms ms1 mr d sp",
        "CHARACTER_STYLING INLINE: add bk dc k nd ord pn qt sig sls tl wj em bd it bdit no sc sup w qs qac ior"
    };

    /**
     * Replaces the contents with the standard markers. Each marker gets its own flag set.
     */
    public void initialize() {
        // Clearing first discards markers added since the last initialize.
        clear();
        for (String row : DEFAULTS) {
            // Each row splits on its one colon into flag names and marker names.
            String[] parts = row.split(":");
            EnumSet<MarkerType> flags = EnumSet.noneOf(MarkerType.class);
            // Flags must be separated by single spaces. An empty or unknown word makes valueOf
            // throw IllegalArgumentException.
            for (String flag : parts[0].split(" "))
                flags.add(MarkerType.valueOf(flag));
            // Any row with PARAGRAPH gives paragraph style; every other row gives character style.
            StyleKind kind = flags.contains(MarkerType.PARAGRAPH) ? StyleKind.PARAGRAPH_STYLE : StyleKind.CHARACTER_STYLE;
            // The names are trimmed because of the space after the colon.
            for (String name : parts[1].trim().split(" "))
                addMarker(name, kind, EnumSet.copyOf(flags));
        }
    }

    /**
     * Adds the marker, replacing any marker of that name.
     */
    public void addMarker(String name, StyleKind kind, EnumSet<MarkerType> flags) {
        MarkerInfo info = new MarkerInfo(name);
        info.setStyle(kind);
        info.setFlags(flags);
        // put replaces any earlier marker of this name, including its style and flags.
        put(name, info);
    }

    /**
     * Returns the named marker, creating it with the given style (and no flags) when missing. An
     * existing marker keeps its style.
     */
    public MarkerInfo getMarker(String name, StyleKind kind) {
        MarkerInfo info = get(name);
        // The kind is used only on creation. A marker that already exists keeps its own style even
        // if kind differs.
        if (info == null) {
            info = new MarkerInfo(name);
            info.setStyle(kind);
            put(name, info);
        }
        return info;
    }
}
