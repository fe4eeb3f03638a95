/*
 * Lists all stored users as an HTML page and, when a SHARE link is tapped, exports them as a CSV
 * file through the share flow. The page and the export each reload the users from the store, so
 * the export reflects the store at the moment of sharing.
 */
package org.renvaren.app.android.common.dialogs;

import org.renvaren.app.android.common.components.SharingManager;
import org.renvaren.app.lib.common.users.UserList;
import org.renvaren.app.lib.common.users.UsersHtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;

public class UsersExportDialog extends ComponentFragment {
	public static UsersExportDialog newInstance() {
		return new UsersExportDialog();
	}

	@Override
	protected void onLayoutReady() {
		UserList users = getAppContext().getUserStore().loadAllUsers();
		UsersHtmlBuilder builder = new UsersHtmlBuilder(getProject());
		String html = builder.buildUserListPage(users);
		getContentView().loadHtml(html);
	}

	@Override
	protected void onLinkClicked(String link) {
		if (StringUtil.getLinkPath(link).startsWith("SHARE"))
			shareUsersCsv();
	}

	public void shareUsersCsv() {
		UsersHtmlBuilder builder = new UsersHtmlBuilder(getProject());
		UserList users = getAppContext().getUserStore().loadAllUsers();
		String content = builder.buildCsv(users);
		// The line endings are set to CRLF before the text is shared as users.csv.
		content = StringUtil.replaceLineEndings(content, "\r\n");
		SharingManager sharing = new SharingManager(getActivity(), getProject());
		sharing.shareTextAsFile(localize("Share_Via"), content, "users.csv");
	}
}
