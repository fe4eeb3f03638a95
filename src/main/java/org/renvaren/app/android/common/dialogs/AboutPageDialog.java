package org.renvaren.app.android.common.dialogs;

/**
 * The about page: the page template of the app definition's about file, with its placeholders
 * (%app-name%, %version-name%, ...) filled in.
 */
public class AboutPageDialog extends AboutDialog
{
    /**
     * Use this rather than the constructor, so the top margin is set before the dialog is shown.
     */
    public static AboutPageDialog newInstance(int topMargin)
    {
        AboutPageDialog dialog = new AboutPageDialog();
        setTopMargin(dialog, topMargin);
        return dialog;
    }

    @Override
    protected void loadContent()
    {
        // The whole page is loaded again each time this is called.
        getContentView().loadHtml(getProject().getAboutTemplate());
    }
}
