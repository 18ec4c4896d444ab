/*
 * Checks that HomeScreen launches the right screens, with Robolectric recording each started
 * activity instead of running it. Picking a photo is a two-step path. First the pick intent goes
 * out. Then a result carrying a media-store Uri comes back, and the screen must turn it into a
 * file path for HealingActivity. A cancelled pick must start nothing.
 */
package com.km.healingbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity, already taken
	 * through setup() to the resumed state.
	 */
	private final HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
	private final ShadowActivity shadow = shadowOf(home);

	@Test
	public void pickedPhotoOpensHealingWithItsPath() {
		home.onPickPhoto(null);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "face.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		photo.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		// The row goes into the media store the activity itself queries, so the Uri handed back
		// can be resolved to a real path.
		Uri picked = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		// The result is matched to the request code the pick was started with, so it reaches the
		// screen's result handler.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent heal = shadow.getNextStartedActivity();
		assertEquals(HealingActivity.class.getName(), heal.getComponent().getClassName());
		// The pattern allows text between "face" and ".jpg", since the store may give the file a
		// different name than the one asked for.
		assertTrue(heal.getStringExtra("path"), heal.getStringExtra("path").matches(".*/DCIM/face.*\\.jpg"));
	}

	@Test
	public void cancelledPickOpensNothing() {
		home.onPickPhoto(null);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void secondButtonOpensCreations() {
		home.onViewCreations(null);
		assertEquals(ViewCreationScreen.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
