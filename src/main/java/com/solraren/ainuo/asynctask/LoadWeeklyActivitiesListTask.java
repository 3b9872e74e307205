/*
 * Fetches one page of a user's weekly activities and posts it to a handler. doInBackground turns
 * each array element into a WeeklyActivitiesItem through getItemByJsonObject. A null array or a
 * non-object element throws and sets error, and the partly built list is not sent. onPostExecute
 * sends DATA_ERROR, or LOAD_WEEKLYACTIVITIESLIST with the list under weeklyActivitiesList.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.HuodongActivity;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads page params[1] of the weekly activities of user params[0].
 */
public class LoadWeeklyActivitiesListTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private List<WeeklyActivitiesItem> metaDataList;

	public LoadWeeklyActivitiesListTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		JSONArray jsonArray = new WebApi().listWeeklyActivitiesByUserId(
				"WeeklyActivities_List", params[0], params[1]);
		// Each run gets a fresh list; an empty array yields an empty list and no error.
		metaDataList = new ArrayList<WeeklyActivitiesItem>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				metaDataList.add(getItemByJsonObject(jsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			error = true;
		}
		return null;
	}

	/**
	 * The keys a list row and the detail share.
	 */
	static WeeklyActivitiesItem getItemByJsonObject(JSONObject object) {
		WeeklyActivitiesItem item = new WeeklyActivitiesItem();
		// optString returns an empty string for a missing key, so absent fields never throw here;
		// only a null object does.
		item.setId(object.optString("id"));
		item.setTitle(object.optString("title"));
		item.setAddress(object.optString("address"));
		item.setPeoples(object.optString("peoples"));
		item.setInDate(object.optString("inDate"));
		// The server's createTime becomes the item's publish time.
		item.setPublishTime(object.optString("createTime"));
		return item;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = HuodongActivity.DATA_ERROR;
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("weeklyActivitiesList", (Serializable) metaDataList);
			msg.setData(bundle);
			msg.what = HuodongActivity.LOAD_WEEKLYACTIVITIESLIST;
		}
		mHandler.sendMessage(msg);
	}
}
