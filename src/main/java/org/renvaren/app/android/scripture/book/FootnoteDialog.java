/*
 * A popup dialog that shows a prepared HTML string in an HtmlView and passes taps on its links to
 * the hosting activity. newInstance puts the HTML and background color in the arguments, and
 * onCreate reads them. onCreateView builds the view and wires its listener, then onStart sets the
 * window size, position and animation before loading the HTML. FootnoteLinkListener reads the
 * two-letter prefix of each link path and uses the number after it to pick an annotation or
 * reference from the NoteCollector given through setFootnotes, or a book from the library.
 * setFootnotes therefore has to run before any link that reads the collector is tapped.
 */
package org.renvaren.app.android.scripture.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.components.HtmlView;
import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.annotation.Annotation;
import org.renvaren.app.lib.passage.NoteCollector;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;

public class FootnoteDialog extends ScriptureBaseFragment {
	private NoteCollector footnotes;
	private HtmlView footnoteView;
	private OnPopupLinkListener popupListener;
	/**
	 * Taken from the arguments and applied to both the root view and the HtmlView.
	 */
	private int backgroundColor;
	private String content;
	private org.renvaren.app.android.scripture.audio.OnAudioEventListener audioListener;

	public static FootnoteDialog newInstance(String content, int backColor)
    {
		FootnoteDialog fragment = new FootnoteDialog();
    	Bundle args = new Bundle();
    	args.putString("content", content);
    	args.putInt("backgroundColor", backColor);
    	fragment.setArguments(args);
    	return fragment;
    }

	/**
	 * Paths with no known prefix are ignored.
	 */
	protected class FootnoteLinkListener extends PageListener {
		/**
		 * Parses everything after the two-letter prefix, so "F-12" gives 12; Integer.parseInt
		 * throws NumberFormatException if that part is not a whole number.
		 */
		private int parseIndex(String url) {
			return Integer.parseInt(url.substring(2));
		}
		
		@Override
		public void onLinkClicked(String url) {
			String path = StringUtil.getLinkPath(url);
			int index;
			Scripture pub = getPublication();

			// A numeric tag such as "A-5" closes the dialog and sends annotation 5 to
			// onDictionaryEntry. Any other tag, such as "A-intro", goes to the audio listener as
			// "intro", and the dialog stays open.
			if (path.startsWith("A-")) {
				String tag = path.substring(2);
				if (StringUtil.isInteger(tag)) {
					dismiss();
					index = parseIndex(path);
					Annotation ref = footnotes.getAnnotations().get(index);
					popupListener.onDictionaryEntry((ref));
				}
				else
					audioListener.onAudioLink(tag);
			}
			else if (path.startsWith("F-")) {
				index = parseIndex(path);
				popupListener.onFootnoteRef(pub, index, footnotes);
			}
			else if (path.startsWith("E-")) {
				index = parseIndex(path);
				popupListener.onNoteRef(pub, index, footnotes);
			}
			else if (path.startsWith("G-")) {
				// Both numbers are read from the path by StringUtil; a glossary index at or beyond
				// the number of library books makes the tap do nothing.
				int glossaryIdx = StringUtil.getFirstNumber(path);
				int itemIdx = StringUtil.getSecondNumber(path);
				if (glossaryIdx < getLibrary()
						.getBooks().size()) {
					Scripture glossary = getLibrary()
							.getBooks().get(glossaryIdx);
					popupListener.onTermSelected(glossary, itemIdx);
				}
			}
			else if (path.startsWith("I-")) {
				index = parseIndex(path);
				popupListener.onNoteSelected(index, footnotes);
			}
			else if (path.startsWith("L-")) {
				dismiss();
				index = parseIndex(path);
				VerseReference selection = getFootnotes().getReferences().get(index);
				popupListener.onChapterSelected(pub, selection);
			}
			else if (path.startsWith("R-")) {
				index = parseIndex(path);
				VerseReference selection = getFootnotes().getReferences().get(index);
				popupListener.onChapterRead(pub, selection, 1);
			}
			else if (path.startsWith("X-")) {
				index = parseIndex(path);
				popupListener.onPictureRef(pub, index, footnotes);
			}
		}
	}

	public interface OnPopupLinkListener {
		public void onNoteSelected(int index, NoteCollector footnotes);
		public void onLinkReference(Annotation footnote);
		public void onTermSelected(Scripture glossary, int itemIndex);
		public void onFootnoteRef(Scripture publication,  int index,
				NoteCollector footnotes);
		public void onChapterSelected(Scripture publication, VerseReference verseRef);
		public void onChapterRead(Scripture publication, VerseReference verseRef,
				int verseOffset);
		public void onDictionaryEntry(Annotation ref);
		public void onNoteRef(Scripture publication, int index, NoteCollector notes);
		public void onPictureRef(Scripture publication, int index, NoteCollector notes);
	}
	
	public void setFootnotes(NoteCollector footnotes)
	{
		this.footnotes = footnotes;
	}
	
    private NoteCollector getFootnotes()
	{
		return footnotes;
	}

	private Scripture getPublication()
	{
		return getLibrary().getPrimaryBook();
	}
	
	/**
	 * Both casts run when the dialog attaches, so a host missing either interface fails here with
	 * a ClassCastException that names it.
	 */
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	popupListener = (OnPopupLinkListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPopupLinkListener");
        }
        
        try {
        	audioListener = (org.renvaren.app.android.scripture.audio.OnAudioEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAudioEventListener");
        }

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    content = getArguments().getString("content");
		backgroundColor = getArguments().getInt("backgroundColor");
		// STYLE_NO_TITLE drops the dialog's title bar.
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.dialog_footnote, container, false);
	    LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.insideView);
	    footnoteView = createWebView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(dpToPixels(6), dpToPixels(6), dpToPixels(6), dpToPixels(6));
		footnoteView.setLayoutParams(params);
		layout.addView((View)footnoteView);
		footnoteView.setListener(new FootnoteLinkListener());
		footnoteView.configure();
		footnoteView.disableOverScroll();
	    rootView.setBackgroundColor(backgroundColor);
	    footnoteView.setBackgroundColor(backgroundColor);
	    // The window starts out not focusable, and the show listener below clears that flag again,
	    // so focus reaches the dialog only once it is on screen.
	    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// From KitKat on, the dialog's decor view copies the activity's system UI visibility
		// flags, so both windows show the system bars the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
		}
		getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		      // Clear FLAG_NOT_FOCUSABLE
		    	  getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		      // Update the WindowManager with the new attributes
		      WindowManager wm = (WindowManager) getActivity()
		          .getSystemService(Context.WINDOW_SERVICE);
		      wm.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow()
		          .getAttributes());
			  }
			});
		// Touching outside the popup cancels it.
		getDialog().setCanceledOnTouchOutside(true);
	    return rootView;
	  }

	@Override
	  public void onStart() {
	    super.onStart();   
	    // Window setup and HTML loading happen on every start, so the content is loaded again each
	    // time the dialog starts.
	    getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	    configureWindow();
	    showContent();
	}
	
	private void showContent()
	{
		footnoteView.loadHtml(content);
	}
	
	private void configureWindow()
	{
		Window window = getDialog().getWindow();
	    WindowManager.LayoutParams params = window.getAttributes();
	    params.gravity = Gravity.CENTER_HORIZONTAL;

	    // Width is 95% of the screen width and height is 40% of the screen height; a 1080 by 1920
	    // screen gives 1026 by 768.
	    int width = (int)(DisplayUtils.getScreenWidth(getActivity()) * 0.95);
	    int padding = 10;
	    int popupHeight = (int)(DisplayUtils.getScreenHeight(getActivity()) * 0.40);
	    params.width = width;
	    params.height = popupHeight;

	    // y is the screen height less the popup height and a padding of 10: 1920 - 768 - 10 =
	    // 1142. It drops by a further 50, to 1092, when audio playback is in any state other than
	    // OFF.
	    int y = DisplayUtils.getScreenHeight(getActivity()) - popupHeight - padding;
	    if (getScriptureApp().getAudioController().getPlaybackState() != org.renvaren.app.android.scripture.audio.AudioState.OFF)
	    	y -= 50;
	    params.y = y;
	    window.setAttributes(params);
	    // In full screen mode the dimming behind the popup is removed.
	    if (isFullScreen())
	    	getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
	}
}
