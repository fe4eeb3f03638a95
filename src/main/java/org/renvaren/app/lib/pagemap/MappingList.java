/*
 * Holds from/to verse reference pairs in insertion order, as a plain list.
 */
package org.renvaren.app.lib.pagemap;

import java.util.ArrayList;

import org.renvaren.app.lib.passage.VerseReference;

public class MappingList extends ArrayList<MappingPair> {


    public MappingPair addPair(VerseReference from, VerseReference to) {
        MappingPair pair = new MappingPair(from, to);
        // Duplicate pairs are appended too; nothing is checked.
        this.add(pair);
        return pair;
    }
}
