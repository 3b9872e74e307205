package com.solraren.waterflow.utils;

import android.content.Context;
import android.widget.ImageView;

import com.solraren.ainuo.cache.ImageDownLoader;

/**
 * The waterfall's picture loader: shows the loading image until the picture, decoded at most
 * size pixels on its longest side, arrives.
 */
public class ImageFetcher extends ImageDownLoader {
	private Context context;
	private int loadingImage;
	private boolean exitTasksEarly = false;

	public ImageFetcher(Context context, int size) {
		this.context = context;
		maxSize = size;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/**
	 * While true, no picture is fetched.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void loadImage(String url, ImageView imageView) {
		imageView.setImageResource(loadingImage);
		if (!exitTasksEarly) {
			loadImage(imageView, url, context);
		}
	}
}
