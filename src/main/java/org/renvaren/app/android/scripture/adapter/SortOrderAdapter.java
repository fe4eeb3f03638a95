/*
 * Provides the entries of a sort-order menu for annotation lists and maps a chosen row back to a
 * SortOrder. The menu mode decides the labels: bookmarks and notes offer reference and date,
 * highlights add color, and any other mode gets no entries. Rows are styled with the "ui.menu"
 * typeface on every bind.
 */
package org.renvaren.app.android.scripture.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.SortMenu;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.scripture.export.SortOrder;
import org.renvaren.app.lib.passage.AppContext;

public class SortOrderAdapter extends ArrayAdapter<String> {
    private AppContext project;
    private Context context;

    public SortOrderAdapter(Context context, AppContext project, SortMenu mode) {
        // Labels are built inside the super call, before the fields are set, so getSortLabels and
        // localize are static.
        super(context, R.layout.sort_order_item, getSortLabels(mode));
        this.context = context;
        this.project = project;
    }

    private static String localize(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    private FontManager getFontHelper() {
        return FontManager.INSTANCE;
    }

    private static String[] getSortLabels(SortMenu mode) {
        String[] labels;

        switch (mode) {
            case ANNOTATION_BOOKMARKS:
            case ANNOTATION_NOTES:
                labels = new String[] {
                        localize("Annotation_Sort_Order_Reference"),
                        localize("Annotation_Sort_Order_Date")
                };
                break;
            case ANNOTATION_HIGHLIGHTS:
                labels = new String[] {
                        localize("Annotation_Sort_Order_Reference"),
                        localize("Annotation_Sort_Order_Date"),
                        localize("Annotation_Sort_Order_Color")
                };
                break;
            default:
                labels = new String[0];
                break;
        }
        return labels;
    }

    /**
     * Follows the label order: row 0 is reference, 1 date, 2 color. Any other index, such as -1 or
     * 5, also gives REFERENCE.
     */
    public SortOrder sortKeyAt(int index) {
        SortOrder sortKey;

        switch (index) {
            case 1:
                sortKey = SortOrder.DATE_MODIFIED;
                break;
            case 2:
                sortKey = SortOrder.COLOR;
                break;
            default:
                sortKey = SortOrder.REFERENCE;
                break;
        }
        return sortKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextView txvMenuItem;
        Typeface font;

        if (view == null) {
            // No view is provided, so create a new one
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.sort_order_item, parent, false);
        }
        txvMenuItem = (TextView) view.findViewById(R.id.txvMenuItem);
        // The typeface is fetched by name each time a row is shown, including for recycled views.
        font = getFontHelper().getTypefaceByName(project, "ui.menu", context);
        getFontHelper().applyTypefaceToView(project, txvMenuItem, "ui.menu", font);
        txvMenuItem.setText(getItem(position));
        return view;
    }
}
