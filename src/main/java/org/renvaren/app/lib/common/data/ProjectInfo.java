package org.renvaren.app.lib.common.data;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class is used to hold information about a project.
 */
public class ProjectInfo {
    /**
     * When label is null, callers should fall back to localName.
     */
    private String label; // label if not localName
    private String category; // sort category (optional)
    private String localName; // internal project name
    private String remoteName; // remote name
    /**
     * Capped at 100 by setMaxLength. Smaller and negative values are kept as they are.
     */
    private int maxLength; // max length of label
    private String imagePath; // URL, path, or name of the image
    private int index; // index of project within the source list
    private int length; // duration of the media file in milliseconds
    private int volume; // playback volume in percent
    private String obfuscatedName; // name of the obfuscated media file

    /**
     * Constructs an empty project information object initialized with default values.
     */
    public ProjectInfo() {
        this.label = null;
        // Category starts as "" rather than null, so getCategoryType can call length() on it.
        // Passing null to setCategory would make that call throw.
        this.category = "";
        this.maxLength = 100;
        this.index = 0;
    }

    /**
     * Gets an optional label to be use in place of {@link #getLocalName localName}.
     *
     * @return project label for use in the UI
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the maximum length allowed for the label (at most 100).
     *
     * @param maxLength maximum length allowed for the label
     */
    public void setMaxLength(int maxLength) {
        // For example, 150 becomes 100 and 40 stays 40.
        this.maxLength = Math.min(maxLength, 100);
    }

    /**
     * Sets the displayable label for the project.
     *
     * @param label label to display
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the remote or the local name for the project.
     *
     * @param name     local or remote name
     * @param isRemote <code>true</code> if name is for remote project; otherwise <code>false</code> if local name
     */
    public void setName(String name, boolean isRemote) {
        // Only one of the two names changes per call; the other is kept.
        if (isRemote) {
            this.remoteName = name;
        } else {
            this.localName = name;
        }
    }

    /**
     * Gets the category for the project. The category can be used to sort the projects into groups.
     * The first character of the category determines the category type.
     *
     * @return sort category for project (empty if none assigned)
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the index of the project in the source. This is used with sorting.
     *
     * @param index index of the project use for sorting
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sets the category for the project.
     *
     * @param category sort category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Gets the type of the category, which is determined by the first character of the category
     * string (and defaults to none if the category is empty).
     *
     * @return category type
     */
    public EntryType getCategoryType() {
        EntryType type = EntryType.NONE;
        if (category.length() > 0) {
            // Only the first character is passed to EntryType.fromCode. For example, "Dxyz" uses
            // "D".
            type = EntryType.fromCode(category.substring(0, 1));
        }
        return type;
    }

    /**
     * Gets the name of the media file: the label if there is one, else the local name.
     *
     * @return file name
     */
    public String getFileName() {
        return (label != null) ? label : localName;
    }

    /**
     * Sets the name of the plain or of the obfuscated media file.
     *
     * @param name       file name
     * @param obfuscated <code>true</code> if the name is of the obfuscated file
     */
    public void setObfuscated(String name, boolean obfuscated) {
        if (obfuscated) {
            this.obfuscatedName = name;
        } else {
            this.label = name;
        }
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Gets the duration of the media file.
     *
     * @return duration in milliseconds
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets the duration from a number of seconds as text, such as "3.5" or "3,5".
     *
     * @param duration seconds; a text that is not a number gives 0
     */
    public void setDurationFromText(String duration) {
        try {
            length = (int) (Double.parseDouble(duration.replace(',', '.')) * 1000.0);
        } catch (NumberFormatException ignore) {
            length = 0;
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Sets the local name of the project.
     *
     * @param localName local name for project
     */
    public void setLocalName(String localName) {
        this.localName = localName;
    }

    /**
     * Gets the local name of the project
     *
     * @return local project name to use
     */
    public String getLocalName() {
        return localName;
    }

    /**
     * Sets the path to the image for the project.
     *
     * @param imagePath image path for project
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Determines if this project info defines the local name for the project.
     *
     * @return <code>true</code> if there is a local name defined; otherwise <code>false</code>
     */
    public boolean hasLocalName() {
        return StringUtil.hasText(localName);
    }

    /**
     * Gets the path of the image for the project.
     *
     * @return image path for project
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * Determine if this project contains an image.
     *
     * @return <code>true</code> if the project has an image; otherwise <code>false</code>
     */
    public boolean hasImagePath() {
        return StringUtil.hasText(imagePath);
    }

    /**
     * Gets the maximum length for the label for the project.
     *
     * @return maximum label length
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Gets the index of the project within the source list.
     *
     * @return index of this project in the source list
     */
    public int getIndex() {
        return index;
    }

    /**
     * Determines if this project info defines the remote name for the project.
     *
     * @return <code>true</code> if there is a remote name defined; otherwise <code>false</code>
     */
    public boolean hasRemoteName() {
        return StringUtil.hasText(remoteName);
    }

    /**
     * Gets the remote name of the project.
     *
     * @return remote project name
     */
    public String getRemoteName() {
        return remoteName;
    }

    /**
     * If the local name of the project ends with a 10-character Bible code (ending in "1DA" or "2DA"),
     * this method will return that code. If the code is not found, it will return <code>null</code>.
     *
     * @return Bible Code if the project is a Bible project; otherwise <code>null</code>
     */
    public String getBibleCode() {
        // The base name is taken before checking. A null localName depends on how
        // StringUtil.getBaseName handles null, and the length() call below needs a non-null
        // result.
        String code = StringUtil.getBaseName(localName);
        // Ten characters are needed because the code returned is the last 10 characters of the
        // base name. Shorter names return null even when they end in "1DA".
        if (code.length() >= 10) {
            // The suffix check ignores case, but the code returned keeps its original case.
            String extension = code.substring(code.length() - 3).toUpperCase();
            if (extension.equals("1DA") || extension.equals("2DA")) {
                return code.substring(code.length() - 10);
            }
        }
        return null;
    }
}
