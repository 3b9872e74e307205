/*
 * doInBackground fetches a JSON array on a worker thread, soveDataByJsonArray maps each element to
 * a CourseItem of ID and courseName, and onPostExecute on the main thread posts the outcome to the
 * Handler. error is set only in the parsing catch and picks the failure branch.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.ZhidaoActivity;
import com.solraren.ainuo.bean.CourseItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads themes using only args[0]; success posts them under "titleList" with
 * DOWNLOAD_AINUOTITLE, failure with the shared DOWNLOAD_ERROR.
 */
public class LoadZhidaoTitleTask extends AsyncTask<String, Void, Void>{

	private boolean error = false;
	private Context context = null;
	private Handler mHandler;
	private List<CourseItem> metaDataList;
	
	public LoadZhidaoTitleTask(Context context, Handler mHandler) {
		this.context = context;	
		this.mHandler = mHandler;
	}
	@Override
    protected Void doInBackground(String... args) {
        WebApi webApi = new WebApi();
        // Only one argument is sent, so args may hold a single string; an empty args array makes
        // this line throw outside any try.
        JSONArray array = webApi.loadZhidaoTitleByUserId("AinuoCourseTheme",args[0]);
        metaDataList = soveDataByJsonArray(array);
        return null;
    }
	/**
	 * The key is lower-case courseName; a response using another casing would give blank names
	 * through optString rather than an error. A null array or a non-object element trips the catch
	 * and sets error.
	 */
	private List<CourseItem> soveDataByJsonArray(JSONArray array) {
	    List<CourseItem> metadatalist = new ArrayList<CourseItem>();
	    try {		       
	        for (int i = 0; i < array.length(); i++) {
	            JSONObject object = array.getJSONObject(i);
	                CourseItem data = new CourseItem();
	                data.setID(object.optString("ID"));
	                data.setCourseName(object.optString("courseName"));
	                metadatalist.add(data);
	        } 
	    } catch (Exception e) {
	        e.printStackTrace();
	        error = true;
	    }
	    return metadatalist;
	}

	
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Message msg = new Message ();
        if (error) {
            msg.what = ZhidaoActivity.DOWNLOAD_ERROR;
            mHandler.sendMessage(msg);
        } else {
            Bundle b = new Bundle();
            b.putSerializable("titleList", (Serializable) metaDataList);
            msg.setData(b);
            msg.what = ZhidaoActivity.DOWNLOAD_AINUOTITLE;
            mHandler.sendMessage(msg);
        }
    }

}
