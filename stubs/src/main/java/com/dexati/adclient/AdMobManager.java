// Stand-in for the ad service: no ad is ever ready, and show() does nothing.
package com.dexati.adclient;

import android.app.Application;

public class AdMobManager {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
