package org.renvaren.app.lib.common.writingsystem;

import java.util.EnumSet;

import org.renvaren.app.lib.common.data.DirectionUtil;
import org.renvaren.app.lib.common.data.NamedValues;
import org.renvaren.app.lib.common.language.Language;
import org.renvaren.app.lib.common.language.LanguageKind;

/**
 * This class represents a writing system from the app definition: a language with its uses,
 * text direction, and display names and abbreviations in other languages. A writing system with
 * the interface use is an interface language.
 */
public class WritingSystem extends Language {
    /**
     * Each use is held at most once; adding the same use again changes nothing.
     */
    private final EnumSet<WritingSystemUse> uses = EnumSet.noneOf(WritingSystemUse.class);
    private boolean indexed = false;
    /**
     * Left to right until setTextDirection is called.
     */
    private DirectionUtil textDirection = DirectionUtil.LEFT_TO_RIGHT;
    /**
     * Both maps are returned by their getters as they are, so callers fill them in place.
     */
    private final NamedValues displayNames = new NamedValues();
    private final NamedValues abbrevs = new NamedValues();

    public WritingSystem(String code) {
        super(code);
    }

    public void addUse(WritingSystemUse use) {
        uses.add(use);
        // Only the interface use sets the kind. Nothing in this class sets the kind back.
        if (use == WritingSystemUse.INTERFACE) {
            setKind(LanguageKind.INTERFACE);
        }
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    public void setTextDirection(DirectionUtil textDirection) {
        this.textDirection = textDirection;
    }

    /**
     * Gets the names of the writing system, by language code.
     *
     * @return display names
     */
    public NamedValues getDisplayNames() {
        return displayNames;
    }

    /**
     * Gets the abbreviations of the writing system, by language code.
     *
     * @return abbreviations
     */
    public NamedValues getAbbrevs() {
        return abbrevs;
    }
}
