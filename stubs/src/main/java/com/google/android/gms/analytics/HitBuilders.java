// Stand-in for Google Analytics' HitBuilders (not served here): builds the hit that Tracker logs.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			return Collections.singletonMap("hitType", "appview");
		}
	}
}
