// Stand-in for the ad service's targeting settings (the real SDK can't be had here).
package com.adview;

public class AdViewTargeting {
	public enum UpdateMode { EVERYTIME }

	public enum RunMode { NORMAL }

	public static void setUpdateMode(UpdateMode mode) {
	}

	public static void setRunMode(RunMode mode) {
	}
}
