/*
 * Sends debug lines to Log.d under the tag given at construction.
 */
package com.solraren.ainuo.utils;

import android.util.Log;

public class Logger {
	private String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}
}
