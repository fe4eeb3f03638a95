/*
 * Shows the library's annotations of one type in a web view and acts on taps in that page.
 * loadContent creates the manager, builds the annotation set through ChapterUpdater, filters and
 * sorts it, indexes it by position and renders it as HTML. The page sends messages such as "D-2",
 * whose number is a key into annotationsByIndex, to select, delete, edit or share an annotation.
 * Changing the sort order re-sorts, re-indexes and re-renders. The host activity must implement
 * OnAnnotationsListener, which onAttach enforces, and the type comes from the "type" argument that
 * newInstance stores.
 */
package org.renvaren.app.android.scripture.book;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

import org.renvaren.app.android.common.components.SharingManager;
import org.renvaren.app.android.scripture.ChapterUpdater;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.export.Annotation;
import org.renvaren.app.lib.scripture.export.AnnotationManager;
import org.renvaren.app.lib.export.AnnotationSet;
import org.renvaren.app.lib.scripture.export.AnnotationType;
import org.renvaren.app.lib.scripture.export.SortOrder;
import org.renvaren.app.lib.passage.VerseReference;

public class AnnotationsFragment extends ScriptureFragment {
    private OnAnnotationsListener listener;
    private AnnotationType annotationType;
    private AnnotationSet annotations;
    private AnnotationManager annotationManager;
    /**
     * Keys are positions in annotations at the last rebuild, the same numbers the page sends back.
     * A delete removes one key without renumbering, so the remaining keys still match the page.
     */
    private SparseArray<Annotation> annotationsByIndex;
    private SortOrder sortOrder = SortOrder.DATE_MODIFIED;

    private void loadAnnotations() {
        AnnotationSet source;
        ChapterUpdater updater;

        updater = new ChapterUpdater(getScriptureApp(), getLibrary());
        source = updater.build();
        // Filtering by type and the current sort order happens once per load; later sort changes
        // only re-sort this set.
        annotations = annotationManager.filterAnnotations(source, getAnnotationType(), getSortOrder());
        rebuildIndex();
    }

    private void rebuildIndex() {
        int index;

        // A fresh array each time, so stale keys from deleted annotations are dropped.
        annotationsByIndex = new SparseArray<>();
        index = 0;
        for (Annotation an : annotations) {
            annotationsByIndex.put(index, an);
            index++;
        }
    }

    private void refreshAnnotations() {
        // Sorts in place and re-indexes. The page must be re-rendered afterwards, as setSortOrder
        // does, or its indices would point at the old order.
        annotationManager.sortAnnotations(annotations, getSortOrder());
        rebuildIndex();
    }

    private void updateWebView() {
        String html;

        html = annotationManager.buildHtml(annotations);
        getWebView().loadHtml(html);
    }

    private SortOrder getSortOrder() {
        return sortOrder;
    }

    public static AnnotationsFragment newInstance(AnnotationType type) {
        AnnotationsFragment frag = new AnnotationsFragment();
        Bundle args = new Bundle();
        args.putString("type", type.getTypeName());
        frag.setArguments(args);
        return frag;
    }

    private void setShareFields(SharingManager shareHelper) {
        Config settings;

        settings = getLibrary().getTextSource().getConfig();
        shareHelper.setEmail(settings.getString("annotation-share-email"));
        shareHelper.setSubject(settings.getString("annotation-share-subject"));
    }

    private void deleteAnnotation(Annotation an) {
        ChapterUpdater updater;

        updater = new ChapterUpdater(activity, getLibrary());
        updater.delete(an);
        annotations.remove(an);
    }

    private void shareAnnotation(Annotation an) {
        String result;

        result = annotationManager.formatAnnotation(an, false);
        if (StringUtil.hasText(result)) {
            SharingManager shareHelper = new SharingManager(activity, getLibrary());
            setShareFields(shareHelper);
            shareHelper.shareText(localize("Share_Via"), result);
        }
    }

    @Override
    protected void handleWebMessage(String message) {
        String msg = StringUtil.normalize(message);
        int index;
        Annotation an;

        // The text after the two-character prefix is the index. Example: "I-4" gives substring
        // "4", index 4, and the annotation at key 4 is passed to the listener.
        if (msg.startsWith("I-")) {
            index = StringUtil.parseInt(msg.substring(2));
            an = annotationsByIndex.get(index);
            if (an != null) {
                listener.onReferenceSelected(an.getReference());
            }
        } else {
            if (msg.startsWith("D-")) {
                index = StringUtil.parseInt(msg.substring(2));
                an = annotationsByIndex.get(index);
                if (an != null) {
                    // The key is removed and the element hidden by script instead of reloading the
                    // page, which keeps the other annotations' indices valid.
                    annotationsByIndex.remove(index);
                    deleteAnnotation(an);
                    getWebView().evaluateScript("hideAnnotation(" + Integer.toString(index) + ")");
                }
            } else {
                if (msg.startsWith("E-")) {
                    index = StringUtil.parseInt(msg.substring(2));
                    an = annotationsByIndex.get(index);
                    if (an != null) {
                        listener.onAnnotationEdit(an);
                    }
                } else {
                    if (msg.startsWith("S-")) {
                        index = StringUtil.parseInt(msg.substring(2));
                        an = annotationsByIndex.get(index);
                        if (an != null) {
                            shareAnnotation(an);
                        }
                    }
                }
            }
        }
    }

    public void setSortOrder(SortOrder order) {
        sortOrder = order;
        refreshAnnotations();
        updateWebView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails here with a clearer
            // message instead of failing later on a tap.
            listener = (OnAnnotationsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAnnotationsListener");
        }
    }

    @Override
    protected void loadContent() {
        getWebView().clearPage();
        annotationManager = new AnnotationManager(getLibrary());
        loadAnnotations();
        updateWebView();
    }

    public void shareAll() {
        List<String> results;
        String appName;
        String version;
        String data;
        SharingManager shareHelper;

        results = annotationManager.formatAll(annotations, false);
        appName = library.getDefaultAppName();

        version = String.format(localize("Version_Number"), library.getVersionName());
        // The app name and version are put ahead of the formatted annotations, and a trailing
        // empty entry ends the joined text with a line break. Example: two annotations give
        // "App\r\nVersion\r\nA1\r\nA2\r\n".
        results.add(0, appName);
        results.add(1, version);
        results.add("");
        data = StringUtil.join(results, "\r\n");
        shareHelper = new SharingManager(getActivity(), getLibrary());
        setShareFields(shareHelper);
        shareHelper.shareTextAsFile(localize("Share_Via"), data, "annotations.txt");
    }

    public AnnotationType getAnnotationType() {
        if (annotationType == null) {
            // Resolved lazily from the arguments that newInstance set, then cached.
            annotationType = AnnotationType.fromName(getArguments().getString("type"));
        }
        return annotationType;
    }

    @Override
    protected Rect getPadding() {
        // Left, top, right and bottom padding, in that order.
        return new Rect(1, 3, 1, 3);
    }

    public interface OnAnnotationsListener {
        void onReferenceSelected(VerseReference reference);
        void onAnnotationEdit(Annotation an);
    }
}
