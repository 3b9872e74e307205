package com.solraren.ainuo.cache;

import android.content.Context;
import android.view.Display;

/**
 * The same loader under the name the selection, knowledge detail and preview screens use.
 */
public class ImageDownLoader2 extends ImageDownLoader {
	public ImageDownLoader2(Context context, Display display) {
		super(context, display);
	}
}
