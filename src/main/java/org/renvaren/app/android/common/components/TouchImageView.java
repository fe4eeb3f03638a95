/*
 * Zoom and pan are kept together in one Matrix, which is applied to the image after each gesture
 * step. The scale detector multiplies the zoom by each step's factor, clamped to 1..MAX_ZOOM, and
 * scales the matrix about the pinch centre by the change actually applied. The drag detector moves
 * the matrix by the scroll distance.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with a pinch (from 1 to 5 times the fitted size) and pans with a drag.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // The ratio of the clamped zoom to the old zoom. Example: zoom 4 and a step factor
                // of 1.5 give min(5, 6) = 5, so the matrix scales by 5/4 = 1.25, not 1.5.
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the last position minus the new one, so their negatives move the
                // image with the finger.
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch takes over the fitted image's matrix, so zooming starts from what is shown.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        // Every event is consumed, so both detectors see each whole gesture.
        return true;
    }
}
