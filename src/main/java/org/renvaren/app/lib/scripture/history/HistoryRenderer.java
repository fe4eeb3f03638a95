/*
 * Builds the history page: for each entry in list order it finds the entry's collection by id,
 * falls back to the primary collection when none matches, and writes one block link whose text the
 * context formats. The link number is the list index, so the caller must resolve "I-n" against the
 * same list.
 */
package org.renvaren.app.lib.scripture.history;

import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;

/**
 * Builds the history page: one link per place, "I-n" for the n-th entry of the list.
 */
public class HistoryRenderer extends HtmlBuilder {
	private AppContext project;

	public HistoryRenderer(AppContext project) {
		this.project = project;
	}

	public String render(HistoryList history) {
		startDocument();
		writePageHead(project.getTextSource(), "a.history-item { display: block; padding: 10px 8px; "
				+ "border-bottom: 1px solid gray; text-decoration: none; color: inherit; }");
		openBodyWithClass("history");
		for (int i = 0; i < history.size(); i++) {
			VerseReference reference = history.get(i).getReference();
			// A reference read without a collection has the empty id; when no collection has the
			// id, the primary one is used.
			Scripture scripture = project.findBookById(reference.getCollectionId());
			if (scripture == null) {
				scripture = project.getPrimaryBook();
			}
			writeLine("<a class=\"history-item\" href=\"I-" + i + "\">"
					+ project.formatReference(scripture, reference) + "</a>");
		}
		closeBody();
		endDocument();
		return getContent();
	}
}
