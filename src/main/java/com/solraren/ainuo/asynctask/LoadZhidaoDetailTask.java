/*
 * Fetches one detail record on a worker thread with args[0] and args[1], copies seven fields of
 * the returned JSON object into a single ZhidaoDetailItem, and reports to the caller's Handler
 * from the main thread. doInBackground fills item, metaDataList and error, and onPostExecute,
 * which AsyncTask runs after it, reads them to choose between DATA_ERROR and LOAD_ZHIDAODETAIL.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.ZhidaoDetailActivity;
import com.solraren.ainuo.bean.ZhidaoDetailItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadZhidaoDetailTask extends AsyncTask<String, Void, Void> {
	/**
	 * Set only by the catch block, so a failure while reading the response, such as a null object,
	 * switches the posted message to DATA_ERROR.
	 */
	private boolean error = false;
	private Context context = null;
	private Handler mHandler;
	private List<ZhidaoDetailItem> metaDataList;
	private ZhidaoDetailItem item;
	public LoadZhidaoDetailTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}
	@Override
	protected Void doInBackground(String... args) {
		item = new ZhidaoDetailItem();
		metaDataList = new ArrayList<ZhidaoDetailItem>();
		WebApi webApi = new WebApi();
		// args must hold at least two strings; this call sits outside the try, so an exception
		// thrown here is not turned into DATA_ERROR.
		JSONObject object = webApi.LoadZhidaoDetailByUserId("TeacherAinuo_Details", args[0], args[1]);
		try {
			// optString yields an empty string for a missing key, so a partial response still
			// succeeds with blank fields; a null object lands in the catch instead.
			item.setCourseType(object.optString("ainuocourseType"));
			item.setTitle(object.optString("title"));
			item.setContent(object.optString("course"));
			item.setPhoto(object.optString("coursePhoto"));
			item.setSummary(object.optString("summary"));
			item.setCreater(object.optString("Creater"));
			item.setCreateTime(object.optString("createrTime"));
			// On success the list therefore carries exactly one item.
			metaDataList.add(item);
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			// LOAD_ZHIDAODETAIL carries the list under "ItemList".
			msg.what = ZhidaoDetailActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		} else {
			msg.what = ZhidaoDetailActivity.LOAD_ZHIDAODETAIL;
			Bundle b = new Bundle();
			b.putSerializable("ItemList", (Serializable)metaDataList);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
