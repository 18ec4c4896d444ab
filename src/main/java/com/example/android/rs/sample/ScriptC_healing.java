package com.example.android.rs.sample;

import android.support.v8.renderscript.RenderScript;

/**
 * The healing kernel, as plain Java: fills a selection from a source patch and blends it in, so
 * that the patch keeps its detail while its colours meet the pixels around the selection.
 */
public class ScriptC_healing {

    private static final float OMEGA = 1.9f;
    private static final int MAX_ITERATIONS = 5000;

    public ScriptC_healing(RenderScript rs) {
    }

    /**
     * Rewrites the pixels of dst (w by h, row by row) where mask is set. Per colour channel, with
     * g the channel of src, it relaxes f(p) = (sum over the four neighbours q of f(q) + g(p) - g(q))
     * / 4 until it settles, where f is dst's own value outside the mask. The mask must leave the
     * border clear.
     */
    public void invoke_heal(int[] src, int[] dst, boolean[] mask, int w, int h) {
        int[] neighbours = { -1, 1, -w, w };
        float[] f = new float[w * h];
        // Per masked p, the sum over its neighbours q of g(p) - g(q), which no pass changes.
        float[] guide = new float[w * h];
        for (int shift = 0; shift <= 16; shift += 8) {
            for (int p = 0; p < f.length; p++) {
                f[p] = ((mask[p] ? src[p] : dst[p]) >> shift) & 0xFF;
                guide[p] = 0;
                if (mask[p]) {
                    for (int d : neighbours) {
                        guide[p] += ((src[p] >> shift) & 0xFF) - ((src[p + d] >> shift) & 0xFF);
                    }
                }
            }
            float change = 1;
            for (int n = 0; n < MAX_ITERATIONS && change > 0.01f; n++) {
                change = 0;
                for (int p = 0; p < f.length; p++) {
                    if (mask[p]) {
                        float sum = guide[p];
                        for (int d : neighbours) {
                            sum += f[p + d];
                        }
                        float delta = sum / 4 - f[p];
                        f[p] += OMEGA * delta;
                        change = Math.max(change, Math.abs(delta));
                    }
                }
            }
            for (int p = 0; p < f.length; p++) {
                if (mask[p]) {
                    int v = Math.max(0, Math.min(255, Math.round(f[p])));
                    dst[p] = (dst[p] & ~(0xFF << shift)) | (v << shift);
                }
            }
        }
    }
}
