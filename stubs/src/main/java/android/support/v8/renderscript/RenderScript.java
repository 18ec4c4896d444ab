// Stand-in for the device's RenderScript runtime, whose native code cannot load here; the app's
// kernels (com.example.android.rs.sample) run as plain Java and only take this as their context.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	public void destroy() {
	}
}
