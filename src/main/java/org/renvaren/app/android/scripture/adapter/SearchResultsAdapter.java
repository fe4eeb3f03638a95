/*
 * Shows search hits as list rows, each with a formatted verse reference above a snippet of the
 * hit's text rendered from HTML. The two typefaces are looked up once in the constructor and
 * applied to the row views on every bind, since recycled rows may have been styled earlier. Each
 * row keeps its text views in a ViewHolder stored as the view's tag.
 */
package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.VerseReference;

public class SearchResultsAdapter extends ArrayAdapter<Note> {

    private AppContext project;
    private LayoutInflater inflater;
    private Typeface contextTypeface;
    private Typeface referenceTypeface;

    public SearchResultsAdapter(Context parentContext, AppContext project, List<Note> results) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(parentContext, 0, results);
        inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.project = project;
        this.referenceTypeface = getFontHelper().getTypeface(parentContext, project, "ui.search.results-reference");
        this.contextTypeface = getFontHelper().getTypeface(parentContext, project, "ui.search.results-context");
    }

    /** Wrapper for the deprecated Html.fromHtml method
     * @param html source string
     * @return Spanned object
     */
    @SuppressWarnings("deprecation")
    private static Spanned toSpanned(String html){
        Spanned result;
        // FROM_HTML_MODE_LEGACY keeps the block spacing used before Android N, so rows look the
        // same on every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    private FontManager getFontHelper() {
        return FontManager.INSTANCE;
    }

    @Override
    public View getView(int position, View cnvView, ViewGroup parent) {
        ViewHolder holder = null;
        if (cnvView == null) {
            cnvView = inflater.inflate(R.layout.search_results_item, parent, false);
            holder = new ViewHolder();
            holder.reference = (TextView)cnvView.findViewById(R.id.item_reference);
            holder.context = (TextView)cnvView.findViewById(R.id.item_context);
            cnvView.setTag(holder);
        } else {
            holder = (ViewHolder)cnvView.getTag();
        }
        Note item = null;
        // With no project the row is not bound at all, so a recycled view keeps its earlier text.
        if (project != null) {
            item = getItem(position);
        }
        if (item != null) {
            VerseReference ref = item.getReference();
            String refText = "";
            if (ref != null) {
                // A note without a reference shows an empty reference line; otherwise the
                // reference is formatted against the project's primary book.
                refText = project.formatReference(project.getPrimaryBook(), ref);
            }

            getFontHelper().applyTypefaceToView(project, holder.reference, "ui.search.results-reference", referenceTypeface);
            holder.reference.setText(refText);

            String text = item.getText();
            if (StringUtil.isNotEmpty(text)) {
                // text is shown as Html, with tildes replaced by spaces
                text = text.replace('~',' ');

                getFontHelper().applyTypefaceToView(project, holder.context, "ui.search.results-context", contextTypeface);
                holder.context.setText(toSpanned(text));
            } else {
                // Empty or missing text clears the snippet so a reused row does not show a
                // previous hit's text.
                holder.context.setText("");
            }
        }
        return cnvView;
    }

    protected class ViewHolder {
        TextView reference;
        TextView context;
    }

}
