// Stand-in for org.renvaren.palaso.Graphite, the maker's native Graphite font engine (not served):
// there is no native library to load, and a font comes back as a plain Typeface of its file.
package org.renvaren.palaso;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class Graphite {
    /** The engine is plain Java here, so there is nothing to load. */
    public static void loadGraphite() {
    }

    /** A font file in the assets, or at an absolute path, in the given style. */
    public static Typeface addFontResource(AssetManager assets, String path, String fontName, int style,
                                           String features, String lang) {
        Typeface face = path.startsWith("/") ? Typeface.createFromFile(path) : Typeface.createFromAsset(assets, path);
        return Typeface.create(face, style);
    }
}
