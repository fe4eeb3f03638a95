/*
 * Shows the AboutDialog as a page for entering an access code and sharing an ID, with its content
 * built from the listener's share text. Links from the page are sorted in handleLink. A "code="
 * link is checked against the listener. A "SHARE" link opens the system share flow. All other
 * links go to AboutDialog's handler. The close button is hidden and touches outside do not cancel
 * the dialog, so it ends only through an accepted code, a dismissed error message, or what the
 * superclass provides.
 */
package org.renvaren.app.android.common.dialogs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.android.common.components.ActionListener;
import org.renvaren.app.android.common.components.SharingManager;
import org.renvaren.app.lib.common.content.ShareContentBuilder;
import org.renvaren.app.lib.common.data.AppSettings;
import org.renvaren.app.lib.common.util.StringUtil;

public class ShareCodeDialog extends AboutDialog
{
    /**
     * setListener must be called before the dialog starts, since loadContent and handleLink call
     * it without a null check.
     */
    public interface Listener
    {
        String getShareText();
        boolean isValidCode(String code);
        void onCodeAccepted(String code);
        void onDismissed();
    }

    private Listener listener;

    /**
     * The top margin goes into the fragment arguments, which AboutDialog.onCreate reads.
     */
    public static ShareCodeDialog newInstance(int topMargin) {
        ShareCodeDialog dialog = new ShareCodeDialog();
        setTopMargin(dialog, topMargin);
        return dialog;
    }

    private AppSettings getAppSettings() {
        return getProject().getAppContext().getAppSettings();
    }

    private void shareId()
    {
        String code = listener.getShareText();
        SharingManager sharing = new SharingManager(getActivity(), getProject());
        // For example, a share text of AB12 is shared as "ID: AB12".
        String message = "ID: " + code;
        sharing.shareText(localize("Share_Via"), message);
    }

    @Override
    protected void loadContent() {
        String result = new ShareContentBuilder(getProject()).build(listener.getShareText());
        // Scrollbars stay visible instead of fading, so the page shows that it can scroll.
        getContentView().setScrollbarFadingEnabled(false);
        getContentView().clearPage();
        getContentView().loadHtml(result);
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        // Together with the hidden close button, this stops the dialog from being dismissed by
        // accident.
        return false;
    }

    @Override
    protected void onCloseClicked()
    {
        dismiss();
        // The listener is told after the dialog is dismissed.
        listener.onDismissed();
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }


    @Override
    protected void handleLink(String url)
    {
        String normalizedUrl = StringUtil.getLinkPath(url);
        if (normalizedUrl.contains("code="))
        {
            // \w+ stops at the first character that is not a letter, digit or underscore, so
            // "code=AB12&x=1" yields AB12.
            Matcher matcher = Pattern.compile("code=(\\w+)").matcher(normalizedUrl);
            if (matcher.find())
            {
                String value = matcher.group(1);
                if (listener.isValidCode(value))
                {
                    // The dialog is dismissed before the listener gets the accepted code.
                    dismiss();
                    listener.onCodeAccepted(value);
                }
                else
                {

                    // A wrong code shows the localized Access_Code_Incorrect message. Its action
                    // closes this dialog too and reports the dismissal.
                    ActionListener callback = new ActionListener()
                    {
                        @Override
                        public void onAction()
                        {
                            dismiss();
                            listener.onDismissed();
                        }
                    };
                    showDialog("", getAppSettings().getStorage().getText("Access_Code_Incorrect"), callback);
                }
            }
        }
        else if (normalizedUrl.equals("SHARE"))
            shareId();
        else
            super.handleLink(url);
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
