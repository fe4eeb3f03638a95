package org.renvaren.app.android.common;

/**
 * Base of the reading activity: the page layout its fragments show text with. The values of the
 * text layout come from the book library's settings, which the app's activity supplies.
 */
public abstract class CommonActivity extends BaseActivity {
    /**
     * The text layout values, as the activity reads them from the library's settings.
     */
    public abstract int getTextScale();

    public abstract int getLineSpacing();

    public abstract int getTextSize();

    public abstract int getPageMargin();

    public abstract int getVerseSpacing();

    public abstract boolean hasVerseNumbers();

    /**
     * A narrow screen, where side panels become drawers over the page.
     */
    public boolean isSinglePane() {
        // Smallest width ignores orientation, so a phone stays single-pane when turned.
        return getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public boolean isNightMode() {
        return getCoreContext().getAppContext().isDarkTheme();
    }
}
