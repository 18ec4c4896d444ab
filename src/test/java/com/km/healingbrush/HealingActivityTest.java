/*
 * Robolectric tests that drive HealingActivity end to end. Each test writes a 160x120 photo with
 * smooth colours and two dark round blemishes, opens it through HomeScreen.onImageSelected, and
 * waits until the DrawView has a result image. The helpers turn photo coordinates into touches by
 * scaling them to the displayed bitmap and adding the centring offset, then read results back the
 * same way. The tests cover fitting and centring, stroke drawing and cancelling with a second
 * finger, two heals in sequence, undo, the help overlay and saving. Button presses wait until the
 * activity's mRunScript field is null again.
 */
package com.km.healingbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.km.healingbrush.view.DrawView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealingActivityTest {

    private HealingActivity heal;
    private DrawView view;
    private float scale;

    /** The photo's smooth colours, under dark blemishes of radius 6 at (40, 60) and (120, 60). */
    static int smooth(int x, int y) {
        // For example, smooth(40, 60) = rgb(80, 120, 180). Red stays at or below 139 over the
        // photo, which redPixels relies on.
        return Color.rgb(60 + x / 2, 90 + y / 2, 200 - x / 2);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop polls up to 1000 times, about ten seconds in total. Each pass sleeps and then
        // runs queued main-looper tasks, so results posted from background threads are delivered.
        // The final assert fails the test if the condition never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // x % 80 - 40 is zero at x = 40 and x = 120, so this draws two dark discs of
                // radius under 6, centred at (40, 60) and (120, 60).
                photo.setPixel(x, y, Math.hypot(x % 80 - 40, y - 60) < 6 ? Color.rgb(20, 10, 10) : smooth(x, y));
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The test calls the listener callback directly, which skips the system picker but keeps
        // HomeScreen's intent.
        home.onImageSelected(file.getPath());
        heal = Robolectric.buildActivity(HealingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        view = heal.findViewById(R.id.overlay);
        idleUntil(() -> view.getResultImage() != null);
        // This is the number of displayed-bitmap pixels per photo pixel; every mapping between
        // photo and screen coordinates uses it.
        scale = heal.mDisplayedImage.getWidth() / 160f;
    }

    /** A touch of one finger at the given photo points, all but the last as its history. */
    private void touch(int action, float... photoPoints) {
        float[] p = new float[photoPoints.length];
        for (int i = 0; i < p.length; i += 2) {
            // The displayed image is centred in the view, so half the spare width and height is
            // added, as loadsPhotoFittedAndCentred checks.
            p[i] = photoPoints[i] * scale + (view.getWidth() - heal.mDisplayedImage.getWidth()) / 2f;
            p[i + 1] = photoPoints[i + 1] * scale + (view.getHeight() - heal.mDisplayedImage.getHeight()) / 2f;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
        for (int i = 2; i < p.length; i += 2) {
            // Each addBatch call makes the previous position part of the history, so the last
            // point added becomes the event's current position.
            event.addBatch(0, p[i], p[i + 1], 1, 1, 0);
        }
        view.dispatchTouchEvent(event);
    }

    /** Strokes a circle round the photo point (cx, cy); up ends it unless a second finger came. */
    private void stroke(float cx, float cy, boolean up) {
        // There are 25 points at steps of π/12, so point 24 lands back on point 0 and closes the
        // loop. The radius of 10 photo pixels encloses a blemish of radius 6.
        float[] ring = new float[50];
        for (int i = 0; i < 25; i++) {
            ring[2 * i] = cx + 10 * (float) Math.cos(i * Math.PI / 12);
            ring[2 * i + 1] = cy + 10 * (float) Math.sin(i * Math.PI / 12);
        }
        touch(MotionEvent.ACTION_DOWN, ring[0], ring[1]);
        touch(MotionEvent.ACTION_MOVE, ring);
        if (up) {
            touch(MotionEvent.ACTION_UP, ring[0], ring[1]);
        }
    }

    private void press(int button) throws InterruptedException {
        heal.findViewById(button).performClick();
        // A heal runs in the background, so the helper waits until the activity clears mRunScript.
        idleUntil(() -> heal.mRunScript == null);
    }

    private Bitmap screen() {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private int redPixels() {
        Bitmap shot = screen();
        int count = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // Only the red stroke has red above 200 with green below 60; neither the photo's
                // colours nor its blemishes reach that red.
                count += Color.red(shot.getPixel(x, y)) > 200 && Color.green(shot.getPixel(x, y)) < 60 ? 1 : 0;
            }
        }
        return count;
    }

    /** Whether the displayed point of the photo (px, py) shows its smooth colour again. */
    private boolean healed(Bitmap image, int px, int py) {
        // A photo point is mapped to a pixel of the displayed bitmap, not the screen. A match
        // needs every channel within 7 of the smooth colour.
        int shown = image.getPixel(Math.round(px * scale), Math.round(py * scale));
        int smooth = smooth(px, py);
        return Math.abs(Color.red(shown) - Color.red(smooth)) < 8
                && Math.abs(Color.green(shown) - Color.green(smooth)) < 8
                && Math.abs(Color.blue(shown) - Color.blue(smooth)) < 8;
    }

    @Test
    public void loadsPhotoFittedAndCentred() {
        Bitmap shown = heal.mDisplayedImage;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown.getWidth() <= view.getWidth() && shown.getHeight() <= view.getHeight());
        // Fitted means the image lies inside the view and touches it on at least one side.
        assertTrue(shown.getWidth() == view.getWidth() || shown.getHeight() == view.getHeight());
        assertEquals(160f / 120, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        Bitmap shot = screen();
        int left = (view.getWidth() - shown.getWidth()) / 2;
        int top = (view.getHeight() - shown.getHeight()) / 2;
        assertEquals(shown.getPixel(5, 5), shot.getPixel(left + 5, top + 5));
        // A point two pixels above the image is transparent because drawing is clipped to the
        // image's rectangle.
        assertEquals(Color.TRANSPARENT, shot.getPixel(view.getWidth() / 2, top - 2));
    }

    @Test
    public void strokeIsDrawnAndASecondFingerDropsIt() throws Exception {
        stroke(40, 60, true);
        assertTrue(redPixels() > 50);

        // This second stroke is left without an up event so that the extra finger arrives
        // mid-stroke.
        stroke(120, 60, false);
        MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties() };
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[1].x = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        touch(MotionEvent.ACTION_UP, 0, 0);
        // After the second finger and the up event, no stroke is left on screen.
        assertEquals(0, redPixels());

        press(R.id.buttonHeal);
        assertEquals("Select Area Inside Image!!", ShadowToast.getTextOfLatestToast());
        // A heal that finds no area leaves the result as the very same bitmap object as the
        // displayed image.
        assertSame(heal.mDisplayedImage, view.getResultImage());
    }

    @Test
    public void healsBuildOnEachOther() throws Exception {
        stroke(40, 60, true);
        press(R.id.buttonHeal);
        stroke(120, 60, true);
        press(R.id.buttonHeal);

        Bitmap result = view.getResultImage();
        // The heals produce a new bitmap, leaving the displayed image untouched for comparison.
        assertNotSame(heal.mDisplayedImage, result);
        for (int y = 55; y <= 65; y++) {
            for (int x = 35; x <= 45; x++) {
                // The 11x11 square around each blemish centre must be back to the smooth colours,
                // which shows the second heal built on the first.
                assertTrue(x + "," + y, healed(result, x, y) && healed(result, x + 80, y));
            }
        }
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                // Screen pixels are mapped back to photo coordinates. Anything more than 12 photo
                // pixels from a blemish centre in x or y must be unchanged.
                if (Math.abs(y / scale - 60) > 12 || Math.abs(x / scale % 80 - 40) > 12) {
                    assertEquals(heal.mDisplayedImage.getPixel(x, y), result.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void undoPutsBackTheLastHeal() throws Exception {
        stroke(40, 60, true);
        press(R.id.buttonHeal);
        // A copy is taken so that later changes to the result bitmap cannot reach the snapshot.
        Bitmap once = view.getResultImage().copy(Bitmap.Config.ARGB_8888, false);
        stroke(120, 60, true);
        press(R.id.buttonHeal);
        press(R.id.buttonUndo);
        // Undo reverts only the second heal; the first one is kept.
        assertTrue(once.sameAs(view.getResultImage()));
    }

    @Test
    public void helpShowsOverTheEditorUntilTappedOrBack() {
        View help = heal.findViewById(R.id.imageviewHelp);
        heal.findViewById(R.id.iconHelp).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.INVISIBLE, view.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.VISIBLE, heal.findViewById(R.id.bottombar).getVisibility());

        heal.findViewById(R.id.iconHelp).performClick();
        // While help is showing, Back closes it instead of finishing, so only the second Back
        // finishes the activity.
        heal.onBackPressed();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(heal.isFinishing());
        heal.onBackPressed();
        assertTrue(heal.isFinishing());
    }

    @Test
    public void saveWritesTheHealedImageOnlyAfterAHeal() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory() + heal.getString(R.string.image_path));
        press(R.id.buttonSave);
        assertEquals("Draw somethimg!!", ShadowToast.getTextOfLatestToast());
        // Saving before any heal only shows the toast and does not create the folder.
        assertFalse(folder.exists());

        stroke(40, 60, true);
        press(R.id.buttonHeal);
        press(R.id.buttonSave);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Saved"));
        File[] saved = folder.listFiles();
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // Saving after a heal writes one PNG whose pixels equal the result image.
        assertTrue(png.sameAs(view.getResultImage()));
    }
}
