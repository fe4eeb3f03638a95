/*
 * Pairs a source verse reference with a target one, fixed once constructed.
 */
package org.renvaren.app.lib.pagemap;

import org.renvaren.app.lib.passage.VerseReference;

public class MappingPair {
    private VerseReference from;
    private VerseReference to;

    /**
     * No checks are made; null references are stored as given.
     */
    public MappingPair(VerseReference from, VerseReference to) {
        this.from = from;
        this.to = to;
    }

    public VerseReference getFrom() {
        return from;
    }
    public VerseReference getTo() {
        return to;
    }
}
