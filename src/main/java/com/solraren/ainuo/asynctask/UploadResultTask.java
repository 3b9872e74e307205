package com.solraren.ainuo.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.web.WebApi;

/**
 * Base of the tasks that send one call and post its answer under "result" with successCode, or
 * errorCode when no answer came.
 */
public abstract class UploadResultTask extends AsyncTask<String, Void, String> {
	private Handler mHandler;
	private int successCode;
	private int errorCode;

	protected UploadResultTask(Handler handler, int successCode, int errorCode) {
		mHandler = handler;
		this.successCode = successCode;
		this.errorCode = errorCode;
	}

	protected abstract String send(WebApi api, String... params);

	@Override
	protected String doInBackground(String... params) {
		return send(new WebApi(), params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (result == null || result.equals("")) {
			msg.what = errorCode;
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			msg.setData(bundle);
			msg.what = successCode;
		}
		mHandler.sendMessage(msg);
	}
}
