/*
 * Fetches the babies a user can pick from and delivers them to SelectBabysActivity's handler. Each
 * JSON element becomes a Babys entry with name, head image and id, and every entry starts
 * unselected. Both results are queued with sendMessage: LOAD_BABYS with the list under
 * allBabysList, or DATA_ERROR. The parse result is kept in metaDataList between the background and
 * main-thread steps.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activitya.SelectBabysActivity;
import com.solraren.ainuo.bean.Babys;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAllBabysToSelectTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private List<Babys> metaDataList;

	public LoadAllBabysToSelectTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		Log.d("LoadAllBabysToSelectTask","doInBackground");
		WebApi api = new WebApi();
		JSONArray jsonArray = api.listAllBabysToSelect("WonderfulMoment_Baby",
				params[0]);
		metaDataList = soveDataByJsonArray(jsonArray);
		return null;
	}

	private List<Babys> soveDataByJsonArray(JSONArray jsonArray) {
		// Returns a fresh list, or null together with error=true when any element fails. For
		// example, a null array throws on length() and yields null.
		List<Babys> babysList = new ArrayList<Babys>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				Babys babys = new Babys();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				babys.setBabyName(jsonObject.optString("baby_Name"));
				babys.setBabyHeadImg(jsonObject.optString("head"));
				babys.setId(jsonObject.optString("babyID"));
				// Every entry starts unselected, so no baby is preselected.
				babys.setIsSelected(false);
				babysList.add(babys);
			}
		} catch (Exception e) {
			babysList = null;
			error = true;
		}
		return babysList;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = SelectBabysActivity.DATA_ERROR;
			// Unlike the sibling tasks, both branches use sendMessage, so the handler receives
			// either result later on its own looper.
			mHandler.sendMessage(msg);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("allBabysList", (Serializable) metaDataList);
			msg.setData(bundle);
			msg.what = SelectBabysActivity.LOAD_BABYS;
			mHandler.sendMessage(msg);
		}
	}

}
