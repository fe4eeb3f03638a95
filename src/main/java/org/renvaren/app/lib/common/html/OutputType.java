package org.renvaren.app.lib.common.html;

/**
 * Output targets for the generated HTML.
 */
public enum OutputType {
    /**
     * This mode is used for output rendered in the app.
     */
    APP,

    /**
     * This mode is used for output rendered in an ePub file. The output is a
     * complete XHTML document.
     */
    EPUB,

    /**
     * This mode is used for output rendered on a website. The output is a
     * complete HTML5 document.
     */
    HTML;
}
