/*
 * Abstract base fragment for scripture screens. It gives null-tolerant access to the app, its
 * state, the library, display settings and the audio controller, and it builds rows of input
 * buttons whose taps reach the onButtonSelected hook. Display values such as text size and spacing
 * are read from the hosting activity cast to CommonActivity. onAttach checks that the activity
 * implements both listener interfaces; onDestroy reports the fragment to one of them, and
 * requestReload asks the other to reload when no library can be found. insertText can place button
 * text into an EditText at the cursor.
 */
package org.renvaren.app.android.scripture.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.common.CommonActivity;
import org.renvaren.app.android.common.components.SelectorCell;
import org.renvaren.app.android.common.fragment.BaseFragment;
import org.renvaren.app.android.scripture.AppState;
import org.renvaren.app.android.scripture.audio.BookData;
import org.renvaren.app.android.scripture.components.LoadingPopup;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.LabelPair;
import org.renvaren.app.lib.common.data.InputButtonRow;
import org.renvaren.app.lib.common.data.InputButtons;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.settings.Preferences;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;

public abstract class SearchFragment extends BaseFragment {
	private OnFragmentDestroyedListener destroyListener;
	private OnNeedToReloadLibraryListener reloadListener;
	
	/**
	 * The loading popup now shown, kept so that the next showPopup or dismissPopup can close it.
	 */
	private LoadingPopup popup = null;
	/**
	 * Input pairs in button order; the first value of each pair is the text a tap inserts and the
	 * second is the button label.
	 */
	private List<LabelPair> buttonPairs;
	private List<TextView> buttons = null;
	/**
	 * Typeface for the input buttons, looked up again on each populateSearchButtons call.
	 */
	private Typeface typeface = null;
	
	/**
	 * Filled lazily by getLibrary or directly by setLibrary. The book and chapter getters read
	 * this field as it stands and return null while it is unset.
	 */
	protected AppContext library;

	protected org.renvaren.app.android.scripture.ScriptureApp getScriptureApp()
	{
		if (context != null)
			return (org.renvaren.app.android.scripture.ScriptureApp) context.getApplicationContext();
		return null;
	}
	protected AppState getScriptureState()
	{
		return getScriptureApp().getAppState();
	}
	protected BookData getBookData()
	{
		return getScriptureState().getBookData();
	}
	protected org.renvaren.app.android.common.UserPreferences getPreferences()
	{
		return getScriptureState().getPreferences();
	}
	protected org.renvaren.app.android.common.FontManager getFonts()
	{
		return getScriptureState().getFonts();
	}
	@Override
	protected int getTextScale()
	{
		// Without an attached activity the scale is 0.
		CommonActivity activity = (CommonActivity) getActivity();
		if (activity != null)
			return activity.getTextScale();
		return 0;
	}
	@Override
	protected int getLineSpacing()
	{
		// Unlike getTextScale, this getter and the other direct CommonActivity casts below need an
		// attached activity.
		return ((CommonActivity)getActivity()).getLineSpacing();
	}
	/**
	 * Caches the first non-null library; while the app or its library is unavailable the field
	 * stays null and the lookup is tried again on the next call.
	 */
	protected AppContext getLibrary()
	{
		if (library == null)
			library = (getScriptureApp() != null) ?
				getScriptureApp().getLibrary() : null;
		return library;
	}
	protected boolean hasLibrary()
	{
		return (getLibrary() != null);
	}
	/**
	 * Asks the activity to reload only when no library is available.
	 */
	protected void requestReload()
	{
		if (!hasLibrary())
			reloadListener.onNeedToReloadLibrary();		
	}
	/**
	 * Null when no library is available, and getConfig below needs one.
	 */
	protected Preferences getDocument()
	{
		return (hasLibrary()) ? library.getPreferences() : null;
	}
	protected Config getConfig()
	{
		return getDocument().getConfig();
	}
	protected Book getCurrentBook()
	{
		return (library != null) ? library.getCurrentBook() : null;
	}
	protected Chapter getFirstChapter()
	{
		return (library != null) ? library.getFirstChapter() : null;
	}
	protected Chapter getLastChapter()
	{
		return (library != null) ? library.getLastChapter() : null;
	}
	protected org.renvaren.app.android.scripture.audio.AudioController getAudioController()
	{
		org.renvaren.app.android.scripture.ScriptureApp app = getScriptureApp();
		return (app != null) ? app.getAudioController() : null;
	}
	protected MediaPlayer getAudioPlayer()
	{
		org.renvaren.app.android.scripture.audio.AudioController ctrlr = getAudioController();
		return (ctrlr != null) ? ctrlr.getAudioPlayer() : null;
	}
	protected MediaPlayer getNarrationPlayer()
	{
		org.renvaren.app.android.scripture.audio.AudioController ctrlr = getAudioController();
		return (ctrlr != null) ? ctrlr.getNarrationPlayer() : null;
	}
	protected org.renvaren.app.android.scripture.audio.PlaybackInfo getPlaybackInfo()
	{
		org.renvaren.app.android.scripture.ScriptureApp app = getScriptureApp();
		return (app != null) ? app.getPlaybackInfo() : null;
	}
	protected org.renvaren.app.android.scripture.audio.AudioState getPlaybackState()
	{
		org.renvaren.app.android.scripture.audio.AudioController ctrlr = getAudioController();
		// With no audio controller, both playback state and playback mode read as OFF.
		return (ctrlr != null) ? ctrlr.getPlaybackState() : org.renvaren.app.android.scripture.audio.AudioState.OFF; 
	}
	protected org.renvaren.app.android.scripture.audio.AudioState getPlaybackMode()
	{
		org.renvaren.app.android.scripture.audio.AudioController ctrlr = getAudioController();
		return (ctrlr != null) ? ctrlr.getPlaybackMode() : org.renvaren.app.android.scripture.audio.AudioState.OFF; 
	}
	protected boolean isPlaying()
	{
		return (getPlaybackState() == org.renvaren.app.android.scripture.audio.AudioState.PLAYING);
	}
	protected boolean hasAudio()
	{
		org.renvaren.app.android.scripture.audio.AudioController ctrlr = getAudioController();
		return (ctrlr != null) && ctrlr.hasAudio();
	}
	@Override
	protected boolean isAudioEnabled()
	{
		return getScriptureApp().isAudioEnabled();
	}
	protected void pauseAudio()
	{
		org.renvaren.app.android.scripture.audio.AudioController ctrlr = getAudioController();
		if (ctrlr != null)
			ctrlr.pause();
	}
	protected boolean isRightToLeft()
	{
		// A missing layout-direction value counts as left to right.
		return (getDocument().getPersistentSettings().getInt("layout-direction", View.LAYOUT_DIRECTION_LTR) == View.LAYOUT_DIRECTION_RTL);
	}
	/**
	 * Wide screen means the activity reports it is not single-pane, while isDrawerOpen below is
	 * true exactly for single-pane; both are false with no activity.
	 */
	protected boolean isWideScreen()
	{
		CommonActivity activity = (CommonActivity)getActivity();
		return ((activity != null) && (!activity.isSinglePane()));
	}
	protected int getTextSize()
	{
		return (((CommonActivity)getActivity()).getTextSize());
	}
	protected int getPageMargin()
	{
		return (((CommonActivity)getActivity()).getPageMargin());
	}
	protected int getVerseSpacing()
	{
		return (((CommonActivity)getActivity()).getVerseSpacing());
	}
	protected boolean isNightMode()
	{
		return (((CommonActivity)getActivity()).isNightMode());
	}
	protected boolean hasVerseNumbers()
	{
		return (((CommonActivity)getActivity()).hasVerseNumbers());
	}
	@Override
	protected boolean isDrawerOpen()
	{
		CommonActivity activity = (CommonActivity)getActivity();
		return ((activity != null) && activity.isSinglePane());
	}
	protected void showPopup()
	{
		// Any earlier popup is closed first, so only the latest stays on screen.
		dismissPopup();
		popup = LoadingPopup.show(getActivity());
	}
	protected void dismissPopup()
	{
		if (popup != null)
			popup.dismiss();
	}
	/**
	 * Reapplies the "ui.search.buttons" font to every built button. It runs at the end of
	 * populateSearchButtons, after createButton has given each button the "search-input-buttons"
	 * font.
	 */
	protected void updateButtonStyles()
	{
		if (buttons != null)
		{
			for (TextView btn : buttons)
				applyTextFont(getLibrary(), btn, "ui.search.buttons", typeface);
		}
	}	
	
	protected boolean isCompact()
	{
		return false;
	}
	/**
	 * Builds one row per InputButtonRow and one button per pair, but only when both the preference
	 * rows and the layout exist. Button width and height come from the "ui.search.buttons" style,
	 * with 30 and 35 as defaults.
	 */
	protected void populateSearchButtons(LinearLayout layout)
	{
		InputButtons languages = getLibrary().getPreferences().getInputButtons();
		boolean compact = isCompact();
		typeface = getFontManager().getTypeface(getScriptureApp(), getLibrary(),
				"ui.search.buttons");
		if ((languages != null) && (layout != null))
		{
			int buttonMargin = dpToPx(2);
			int buttonPadding = dpToPx(1);
			int buttonWidth = getDimension("ui.search.buttons", "width", 30);
			int buttonHeight = getDimension("ui.search.buttons", "height", 35);
			// Ids start at 1 and are unique across all groups, because the click handler subtracts
			// 1 to index buttonPairs.
			int id = 1;
			// Forcing left to right keeps the rows from being mirrored in a right-to-left layout.
			ViewCompat.setLayoutDirection(layout, ViewCompat.LAYOUT_DIRECTION_LTR);
			// Buttons are built only into an empty layout; a filled one keeps its buttons and lists.
			if (layout.getChildCount() == 0)
			{
				// buttonPairs and buttons share indexes: button id N maps to buttonPairs entry
				// N-1.
				buttonPairs = new ArrayList<LabelPair>();
				buttons = new ArrayList<TextView>();
				for (InputButtonRow languageGroup : languages)
				{
					ViewGroup groupLayout;
					// Non-compact rows sit in a horizontal LinearLayout inside a
					// HorizontalScrollView, so a long row scrolls sideways.
					if (!compact)
					{
						HorizontalScrollView scrollBox = new HorizontalScrollView(getActivity());
						scrollBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						layout.addView(scrollBox);
						groupLayout = new LinearLayout(getActivity()); 
						((LinearLayout)groupLayout).setOrientation(LinearLayout.HORIZONTAL);
						scrollBox.addView(groupLayout);
					}
					else
					{
						groupLayout = new RelativeLayout(getActivity());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						groupLayout.setLayoutParams(params);
						layout.addView(groupLayout);
					}
					SelectorCell button = null;
					for (LabelPair language : languageGroup.getPairs())
					{
						SelectorCell oldButton = button;
						button = createButton(buttonWidth, buttonHeight, buttonMargin, buttonPadding, compact);
						button.setText(StringUtil.unescape(language.getSecond()));
						button.setId(id++);
						// In compact rows the first button aligns to the parent's right edge and
						// each later one is placed left of the one before, so a row fills from
						// right to left.
						if (compact)
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button.getLayoutParams();
							if (oldButton == null)
								params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							else
								params.addRule(RelativeLayout.LEFT_OF, oldButton.getId());
						}
						groupLayout.addView((View) button);
						bindButtonClick(button);
						buttonPairs.add(language);
						buttons.add(button);
					}
				}
			}
			updateButtonStyles();
		}
	}
	/**
	 * The relative flag picks RelativeLayout params for compact rows and LinearLayout params
	 * otherwise; size and margins are the same either way.
	 */
	private SelectorCell createButton(int width, int height, int margin, int padding, boolean relative)
	{
		SelectorCell button = new SelectorCell(context);
		ViewGroup.MarginLayoutParams params;
		if (!relative)
		{
			params = new LayoutParams(width, height);
			((LinearLayout.LayoutParams)params).setMargins(margin, margin, margin, margin);
		}
		else
		{
			params = new RelativeLayout.LayoutParams(width, height);					
			((RelativeLayout.LayoutParams)params).setMargins(margin, margin, margin, margin);
		}
		button.setLayoutParams(params);
		button.setPadding(padding, padding, padding, padding);
		button.setSingleLine();
		button.setGravity(Gravity.CENTER);
		applyTextFont(getLibrary(), button, "search-input-buttons", typeface);
		return button;
	}
	
	private void bindButtonClick(SelectorCell button)
	{
		button.setOnClickListener(new OnClickListener() {
		    public void onClick(View btnView) {
		    	SelectorCell button = (SelectorCell)btnView;
		    	// Subtracting 1 turns the 1-based view id into a 0-based index into buttonPairs.
		    	int index = button.getId() - 1;
		    	// The hook receives the unescaped first value of the pair, not the label shown on
		    	// the button.
		    	String text = StringUtil.unescape(buttonPairs.get(index).getFirst());
		    	onButtonSelected(text);
		    }
		  });
	}


	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public boolean copyToClipboard(Context context, String text) {
	    boolean wasCopied = false;
	    try {
	        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
	                    .getSystemService(Context.CLIPBOARD_SERVICE); 
	            clipboard.setText(text);
	        } else {
	            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
	                    .getSystemService(Context.CLIPBOARD_SERVICE); 
	            android.content.ClipData clip = android.content.ClipData
	                    .newPlainText("Copied Text", text);
	            clipboard.setPrimaryClip(clip);
	        }
	        wasCopied = true;
	    } catch (Exception e) {
	    	wasCopied = false;
	    }
	    return wasCopied;
	}
	
	/**
	 * Empty hook; subclasses override it to act on the text of a tapped input button.
	 */
	protected void onButtonSelected(String text)
	{
	}

	/**
	 * Replaces the current selection with text and puts the cursor right after it: "abcd" with
	 * "bc" selected and text "X" becomes "aXd" with the cursor at 2. With no selection, the text
	 * is simply inserted at the cursor.
	 */
	protected void insertText(String text, EditText field)
	{
		String current = field.getText().toString();
		int position = field.getSelectionStart();
		String before = current.substring(0, position);
		String after = current.substring(field.getSelectionEnd());

		field.setText(before + text + after);
		field.setSelection(position + text.length());
	}

	/**
	 * Takes the first number of the style value and passes it through dpToPx. A number of zero or
	 * less falls back to defaultValue, so a width of 0 with a default of 30 gives dpToPx(30).
	 */
	protected int getDimension(String block, String tag, int defaultValue)
	{
		String textName = getDocument().getStyleValue(block, tag);
		int width = StringUtil.getFirstNumber(textName);
		return dpToPx((width > 0) ? width : defaultValue);
	}

	public void setLibrary(AppContext lib)
	{
		library = lib;
	}
	
	public interface OnFragmentDestroyedListener {
		public void onFragmentDestroyed(SearchFragment fragment);
    }
	public interface OnNeedToReloadLibraryListener {
		public void onNeedToReloadLibrary();
    }
	
	/**
	 * Both casts run on attach, so a host missing either interface fails with a ClassCastException
	 * that names it.
	 */
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	destroyListener = (OnFragmentDestroyedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentDestroyedListener");
        }

        try {
        	reloadListener = (OnNeedToReloadLibraryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNeedToReloadLibraryListener");
        }
	}

	/**
	 * The listener hears of the destruction only after the superclass has handled it.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		destroyListener.onFragmentDestroyed(this);
	}
}
