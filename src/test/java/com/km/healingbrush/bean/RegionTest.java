/*
 * Turns strokes on a DrawView into a Region over a bitmap. It checks that findMatch picks the
 * patch whose border matches the stroked area's border, and that getRegion gives null when the
 * shape leaves the image, has no area, or there are no strokes.
 */
package com.km.healingbrush.bean;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v8.renderscript.RenderScript;

import com.example.android.rs.sample.ScriptC_find_region;
import com.km.healingbrush.view.DrawView;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    /**
     * One view serves every call to square(), which is why square() clears it first.
     */
    private final DrawView view = new DrawView(RuntimeEnvironment.getApplication(), null);

    /** Strokes the square from (left, top) to (right, bottom), as the screen hands points on. */
    private Region square(Bitmap image, float left, float top, float right, float bottom) {
        view.clearDrawables();
        view.downPoint(new float[] { left, top });
        // Two points at once, count 2, so the stroke runs top-left, bottom-right, top-right, then
        // bottom-left on release. The four corners span the box.
        view.movePoint(new float[] { right, bottom, right, top }, 2);
        view.upPoint(new float[] { left, bottom });
        return view.getRegion(image);
    }

    @Test
    public void matchIsThePlaceWhoseSurroundingsFit() {
        // A fixed seed keeps the noise, and so the match, the same on every run.
        Random random = new Random(1);
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                boolean blemish = x >= 12 && x < 18 && y >= 12 && y < 18;
                // An 8×8 black patch at the top, as black as the blemish. A search that compared
                // the inside of the box, not its border, would land here.
                boolean decoy = x >= 40 && x < 48 && y < 8;
                image.setPixel(x, y, blemish || decoy ? Color.BLACK : random.nextInt() | 0xFF000000);
            }
        }
        // Only the surroundings of the blemish's box (11, 11)-(19, 19) are copied to (40, 25).
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Only the one-pixel ring is copied. The inside at (41..46, 26..31) keeps its own
                // random noise, so the match can rest only on the border.
                if (x == 0 || y == 0 || x == 7 || y == 7) {
                    image.setPixel(40 + x, 25 + y, image.getPixel(11 + x, 11 + y));
                }
            }
        }
        Region region = square(image, 12, 12, 18, 18);
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        BitmapDrawable found = (BitmapDrawable) region.findMatch(new ScriptC_find_region(rs), rs, image);
        // The expected bitmap is the 8×8 block at (40, 25), not the decoy at (40, 0).
        assertTrue(found.getBitmap().sameAs(Bitmap.createBitmap(image, 40, 25, 8, 8)));
    }

    @Test
    public void noRegionOutsideTheImageOrWithoutArea() {
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        assertTrue(square(image, 10, 10, 20, 20) != null);
        // The right edge at 65 is past the 60-pixel width.
        assertNull(square(image, 50, 10, 65, 20));
        // Top and bottom are both 10, so the shape has zero height.
        assertNull(square(image, 10, 10, 20, 10));
        view.clearDrawables();
        // With every stroke cleared, there is nothing to make a region from.
        assertNull(view.getRegion(image));
    }
}
