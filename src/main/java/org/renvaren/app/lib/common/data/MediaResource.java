package org.renvaren.app.lib.common.data;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents a media resource that can be included in content.
 */
public class MediaResource {
    /**
     * Every field starts as null, and no setter checks its argument, so each getter may return
     * null.
     */
    private String fileName; // file name
    private String title; // optional title for media resource
    private String description; // optional description for media resource
    private String url; // url for remote media

    /**
     * Constructs a new media resource that is initialized with no values.
     */
    public MediaResource() {
    }

    /**
     * Gets the file name of the resource.
     *
     * @return file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name for the resource.
     *
     * @param fileName file name for the resource
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Gets the title of the resource, if there is one.
     *
     * @return title for media resource
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title for the media resource.
     *
     * @param title title of the media resource
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the description of the resource.
     *
     * @param description resource description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Determines if resource has a title.
     *
     * @return <code>true</code> if resource has a title; otherwise <code>false</code>
     */
    public boolean hasTitle() {
        // Uses StringUtil.hasText rather than a null check, so a title set to an empty string
        // counts as having no title.
        return StringUtil.hasText(title);
    }

    /**
     * Gets the media type for the file name.
     *
     * @return media type
     */
    public MediaType getMediaType() {
        // The type comes only from the file name's extension and ignores the URL. A resource that
        // has only a URL will report whatever fromExtension returns for a null name.
        return MediaType.fromExtension(fileName);
    }

    /**
     * Sets the URL for the resource.
     *
     * @param url URL for the resource
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets the description of the resource.
     *
     * @return resource description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Determines if resource has a description.
     *
     * @return <code>true</code> if resource has a description; otherwise <code>false</code>
     */
    public boolean hasDescription() {
        return StringUtil.hasText(description);
    }

    /**
     * Gets the URL for the resource.
     *
     * @return URL for the resource
     */
    public String getUrl() {
        return url;
    }

    /**
     * Determines if resource has a defined URL.
     *
     * @return <code>true</code> if resource has a URL; otherwise <code>false</code>
     */
    public boolean hasUrl() {
        // A URL counts as present only when it has text; setUrl("") leaves hasUrl false.
        return StringUtil.hasText(url);
    }
}
