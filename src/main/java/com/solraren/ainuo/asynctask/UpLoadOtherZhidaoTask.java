package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activitya.ZhidaoActivity;
import com.solraren.ainuo.utils.FileUploadPhoto;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

/**
 * Publishes an entry, optionally uploading a photo first.
 */
public class UpLoadOtherZhidaoTask extends AsyncTask<String, Void, Void> {
	private boolean error = false;
	private Context context = null;
	private Handler mHandler;
	private boolean hasPhoto = false;
	private String resultString = "";
	private String filename = "";
	private JSONObject object;
	
	public UpLoadOtherZhidaoTask(Context context, Handler mHandler, boolean hasPhoto) {
		this.context = context;	
		this.mHandler = mHandler;
		this.hasPhoto = hasPhoto;
		
	}
	@Override
	protected Void doInBackground(String... args) {
		// When args[1], the course type, is "1" nothing is sent and error stays false, so the
		// handler still gets UPLOAD_OTHERSZHIDAO with an empty result. args needs at least four
		// elements, and seven when hasPhoto, since args[6] is read.
		if (!args[1].equals("1")) {
			if (hasPhoto) {
				Log.d("UpLoadOtherZhidaoTask", "需要上传图片");
				// The upload runs first because the file name it returns is passed to
				// sendOtherZhidaoTask.
				filename = new FileUploadPhoto().readFileUploadAinuoOtherPhoto(args[6],0,4,"", args[0]);
				Log.d("UpLoadOtherZhidaoTask", "filename = " + filename);
				if (filename.equals("")) {
					// The photo did not upload: nothing is published and the handler gets
					// UPLOAD_ERROR.
					error = true;
					return null;
				}
				object = new WebApi().sendOtherZhidaoTask("AinuoCourseRelease", args[0], args[1], args[2],args[3], filename, "");
			} else {
				Log.d("UpLoadOtherZhidaoTask", "不要上传图片");
				object = new WebApi().sendOtherZhidaoTask("AinuoCourseRelease", args[0], args[1], args[2],args[3], "", "");
			}
			
			try {
				resultString = object.optString("result");
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = ZhidaoActivity.UPLOAD_ERROR;
			mHandler.sendMessage(msg);
		} else {
			Bundle b = new Bundle();
			b.putString("result", resultString);
			msg.setData(b);
			msg.what = ZhidaoActivity.UPLOAD_OTHERSZHIDAO;
			mHandler.sendMessage(msg);
		}
	}
}
