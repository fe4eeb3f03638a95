/*
 * Lets the user write a new note on a verse section, or edit an existing one, inside a chapter of
 * a book. The factory methods put the note's location in the argument bundle: collection id, book
 * id, chapter number and section id. They also store a flag saying whether the note is new and,
 * for edits, the old text and modified time. onCreateView inflates the layout and initViews fills
 * and styles the text field, and onResume focuses it and raises the soft keyboard. The hosting
 * code then calls saveNote or deleteOldNote, which find the chapter again from those arguments,
 * change its annotations and redraw it through ChapterUpdater.
 */
package org.renvaren.app.android.scripture.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Date;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.scripture.ChapterUpdater;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.DateUtil;
import org.renvaren.app.lib.export.Annotation;
import org.renvaren.app.lib.scripture.export.AnnotationType;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.search.VerseItem;

public class NoteFragment extends SearchFragment {

    // UI references.
    private EditText entryText;
    private View rootView;
    private Typeface entryTypeface;

    /**
     * Builds an edit fragment from an existing annotation. The stored modified time is what
     * saveNote and deleteOldNote later pass to findAnnotation, together with the section id, to
     * find this same note again.
     */
    public static NoteFragment forEdit(Annotation note) {
        NoteFragment fragment = new NoteFragment();
        VerseReference reference = note.getReference();
        Bundle args = new Bundle();
        args.putString("bc", reference.getCollectionId());
        args.putString("book", reference.getBookId());
        args.putInt("chapter", reference.getChapter());
        args.putString("section-id", note.getSectionId());
        // The "date-modified" key is written only when the note has a date. When it is absent,
        // getDateModified reads 0 and builds a Date at the epoch.
        if (note.hasDateModified()) {
            args.putLong("date-modified", note.getDateModified().getTime());
        }
        args.putString("text", note.getText());
        args.putBoolean("is-new-note", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for a note that does not exist yet. No text or date is stored, and
     * "is-new-note" is true, so initViews leaves the field empty and saveNote takes the add
     * branch.
     */
    public static NoteFragment newNote(Scripture scripture, Book book,
                                       Chapter chapter, VerseItem verse) {
        NoteFragment fragment = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("bc", scripture.getId());
        args.putString("book", book.getBookId());
        args.putInt("chapter", chapter.getNumber());
        args.putString("section-id", verse.getSectionId());
        args.putBoolean("is-new-note", true);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("NewApi")
    private void initViews(View view) {
        entryTypeface = FontManager.INSTANCE.getTypeface(getScriptureApp(), getLibrary(),
                "ui.search.entry-text");
        entryText = (EditText)view.findViewById(R.id.edtText);
        String hint = "";
        // When the primary book is right-to-left, the hint gets a leading space. On API 17 and
        // later the field's text direction is also set to follow any RTL text.
        if (isCompact()) {
            hint = " " + hint;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                entryText.setTextDirection(EditText.TEXT_DIRECTION_ANY_RTL);
            }
        }
        entryText.setHint(hint);
        // In edit mode the saved text from the arguments is put back into the field. Select-all on
        // focus is turned off so that focusing the field does not select the existing note.
        if (!isNewNote()) {
            String text = getArguments().getString("text");
            entryText.setText("");
            entryText.append(text);
            entryText.setSelectAllOnFocus(false);
        }
        // The row of insert buttons is built only when the document's "search-input-buttons" flag
        // is on. Each press goes through onButtonSelected into the text field.
        if (getDocument().getBoolean("search-input-buttons")) {
            LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.viewButtons);
            populateSearchButtons(buttonsLayout);
        }

        applyTheme();
    }

    /**
     * rootView must already be assigned before this runs. onCreateView assigns it before it calls
     * initViews. An unparsable document background colour falls back to white.
     */
    private void applyTheme() {
        if (entryText != null) {
            FontManager.INSTANCE.applyTypefaceToView(library, entryText, "ui.search.entry-text", entryTypeface);
        }
        int bgColor = DisplayUtils.parseColorOrDefault(getDocument().getBackgroundColor(), Color.WHITE);
        rootView.setBackgroundColor(bgColor);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(entryText, InputMethodManager.SHOW_IMPLICIT);
    }

    private String getEnteredText() {
        return entryText.getText().toString().trim();
    }

    private String getSectionId() {
        return getArguments().getString("section-id");
    }

    private Date getDateModified() {
        // getLong returns 0 when the key is missing, for example for a new note. The result is
        // then a Date at epoch time 0.
        Long lvalue = getArguments().getLong("date-modified");
        Date date = new Date();
        date.setTime(lvalue);
        return date;
    }

    @Override
    protected boolean isCompact() {
        // True when the library's primary book is right-to-left. initViews uses this to decide the
        // hint padding and the text direction.
        return library.getPrimaryBook().isRightToLeft();
    }

    /**
     * Does nothing for a new note. Otherwise it resolves the collection, then the book, then the
     * chapter from the arguments, and returns quietly if any of them is not found. It removes the
     * annotation matched by type, section id and stored modified time, and saves the chapter only
     * when a match was removed. The chapter view is refreshed whether or not a note was found.
     */
    public void deleteOldNote() {
        if (isNewNote())
            return;
        String sectionId = getSectionId();
        String bc = getArguments().getString("bc");
        Scripture scripture = getLibrary().findBookById(bc);
        if (scripture == null)
            return;
        Book book = scripture.findBook(getArguments().getString("book"));
        if (book == null)
            return;
        // Selecting the book in the scripture state happens before the chapter lookup. It
        // therefore also happens when the chapter number is not found.
        getScriptureState().selectBook(scripture, book);

        int chapterNumber = getArguments().getInt("chapter");
        Chapter chapter = book.findPage(chapterNumber);
        if (chapter == null)
            return;
        Date date = getDateModified();
        Annotation note = chapter.getAnnotations().findAnnotation(AnnotationType.NOTE, sectionId, date);
        if (note != null) {
            chapter.getAnnotations().remove(note);
            chapter.saveChanges();
        }
        // Refresh the chapter view so the removed note disappears
        ChapterUpdater updater = new ChapterUpdater(appContext, getLibrary());
        updater.update(scripture, book, chapter);
    }

    @Override
    protected void onButtonSelected(String buttonText) {
        insertText(buttonText, entryText);
    }

    /**
     * Resolves the location the same way deleteOldNote does. A new note is added with the trimmed
     * field text and the current time. An existing note is found by its original modified time,
     * and its text and timestamp are updated in place; if no annotation matches, nothing changes.
     * In every case where the chapter was found, the chapter view is refreshed.
     */
    public void saveNote() {
        String sectionId = getSectionId();
        String bc = getArguments().getString("bc");
        Scripture scripture = getLibrary().findBookById(bc);
        if (scripture == null)
            return;
        Book book = scripture.findBook(getArguments().getString("book"));
        if (book == null)
            return;
        getScriptureState().selectBook(scripture, book);

        int chapterNumber = getArguments().getInt("chapter");
        Chapter chapter = book.findPage(chapterNumber);
        if (chapter == null)
            return;
        if (isNewNote()) {
            VerseItem note = new VerseItem(sectionId);
            // The reference is rebuilt from the resolved objects rather than the raw arguments.
            // Its collection, book and chapter therefore come from what was actually found.
            chapter.addNote(new VerseReference(scripture.getId(),
                    book.getBookId(), chapter.getNumber(), sectionId),
                    note, getEnteredText(), DateUtil.currentTime());
        } else {
            Date date = getDateModified();
            Annotation note = chapter.getAnnotations().findAnnotation(AnnotationType.NOTE, sectionId, date);
            if (note != null) {
                note.setText(getEnteredText());
                // The new modified time replaces the one used as the lookup key. A later lookup
                // has to use this new value, not the one in this fragment's arguments.
                note.setDateModified(DateUtil.currentTime());
            }
        }

        // Refresh the chapter view so the note appears
        ChapterUpdater updater = new ChapterUpdater(appContext, getLibrary());
        updater.update(scripture, book, chapter);
    }

    public boolean isNewNote() {
        // getBoolean yields false when the key is absent, so a bundle without the flag is treated
        // as an edit.
        return getArguments().getBoolean("is-new-note");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_note, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // Shows the keyboard when we start the activity.
        super.onResume();
        // Runs on each resume, not only the first one, so the field gets focus and the keyboard
        // comes back after returning to the screen.
        entryText.setFocusableInTouchMode(true);
        entryText.requestFocus();
        showKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
