/*
 * Callback interface through which a download reports progress as an integer size.
 */
package com.solraren.ainuo.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
