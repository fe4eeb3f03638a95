/*
 * Static helpers for views and drawing on Android. They read screen size and density, convert
 * between dp and px, parse color strings with a fallback, and build tinted, solid and gradient
 * drawables. They also replace colors in a bitmap within a per-channel tolerance, set view
 * backgrounds on old and new API levels, and trim text to fit a width. Most methods stand alone.
 * The screen-size and density methods are the ones other code calls to size popups.
 */
package org.renvaren.app.android.common.files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.renvaren.app.lib.common.util.StringUtil;

public class DisplayUtils {

    /**
     * Returns the hue in degrees (0 to 360) from Color.RGBToHSV; alpha is ignored and saturation
     * and value are discarded.
     */
    public static float hue(int color) {
        float[] hsv = new float[3];// array to store HSV
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        return hsv[0]; // hue
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Activity activity) {
        Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // Above API 12 getSize is used, which leaves out system decoration areas; older versions
        // fall back to the deprecated getHeight.
        if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB_MR1) {
            display.getSize(size);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View view = activity.getWindow().getDecorView();
                int uiOptions = view.getSystemUiVisibility();
                // In immersive mode the system bars can be hidden, so getRealSize is used to
                // report the full physical height.
                if ((uiOptions & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) {
                    display.getRealSize(size);
                    return size.y;
                }
            }
            return size.y;
        }

        return display.getHeight();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int result = 0;
        if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            result = size.x;
        }
        else {
            result = display.getWidth();
        }
        return result;
    }

    public static float getDensity(Context context) { return context.getResources().getDisplayMetrics().density; }

    public static int dpToPx(Context context, int dp) {
        float density = getDensity(context);
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int)((float)dp * density + 0.5f);
    }
    public static int pxToDp(Context context, int px) {
        float density = getDensity(context);
        // Subtracts 0.5 and then truncates, e.g. 15 px at density 1.5 gives 14.5 / 1.5 ≈ 9.67,
        // which becomes 9 dp.
        return (int)(((float)px - 0.5f) / density);
    }

    public static int parseColorOrDefault(String color, int defaultColor) {
        // Empty strings skip parsing, and strings Color.parseColor rejects are caught, so both
        // fall through to the default.
        if (StringUtil.isNotEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                // Swallow.
            }
        }
        return defaultColor;
    }

    // Returns a wrapped copy of the drawable tinted with the given color.
    public static Drawable tint(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    public static ColorDrawable createColorDrawable(String colorString, int defaultColor) {
        int color = DisplayUtils.parseColorOrDefault(colorString, defaultColor);
        return new ColorDrawable(color);
    }

    public static GradientDrawable createGradient(String colorStart, String colorEnd) {
        // Parse errors are not caught here, so an invalid color string throws
        // IllegalArgumentException; the first color is drawn at the top.
        int[] colors = { Color.parseColor(colorStart), Color.parseColor(colorEnd) };
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setDither(true);
        return gd;
    }
    private static boolean colorsMatch(int c1, int c2, int tolerance)
    {
        // With a positive tolerance each RGB channel may differ by up to tolerance (e.g. tolerance
        // 10 matches red 200 against 208), and alpha is ignored except that a fully transparent
        // color never matches. A tolerance of zero or less needs exact ARGB equality.
        if (tolerance>0) {
            if (isTransparent(c1) || isTransparent(c2))
                return false;
            return Math.abs(Color.red(c1) - Color.red(c2))<=tolerance
                    && Math.abs(Color.green(c1) - Color.green(c2))<=tolerance
                    && Math.abs(Color.blue(c1) - Color.blue(c2))<=tolerance;
        }
        return c1==c2;
    }

    /**
     * Only an alpha byte of exactly 0 counts; any other alpha leaves a nonzero result after the
     * shift.
     */
    private static boolean isTransparent(int color) { return (0xff000000 & color) >> 24 == 0; }

    public static void replaceColor(Bitmap bitmap, int originalColor, int replacementColor, int tolerance) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Reads and writes every pixel one at a time, so the bitmap must be mutable for setPixel
        // to succeed.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = bitmap.getPixel(x, y);
                if (colorsMatch(pixel, originalColor, tolerance)) {
                    bitmap.setPixel(x, y, replacementColor);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
    }

    public static void ellipsize(TextView view, int availableWidth) {
        // A zero or negative width leaves the text unchanged; otherwise one trailing character is
        // dropped per loop until the measured width fits, and no ellipsis character is added.
        if (availableWidth > 0) {
            String s = view.getText().toString();
            while (view.getPaint().measureText(s) > availableWidth)
                s = StringUtil.left(s, s.length() - 1);
            view.setText(s);
        }
    }
}
