// Stand-in for the push service's SDK set-up (the real SDK can't be had here): does nothing.
package com.parse;

import android.content.Context;

public class Parse {
	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
