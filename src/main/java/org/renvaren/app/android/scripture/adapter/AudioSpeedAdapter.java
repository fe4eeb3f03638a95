/*
 * Supplies a one-entry list for a settings menu that shows the audio playback speed, read from the
 * text source's "audio-speed" setting when the adapter is built. The label is fixed at
 * construction and does not follow later changes to the setting. Each row uses the sort-order item
 * layout and the "ui.menu" typeface.
 */
package org.renvaren.app.android.scripture.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.passage.AppContext;

public class AudioSpeedAdapter extends ArrayAdapter<String> {

    private Context context;
    private AppContext project;

    public AudioSpeedAdapter(Context context, AppContext project) {
        // The labels must exist before super runs, so buildSpeedLabels is static and gets the
        // project as an argument instead of using the fields.
        super(context, R.layout.sort_order_item, buildSpeedLabels(project));
        this.context = context;
        this.project = project;
    }

    private static String formatSpeed(float speed) {
        // Locale.US keeps a dot as the decimal mark on every device. A speed of 1.5 gives "1.5x";
        // 0.97 rounds to "1.0x" and so shows the translated normal label instead.
        String decimal = String.format(Locale.US, "%.1f", speed);
        String result = decimal + "x";
        if (result.equals("1.0x")) {
            result = translate("Settings_Audio_Speed_Normal");
        }
        return result;
    }

    private static String translate(String term) {
        return Localizer.INSTANCE.translate(term);
    }

    private FontManager getFontHelper() {
        return FontManager.INSTANCE;
    }

    private static String[] buildSpeedLabels(AppContext project) {
        float speed = project.getTextSource().getConfig().getFloat("audio-speed");
        String speedLabel = translate("Settings_Audio_Speed") + ": " + formatSpeed(speed);
        return new String[] {speedLabel};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The context must be an Activity, because its layout inflater is reached through a
            // cast.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.sort_order_item, parent, false);
        }

        TextView txv = (TextView)convertView.findViewById(R.id.txvMenuItem);
        Typeface tface = getFontHelper().getTypefaceByName(project, "ui.menu", context);
        getFontHelper().applyTypefaceToView(project, txv, "ui.menu", tface);
        txv.setText(getItem(position));

        // Return the completed view to render on screen
        return convertView;
    }

}
