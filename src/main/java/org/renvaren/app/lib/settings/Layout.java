package org.renvaren.app.lib.settings;

import java.util.ArrayList;

import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.html.LayoutMode;

/**
 * The book collections shown in one layout mode, with the layout's own features.
 */
public class Layout {
    private final LayoutMode mode;
    private final CollectionList collections = new CollectionList();
    private final Config config = new Config();
    /**
     * A layout is on until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public Layout(LayoutMode mode) {
        this.mode = mode;
    }

    public LayoutMode getMode() { return mode; }
    public Config getConfig() { return config; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public CollectionList getCollections() { return collections; }

    /**
     * The collections in the order they are shown.
     */
    public static class CollectionList extends ArrayList<LayoutCollectionRef> {
        /**
         * The ref is returned so a collection given by name can be resolved later through
         * setBookCollection.
         */
        public LayoutCollectionRef addCollection(LayoutType type, String id) {
            LayoutCollectionRef ref = new LayoutCollectionRef(type, id);
            add(ref);
            return ref;
        }
    }
}
