package com.km.healingbrush.bean;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v8.renderscript.RenderScript;

import com.example.android.rs.sample.ScriptC_find_region;
import com.example.android.rs.sample.ScriptC_healing;

/**
 * A stroked area of the image: its mask over its bounding box, the place that matches it and the
 * pixels its last heal overwrote.
 */
public class Region {

    private final boolean[] mMask;
    private final Rect mBounds;
    private Point mMatch;
    private int[] mSaved;

    /**
     * mask holds, row by row over bounds, the pixels inside the stroke.
     */
    public Region(boolean[] mask, Rect bounds) {
        mMask = mask;
        mBounds = bounds;
    }

    /**
     * Finds the place whose surroundings match the area's best and returns its pixels, or null
     * when no place fits.
     */
    public Drawable findMatch(ScriptC_find_region script, RenderScript rs, Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        mMatch = script.invoke_findRegion(pixels, w, h, mBounds, mMask);
        if (mMatch == null) {
            return null;
        }
        return new BitmapDrawable(Bitmap.createBitmap(image, mMatch.x, mMatch.y,
                mBounds.width(), mBounds.height()));
    }

    /**
     * Fills the area in out from the matched place of in, blended into its surroundings.
     */
    public void heal(ScriptC_healing script, RenderScript rs, Bitmap in, Bitmap out) {
        int bw = mBounds.width();
        int bh = mBounds.height();
        mSaved = new int[bw * bh];
        out.getPixels(mSaved, 0, bw, mBounds.left, mBounds.top, bw, bh);
        if (mMatch == null) {
            return;
        }
        int[] src = new int[bw * bh];
        int[] dst = mSaved.clone();
        in.getPixels(src, 0, bw, mMatch.x, mMatch.y, bw, bh);
        script.invoke_heal(src, dst, mMask, bw, bh);
        out.setPixels(dst, 0, bw, mBounds.left, mBounds.top, bw, bh);
    }

    /**
     * Puts back the pixels that the last heal overwrote.
     */
    public void undo(Bitmap image) {
        if (mSaved != null) {
            int bw = mBounds.width();
            image.setPixels(mSaved, 0, bw, mBounds.left, mBounds.top, bw, mBounds.height());
        }
    }
}
