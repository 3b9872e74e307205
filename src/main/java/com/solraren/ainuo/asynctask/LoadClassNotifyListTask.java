/*
 * Fetches a page of class notifications through ArticleClass_List using two execute parameters.
 * Each element becomes a ClassNotifyItem with article id, creation time, title and a rewritten
 * url. The result is queued to TongzhiListActivity's handler under classNotifyList with
 * LOAD_CLASSNOTIFYLIST, or DATA_ERROR.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.TongzhiListActivity;
import com.solraren.ainuo.bean.ClassNotifyItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadClassNotifyListTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private List<ClassNotifyItem> metaDataList;

	public LoadClassNotifyListTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		WebApi api = new WebApi();
		JSONArray metaArray = api.listClassNotifyByUserId(
				"ArticleClass_List", params[0], params[1]);
		metaDataList = getDataByJsonArray(metaArray);
		return null;
	}

	/**
	 * Returns the full list, or null with error set if any element fails; a null array also fails
	 * here on length().
	 */
	private List<ClassNotifyItem> getDataByJsonArray(JSONArray metaArray) {

		List<ClassNotifyItem> metaList = new ArrayList<ClassNotifyItem>();
		try {
			for (int i = 0; i < metaArray.length(); i++) {
				ClassNotifyItem item = new ClassNotifyItem();
				JSONObject tmpObject = metaArray.getJSONObject(i);
				item.setId(tmpObject.optString("articleID"));
				item.setTime(tmpObject.optString("createTime"));
				item.setTitle(tmpObject.optString("title"));
				String url= tmpObject.optString("url");
				// Every '+' becomes '&', so "list.aspx?id=3+t=5" turns into "list.aspx?id=3&t=5";
				// a literal plus in the url would be changed too.
				url = url.replace('+', '&');
				item.setUrl(url);
				metaList.add(item);
			}
		} catch (Exception e) {
			error = true;
			metaList = null;
		}
		return metaList;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = TongzhiListActivity.DATA_ERROR;
			// Both outcomes use sendMessage, so the handler receives them later on its looper.
			mHandler.sendMessage(msg);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("classNotifyList",
					(Serializable) metaDataList);
			msg.setData(bundle);
			msg.what = TongzhiListActivity.LOAD_CLASSNOTIFYLIST;
			mHandler.sendMessage(msg);
		}
	}
}
