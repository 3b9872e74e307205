package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.Handler;

import com.solraren.ainuo.activitya.QiandaoActivity;
import com.solraren.ainuo.web.WebApi;

/**
 * Sends the sign-in: userid, the arrived babies' ids, the ids no longer arrived (comma lists).
 */
public class UploadChuqinTask extends UploadResultTask {
	public UploadChuqinTask(Context context, Handler handler) {
		super(handler, QiandaoActivity.UPLOAD_QIANDAO, QiandaoActivity.DATA_ERROR_UP);
	}

	@Override
	protected String send(WebApi api, String... params) {
		return api.uploadQiandaoByUserId("ClassSignIN_Add", params[0], params[1], params[2]);
	}
}
