/*
 * Adds a class notice through the ArticleClass_Add call; UploadResultTask posts the reply under
 * UPLOAD_TONGZHI, or DATA_ERROR when none came.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.Handler;

import com.solraren.ainuo.activitya.TongzhiAddActivity;
import com.solraren.ainuo.web.WebApi;

/**
 * Adds a class notice: userid, title, content.
 */
public class UploadTongzhiTask extends UploadResultTask {
	public UploadTongzhiTask(Context context, Handler handler) {
		super(handler, TongzhiAddActivity.UPLOAD_TONGZHI, TongzhiAddActivity.DATA_ERROR);
	}

	@Override
	protected String send(WebApi api, String... params) {
		// Only the first three params are read.
		return api.uploadTongzhiByUserId("ArticleClass_Add", params[0], params[1], params[2]);
	}
}
