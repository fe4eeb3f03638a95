/*
 * Base for HTML fragments that need the app object and its library. getScriptureApp returns null
 * until context is set, and getLibrary keeps the first non-null library in the field, asking again
 * while it is still null.
 */
package org.renvaren.app.android.scripture.book;

import org.renvaren.app.android.common.fragment.BaseHtmlFragment;
import org.renvaren.app.android.scripture.AppState;
import org.renvaren.app.lib.passage.AppContext;

public class ScriptureFragment extends BaseHtmlFragment {
	protected AppContext library;
	protected org.renvaren.app.android.scripture.ScriptureApp getScriptureApp()
	{
		if (context != null)
			return (org.renvaren.app.android.scripture.ScriptureApp) context.getApplicationContext();
		return null;
	}
	protected AppState getAppState()
	{
		return getScriptureApp().getAppState();
	}
	protected AppContext getLibrary()
	{
		if (library == null)
			library = (getScriptureApp() != null) ?
				getScriptureApp().getLibrary() : null;
		return library;
	}
}
