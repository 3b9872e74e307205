package com.widget.time;

import android.app.Activity;

/**
 * Stand-in (stubs/) for the wheel date picker's screen helper.
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
