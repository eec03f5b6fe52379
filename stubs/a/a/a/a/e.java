/*
 * Stand-in for an obfuscated third-party library that no registry serves. The title screen calls
 * e.a(this, new com.a.a.a_2()) in Pirates.onCreate; this stand-in does nothing, so the screen runs.
 */
package a.a.a.a;

import android.content.Context;

public class e {
	public static void a(Context context, com.a.a.a_2 argument) {
	}
}
