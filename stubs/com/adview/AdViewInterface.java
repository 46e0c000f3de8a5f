// Stand-in for the ad service's callback interface (the real SDK can't be had here).
package com.adview;

public interface AdViewInterface {
	void onClickAd();

	void onDisplayAd();
}
