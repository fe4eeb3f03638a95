package org.renvaren.app.lib.common.data;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This enumerated type represents a media type.
 * The image formats supported are PNG, JPEG, and TIFF. The text formats are HTML, Javascript, and CSS.
 */
public enum MediaType {
    /**
     * No type
     */
    NONE,
    /**
     * HTML
     */
    HTML,
    /**
     * Javascript text
     */
    JAVASCRIPT,
    /**
     * CSS text
     */
    CSS,
    /**
     * PNG image
     */
    IMAGE_PNG,
    /**
     * JPEG image
     */
    IMAGE_JPEG,
    /**
     * TIFF image
     */
    IMAGE_TIFF,
    /**
     * TTF font
     */
    FONT_TTF,
    /**
     * MP3 media
     */
    MEDIA_MP3,
    /**
     * 3GP media
     */
    MEDIA_3GP,
    /**
     * OGG media
     */
    MEDIA_OGG,
    /**
     * Wave audio media
     */
    MEDIA_WAV;

    /**
     * Gets the media type for a file name.
     *
     * @param fileExt file name
     * @return media type
     */
    public static MediaType fromExtension(String fileExt) {
        // NONE is the fallback for every extension not listed below, including an empty one.
        MediaType mediaType = NONE;
        // The parameter holds a full file name despite its name. It is replaced by its extension,
        // and every comparison below ignores case.
        fileExt = StringUtil.getFileExtension(fileExt); // file extension
        if (fileExt.equalsIgnoreCase("png")) {
            mediaType = IMAGE_PNG;
        } else if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg")) {
            mediaType = IMAGE_JPEG;
        } else if (fileExt.equalsIgnoreCase("css")) {
            mediaType = CSS;
        } else if (fileExt.equalsIgnoreCase("js")) {
            mediaType = JAVASCRIPT;
        } else if (fileExt.equalsIgnoreCase("html") || fileExt.equalsIgnoreCase("htm")
                || fileExt.equalsIgnoreCase("xhtml")) {
            mediaType = HTML;
        } else if (fileExt.equalsIgnoreCase("tif")) {
            mediaType = IMAGE_TIFF;
        } else if (fileExt.equalsIgnoreCase("ttf")) {
            mediaType = FONT_TTF;
        } else if (fileExt.equalsIgnoreCase("mp3")) {
            mediaType = MEDIA_MP3;
        } else if (fileExt.equalsIgnoreCase("3gp")) {
            mediaType = MEDIA_3GP;
        } else if (fileExt.equalsIgnoreCase("ogg")) {
            mediaType = MEDIA_OGG;
        } else if (fileExt.equalsIgnoreCase("wav")) {
            mediaType = MEDIA_WAV;
        }
        return mediaType;
    }

    /**
     * Determines if media type is an image type.
     *
     * @param mediaType media type
     * @return <code>true</code> if media type is an image type; otherwise <code>false</code>
     */
    public static boolean isImageType(MediaType mediaType) {
        // Only the three image constants count. FONT_TTF and the MEDIA_ types are not images.
        return (mediaType == IMAGE_PNG) || (mediaType == IMAGE_JPEG) || (mediaType == IMAGE_TIFF);
    }

    /**
     * Determines if file is an image file.
     * The file extension is used to determine the result.
     *
     * @param fileExt file name
     * @return <code>true</code> if it's an image file; otherwise <code>false</code>
     */
    public static boolean isImageFile(String fileExt) {
        // A file is an image only if its extension is one of png, jpg, jpeg or tif, in any case.
        return isImageType(fromExtension(fileExt));
    }
}
