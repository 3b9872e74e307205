/*
 * Loads a user's basic lessons for LessionModifyDialog. Each element of the CourseAndTeacher_List
 * response is mapped to a LessionItem with course id and name and teacher name and id. The list is
 * delivered under basicLessionList with LOAD_BASICLESSIONS, or LOAD_ERROR on failure. Both
 * outcomes call handleMessage directly, so the dialog's handler runs synchronously inside
 * onPostExecute.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.bean.LessionItem;
import com.solraren.ainuo.view.LessionModifyDialog;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBasicLessionsTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Handler mHandler;
	private Boolean error = false;
	private List<LessionItem> metaDataList;

	public LoadBasicLessionsTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		WebApi api = new WebApi();
		metaDataList = new ArrayList<LessionItem>();
		JSONArray jsonArray = api.LoadBasicLessionsByUserId(
				"CourseAndTeacher_List", params[0]);
		metaDataList = soveDataByJsonArray(jsonArray);

		return null;

	}

	/**
	 * Builds the list element by element; on any exception it prints the trace and returns null
	 * with error set. onPostExecute checks the flag first, so the null is never placed in the
	 * bundle.
	 */
	private List<LessionItem> soveDataByJsonArray(JSONArray jsonArray) {
		List<LessionItem> metaList = new ArrayList<LessionItem>();

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				LessionItem item = new LessionItem();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				item.setLessionId(jsonObject.optString("courseid"));
				item.setLessionName(jsonObject.optString("coursename"));
				item.setCourseTeacher(jsonObject.optString("teachername"));
				item.setCourseTeacherId(jsonObject.optString("teacherid"));
				metaList.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
			metaList = null;
			error=true;
		}
		return metaList;
	}

	@Override
	protected void onPostExecute(Void result) {
		Message msg=new Message();
		if(error)
		{
			msg.what=LessionModifyDialog.LOAD_ERROR;
			// This is a direct call, not sendMessage: the handler code runs immediately on the
			// main thread before onPostExecute returns.
			mHandler.handleMessage(msg);
		}else
		{
			msg.what=LessionModifyDialog.LOAD_BASICLESSIONS;
			Bundle bundle =new Bundle();
			bundle.putSerializable("basicLessionList", (Serializable)metaDataList);
			msg.setData(bundle);
			mHandler.handleMessage(msg);
		}
		// AsyncTask's own onPostExecute does nothing, so calling super after dispatch has no
		// effect on ordering.
		super.onPostExecute(result);
	}
}
