package org.renvaren.app.lib.settings;

/**
 * A book collection shown by a layout. A collection given by name keeps the name as its id until
 * setBookCollection resolves it.
 */
public class LayoutCollectionRef {
    private final LayoutType type;
    private String id;

    public LayoutCollectionRef(LayoutType type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getId() { return id; }
    /**
     * This replaces a name held as the id with the resolved collection id.
     */
    public void setBookCollection(String collectionId) { id = collectionId; }
}
