/*
 * Releases a course through the AinuoCourseRelease call and hands UploadResultTask only the
 * reply's "result" text, so the handler gets UPLOAD_SUCCESS with that text, or DATA_ERROR.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.Handler;

import com.solraren.ainuo.activitya.ZhidaoAinuoProview;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

/**
 * Releases a course: userid, courseType, courseName, course, coursePhoto, summary.
 */
public class UploadAinuoCourseTask extends UploadResultTask {
	public UploadAinuoCourseTask(Context context, Handler handler) {
		super(handler, ZhidaoAinuoProview.UPLOAD_SUCCESS, ZhidaoAinuoProview.DATA_ERROR);
	}

	@Override
	protected String send(WebApi api, String... params) {
		JSONObject object = api.submitAinuoCourseByUserId("AinuoCourseRelease", params[0],
				params[1], params[2], params[3], params[4], params[5]);
		// optString gives "" when the key is absent, so a missing key and a null reply both end as
		// DATA_ERROR.
		return object == null ? null : object.optString("result");
	}
}
