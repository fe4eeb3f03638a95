/*
 * Shows an abstract bottom-anchored dialog whose body is a web view, with an optional styled close
 * button. Subclasses change its behaviour by overriding protected hooks: content loading, link
 * handling, size, gravity and close behaviour. onCreate reads the top margin that setTopMargin
 * stored in the arguments. onCreateView builds the web view, styles it from the app config and
 * routes its link clicks to handleLink. onStart sizes the window and only then calls loadContent,
 * so subclasses fill the page after the view and window exist.
 */
package org.renvaren.app.android.common.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.files.DisplayUtils;

public abstract class AboutDialog extends BaseDialogFragment
{
    /**
     * Set from the fragment arguments in onCreate. getHeight subtracts it from the screen height.
     */
    private int topMargin;
    private WebViewBase contentView;
    /**
     * Passes web-view link clicks to handleLink, so a subclass that overrides handleLink receives
     * every click.
     */
    protected class LinkHandler extends PageListener
    {
        @Override
        public void onLinkClicked(String url)
        {
            AboutDialog.this.handleLink(url);
        }
    }

    /**
     * Replaces any existing arguments bundle. onCreate reads it without a null check, so this must
     * be called before the dialog is shown.
     */
    protected static void setTopMargin(Fragment dialogFrag, int topMargin)
    {
        Bundle args = new Bundle();
        args.putInt("topMargin", topMargin);
        dialogFrag.setArguments(args);
    }

    /**
     * Runs from onStart, once the dialog's window exists. The dim behind the dialog is removed
     * only when isFullScreen is false, and onCreate sets it to true, so the dim stays unless a
     * subclass changes that.
     */
    private void applyWindowLayout() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getGravity();
        params.width = getWidth();
        params.height = getHeight();
        window.setAttributes(params);

        if (!isFullScreen()) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Hook called at the end of onStart; the base class loads nothing.
     */
    protected void loadContent() { }

    @SuppressLint("DefaultLocale")
    protected void handleLink(String url)
    {
        // protocol is required, or else we won't handle it correctly
        if (!(url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("mailto:")
                || url.startsWith("tel:")))
        {
            url = "http://" + url;
        }

        // handle phone links
        if (url.toLowerCase().startsWith("tel:"))
        {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(url));

            getActivity().startActivity(callIntent);
        }
        // handle all other links
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
        }
    }

    protected boolean isCancelableOnTouchOutside()
    {
        return true;
    }

    protected void onCloseClicked()
    {
        dismiss();
    }
    protected boolean hasCloseButton() { return true; }
    protected String getBodyStyle() { return "body.about"; }
    protected WebViewBase getContentView() { return contentView; }

    protected int getWidth() { return DisplayUtils.getScreenWidth(getActivity()); }
    /**
     * For example, a 1920 px screen with a 200 px top margin gives a 1720 px dialog, which
     * Gravity.BOTTOM pins to the bottom edge and so leaves a 200 px gap at the top.
     */
    protected int getHeight() {
        return DisplayUtils.getScreenHeight(getActivity()) - topMargin;
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException when setTopMargin was never called, because getArguments is
        // then null.
        topMargin = getArguments().getInt("topMargin");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Full-screen mode keeps the window dim in applyWindowLayout.
        setFullScreen(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_about, container , false);

        // add the webview to the linearlayout
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.insideView);
        // createWebView needs an attached activity, which is available by onCreateView.
        contentView = createWebView();

        // set margin
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        // A 6 dp margin on all four sides. The zero height together with weight 1.0 lets the web
        // view fill the space the other children leave.
        params.setMargins(dpToPixels(6), dpToPixels(6), dpToPixels(6), dpToPixels(6));
        contentView.setLayoutParams(params);

        // Index 0 places the web view above the close button in the layout.
        layout.addView((View) contentView, 0);

        // listen for links
        contentView.setListener(new LinkHandler());

        // The web view is configured before its first reload, and the listener is attached before
        // either call so that no link click is missed.
        contentView.configure();
        contentView.reload();

        // customise the style
        int backgroundColor = DisplayUtils.parseColorOrDefault(getProject().getAppContext().getValue(getBodyStyle(), "background-color"), Color.WHITE);
        v.setBackgroundColor(backgroundColor);
        contentView.setBackgroundColor(backgroundColor);
        // Unlike the background colour, this uses Color.parseColor with no default, which throws
        // IllegalArgumentException when the "body" "color" value cannot be parsed.
        int textColor = Color.parseColor(getProject().getAppContext().getValue("body", "color"));

        // Subclasses that return false here can only be closed by their own actions.
        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        TextView btnClose = (TextView)v.findViewById(R.id.btnOK);

        // The close button takes the body text colour, the font configured for
        // ui.button.about-close and the localized Button_Close label; when there is no close
        // button it is removed from the layout with GONE.
        if (hasCloseButton())
        {
            btnClose.setTextColor(textColor);
            Typeface face = getFontManager().getTypefaceByName(getProject(), "ui.button.about-close", getAppContext());
            getFontManager().applyTypefaceToView(getProject(), btnClose, "ui.button.about-close", face);
            btnClose.setText(localize("Button_Close"));
            btnClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onCloseClicked();
                }
            });
        }
        else
            btnClose.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The window is sized first, so content loaded by the subclass renders at the final size.
        applyWindowLayout();
        loadContent();
    }
}
