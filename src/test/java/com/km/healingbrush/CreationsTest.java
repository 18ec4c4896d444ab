/*
 * Robolectric tests for the creations flow. They write small PNGs with chosen modification times
 * into the same folder SaveTask uses, then open ViewCreationScreen through the intent HomeScreen
 * builds. They check newest-first ordering, that tapping a cell opens ImageDisplayScreen, that the
 * list is rebuilt on resume, and that the warning shows for an empty or unlistable folder. They
 * also check that delete asks for confirmation and that share sends a file URI through a chooser.
 * Asynchronous image loading is awaited with HealingActivityTest.idleUntil.
 */
package com.km.healingbrush;

import static com.km.healingbrush.HealingActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.healingbrush.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

	/**
	 * The folder is built the same way as in SaveTask, so files written here are the ones the
	 * screen lists.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory()
			+ RuntimeEnvironment.getApplication().getString(R.string.image_path));

	/**
	 * Writes a blank 40x30 PNG and sets its modification time, which decides its grid position;
	 * display relies on the width of 40.
	 */
	private File creation(String name, long modified) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		file.setLastModified(modified);
		return file;
	}

	/**
	 * The intent comes from HomeScreen.onViewCreations rather than being built here, so the test
	 * covers the app's own navigation.
	 */
	private ActivityController<ViewCreationScreen> openCreations() {
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.onViewCreations(null);
		return Robolectric.buildActivity(ViewCreationScreen.class,
				shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void gridListsNewestFirstAndOpensTheTapped() throws Exception {
		// The larger timestamp belongs to newer, so it must appear at position 0.
		File older = creation("1.png", 1000000000000L);
		File newer = creation("2.png", 1699963200000L);
		ActivityController<ViewCreationScreen> controller = openCreations();
		GridView grid = controller.get().findViewById(R.id.gridView);
		// The image loader decodes thumbnails in the background, so the test waits until both
		// cells exist and the second one has a drawable.
		idleUntil(() -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
		assertEquals(newer.getPath(), ((ImageItem) grid.getItemAtPosition(0)).getImagePath());
		// The label is checked against a fixed month-and-day pattern for the newer file's time,
		// with the hour digits left open and the minutes expected to be zero.
		assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString()
				.matches("Nov 14 \\d\\d:00 [AP]M"));

		// Position 1 holds the older file because the grid is ordered newest first.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ImageDisplayScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(older.getPath(), open.getStringExtra("imgPath"));

		newer.delete();
		// Pausing and resuming must reload the folder; a count of 1 shows the deleted file has
		// gone from the adapter.
		controller.pause().resume();
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void emptyOrUnlistableFolderShowsTheWarning() throws Exception {
		// With no creations written, the warning shows and the grid is hidden.
		ViewCreationScreen screen = openCreations().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textWarn).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.gridView).getVisibility());

		// it exists, but a plain file in its place cannot be listed
		assertTrue(folder.createNewFile());
		screen = openCreations().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textWarn).getVisibility());
	}

	private ImageDisplayScreen display(File file) throws Exception {
		ImageDisplayScreen screen = Robolectric.buildActivity(ImageDisplayScreen.class,
				new Intent().putExtra("imgPath", file.getPath())).setup().get();
		ImageView shown = screen.findViewById(R.id.imageview_showimage);
		// The displayed drawable has an intrinsic width of 40 only once the full-size PNG from
		// creation has loaded.
		idleUntil(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 40);
		return screen;
	}

	private void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper runs the work the button click posted, such as the file deletion
		// and finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksThenDeletesOnlyOnYes() throws Exception {
		File file = creation("3.png", 1700000000000L);
		ImageDisplayScreen screen = display(file);
		screen.onDelete(null);
		// The negative answer must leave both the file and the screen in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(file.exists());
		assertFalse(screen.isFinishing());

		screen.onDelete(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareSendsTheFileThroughTheChooser() throws Exception {
		File file = creation("4.png", 1700000000000L);
		ImageDisplayScreen screen = display(file);
		screen.onShare(null);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// The share intent is wrapped in a chooser, so the ACTION_SEND intent is found in its
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
