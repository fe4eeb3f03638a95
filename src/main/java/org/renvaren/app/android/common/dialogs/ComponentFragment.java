/*
 * Base fragment that fills a layout with a web view and passes that view's link clicks on to
 * subclasses. onCreateView inflates the base layout, adds the web view with margins and a
 * background colour, and only then calls onLayoutReady so that overrides can load HTML through
 * getContentView. LinkListener routes every clicked link to onLinkClicked. onDestroyView destroys
 * the web view and clears the field, so getContentView returns null once the view is gone.
 */
package org.renvaren.app.android.common.dialogs;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.SettingsLoader;
import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.files.DisplayUtils;

public class ComponentFragment extends BaseDownloadFragment  {
	private WebViewBase contentView;

	private class LinkListener extends PageListener {
		@Override
		public void onLinkClicked(final String link) {
			ComponentFragment.this.onLinkClicked(link);
		}
	}

	/**
	 * The web view is inserted at index 0, ahead of any children the layout already holds.
	 */
	protected void addContentView(LinearLayout container) {
		contentView = createWebView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		Rect margins = getMargins();
		// The margins from getMargins are in dp and are turned into pixels.
		params.setMargins(dpToPixels(margins.left), dpToPixels(margins.top), dpToPixels(margins.right), dpToPixels(margins.bottom));
		contentView.setLayoutParams(params);
		container.addView((View) contentView, 0);
		contentView.setListener(new LinkListener());
		contentView.configure();
		contentView.setBackgroundColor(getBackgroundColor());
	}

	/**
	 * Does nothing by default; subclasses override it to react to links from their pages.
	 */
	protected void onLinkClicked(final String link) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		LinearLayout baseLayout = (LinearLayout) view.findViewById(R.id.base_layout);
		addContentView(baseLayout);
		view.setBackgroundColor(getBackgroundColor());
		// Runs after the web view exists, so overrides can use getContentView.
		onLayoutReady();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (contentView != null) {
			contentView.destroyView();
			contentView = null;
		}

		super.onDestroyView();
	}

	protected void onLayoutReady() {
	}

	/**
	 * The style key that getBackgroundColor reads; subclasses can override it.
	 */
	protected String getContentKey() {
		return "body.about";
	}

	protected int getBackgroundColor() {
		// White is the fallback passed when the style value cannot be used as a colour.
		String color = getProject().getAppContext().getValue(getContentKey(), "background-color");
		return DisplayUtils.parseColorOrDefault(color, Color.WHITE);
	}

	/**
	 * Six dp on each side by default, converted to pixels in addContentView.
	 */
	protected Rect getMargins() {
		return new Rect(6, 6, 6, 6);
	}

	protected WebViewBase getContentView() {
		return contentView;
	}

	protected SettingsLoader createSettingsLoader() {
		BaseApplication app = (BaseApplication) activity.getApplicationContext();
		return app.createSettingsLoader();
	}
}
