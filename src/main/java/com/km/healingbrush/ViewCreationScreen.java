/*
 * Lists saved PNG creations from a folder under external storage, newest first, each labelled with
 * its modification time. The list is rebuilt on every onResume, so a file deleted in
 * ImageDisplayScreen disappears on return. The grid adapter is created once and afterwards only
 * given the new list. Tapping an item opens ImageDisplayScreen with that item's path in the
 * "imgPath" extra.
 */
package com.km.healingbrush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.healingbrush.adapter.GridViewAdapter;
import com.km.healingbrush.bean.ImageItem;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ViewCreationScreen extends Activity {

	/**
	 * A single static formatter produces each item's label; it is called only from getData, on the
	 * UI thread.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"MMM dd hh:mm aaa");

	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	private static final String TAG = "KM";

	private GridViewAdapter customGridAdapter;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutgrid);

		// [analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("ViewCreationScreen");
		t.send(new HitBuilders.AppViewBuilder().build());
		// analytics]
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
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

	private void getData() {

		// getData builds a fresh list on each call, and the field is replaced so later clicks
		// index the latest list.
		imageItems = new ArrayList<ImageItem>();
		String filePath = Environment.getExternalStorageDirectory()
				+ getString(R.string.image_path);

		File creationsFolder = new File(filePath);
		// If the folder is missing or cannot be listed, the list stays empty and the warning text is
		// shown.
		if (creationsFolder.exists()) {

			File[] files = creationsFolder.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					// The lowercase comparison also matches names ending in ".PNG".
					return name.toLowerCase().endsWith(".png");
				}
			});
			// listFiles returns null on an I/O error; an empty array keeps the loop below safe.
			if (files == null) {
				files = new File[0];
			}

			// newest first
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// Compare in reverse order so later modification times come first.
					return Long.valueOf(f2.lastModified()).compareTo(
							f1.lastModified());
				}
			});

			for (int i = 0; i < files.length; i++) {
				long modified = files[i].lastModified();

				String datestr = sdf.format(new Date(modified));
				imageItems.add(new ImageItem(datestr, files[i].getAbsolutePath()));
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		getData();

		// The grid is looked up again on each resume because onCreate only sets the layout.
		gridView = findViewById(R.id.gridView);

		TextView warn = findViewById(R.id.textWarn);

		if (imageItems.size() > 0) {
			warn.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

			// The click listener reads the imageItems field when a click happens, so it stays in
			// step with each refreshed list.
			if (customGridAdapter == null) {
				Log.e(TAG, "new adapter:" + imageItems.size() + " items");
				customGridAdapter = new GridViewAdapter(this, R.layout.row_grid,
						imageItems);
				gridView.setAdapter(customGridAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {

						Intent newintent = new Intent(ViewCreationScreen.this,
								ImageDisplayScreen.class);
						newintent.putExtra(
								"imgPath",
								imageItems.get(position).getImagePath());

						startActivity(newintent);

					}
				});

			} else {
				Log.e(TAG, "update adapter:" + imageItems.size() + " items");
				// Existing adapter receives the rebuilt list instead of being replaced.
				customGridAdapter.updateItems(imageItems);
			}

		} else {
			// An empty or missing folder hides the grid and shows the warning text.
			gridView.setVisibility(View.GONE);
			warn.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {

		if (customGridAdapter != null) {
			// Lets the adapter release its memory when the screen is destroyed.
			customGridAdapter.cleanMemory();
		}

		super.onDestroy();
	}

}
