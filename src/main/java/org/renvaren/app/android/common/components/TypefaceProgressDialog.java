package org.renvaren.app.android.common.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A progress dialog whose message is shown in the given typeface (none keeps the default).
 */
public class TypefaceProgressDialog extends ProgressDialog {
    private Typeface typeface;

    public TypefaceProgressDialog(Context context, Typeface typeface) {
        super(context);
        this.typeface = typeface;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The message view exists only once the dialog is built, so the typeface is set here and
        // not in the constructor.
        TextView message = (TextView) findViewById(android.R.id.message);
        if (message != null && typeface != null) {
            message.setTypeface(typeface);
        }
    }
}
