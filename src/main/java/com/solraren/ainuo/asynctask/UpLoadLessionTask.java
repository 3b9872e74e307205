/*
 * Sends a lesson's changed times to the server's DayCourse_Update call and leaves the reply to
 * UploadResultTask, which posts UPLOAD_LESSION with the text, or UPLOAD_ERROR.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.Handler;

import com.solraren.ainuo.view.LessionModifyDialog;
import com.solraren.ainuo.web.WebApi;

/**
 * Saves a lesson's times: userid, type, scheduleId, begin, end, courseId, week, teacherId.
 */
public class UpLoadLessionTask extends UploadResultTask {
	public UpLoadLessionTask(Context context, Handler handler) {
		super(handler, LessionModifyDialog.UPLOAD_LESSION, LessionModifyDialog.UPLOAD_ERROR);
	}

	@Override
	protected String send(WebApi api, String... params) {
		// Fewer than eight params throw ArrayIndexOutOfBoundsException in the background thread.
		return api.upLoadLessionByUserId("DayCourse_Update", params[0], params[1], params[2],
				params[3], params[4], params[5], params[6], params[7]);
	}
}
