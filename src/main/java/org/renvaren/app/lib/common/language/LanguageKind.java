package org.renvaren.app.lib.common.language;

/**
 * This enumerated type represents what a language is used for.
 */
public enum LanguageKind {
    /**
     * The only kind; Language.isInterface compares with it.
     */
    INTERFACE
}
