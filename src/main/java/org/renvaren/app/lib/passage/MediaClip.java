package org.renvaren.app.lib.passage;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.renvaren.app.lib.common.data.EntryType;
import org.renvaren.app.lib.common.data.ProjectInfo;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * A "clip" is a media file that is associated with a range of verses (one or more verses) or a resource
 * than can be played back.
 */
public class MediaClip {

	/**
	 * A clip plays either the head alone or the segment list, optionally followed by the tail.
	 */
	private EntryType source;
	private String name;
	private int sequence; // identity in the sequence of items in the container
	private int durationMillis;
	private ProjectInfo head; // if there is only one segment to play in the clip, use this
	private List<ProjectInfo> segments; // if there are one or more segments, use these
	private ProjectInfo tail; // use if you need a segment to be at the end instead of the beginning
	private PlaybackMode mode; // what kind of media is played back in this clip
	private CitationList items;

	/**
	 * constructor
	 */
	public MediaClip() {
		// set the initial instance variables to starting values
		this.head = null;
		// head, segments, tail and items stay null until a getter creates them, so the has*
		// methods report false until something is requested or added.
		this.segments = null;
		this.durationMillis = 0;
		this.tail = null;
		this.mode = PlaybackMode.NONE;
		this.items = null;

		// set assets as the default source
		setSource(EntryType.ASSETS);
	}

	/**
	 * Gets the number in the sequence of playback in the container (0 based)
	 * 
	 * @return The sequence number (0 based)
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 * Adds a citation item at the end of the existing citation list
	 * 
	 * @param start The start of the citation's span
	 * @param end The end of the citation's span
	 * @return This citation item
	 */
	public Citation addCitation(String start, String end) {
		Citation newItem = new Citation(start, end);
		getItems().add(newItem);
		return newItem;
	}

	/**
	 * Sets the number of seconds that this clip should play for before continuing on to the next clip. If
	 * the number is 0 or less, then it indicates the clip duration has not been set and instead should be
	 * determined from the contents of the clip.
	 * 
	 * @param duration The duration in seconds
	 */
	public void setDurationSeconds(double duration) {
		// Truncates toward zero: 2.9999 seconds gives 2999 ms; 0 or negative means the duration is
		// derived from the contents.
		this.durationMillis = (int)(duration * 1000.0);
	}

	/**
	 * Sets the number in the sequence of playback in the container (0 based)
	 * 
	 * @param index The sequence number (0 based)
	 */
	public void setSequence(int index) {
		this.sequence = index;
	}

	/**
	 * Sets the name of the clip.
	 * 
	 * @param newValue The new name
	 */
	public void setName(String newValue) {
		this.name = newValue;
	}

	/**
	 * Sets the mode of playback
	 * 
	 * @param newValue
	 */
	public void setMode(PlaybackMode newValue) {
		this.mode = newValue;
	}

	/**
	 * Sets the source for this clip.
	 * 
	 * @param newValue The clip source.
	 */
	public void setSource(EntryType newValue) {
		this.source = newValue;
	}

	/**
	 * Gets the name of the clip
	 * 
	 * @return The clip name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Adds a project entry with the given file name to the end of the segment list
	 * 
	 * @param fileName The file name to associate with this segment entry
	 * @return The segment entry that this method adds to the list
	 */
	public ProjectInfo addSegment(String fileName) {
		ProjectInfo newItem = new ProjectInfo();
		newItem.setLocalName(fileName);
		getSegments().add(newItem);
		return newItem;
	}

	/**
	 * Determines if the given entry type matches any of the head or tail entries
	 * 
	 * @param checkType The entry type to check for
	 * @return True if there is a match, otherwise false
	 */
	public boolean matchesSource(EntryType checkType) {
		// Only head and tail are compared; segments are never checked. hasHead/hasTail are tested
		// first so getHead/getTail do not create empty entries.
		boolean match = false;

		// if there is a head
		if (hasHead())
		{
			// if it matches
			if (getHead().getCategoryType() == checkType)
				match = true;
		}

		// if we don't have a match yet
		if (!match)
		{
			// if there is a tail
			if (hasTail())
			{
				// if it matches
				if (getTail().getCategoryType() == checkType)
					match = true;
			}
		}

		return match;
	}

	/**
	 * Sets the duration for the clip based on plain text. If there is a comma, then the comma is used
	 * as a decimal point and mantissas with periods (thousands) are ignored.
	 * 
	 * @param duration The text to interpret
	 */
	public void setDurationFromText(String duration) {
		// call the double implementation
		setDurationSeconds(parseSeconds(duration));
	}

	/**
	 * Gets if the name is set or not
	 * 
	 * @return True if there is a name, otherwise, false
	 */
	public boolean hasName() {
		return StringUtil.isNotEmpty(this.name);
	}

	/**
	 * Interprets the given text value as a number. If there is a comma, then the comma is used
	 * as a decimal point and mantissas with periods (thousands) are ignored.
	 * 
	 * @param duration The text to interpret
	 * @return The parsed number, or 0 if it cannot be parsed
	 */
	public double parseSeconds(String duration) {
		double result = 0.0;

		// create an appropriate number formatter for the culture implied by the text
		NumberFormat format = NumberFormat.getInstance(duration.contains(",") ? Locale.GERMANY : Locale.UK);

		// parse the string
		try {
			// NumberFormat.parse reads only the leading number, so "3.5s" gives 3.5; text that
			// does not start with a number lands in the catch. A null duration throws before this
			// line.
			result = format.parse(duration).doubleValue();
		}
		catch (ParseException e) {
			result = 0.0;
		}

		return result;
	}

	/**
	 * Gets if the list of citation items been created
	 * 
	 * @return True if there are citation items, otherwise false
	 */
	public boolean hasItems() {
		return (this.items != null && !this.items.isEmpty());
	}

	/**
	 * gets the list of citations for this clip
	 * 
	 * @return The list of citations
	 */
	public CitationList getItems() {
		// Created lazily so addCitation can always append; hasItems stays false until something is
		// added.
		if (this.items == null)
			this.items = new CitationList();
	
		return this.items;
	}

	/**
	 * Gets the entry type specifying data source type of the contained entry
	 * 
	 * @return The entry type
	 */
	public EntryType getSource() {
		return source;
	}

	/**
	 * Gets the single head project entry
	 * 
	 * @return The head project info entry
	 */
	public ProjectInfo getHead() {
		if (head == null) {
			head = new ProjectInfo();
		}

		return head;
	}

	/**
	 * Gets if there is a "head" project entry
	 * 
	 * @return True if it has a "head" project entry
	 */
	public boolean hasHead() {
		return head != null;
	}

	/**
	 * Gets the "segments" (list of project entries to sequence together)
	 * 
	 * @return The list of segments
	 */
	public List<ProjectInfo> getSegments() {
		if (segments == null) {
			segments = new ArrayList<ProjectInfo>();
		}

		return segments;
	}

	/**
	 * Gets if there are one or more project entries in the "segments" list
	 * 
	 * @return True if there are one or more segments, otherwise false
	 */
	public boolean hasSegments() {
		return segments != null && !segments.isEmpty();
	}

	/**
	 * Gets the primary segment for the clip. If it is a single clip, this is the "head". If there is a
	 * list of segments, this is the first item in the list.
	 * 
	 * @return The primary segment
	 */
	public ProjectInfo getPrimarySegment() {
		// Segments take priority over the head; with neither, getHead creates and keeps an empty
		// head, after which hasHead is true.
		if (hasSegments())
			return getSegments().get(0);
		else
			return getHead();
	}

	/**
	 * Adds an empty segment to the segment list
	 * 
	 * @return The added segment
	 */
	public ProjectInfo addEmptySegment() {
		// The new segment has a null local name, so hasPrimaryContent is false while it is first
		// in the list.
		return addSegment(null);
	}

	/**
	 * Gets the "tail" which is a single project entry that is added to the end of the list of segments
	 * 
	 * @return The tail entry
	 */
	public ProjectInfo getTail() {
		if (tail == null) {
			tail = new ProjectInfo();
		}

		return tail;
	}

	/**
	 * Gets if there is a "tail" project entry
	 * 
	 * @return True if the tail project entry exists
	 */
	public boolean hasTail() {
		return tail != null;
	}

	/**
	 * Gets if the first section of content (the "head" or first entry in the segment list) is populated or not
	 * 
	 * @return True if it has the first section with content
	 */
	public boolean hasPrimaryContent() {
		ProjectInfo firstItem;

		// hasHead is checked before getHead so that this query never creates a head as a side
		// effect.
		if (hasSegments())
			firstItem = getSegments().get(0); // get the first one on the segment list
		else if (hasHead())
			firstItem = getHead(); // get the head
		else
			return false;

		// check to see if it has content
		return firstItem.hasLocalName();
	}

	/**
	 * Gets if the tail section of content (the "tail" entry) is populated or not
	 * 
	 * @return True if it has the tail section with content
	 */
	public boolean hasTailContent() {
		return hasTail() ? getTail().hasLocalName() : false;
	}

	/**
	 * Gets the media playback mode
	 * 
	 * @return The mode enum value
	 */
	public PlaybackMode getMode() {
		return this.mode;
	}

	/**
	 * Gets the number of milliseconds that this clip should play for. If the number is 0 or less, then
	 * it indicates the clip duration has not been set and instead should be determined from the
	 * contents of the clip.
	 * 
	 * @return The duration in milliseconds
	 */
	public int getDurationMillis() {
		return this.durationMillis;
	}

	/**
	 * Either gets the specified total duration of this clip in milliseconds OR calculates it based upon
	 * the contents of the clip.
	 *
	 * @return The total duration of the clip in milliseconds
	 */
	public int getTotalMillis() {
		// Only a positive set duration overrides; otherwise the total is summed from each part's
		// index value.
		if (this.hasNoDuration()) {
			// our total is based on our individual parts
			int total = 0;

			// if we don't have any segments yet
			if (!this.hasSegments()) {
				// if there is a head, use its value
				if (this.hasHead()) {
					// Segments, when present, replace the head entirely; the tail is never added
					// to the total.
					total = this.getHead().getIndex();
				} else // we don't have segments, or a head, so just make the total 5 seconds so that something is played
				{
					// Fallback of 5000 ms, so a clip with no parts still plays for five seconds.
					total = 5000;
				}
			} else {// go through the clips and add to the total
				for (ProjectInfo seg : getSegments() ) {
					total += seg.getIndex();
				}
			}

			// return that value instead
			return total;
		} else {
			return getDurationMillis();
		}
	}

	/**
	 * Gets if the duration of the clip is to be determined from the contents of the clip
	 * 
	 * @return True if the duration is not set
	 */
	public boolean hasNoDuration() {
		return this.durationMillis <= 0;
	}

	/**
	 * Gets the plain-text name associated with the head entry
	 * 
	 * @return The head name or null if not set
	 */
	public String getHeadName() {
		// Checks head directly so a missing head is not created; returns the head's Bible code
		// rather than its local name.
		return hasHead() ? this.head.getBibleCode() : null;
	}
}
