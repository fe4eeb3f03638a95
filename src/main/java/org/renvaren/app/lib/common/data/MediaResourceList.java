package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

/**
 * This class is a list of media resources, each found by its file name.
 */
public class MediaResourceList extends ArrayList<MediaResource> {
    private MediaResource find(String fileName) {
        for (MediaResource item : this) {
            // equals is called on fileName, so a null name throws NullPointerException; items with
            // a null file name simply do not match.
            if (fileName.equals(item.getFileName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds the resource with the specified file name, adding it if absent.
     *
     * @param fileName file name of the resource
     * @return existing or new resource
     */
    public MediaResource findMediaResource(String fileName) {
        MediaResource item = find(fileName);
        if (item == null) {
            item = new MediaResource();
            item.setFileName(fileName);
            // The new resource is added before it is returned, so a later lookup finds it instead
            // of adding a duplicate.
            add(item);
        }
        return item;
    }

    /**
     * Determines if the list has a resource with the specified file name.
     */
    public boolean containsFile(String fileName) {
        // Unlike findMediaResource, this never adds a resource.
        return find(fileName) != null;
    }
}
