/*
 * Collects a new user's details from an HTML form, derives an access code from the submitted
 * device id, saves the user and then shows the code in an AccessCodeDialog. The form submits as a
 * link, and onLinkClicked parses its query string and checks required fields against the app
 * settings' user fields before anything is saved. When the "require-internet" setting is on,
 * saving waits for a connectivity check. setCodeGenerator must be called before a form is
 * submitted, because onLinkClicked calls the generator directly.
 */
package org.renvaren.app.android.common.dialogs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.android.common.AppHostWrapper;
import org.renvaren.app.android.common.AudioFolderManager;
import org.renvaren.app.android.common.UserStore;
import org.renvaren.app.android.common.files.InternetChecker;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.analytics.AddUserEvent;
import org.renvaren.app.lib.common.data.AppSettings;
import org.renvaren.app.lib.common.users.User;
import org.renvaren.app.lib.common.users.UserField;
import org.renvaren.app.lib.common.users.UserInputs;
import org.renvaren.app.lib.common.users.UsersHtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;

public class AddUserDialog extends ComponentFragment {
	public interface AccessCodeGenerator {
		String generateAccessCode(String deviceId);
	}

	/**
	 * Turns a device id into an access code; supplied by the host through setCodeGenerator.
	 */
	private AccessCodeGenerator codeGenerator;
	/**
	 * The last validated form inputs, kept so that showAccessCode can save them after the
	 * asynchronous internet check answers.
	 */
	private UserInputs inputs;
	private AppHostWrapper userService;

	private AppSettings getAppSettings() {
		return getProject().getAppContext().getAppSettings();
	}

	private AppHostWrapper getUserService() {
		// Made once, so the wrapper that onLayoutReady opens is the one that saveUser adds to.
		if (userService == null) {
			userService = getAppContext().createHostWrapper();
		}
		return userService;
	}

	/**
	 * Sends an event only when consent is enabled, recording the app name, version and the current
	 * user's id as the admin.
	 */
	private void trackAddUser() {
		AppConfig config = getProject();
		if (config.getAppContext().getConsent().isEnabled()) {
			String name = config.getAppName();
			String version = config.getVersionName();
			String admin = getUserStore().getUserId();
			Log.i("AB-Analytics", String.format("UsersAddFragment::trackAddUser name=%s, version=%s, admin=%s", name, version, admin));
			AddUserEvent event = new AddUserEvent();
			event.putString("addUserAppName", name)
					.putString("addUserAppVersion", version)
					.putString("addUserAdminId", admin);
			getAppContext().createAppState().trackEvent(event);
		}
	}

	private UserStore getUserStore() {
		return getAppContext().getUserStore();
	}

	/**
	 * Separates names with ", "; for example, ["Name", "Email"] gives "Name, Email", and an empty
	 * list gives "".
	 */
	private String joinNames(List<String> list) {
		StringBuilder builder = new StringBuilder();

		for (String name : list) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(name);
		}

		return builder.toString();
	}

	/**
	 * With the setting off, the callback gets true at once. With it on and no network, the
	 * callback gets false at once. With it on and a network present, InternetChecker tests the
	 * configured URL and answers the callback later.
	 */
	private void checkInternet(final InternetChecker.ConnectionCallback callback) {
		boolean requireInternet = getAppSettings().getSettings().getBoolean("require-internet");
		boolean connected = true;
		if (requireInternet) {
			if (AudioFolderManager.isNetworkConnected(getActivity())) {
				// The checker reports the result to the callback itself
				new InternetChecker(getAppSettings().getSettings().getValue("internet-check-url"), callback);
				return;
			}
			else {
				connected = false;
			}
		}
		callback.onConnectionChecked(connected);
	}

	/**
	 * Stores the user locally first and then adds it through the host wrapper that onLayoutReady
	 * opened; the current user becomes the new user's admin.
	 */
	private void saveUser(UserInputs inputs) {
		User user = new User();
		user.setDateCreated(new Date());
		user.setInputs(inputs);
		user.setAdminId(getUserStore().getUserId());
		getUserStore().addUser(user, new Date());
		getUserService().addUser(user);
		trackAddUser();
	}

	public static AddUserDialog newInstance() {
		return new AddUserDialog();
	}

	/**
	 * Saves before showing the code. Any earlier dialog with the same tag is removed in the same
	 * transaction, so only one is shown. The code's spaces are stripped, so "AB CD EF" becomes
	 * "ABCDEF", and the activity then goes back from this form.
	 */
	private void showAccessCode() {
		saveUser(inputs);
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("Fragment-Users-Show-Access-Code");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		AccessCodeDialog dialog = AccessCodeDialog.newInstance(inputs.get("access_code").replace(" ", ""));
		dialog.show(fragmentTransaction, "Fragment-Users-Show-Access-Code");
		getActivity().onBackPressed();
	}

	@Override
	protected void onLinkClicked(String rawLink) {
		String link = StringUtil.getLinkPath(rawLink);
		if (link.contains("device-id=")) {
			// Query parameters carry the device id and the "input-" form fields
			Pattern pattern = Pattern.compile("[?&]([A-Za-z0-9-_]+)=([^=&]+)");
			Matcher matcher = pattern.matcher(link);
			boolean ok = true;
			String deviceId = "";
			UserInputs inputs = new UserInputs();
			while(matcher.find() == true) {
				String key = matcher.group(1);
				String val = decodeUrl(matcher.group(2));
				val = val.trim();
				if(key.startsWith("input-")) {
					// substring(6) drops the "input-" prefix, leaving the field id that the
					// required-field check looks up.
					inputs.put(key.substring(6), val);
				}
				else if (key.equals("device-id")) {
					deviceId = val;
				}
			}

			List<String> missing = new ArrayList<String>();
			// Required fields are checked only when a device id is present, so a missing id is
			// reported on its own.
			if (StringUtil.isEmpty(deviceId)) {
				missing.add("Device Id");
				ok = false;
			}
			else {
				for (UserField field : getAppSettings().getUserFields()) {
					if (field.isRequired()) {
						if (!inputs.containsKey(field.getId())) {
							missing.add(field.getName());
							ok = false;
						}
					}
				}
			}

			if (!ok) {
				// For example, a form lacking two required fields shows "Missing: Name, Email".
				String joinedNames = "Missing: " + joinNames(missing);
				showActivityMessage(joinedNames);
			}
			else {
				String accessCode = codeGenerator.generateAccessCode(deviceId);
				// The code is stored spaced in pairs; showAccessCode strips the spaces again
				// before passing it on.
				accessCode = StringUtil.splitIntoGroups(accessCode, 2);
				inputs.put("access_code", accessCode);
				// Kept in the field because the callback may run after this method has returned.
				this.inputs = inputs;
				checkInternet(new InternetChecker.ConnectionCallback() {
					@Override
					public void onConnectionChecked(Boolean result) {
						if (result) {
							showAccessCode();
						}
						else {
							showActivityMessage("No internet connection");
						}
					}
				});
			}
		}
	}

	public void setCodeGenerator(AccessCodeGenerator codeGenerator) {
		this.codeGenerator = codeGenerator;
	}

	@Override
	protected void onLayoutReady() {
		// Opens the single shared wrapper, so that saveUser later adds to an open service.
		if (!getUserService().isOpen()) {
			getUserService().open();
		}
		UsersHtmlBuilder builder = new UsersHtmlBuilder(getProject());
		String html = builder.buildAddUserPage();
		getContentView().loadHtml(html);
	}
}
