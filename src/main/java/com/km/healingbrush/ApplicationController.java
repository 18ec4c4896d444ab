package com.km.healingbrush;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the analytics tracker shared by all screens and starts the image loader they use.
 */
public class ApplicationController extends Application {

	private final Tracker mTracker = new Tracker();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public Tracker getTracker() {
		return mTracker;
	}
}
