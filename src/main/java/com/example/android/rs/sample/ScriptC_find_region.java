package com.example.android.rs.sample;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.v8.renderscript.RenderScript;

/**
 * The find_region kernel, as plain Java: finds where in the image the surroundings of a selection
 * fit best.
 */
public class ScriptC_find_region {

    public ScriptC_find_region(RenderScript rs) {
    }

    /**
     * Returns the top left corner of the place of the size of bounds, not overlapping it, whose
     * pixels differ least (sum of squared colour differences) from the pixels of bounds outside
     * the selection (mask, row by row over bounds); null when no place fits in the image.
     */
    public Point invoke_findRegion(int[] pixels, int width, int height, Rect bounds,
            boolean[] mask) {
        int bw = bounds.width();
        int bh = bounds.height();
        long best = Long.MAX_VALUE;
        Point found = null;
        for (int y = 0; y + bh <= height; y++) {
            for (int x = 0; x + bw <= width; x++) {
                if (bounds.intersects(x, y, x + bw, y + bh)) {
                    continue;
                }
                long cost = 0;
                for (int j = 0; j < bh && cost < best; j++) {
                    for (int i = 0; i < bw; i++) {
                        if (!mask[j * bw + i]) {
                            cost += distance(pixels[(bounds.top + j) * width + bounds.left + i],
                                    pixels[(y + j) * width + x + i]);
                        }
                    }
                }
                if (cost < best) {
                    best = cost;
                    found = new Point(x, y);
                }
            }
        }
        return found;
    }

    private static int distance(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return dr * dr + dg * dg + db * db;
    }
}
