package org.renvaren.app.lib.pagemap;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.passage.VerseReference;

/**
 * This class maps verse references from one reference to another.
 */
public class PageRefMapper {
    private String name;
    private MappingList mappings;
    private Map<Integer, Object> cache;

    /**
     * Initialize this instance.
     */
    public PageRefMapper(String configuredName) {
        this.cache = new HashMap<Integer, Object>();
        this.mappings = null;
        this.name = configuredName;
    }
    /**
     * Map a verse reference in the forward direction (from the "from" side of
     * a mapping to its "to" side).
     */
    public VerseReference mapForward(VerseReference vref) {
        // Returns null when no mapping was ever added or no pair matches. Pairs are tried in
        // insertion order, and the first match wins.
        if (mappings != null) {
            int startVerse = -1 ;
            int endVerse = -1;
            // endVerse stays -1 for a single verse, so the result then has no end part.
            if (vref.hasVerseRange()) {
                 startVerse = vref.getFirstVerse();
                 endVerse = vref.getLastVerse();
            } else {
                startVerse = vref.getFirstVerse();
            }
            for (MappingPair pair : this.mappings) {
                VerseReference fromReference = pair.getFrom();
                VerseReference toReference = pair.getTo();
                if (vref.getBookId() == fromReference.getBookId()) {
                    // The books match.
                    if (fromReference.containsVerse(startVerse)) {
                        // And the starting verse is in the range of the "from" reference,
                        // so map the starting verse into the "to" book and chapter.
                        int startingDelta = toReference.getFirstVerse() - fromReference.getFirstVerse();
                        // Only the starting verse decides the match, and the end verse shifts by
                        // the same delta. Example: "from" at verse 5 and "to" at verse 7 give
                        // delta 2, so 6-9 maps to 8-11.
                        int newStart = startVerse + startingDelta;
                        int newEnd;
                        String refString = Integer.toString(newStart);
                        if (endVerse >= 0) {
                            newEnd = endVerse + startingDelta;
                            refString += "-" + Integer.toString(newEnd);
                        }
                        return new VerseReference(toReference.getCollectionId(), toReference.getBookId(), refString);
                    }
                }
            }
        }
        return null;
    }
    public void addMapping(String from, String to) {
        VerseReference fromref = new VerseReference(from);
        VerseReference toref = new VerseReference(to);
        addMapping(fromref, toref);
    }
    /**
     * Add a mapping between two references.
     */
    public void addMapping(VerseReference from, VerseReference to) {
        // The list is created on the first add. Until then both map methods return null.
        if (mappings == null) {
            mappings = new MappingList();
        }
        mappings.addPair(from, to);
    }
    /**
     * Map a verse reference in the backward direction (from the "to" side of
     * a mapping to its "from" side).
     */
    public VerseReference mapBackward(VerseReference vref) {
        if (mappings != null) {
            int startVerse = -1 ;
            int endVerse = -1;
            if (vref.hasVerseRange()) {
                 startVerse = vref.getFirstVerse();
                 endVerse = vref.getLastVerse();
            } else {
                startVerse = vref.getFirstVerse();
            }
            for (MappingPair pair : this.mappings) {
                VerseReference fromReference = pair.getFrom();
                VerseReference toReference = pair.getTo();
                if (vref.getBookId() == toReference.getBookId()) {
                    // The books match.
                    if (toReference.containsVerse(startVerse)) {
                        // And the starting verse is in the range of the "to" reference,
                        // so map the starting verse back into the "from" book and chapter.
                        int startingDelta = toReference.getFirstVerse() - fromReference.getFirstVerse();
                        // The same delta is subtracted here: with "from" at 5 and "to" at 7, verse
                        // 8 maps back to 6.
                        int newStart = startVerse - startingDelta;
                        int newEnd;
                        String refString = Integer.toString(newStart);
                        if (endVerse >= 0) {
                            newEnd = endVerse - startingDelta;
                            refString += "-" + Integer.toString(newEnd);
                        }
                        return new VerseReference(fromReference.getCollectionId(), fromReference.getBookId(), refString);
                    }
                }
            }
        }
        return null;
    }
}
