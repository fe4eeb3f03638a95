/*
 * Holds one parsed index line: a number, a display name and an optional note, which hasNote treats
 * as absent when null or empty.
 */
package org.renvaren.app.lib.passage;

import org.renvaren.app.lib.common.util.StringUtil;

public class IndexEntry {
	private String name;
	private int index;

	private String note;

	public String getName() {
		return name;
	}

	public void setIndex(int value) {
		this.index = value;
	}

	public void setName(String text) {
		this.name = text;
	}

	public int getIndex() {
		return this.index;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return this.note;
	}

	public boolean hasNote() {
		return StringUtil.isNotEmpty(note);
	}
}
