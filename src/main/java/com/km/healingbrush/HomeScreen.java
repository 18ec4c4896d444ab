/*
 * Offers two ways into the app: the system image picker, or the saved creations screen. A picked
 * image's content URI is turned into a file path through the MediaStore DATA column, and
 * onImageSelected passes that path to HealingActivity under the "path" extra. Because
 * onImageSelected is also the GalleryImageSelectedListener callback, other screens can pass a path
 * directly and skip the picker.
 */
package com.km.healingbrush;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.km.healingbrush.customgallery.GalleryImageSelectedListener;

/**
 * Launcher: picks a photo to heal, or opens the saved creations.
 */
public class HomeScreen extends Activity implements GalleryImageSelectedListener {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
	}

	public void onPickPhoto(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
	}

	public void onViewCreations(View v) {
		startActivity(new Intent(this, ViewCreationScreen.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request, a cancelled pick or a missing result intent ends here, so nothing is
		// opened.
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		String[] column = { MediaStore.Images.Media.DATA };
		// Only the first row is read, and the cursor is closed whether or not it had one.
		Cursor cursor = getContentResolver().query(data.getData(), column, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				onImageSelected(cursor.getString(0));
			}
			cursor.close();
		}
	}

	@Override
	public void onImageSelected(String path) {
		Intent intent = new Intent(this, HealingActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}
}
