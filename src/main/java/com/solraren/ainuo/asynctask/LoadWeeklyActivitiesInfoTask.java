/*
 * Fetches the details of one weekly activity for a user and posts them to a handler as a one-item
 * list. doInBackground reuses the list task's parser for the shared keys, then adds process,
 * significance and evaluation. Any exception, including one from a null reply, sets error.
 * onPostExecute then sends ERROR, or LOAD_HUODONGINFO with the list under
 * weeklyActivitiesItemList.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.HuodongInfoActivity;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads weekly activity params[1] for user params[0]; its process, significance and evaluation
 * stay JavaScript-escaped as they came.
 */
public class LoadWeeklyActivitiesInfoTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private List<WeeklyActivitiesItem> metaDataList = new ArrayList<WeeklyActivitiesItem>();

	public LoadWeeklyActivitiesInfoTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		JSONObject object = new WebApi().listWeeklyActivitiesInfoByUserId(
				"WeeklyActivities_Details", params[0], params[1]);
		try {
			WeeklyActivitiesItem item = LoadWeeklyActivitiesListTask.getItemByJsonObject(object);
			// The detail's process text is stored as the item's content.
			item.setContent(object.optString("process"));
			item.setSignificance(object.optString("significance"));
			item.setEvaluation(object.optString("evaluation"));
			metaDataList.add(item);
		} catch (Exception e) {
			error = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// onPostExecute runs on the main thread after doInBackground has finished, so metaDataList
		// and error are settled by the time the message is built.
		Message msg = new Message();
		if (error) {
			msg.what = HuodongInfoActivity.ERROR;
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("weeklyActivitiesItemList", (Serializable) metaDataList);
			msg.setData(bundle);
			msg.what = HuodongInfoActivity.LOAD_HUODONGINFO;
		}
		mHandler.sendMessage(msg);
	}
}
