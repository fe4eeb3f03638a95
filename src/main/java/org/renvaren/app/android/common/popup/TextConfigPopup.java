/*
 * Base popup for one text setting driven by a seek bar, plus an optional row of color-theme
 * buttons. showPopup inflates the subclass layout, maps the current value onto the seek bar and
 * adds one button per enabled theme when there are at least two. It then calls show to size and
 * place the window. Seek bar moves go to the owning activity as onValueChanged. A theme button
 * click stores the new theme, calls onSettingsChanged and dismisses. Margins and the current value
 * have to be set before showPopup, since it reads them.
 */
package org.renvaren.app.android.common.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.SelectorCell;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.themes.Item;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;

public abstract class TextConfigPopup {
    /**
     * showPopup maps sideRight to Gravity.RIGHT and any other value to the left edge.
     */
    protected final int sideLeft = 0;
    protected final int sideRight = 1;
    private int topMargin;
    private int bottomMargin;

    /**
     * Zoom level used to place the seek bar when showPopup runs; changing it later does not move a
     * shown bar.
     */
    private int currentValue;

    private Activity activity;
    private AppConfig settingsHolder;
    private PopupWindow popupWindow = null;
    private View anchorView;
    private TextConfigListener listener = null;

    public interface TextConfigListener {
        void onValueChanged(int value);
        void onSettingsChanged();
    }

    public TextConfigPopup(Activity activity, AppConfig settings, View anchorView) {
        this.activity = activity;
        this.settingsHolder = settings;
        this.anchorView = anchorView;
        try {
            // The activity itself is the listener; one that does not implement TextConfigListener
            // makes construction throw ClassCastException.
            this.listener = (TextConfigListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTextConfigChangeListener");
        }
    }

    protected abstract int getSeekBarId();

    private void applyLayoutDirection(SeekBar seekBar) {
        // setLayoutDirection exists from API 17, so older versions keep the default direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            seekBar.setLayoutDirection(getLayoutDirection());
        }
    }

    protected String localize(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    // layout 0: parent is a LinearLayout, otherwise a RelativeLayout
    protected SelectorCell createButton(int width, int height, int margin, int padding, int layout) {
        SelectorCell button = new SelectorCell(activity);
        ViewGroup.MarginLayoutParams params;
        // The params class has to match the parent's layout type, or the parent rejects the params
        // when the view is laid out.
        if (layout == 0) {
            params = new LinearLayout.LayoutParams(width, height);
            ((LinearLayout.LayoutParams)params).setMargins(margin, margin, margin, margin);
        }
        else {
            params = new RelativeLayout.LayoutParams(width, height);
            ((RelativeLayout.LayoutParams)params).setMargins(margin, margin, margin, margin);
        }
        button.setLayoutParams(params);
        button.setPadding(padding, padding, padding, padding);
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void dismiss() {
        // Also runs from the window's dismiss listener, e.g. on an outside touch. Clearing the
        // field makes isShowing false and makes a second call do nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    protected void resize(int height) {
        if (isShowing() && height > 0) {
            int topMargin = getTopMargin();
            int bottomMargin = getBottomMargin();
            // Caps height to the screen minus both margins and 12 px, e.g. 1920 − 100 − 50 − 12 =
            // 1758.
            int maxHeight = DisplayUtils.getScreenHeight(activity) - topMargin - bottomMargin - 12;
            height   = Math.min(maxHeight, height);
            popupWindow.update (popupWindow.getWidth(), height);
        }
    }

    @SuppressLint("RtlHardcoded")
    protected void show(View layout, int width, int height, int side) {
        int topMargin = getTopMargin();
        int bottomMargin = getBottomMargin();
        height = Math.min(DisplayUtils.getScreenHeight(activity) - topMargin - bottomMargin - 12, height);

        popupWindow = new PopupWindow(layout, width, height);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set along with setOutsideTouchable so that touches outside
        // close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        } );
        // Right side places the popup flush with the right screen edge; left side places it at x
        // 0.
        int x = (side == Gravity.RIGHT) ? DisplayUtils.getScreenWidth(activity) - width : 0;
        int y = topMargin + bottomMargin  - dpToPixels(6);
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y);
    }

    @SuppressLint("NewApi")
    public void addButton(LinearLayout layout, SelectorCell button, String theme) {
        String currentTheme = getSettings().getTheme();
        String color = getSettings().resolveStyle("ui.background", "background-color", theme);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The theme's background color is parsed without a fallback, so an invalid color string
        // throws.
        gradientDrawable.setColor(Color.parseColor(color));
        gradientDrawable.setCornerRadius(5f); // rounded corners
        int selectedColor = currentTheme.equals("Dark") ? Color.WHITE: Color.GRAY;
        // The current theme gets a 3 px outline and the others 1 px, white under the Dark theme
        // and gray otherwise.
        int width = theme.equals(currentTheme) ? 3 : 1;
        gradientDrawable.setStroke(width, selectedColor); // Width in px
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gradientDrawable);
        } else {
            button.setBackgroundDrawable(gradientDrawable);
        }
        // The theme name stored as the tag is what the click listener reads back.
        button.setTag(theme);
        layout.addView(button);
        attachClickListener(button);
    }

    public void applyTextStyle(TextView textView, CssRule style) {
        getFontManager().applyFontStyleToView(settingsHolder, textView, style, activity);
    }

    protected void attachClickListener(SelectorCell button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the current theme only dismisses, and an empty tag does nothing.
                String newTheme = (String)((TextView)v).getTag();
                if (StringUtil.isNotEmpty(newTheme)) {
                    if (!newTheme.equals(getSettings().getTheme())) {
                        // Change theme.
                        getSettings().setTheme(newTheme);
                        listener.onSettingsChanged();
                    }
                    dismiss();
                }
            }
        });
    }

    @SuppressLint("RtlHardcoded")
    public void showPopup(int side) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int width = (int)(DisplayUtils.getScreenWidth(activity) * 0.9);
        int height = dpToPixels(100);
        View popupView = inflater.inflate(getLayoutId(), null);
        LinearLayout layout = popupView.findViewById(R.id.insideView);
        AppContext settings = getSettings();
        SeekBar seekBar = popupView.findViewById(getSeekBarId());
        applyLayoutDirection(seekBar);
        // The bar runs from 0 to max − min, and progress is the value minus min, clamped at 0.
        // With min 50, max 200 and value 100 the bar gets max 150 and progress 50, and dragging to
        // 75 reports 125.
        seekBar.setMax(settings.getMaxZoomLevel() - settings.getMinZoomLevel());
        seekBar.setProgress(Math.max(0, getCurrentValue() - settings.getMinZoomLevel()));       // Set initial progress
        // The listener is attached after setProgress, so the starting value is not reported. Later
        // changes are reported whether or not the user made them.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newValue = progress + getSettings().getMinZoomLevel();
                listener.onValueChanged(newValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        List<Item> items = getSettings().getEnabledColorThemes();
        // The theme row only appears when more than one theme is enabled.
        if (items.size() > 1) {
            LinearLayout layoutButtons = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, dpToPixels(10), 0, dpToPixels(10));
            layoutButtons.setLayoutParams(params);
            layoutButtons.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layoutButtons);
            int margin = dpToPixels(4);
            int padding = dpToPixels(4);
            // Splits the row evenly after padding allowances. With width 1000 px, density 2 and 3
            // themes: (1000 − 32 − 12 − 20) / 3 − 16 = 296 px per button.
            int buttonWidth = (width - dpToPixels(16) - 12 - dpToPixels(10)) / items.size() - margin * 2;
            int buttonHeight = dpToPixels(40);
            // The popup grows by one button height to make room for the theme row.
            height += buttonHeight;
            for (Item item : items) {
                SelectorCell button = createButton(buttonWidth, buttonHeight, margin, padding, 0);
                addButton(layoutButtons, button, item.getName());
            }
        }

        layout.setBackgroundColor(getPopupBackgroundColor());
        show(popupView, width, height, side == sideRight ? Gravity.RIGHT : Gravity.LEFT);
    }

    public boolean isShowing() {
        return popupWindow != null;
    }

    protected FontManager getFontManager() {
        return FontManager.INSTANCE;
    }

    protected abstract int getLayoutId();

    protected int dpToPixels(int dpValue) {
        return DisplayUtils.dpToPx(activity, dpValue);
    }
    protected int pixelsToDp(int pixelValue) {
        return DisplayUtils.pxToDp(activity, pixelValue);
    }
    public void setTopMargin(int value) {
        topMargin = value;
    }
    protected int getTopMargin() { return topMargin; }
    public void setBottomMargin(int value) {
        bottomMargin = value;
    }
    protected int getBottomMargin() { return bottomMargin; }

    public void setCurrentValue(int value) {
        currentValue = value;
    }

    public int getCurrentValue() { return currentValue; }

    protected AppContext getSettings() { return settingsHolder.getAppContext(); }
    /**
     * Reads the persisted layout direction, defaulting to left-to-right.
     */
    protected int getLayoutDirection() { return getSettings().getPersistentSettings().getInt("layout-direction", View.LAYOUT_DIRECTION_LTR); }

    protected Activity getActivity() { return activity; }

    protected int getPopupBackgroundColor() {
        // Looks up the color for the active theme and falls back to white if it is missing or
        // unparseable.
        String color = getSettings().getColors().getColor("PopupBackgroundColor", getSettings().getTheme());
        return DisplayUtils.parseColorOrDefault(color, Color.WHITE);
    }

    protected int getButtonSelectedColor() {
        String color = getSettings().getColors().getColor("ButtonSelectedColor", getSettings().getTheme());
        return DisplayUtils.parseColorOrDefault(color, Color.GRAY);
    }
}
