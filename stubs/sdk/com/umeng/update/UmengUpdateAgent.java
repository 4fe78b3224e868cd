// Stand-in for the Umeng update SDK (UmengUpdateAgent): there is no update service, so every check
// answers "no update" and, as the real agent does in that case, shows nothing.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static boolean sUpdateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check (only wifi: " + sUpdateOnlyWifi
				+ "): no update for " + context.getPackageName());
	}
}
