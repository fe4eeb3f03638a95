package org.renvaren.app.android.common.components;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters that adjust an image's colours.
 */
public class ColorFilterGenerator {
    /**
     * Brightness, contrast and saturation are changes in percent (0 leaves the image as it is);
     * hue is a rotation in degrees and may be negative.
     */
    public static ColorFilter adjustColor(int brightness, int contrast, int saturation, int hue) {
        // Worked example: hue 0 gives cos 1, sin 0, and the first matrix becomes the identity.
        double angle = Math.toRadians(hue);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The red, green and blue luminance weights; they add up to 1, so grey stays grey.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        // Rotates the hue around the grey axis, keeping luminance
        ColorMatrix matrix = new ColorMatrix(new float[] {
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0 });
        ColorMatrix saturate = new ColorMatrix();
        // saturation -100 gives 0, a greyscale image; +100 doubles the saturation.
        saturate.setSaturation(1f + saturation / 100f);
        matrix.postConcat(saturate);
        float scale = 1f + contrast / 100f;
        // Contrast scales around mid-grey: contrast 50 gives scale 1.5 and offset -64, so 128
        // stays 128. Brightness 10 adds 25.5 to each channel.
        float offset = 128f * (1f - scale) + brightness * 255f / 100f;
        matrix.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0 }));
        return new ColorMatrixColorFilter(matrix);
    }
}
