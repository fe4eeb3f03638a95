package org.renvaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: launches the activity that the manifest names for MAIN and
 * LAUNCHER, then writes target/start/screen.png (the screen drawn) and target/start/screen.txt
 * (the texts of the visible views and the HTML loaded into each visible web view, which
 * Robolectric does not draw). Not a test: run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Launches the manifest's launcher activity, set up and idle. FileProvider keeps the folders of
     * the first app it served in a static field, which outlives Robolectric's app of each test:
     * cleared, it serves this app's folders.
     */
    public static Activity launch() throws ReflectiveOperationException {
        // The cache is cleared before the activity starts, so that the first file it shares
        // resolves against this app's folders and not those kept from an earlier test's app.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        // Limited to this package, the intent resolves to the app's own launcher. If the manifest
        // names none, resolveActivity gives null and the launch fails here.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ActivityInfo launcher = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name);
        // setup() takes the activity through create, start, resume and visible, so the window is
        // laid out when it returns.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), intent)
                .setup().get();
        // Runs what the start posted to the main thread, so the screen is complete before it is
        // drawn or read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        View screen = launch().getWindow().getDecorView();
        File folder = new File("target/start");
        folder.mkdirs();
        // createBitmap refuses a zero width or height, so this needs the decor view already laid
        // out by launch().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(folder, "screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        dump(screen, text);
        Files.write(new File(folder, "screen.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The texts of the views that are shown, and the HTML of each web view, which Robolectric
     * neither draws nor lays out; a pager shows only its current page.
     */
    private static void dump(View view, StringBuilder text) throws ReflectiveOperationException {
        // isShown is false when the view or any ancestor is hidden. Returning here skips the whole
        // subtree.
        if (!view.isShown() || isOtherPage(view))
            return;
        // A web view never given data with a base URL adds no line. Its children are still walked
        // below.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
            text.append("[web view]\n").append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).append('\n');
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append("[text] ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static boolean isOtherPage(View view) throws ReflectiveOperationException {
        // Decor views, such as a title strip, belong to every page and are always kept.
        if (!(view.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) view.getLayoutParams()).isDecor)
            return false;
        // The page's adapter position is held in a private field, reached by reflection.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        return position.getInt(view.getLayoutParams()) != ((ViewPager) view.getParent()).getCurrentItem();
    }
}
