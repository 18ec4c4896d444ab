/*
 * Scales a bitmap to fit a target size while keeping its aspect ratio.
 */
package com.km.healingbrush.util;

import android.graphics.Bitmap;

public class ScalingUtilities {

    public enum ScalingLogic {
        /**
         * The whole image fits inside the destination size, aspect ratio kept.
         */
        FIT
    }

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        // The smaller of the two ratios wins. For example, 160x120 into 480x800 gives min(3, 6.67)
        // = 3, which produces 480x360.
        float scale = Math.min((float) dstWidth / src.getWidth(),
                (float) dstHeight / src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale),
                Math.round(src.getHeight() * scale), true);
    }
}
