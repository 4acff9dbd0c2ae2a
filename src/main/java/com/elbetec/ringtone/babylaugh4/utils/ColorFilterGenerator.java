/*
 * Builds a ColorMatrixColorFilter that rotates hue around the grey axis weighted by the luminance
 * constants below; the 4x5 matrix leaves alpha and the offsets untouched.
 */
package com.elbetec.ringtone.babylaugh4.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilterGenerator {

    /**
     * The three weights add up to 1.0 (0.213 + 0.715 + 0.072). Each matrix row therefore sums to 1
     * at any angle, so greys stay grey.
     */
    private static final float LUMINANCE_RED = 0.213f;
    private static final float LUMINANCE_GREEN = 0.715f;
    private static final float LUMINANCE_BLUE = 0.072f;

    /**
     * Rotates the hue by the given degrees and keeps the luminance; 0 leaves colours unchanged.
     */
    public static ColorFilter adjustHue(float angleInDegrees) {
        // At 180 degrees cos is -1 and sin is about 0, so the red row becomes 2r-1, 2g, 2b, which
        // is -0.574, 1.43, 0.144.
        float angle = (float) Math.toRadians(angleInDegrees);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float r = LUMINANCE_RED, g = LUMINANCE_GREEN, b = LUMINANCE_BLUE;
        return new ColorMatrixColorFilter(new float[]{
                r + cos * (1 - r) + sin * (-r), g + cos * (-g) + sin * (-g), b + cos * (-b) + sin * (1 - b), 0, 0,
                r + cos * (-r) + sin * 0.143f, g + cos * (1 - g) + sin * 0.140f, b + cos * (-b) + sin * -0.283f, 0, 0,
                r + cos * (-r) + sin * (-(1 - r)), g + cos * (-g) + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
                0, 0, 0, 1, 0});
    }
}
