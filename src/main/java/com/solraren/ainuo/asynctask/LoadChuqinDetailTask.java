/*
 * Loads one baby's attendance detail through BabySignIN_Time using three parameters passed to
 * execute. It keeps the countTime and signINTime strings and passes them to ChuqinDetailActivity's
 * handler as chuqinString and chuqinDates with LOAD_BABYCHUQIN, or DATA_ERROR on failure.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.ChuqinDetailActivity;
import com.solraren.ainuo.web.WebApi;

import java.util.List;

import org.json.JSONObject;

public class LoadChuqinDetailTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Handler mHandler;
	private boolean error;
	private String chuqinString;
	private String chuqinDates;
	private List<String> metaDataList;

	public LoadChuqinDetailTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		// Both strings start empty, so they are never null when read.
		error = false;
		chuqinString = "";
		chuqinDates = "";
	}

	@Override
	protected Void doInBackground(String... params) {
		WebApi api = new WebApi();
		JSONObject jsonObject = api.listChuqinDetailByUserId(
				"BabySignIN_Time", params[0], params[1], params[2]);
		// optString returns an empty string for missing keys rather than throwing, so the catch in
		// practice only sees a null response, which fails with NullPointerException.
		try {
			chuqinString = jsonObject.optString("countTime");
			chuqinDates = jsonObject.optString("signINTime");
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = ChuqinDetailActivity.DATA_ERROR;
			// Both branches call handleMessage directly, so delivery is synchronous on the main
			// thread.
			mHandler.handleMessage(msg);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("chuqinDates", chuqinDates);
			bundle.putString("chuqinString", chuqinString);
			msg.setData(bundle);
			msg.what = ChuqinDetailActivity.LOAD_BABYCHUQIN;
			mHandler.handleMessage(msg);
		}
	}
}
