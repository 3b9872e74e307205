/*
 * Loads a class's attendance rate and the names of absent babies through ClassSignIN_Time, using
 * two execute parameters. The values travel to ChuqinActivity's handler as chuqinlv and
 * unreachednames with LOAD_CLASSCHUQINLV, or ERROR_LOADCHUQINLV.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.ChuqinActivity;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

public class LoadChuqinInfoTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private String chuqinlv;
	private String unReachedNames;

	public LoadChuqinInfoTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		WebApi api = new WebApi();
		JSONObject jsonObject = api.loadChuqinInfoByUserId("ClassSignIN_Time",
				params[0], params[1]);
		soveDataByJsonObject(jsonObject);
		return null;
	}

	private void soveDataByJsonObject(JSONObject jsonObject) {
		try {
			// Missing keys give empty strings and do not set error; only a null response, which
			// throws NullPointerException, sets it.
			chuqinlv = jsonObject.optString("attendance");
			unReachedNames = jsonObject.optString("unReachNames");
		} catch (Exception e) {
			error = true;
		}

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = ChuqinActivity.ERROR_LOADCHUQINLV;
			// The error case is handled synchronously via handleMessage, while success is queued
			// with sendMessage.
			mHandler.handleMessage(msg);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("chuqinlv", chuqinlv);
			// The bundle key is all lowercase and must match the reader's key exactly.
			bundle.putString("unreachednames", unReachedNames);
			msg.setData(bundle);
			msg.what = ChuqinActivity.LOAD_CLASSCHUQINLV;
			mHandler.sendMessage(msg);
		}
	}
}
