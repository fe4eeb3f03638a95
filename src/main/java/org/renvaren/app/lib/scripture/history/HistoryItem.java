/*
 * Wraps one visited place as a reference; its position in the history list becomes its link
 * number.
 */
package org.renvaren.app.lib.scripture.history;

import org.renvaren.app.lib.passage.VerseReference;

/**
 * A place read lately.
 */
public class HistoryItem {
	private VerseReference reference;

	public HistoryItem(VerseReference reference) {
		this.reference = reference;
	}

	public VerseReference getReference() {
		return reference;
	}
}
