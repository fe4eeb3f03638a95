package org.renvaren.app.lib.export;

import java.util.ArrayList;
import java.util.Date;

import org.renvaren.app.lib.scripture.export.AnnotationType;

/**
 * The annotations of a chapter, or a selection of them.
 */
public class AnnotationSet extends ArrayList<Annotation> {

    /**
     * Finds the annotation of the given type on the section whose date modified is the given
     * date; an annotation without a date matches the epoch. Returns null when none matches.
     */
    public Annotation findAnnotation(AnnotationType type, String sectionId, Date dateModified) {
        // The first match in list order is returned.
        for (Annotation annotation : this) {
            // An undated annotation takes time 0, so it matches only a dateModified of the epoch,
            // e.g. new Date(0).
            long time = annotation.hasDateModified() ? annotation.getDateModified().getTime() : 0;
            // Dates compare to the millisecond. dateModified and each annotation's section id must
            // not be null.
            if (annotation.getType() == type && annotation.getSectionId().equals(sectionId)
                    && time == dateModified.getTime()) {
                return annotation;
            }
        }
        return null;
    }
}
