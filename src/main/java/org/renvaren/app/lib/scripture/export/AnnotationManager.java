/*
 * Selects the annotations of one type, sorts them and turns them into an HTML page or plain text
 * lines. filterAnnotations copies the matches into a new set and sorts it in place; buildHtml and
 * formatAll walk a set in its current order. Books are ranked and references formatted through the
 * annotation's own collection, or the primary one when its id finds none.
 */
package org.renvaren.app.lib.scripture.export;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renvaren.app.lib.export.Annotation;
import org.renvaren.app.lib.export.AnnotationSet;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;

/**
 * Selects, sorts and formats the user's annotations. The page it builds links each annotation
 * at list position n as "I-n" (open), "E-n" (edit, notes only), "S-n" (share) and "D-n" (delete),
 * and its script hideAnnotation(n) hides one.
 */
public class AnnotationManager extends HtmlBuilder {
	private AppContext project;
	/**
	 * Medium date with short time in the default locale; DateFormat is not synchronized, so one
	 * manager must not format from two threads at once.
	 */
	private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	public AnnotationManager(AppContext project) {
		this.project = project;
	}

	/**
	 * The source set is left unchanged; with no match the result is an empty set.
	 */
	public AnnotationSet filterAnnotations(AnnotationSet source, AnnotationType type, SortOrder order) {
		AnnotationSet result = new AnnotationSet();
		for (Annotation annotation : source) {
			if (annotation.getType() == type) {
				result.add(annotation);
			}
		}
		sortAnnotations(result, order);
		return result;
	}

	/**
	 * Sorts by date modified, latest first, or else by colour name (COLOR) and then by reference:
	 * book order, chapter, verse.
	 */
	public void sortAnnotations(AnnotationSet annotations, SortOrder order) {
		Collections.sort(annotations, (a, b) -> {
			if (order == SortOrder.DATE_MODIFIED) {
				// Arguments are swapped for newest first: times 2000 and 1000 put the 2000 one
				// first. An undated annotation counts as 0, so it falls after dated ones, and this
				// order has no reference tie-break.
				return Long.compare(getTime(b), getTime(a));
			}
			// Colours compare as text, a null colour as the string "null"; for any other order
			// this step gives 0.
			int result = order == SortOrder.COLOR ? String.valueOf(a.getColor()).compareTo(String.valueOf(b.getColor())) : 0;
			VerseReference ra = a.getReference();
			VerseReference rb = b.getReference();
			if (result == 0) {
				// A book the collection lacks makes findBook return null and indexOf give -1, so
				// it sorts before known books.
				result = Integer.compare(getBookPosition(ra), getBookPosition(rb));
			}
			if (result == 0) {
				result = Integer.compare(ra.getChapter(), rb.getChapter());
			}
			// Last tie-break by first verse: JHN 3:16 against JHN 3:5 compares 16 with 5, so 3:5
			// comes first.
			return result != 0 ? result : Integer.compare(ra.getFirstVerse(), rb.getFirstVerse());
		});
	}

	private static long getTime(Annotation annotation) {
		return annotation.hasDateModified() ? annotation.getDateModified().getTime() : 0;
	}

	private Scripture findScripture(VerseReference reference) {
		Scripture scripture = project.findBookById(reference.getCollectionId());
		return scripture != null ? scripture : project.getPrimaryBook();
	}

	private int getBookPosition(VerseReference reference) {
		Scripture scripture = findScripture(reference);
		return scripture.getBooks().indexOf(scripture.findBook(reference.getBookId()));
	}

	private String formatReference(VerseReference reference) {
		return project.formatReference(findScripture(reference), reference);
	}

	/**
	 * The index n of each annotation in this set is its link number, so the caller must resolve
	 * I-n, E-n, S-n and D-n against the same set in the same order.
	 */
	public String buildHtml(AnnotationSet annotations) {
		startDocument();
		writePageHead(project.getTextSource(), "div.annotation { padding: 8px; border-bottom: 1px solid gray; } "
				+ "a { text-decoration: none; color: inherit; } div.annotation-text { white-space: pre-wrap; } div.annotation-date { font-size: 80%; } "
				+ "div.annotation-actions { text-align: right; } div.annotation-actions a { padding: 0px 12px; }");
		openBodyWithClass("annotations");
		int index = 0;
		for (Annotation annotation : annotations) {
			// Only a coloured annotation gets the coloured left border.
			String style = annotation.getColor() != null ? " style=\"border-left: 6px solid " + annotation.getColor() + ";\"" : "";
			writeLine("<div class=\"annotation\" id=\"annotation-" + index + "\"" + style + ">");
			// This link wraps reference, title, text and date and is closed after them, so tapping
			// any of them opens the annotation.
			writeLine("<a href=\"I-" + index + "\">" + createDiv("annotation-reference", formatReference(annotation.getReference())));
			if (annotation.hasTitle()) {
				writeLine(createDiv("annotation-title", escape(annotation.getTitle())));
			}
			if (annotation.hasText()) {
				writeLine(createDiv("annotation-text", escape(annotation.getText())));
			}
			if (annotation.hasDateModified()) {
				writeLine(createDiv("annotation-date", dateFormat.format(annotation.getDateModified())));
			}
			writeLine("</a>");
			// Only notes get the edit link; every type gets share and delete.
			String edit = annotation.getType() == AnnotationType.NOTE ? "<a href=\"E-" + index + "\">&#9998;</a>" : "";
			writeLine(createDiv("annotation-actions", edit + "<a href=\"S-" + index + "\">&#8599;</a><a href=\"D-" + index + "\">&#10005;</a>"));
			writeLine(closingDivTag());
			index++;
		}
		writeLine("<script>");
		writeLine("function hideAnnotation(n) { document.getElementById('annotation-' + n).style.display = 'none'; }");
		writeLine("</script>");
		closeBody();
		endDocument();
		return getContent();
	}

	/**
	 * The annotation as plain text: its reference, title and text, and its date if asked for.
	 */
	public String formatAnnotation(Annotation annotation, boolean includeDate) {
		// The formatted reference is HTML, so its em dash entity becomes the character for plain
		// text.
		StringBuilder text = new StringBuilder(formatReference(annotation.getReference()).replace("&#8212;", "\u2014"));
		if (annotation.hasTitle()) {
			text.append(" ").append(annotation.getTitle());
		}
		if (annotation.hasText()) {
			text.append(" ").append(annotation.getText());
		}
		if (includeDate && annotation.hasDateModified()) {
			text.append(" (").append(dateFormat.format(annotation.getDateModified())).append(")");
		}
		return text.toString();
	}

	/**
	 * One line of text per annotation, in a list the caller may add to.
	 */
	public List<String> formatAll(AnnotationSet annotations, boolean includeDate) {
		// One line per annotation in set order; an empty set gives an empty list.
		List<String> lines = new ArrayList<>();
		for (Annotation annotation : annotations) {
			lines.add(formatAnnotation(annotation, includeDate));
		}
		return lines;
	}
}
