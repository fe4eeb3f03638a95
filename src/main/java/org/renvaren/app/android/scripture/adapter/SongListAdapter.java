/*
 * Lists the songs of one book, each row showing a number, or the song's note when it has one,
 * beside its title, and serves as a SectionIndexer for the list's fast-scroll thumb. Sections are
 * computed once in the constructor from the songs and sort order given there; they mark each song
 * whose number is a multiple of 10, only in number order and only with more than four songs. Row
 * layout, fonts and border color are set when a row is first inflated and reused through a
 * ViewHolder when the list recycles rows.
 */
package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.html.HtmlRenderer;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.IndexEntry;
import org.renvaren.app.lib.passage.IndexEntryList;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.scripture.export.SortOrder;
import org.renvaren.app.lib.settings.Preferences;

public class SongListAdapter extends BaseAdapter
        implements SectionIndexer {

    private Context context;
    private LayoutInflater inflater;
    private AppContext project = null;
    private Scripture bookCollection = null;
    private Book book = null;
    private int itemWidth;
    private IndexEntryList songs;
    private SortOrder sortOrder;
    private ArrayList<Integer> sectionPositions;
    private ArrayList<String> sectionTitles;

    public SongListAdapter(Context context, AppContext project, Book book, IndexEntryList initialSongs, SortOrder initialSortOrder) {
        super();
        this.context = context;
        this.project = project;
        this.book = book;
        // This collection is passed to the font lookups and to number formatting for every row.
        this.bookCollection = project.findBookContaining(book);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songs = initialSongs;
        this.sortOrder = initialSortOrder;
        // The two section lists are filled in step, so index i of one belongs with index i of the
        // other.
        sectionPositions = new ArrayList<>();
        sectionTitles = new ArrayList<>();
        buildSections();
    }

    private void buildSections() {
        // build section information for the fast-scroll slider; only used when
        // sorted by song number and there are more than a few songs
        sectionPositions.clear();
        sectionTitles.clear();

        // With four or fewer songs, and always in title order, both lists stay empty, so
        // getSections returns an empty array and both index lookups answer 0.
        if (this.songs.size() > 4) {
            switch (this.sortOrder) {
                case BY_SONG_NUMBER:
                    for (int i = 0; i < this.songs.size(); i++) {
                        IndexEntry song = this.songs.get(i);
                        int number = song.getIndex();
                        // For songs numbered 1 to 25 in order, numbers 10 and 20 sit at positions
                        // 9 and 19, giving titles "10" and "20"; a list starting at 11 gets its
                        // first section at 20.
                        if (number % 10 == 0) {
                            // a section starts at each song number that is a multiple of 10
                            sectionPositions.add(i);
                            sectionTitles.add(Integer.toString(number));
                        }
                    }
                    break;
                case BY_SONG_TITLE:
                    break;
            }
        }
    }

    private FontManager getFontHelper() {
        return FontManager.INSTANCE;
    }

    public AppContext getProject() {
        return this.project;
    }

    public void setItemWidth(int value) {
        // Only rows inflated after this call get the new width, since layout parameters are set
        // once at inflation.
        itemWidth = value;
    }

    @Override
    public int getCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions or missing data give null instead of an exception.
        return songs != null && position >= 0 && position < getCount() ? songs.get(position) : null; 
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change whenever the list contents shift.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // answer the position of the given section (for the "thumb slider")
        int result = 0;
        if (sectionPositions.size() > 0) {
            // A section beyond the last is clamped to the last start; with starts 9 and 19,
            // section 5 gives 19.
            result = section < sectionPositions.size() ? sectionPositions.get(section) : sectionPositions.get(sectionPositions.size() - 1);
        }
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        // answer the section for the given position (for the "thumb slider")
        int result = 0;
        // Returns the last section that starts at or before position, or 0 if there is none.
        // For example, with starts 9 and 19, position 19 gives 1 and position 5 gives 0.
        if (sectionPositions.size() > 0) {
            for (int i = 0; i < sectionPositions.size(); i++) {
                if (sectionPositions.get(i) <= position) {
                    result = i;
                }
            }
        }
        return result;
    }

    @Override
    public Object[] getSections() {
        // answer the sections (song numbers) to display for the "thumb slider"
        return sectionTitles.toArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.song_list_item, parent, false);

            holder = new ViewHolder();

            Preferences textSource = this.getProject().getTextSource();
            holder.number = (TextView) convertView.findViewById(R.id.item_number);
            // itemWidth fixes the width of this row's number column, with 16 dp of margin on each
            // side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            int spaceAroundNumber = DisplayUtils.dpToPx(context, 16);
            layoutParams.setMargins(spaceAroundNumber, 0, spaceAroundNumber, 0);
            holder.number.setLayoutParams(layoutParams);
            // One line keeps long numbers or notes from making the row taller.
            holder.number.setMaxLines(1);
            // The "ui.song.number" and "ui.song.title" styles are looked up for this collection
            // and book, so different books can style their lists differently.
            CssRule fontStyleInfo = textSource.getFontFor("ui.song.number", this.bookCollection, this.book);
            getFontHelper().applyFontStyleToView(this.getProject(), holder.number, fontStyleInfo, parent.getContext());

            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            fontStyleInfo = textSource.getFontFor("ui.song.title", this.bookCollection, this.book);
            getFontHelper().applyFontStyleToView(this.getProject(), holder.title, fontStyleInfo, parent.getContext());

            View bottomBorder = convertView.findViewById(R.id.item_bottom_border);
            // Falls back to light gray when the "ui.song.border" rule gives no usable background
            // color.
            int color = DisplayUtils.parseColorOrDefault(textSource.getStyleText("ui.song.border", "background-color"), Color.LTGRAY);
            bottomBorder.setBackgroundColor(color);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndexEntry songItem = songs.get(position);
        if (songItem != null) {
            // A note, when present, replaces the number; otherwise the index is formatted for this
            // book collection.
            String displayText = songItem.hasNote() ? songItem.getNote() : HtmlRenderer.formatNumber(this.bookCollection, songItem.getIndex());
            holder.number.setText(displayText);

            // Titles pass through replaceTildes before display.
            String title = HtmlRenderer.replaceTildes(songItem.getName());
            holder.title.setText(title);
        }

        return convertView;
    }

    protected class ViewHolder {
        TextView number;
        TextView title;
    }

}
