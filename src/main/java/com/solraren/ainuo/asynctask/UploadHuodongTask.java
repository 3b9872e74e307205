/*
 * Adds a weekly activity through the WeeklyActivities_Add call; UploadResultTask posts the raw
 * reply under UPLOAD_HUODONG, or DATA_ERROR when it is null or empty.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.Handler;

import com.solraren.ainuo.activitya.HuodongAddActivity;
import com.solraren.ainuo.web.WebApi;

/**
 * Adds a weekly activity: userid, title, address, peoples, inDate, process, significance, evaluation.
 */
public class UploadHuodongTask extends UploadResultTask {
	public UploadHuodongTask(Context context, Handler handler) {
		super(handler, HuodongAddActivity.UPLOAD_HUODONG, HuodongAddActivity.DATA_ERROR);
	}

	@Override
	protected String send(WebApi api, String... params) {
		// Needs all eight params; a shorter array throws ArrayIndexOutOfBoundsException.
		return api.uploadHuodongByUserId("WeeklyActivities_Add", params[0], params[1],
				params[2], params[3], params[4], params[5], params[6], params[7]);
	}
}
