/*
 * Shows the text as a short Toast; toast is an instance method, so callers need a DialogUtil
 * object.
 */
package com.solraren.ainuo.utils;

import android.content.Context;
import android.widget.Toast;

public class DialogUtil {
	public void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
