// Stand-in for the analytics, update-check and online-config service (the real SDK can't be had
// here): events are dropped, the update check finds no server, and online config is read from the
// local cache that the real service would fill.
package com.mobclick.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobclickAgent {
	/** Status reported by update(): 3, time out, as no update server is reachable here. */
	private static final int TIME_OUT = 3;

	public static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event, String label) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Posted to the main thread, so a listener set right after this call still gets the result. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(TIME_OUT);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context) {
	}

	/** The cached online-config value for key, "" when there is none. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, "");
	}
}
