/*
 * Renders the library's history list as HTML in the inherited web view and reports the verse
 * reference of a tapped entry to the hosting activity. initView configures the view, creates the
 * HistoryRenderer and renders once; after that, refreshHistory can render again at any time. Every
 * read of the list goes through getHistoryEntries, which first asks the app state to prepare the
 * history.
 */
package org.renvaren.app.android.scripture.book;

import android.app.Activity;
import android.graphics.Rect;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.scripture.history.HistoryItem;
import org.renvaren.app.lib.scripture.history.HistoryList;
import org.renvaren.app.lib.scripture.history.HistoryRenderer;
import org.renvaren.app.lib.passage.VerseReference;

public class HistoryFragment extends ScriptureFragment
{
	private OnHistoryListener historyListener;
	private HistoryRenderer historyRenderer;
	
	private HistoryList getHistoryEntries() {
		getAppState().prepareHistory();
		return getLibrary().getHistory();
	}

	public static HistoryFragment newInstance()
    {
    	return new HistoryFragment();
    }
	
	@Override
	protected void handleWebMessage(String url) {
		String path = StringUtil.getLinkPath(url);
		// "I-2" selects entry 2 of the prepared history; an entry that comes back null sends
		// nothing, and other paths are ignored.
		if (path.startsWith("I-")) {
			int index = StringUtil.toInt(path.substring(2));
			HistoryItem item = getHistoryEntries().get(index);
			if (item != null)
				historyListener.onHistoryItemSelected(item.getReference());
		}
	}
	
	public interface OnHistoryListener
	{
		public void onHistoryItemSelected(VerseReference ref);
	}

	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	historyListener = (OnHistoryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHistoryListener");
        }
	}
	
	@Override
	protected void initView() {
		getWebView().configure();
		historyRenderer = new HistoryRenderer(getLibrary());
		refreshHistory();
	}
	
	/**
	 * Needs initView to have run first, since that is where historyRenderer is created.
	 */
	public void refreshHistory() {
		String content = historyRenderer.render(getHistoryEntries());
		getWebView().loadHtml(content);
	}

	@Override
	protected Rect getPadding() {
		return (new Rect(1, 3, 1, 3));
	}
}
