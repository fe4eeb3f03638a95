package org.renvaren.app.lib.common.content;

import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.html.HtmlBuilder;

/**
 * Builds the page that shows the text to share (the device ID) and asks for an access code. The
 * ID links to "SHARE"; the button goes to "code=" followed by the code typed in.
 */
public class ShareContentBuilder extends HtmlBuilder {
	private AppConfig config;

	public ShareContentBuilder(AppConfig config) {
		this.config = config;
	}

	public String build(String shareText) {
		startDocument();
		writeAppHead(config.getAppContext());
		openBodyWithClass("user-access");
		writeLine(createDiv("title", escape(config.getAppName())));
		// The share text is escaped because it is placed inside the markup; the link target
		// "SHARE" is fixed text.
		writeLine(createDiv("text-line",
				"ID: <a href=\"SHARE\"><span class=\"device-id\">" + escape(shareText) + "</span></a>"));
		writeLine(createDiv("text-line", "<input id=\"input-access-code\" type=\"text\"/>"));
		// Whitespace is stripped from the typed code before it is appended, so typing "12 34" goes
		// to "code=1234".
		writeLine(createDiv("button-block", "<button id=\"submit-button\" onclick=\"window.location.href = "
				+ "'code=' + document.getElementById('input-access-code').value.replace(/\\s/g, '');\">OK</button>"));
		closeBody();
		endDocument();
		return getContent();
	}
}
