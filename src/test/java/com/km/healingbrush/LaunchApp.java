/*
 * Finds the activity that answers the launcher intent for this package and brings it up through
 * setup(). It then draws its whole window into a bitmap and saves it as a PNG.
 */
package com.km.healingbrush;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would and writes its first screen to target/launch.png.
 * Left out of the test run; start it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.km.healingbrush");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The first match is taken. An empty result throws here before any activity is built.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		// Passing the same intent lets the activity read the launch intent it would get from a
		// launcher.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The size comes from the layout pass in setup(). A zero width or height makes
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(activity);
	}
}
