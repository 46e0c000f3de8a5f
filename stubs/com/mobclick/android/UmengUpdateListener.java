// Stand-in for the analytics service's update-check listener (the real SDK can't be had here).
package com.mobclick.android;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus);
}
