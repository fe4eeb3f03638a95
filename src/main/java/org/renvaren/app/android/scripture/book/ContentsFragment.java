/*
 * Shows one contents screen as HTML and turns taps on its links into either an item handed to the
 * hosting activity or a move to another contents screen. The starting screen id comes from the
 * fragment arguments. onCreateView builds the view, and each change of screenId is followed by
 * refreshContents, which renders that screen again. Link taps are delayed by 100 ms through a
 * Handler: the tapped index waits in pendingIndex until the posted Runnable reads it. Each move
 * away pushes the current id on the app's screen stack so that restoreScreen can pop back to it.
 */
package org.renvaren.app.android.scripture.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import org.renvaren.app.android.common.components.HtmlView;
import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.html.ContentsPage;

public class ContentsFragment extends SearchFragment
{
	private HtmlView contentsView;
	private String screenId;
	/**
	 * Set in onAttach from the hosting activity; the view callbacks and item selection rely on it
	 * being set by then.
	 */
	private OnContentsMenuListener menuListener = null;
	private ContentsScreen contentsScreen;
	private Handler handler = new Handler();
	private Runnable delayedLinkClick;
	/**
	 * Item index of the last tapped "I-" link, read by delayedLinkClick when it runs.
	 */
	private int pendingIndex = 0;
	/**
	 * Stays null until the first rebuild that finds its screen, then is kept for every later
	 * rebuild.
	 */
	private List<String> illustrationNames = null;
	private LinearLayout contentsLayout;

	/**
	 * Pushing the current screen first lets restoreScreen come back here after the activity
	 * handles the item.
	 */
	private void onReferenceSelected(ContentsItem item)
	{
		getScriptureApp().pushScreen(screenId);
		menuListener.onContentsItemSelected(item);
	}
	
	private HtmlView getContentsView()
	{
		return contentsView;
	}
	
	private void refreshContents()
	{
		String content = buildContentsHtml();
		getContentsView().loadHtml(content);
	}
	
	private String buildContentsHtml()
	{
		String html = "";
		// An unknown screen id leaves contentsScreen null and produces empty HTML.
		contentsScreen = getLibrary().getRenderState().getScreens().getScreen(screenId);
		if (contentsScreen != null) {
			ContentsPage converter = getScriptureState().getContentsHtmlBuilder();
			// Illustration names are fetched once and reused on later rebuilds.
			if (illustrationNames == null)
				illustrationNames = getScriptureState().getIllustrationNames();
			converter.setAvailableLinks(illustrationNames);
			html = converter.renderContents(contentsScreen);
		}
		return html;
	}
	
	/**
	 * The index is a position in the current screen's item list taken from an "I-" link; reference
	 * items go to the activity, and screen items replace the screen shown here.
	 */
	private void handleLink(int index) {
		ContentsItem item = contentsScreen.getItems().get(index);
		if (item != null) {
			switch (item.getLinkType()) {
			case LINK_TO_REFERENCE: {
				onReferenceSelected(item);
			} break;
			case LINK_TO_SCREEN: {
				navigateTo(item.getLinkTarget());
			}
			}
		}
	}
	
	public static ContentsFragment newInstance(String screenId)
    {
    	ContentsFragment fragment = new ContentsFragment();
    	Bundle args = new Bundle();
    	args.putString("screen-id", screenId);
    	fragment.setArguments(args);
    	return fragment;
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpContentsView(LinearLayout layout) {
		contentsView = createWebView();
		layout.addView((View)contentsView);
		contentsView.configure();
		PageListener listener = new PageListener() {
			@Override
			public void onLinkClicked(String url) {
				onInternalLink(url);
			}
			@Override
			public void onClose() {
				menuListener.onContentsMenuDismissed();
			}
		};
		contentsView.setListener(listener);
		refreshContents();
	}
	
	/**
	 * Only paths starting with "I-" are acted on. "I-4" stores 4 and reschedules the click, so
	 * taps that come within 100 ms of each other cancel the earlier ones and only the last is
	 * handled.
	 */
	private void onInternalLink(String url) {
		String path = StringUtil.getLinkPath(url);
		if (path.startsWith("I-")) {
			pendingIndex = StringUtil.toInt(path.substring(2));
			handler.removeCallbacks(delayedLinkClick);
			handler.postDelayed(delayedLinkClick, 100L);
		}
	}

	/**
	 * The old id is pushed before it is replaced, so restoreScreen can go back one step.
	 */
	private void navigateTo(String screen) {
		getScriptureApp().pushScreen(screenId);
		screenId = screen;
		refreshContents();
	}

	/**
	 * With an empty screen stack the current screen stays as it is.
	 */
	public void restoreScreen() {
		if (getScriptureApp().hasPreviousScreen())
		{
			screenId = getScriptureApp().popScreen();
			refreshContents();
		}
	}
	
	@Override
    public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	menuListener = (OnContentsMenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnContentsMenuListener");
        }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		if (menuListener != null)
			menuListener.onContentsMenuShown();
		initFragment();
		// screenId has to be set here before setUpContentsView, because that call renders the
		// screen at once.
		screenId = getArguments().getString("screen-id");
		
		contentsLayout = (LinearLayout) inflater.inflate(
				R.layout.fragment_contents, container, false);
		
		setUpContentsView(contentsLayout);

		delayedLinkClick = new Runnable() {
            public void run() {
            	handleLink(pendingIndex);
            }
		};
		
        return contentsLayout;
    }
	
	/**
	 * The new color applies to the outer layout, and the contents are rendered again afterwards.
	 */
	public void applyBackgroundColor() {
		// An unparsable background color falls back to opaque white.
		int bgc = DisplayUtils.parseColorOrDefault(getDocument().getBackgroundColor(), Color.WHITE);		
		contentsLayout.setBackgroundColor(bgc);
		refreshContents();
	}

	public void reloadContents() {
		refreshContents();
	}

	public interface OnContentsMenuListener {
		public void onContentsItemSelected(ContentsItem item);
		public void onContentsMenuShown();
		public void onContentsMenuDismissed();
    }
}
