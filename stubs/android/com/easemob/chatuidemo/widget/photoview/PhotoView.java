package com.easemob.chatuidemo.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in (stubs/) for the chat UI's zoomable image view: the served PhotoView library's view
 * under the name the app uses.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
