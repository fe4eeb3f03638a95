/*
 * Holds one annotation: its type, verse reference and section id, which are set by the constructor
 * and have no setters, plus an optional title, text, colour and modification date. The has-methods
 * tell a writer whether an optional value is there, so SettingsExporter writes a title, text or
 * date only when it is present.
 */
package org.renvaren.app.lib.export;

import java.util.Date;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.export.AnnotationType;

/**
 * A user's bookmark, highlight or note on one verse section of a chapter.
 */
public class Annotation {
    private AnnotationType type;
    private VerseReference reference;
    private String sectionId;
    private String title;
    private String text;
    private String color;
    /**
     * Null when never set; AnnotationSet.findAnnotation then matches this annotation only against
     * a time of 0, the epoch.
     */
    private Date dateModified;

    public Annotation(AnnotationType type, VerseReference reference, String sectionId) {
        this.type = type;
        this.reference = reference;
        this.sectionId = sectionId;
    }

    public AnnotationType getType() {
        return type;
    }

    public VerseReference getReference() {
        return reference;
    }

    public String getSectionId() {
        return sectionId;
    }

    /**
     * hasTitle and hasText decide whether the exporter writes a title or a text element.
     */
    public boolean hasTitle() {
        return StringUtil.isNotEmpty(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasText() {
        return StringUtil.isNotEmpty(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The highlight colour name.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean hasDateModified() {
        return dateModified != null;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date date) {
        dateModified = date;
    }
}
