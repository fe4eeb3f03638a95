package org.renvaren.app.lib.scripture.html;

import java.util.List;

import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.html.ContentsPage;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;

/**
 * Builds the app's contents page for one screen.
 */
public class ContentsHtmlBuilder extends ContentsPage {

	public ContentsHtmlBuilder(AppContext project) {
		super(project, OutputType.APP);
	}

	/**
	 * Sets the names of the image files that exist, so that a chapter-prefixed image is used
	 * where there is one.
	 */
	public void setPageNames(List<String> pageNames) {
		setAvailableLinks(pageNames);
	}

	public String buildHtml(ContentsScreen screen) {
		return renderContents(screen);
	}
}
