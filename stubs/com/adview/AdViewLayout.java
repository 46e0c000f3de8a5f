// Stand-in for the ad service's banner (the real SDK can't be had here): an empty view that
// shows no ad.
package com.adview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {
	public AdViewLayout(Activity context, String key) {
		super(context);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
	}
}
