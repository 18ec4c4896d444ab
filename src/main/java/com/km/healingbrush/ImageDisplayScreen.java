/*
 * Displays one saved image whose file path arrives in the "imgPath" extra, and offers delete and
 * share actions on that file. The image is loaded asynchronously through the shared Universal
 * Image Loader instance, and its memory cache is cleared in onDestroy. Back shows an ad and
 * finishes when one is ready; otherwise it falls through to the default handling.
 */
package com.km.healingbrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ImageDisplayScreen extends Activity {
	private ImageLoader imgLoader;
	private ImageView imageView;
	String imagePath;
	private static final String TAG = "KM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_display_screen);
		imgLoader = ImageLoader.getInstance();
		// The loader shows a spinner drawable while loading, and a gallery icon on failure or for
		// an empty URI.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader).showImageOnFail(
						android.R.drawable.ic_menu_gallery).showImageForEmptyUri(
						android.R.drawable.ic_menu_gallery);

		DisplayImageOptions options = builder.build();
		imageView = findViewById(R.id.imageview_showimage);
		imagePath = getIntent().getStringExtra("imgPath");
		// The loader takes URI strings, so the plain path gets a file scheme.
		imgLoader.displayImage("file://" + imagePath, imageView, options);

		// [analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("ImageDisplayScreen");
		t.send(new HitBuilders.AppViewBuilder().build());
		// analytics]

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// When an ad is ready, back is consumed: the ad is shown and the screen finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (AdMobManager.isReady(getApplication()))) {
			AdMobManager.show();
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void onDelete(View v) {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete File ?")
				.setMessage(
						"Are you sure you want to delete Your Creation?"
								+ ". You will lose it permanently.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						File file = new File(imagePath);
						// The screen finishes whether or not the delete succeeded; a toast appears
						// only on success.
						boolean deleted = file.delete();
						if (deleted) {
							Toast.makeText(ImageDisplayScreen.this,
									"Creation deleted.", Toast.LENGTH_SHORT)
									.show();
						}
						finish();
					}

				}).setNegativeButton("No", null).show();

	}

	public void onShare(View v) {

		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			// Share the saved file itself as a PNG stream through the system chooser.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			startActivity(Intent.createChooser(share, "My Photo"));

		} catch (Exception e) {
			Log.v(TAG, "Error sharing photo");
			Toast.makeText(this, "Error sharing photo", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {

		if (imgLoader != null) {
			// Clears the loader's in-memory cache when the screen is destroyed.
			imgLoader.clearMemoryCache();
		}

		super.onDestroy();
	}

}
