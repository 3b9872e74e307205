/*
 * Downloads a course topic list on a worker thread for args[0] and args[1], turns each JSON
 * element into a CourseItem holding an ID and the CourseTitle value, and hands the list to the
 * caller's Handler from the main thread. doInBackground stores the list and soveDataByJsonArray
 * sets error, and onPostExecute reads both afterwards to send either DOWNLOAD_ERROR or
 * DOWNLOAD_AINUOLESSION with the list under "LessionList".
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

public class LoadZhidaoLessionTask extends AsyncTask<String, Void, Void>{
	private boolean error = false;
	private Context context = null;
	private Handler mHandler;
	private List<CourseItem> metaDataList;
	
	public LoadZhidaoLessionTask(Context context, Handler mHandler) {
		this.context = context;	
		this.mHandler = mHandler;
	}
	@Override
    protected Void doInBackground(String... args) {
        WebApi webApi = new WebApi();
        JSONArray array = webApi.loadZhidaoLessionByUserId("AinuoCourseTopic", args[0], args[1]);
        metaDataList = soveDataByJsonArray(array);
        return null;
    }
	/**
	 * Builds the list in response order, and an empty array gives an empty list that still counts
	 * as success. A null array or a non-object element throws inside the try, sets error and
	 * returns what was collected so far, which onPostExecute then discards.
	 */
	private List<CourseItem> soveDataByJsonArray(JSONArray array) {
	    List<CourseItem> metadatalist = new ArrayList<CourseItem>();
	    try {		       
	        for (int i = 0; i < array.length(); i++) {
	            JSONObject object = array.getJSONObject(i);
	                CourseItem data = new CourseItem();
	                data.setID(object.optString("ID"));
	                data.setCourseName(object.optString("CourseTitle"));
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
            // DOWNLOAD_ERROR is the failure code shared by several of these tasks.
            msg.what = ZhidaoActivity.DOWNLOAD_ERROR;
            mHandler.sendMessage(msg);
        } else {
            Bundle b = new Bundle();
            b.putSerializable("LessionList", (Serializable) metaDataList);
            msg.setData(b);
            msg.what = ZhidaoActivity.DOWNLOAD_AINUOLESSION;
            mHandler.sendMessage(msg);
        }
    }

}
