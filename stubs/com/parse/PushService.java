// Stand-in for the push service's channel subscription (the real SDK can't be had here): does
// nothing, so no push arrives.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}
}
