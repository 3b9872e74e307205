/*
 * Runs the download in doInBackground on a worker thread and the reply in onPostExecute on the
 * main thread, with metaDataList and error as the state passed between them. Each element of the
 * returned JSON array becomes a CourseItem carrying its ID and CourseName values. An exception
 * while walking the array sets error, so the handler then receives DOWNLOAD_ERROR and no list.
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
 * Loads software entries for args[0] and args[1]; success posts them under "SoftwareList" with
 * DOWNLOAD_AINUOSOFTWARE.
 */
public class LoadZhidaoSoftwareTask extends AsyncTask<String, Void, Void>{
	private boolean error = false;
	private Context context = null;
	private Handler mHandler;
	private List<CourseItem> metaDataList;
	
	public LoadZhidaoSoftwareTask(Context context, Handler mHandler) {
		this.context = context;	
		this.mHandler = mHandler;
	}
	@Override
    protected Void doInBackground(String... args) {
        WebApi webApi = new WebApi();
        // args needs at least two strings; an exception raised by this call is outside every try
        // and is not turned into DOWNLOAD_ERROR.
        JSONArray array = webApi.loadZhidaoSoftwareByUserId("AinuoCourseSoftware", args[0], args[1]);
        metaDataList = soveDataByJsonArray(array);
        return null;
    }
	/**
	 * Keeps response order and reads names from the CourseName key, where the topic and theme
	 * loaders use CourseTitle and courseName; an empty array yields an empty list that still
	 * counts as success.
	 */
	private List<CourseItem> soveDataByJsonArray(JSONArray array) {
	    List<CourseItem> metadatalist = new ArrayList<CourseItem>();
	    try {		       
	        for (int i = 0; i < array.length(); i++) {
	            JSONObject object = array.getJSONObject(i);
	                CourseItem data = new CourseItem();
	                data.setID(object.optString("ID"));
	                data.setCourseName(object.optString("CourseName"));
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
            b.putSerializable("SoftwareList", (Serializable) metaDataList);
            msg.setData(b);
            msg.what = ZhidaoActivity.DOWNLOAD_AINUOSOFTWARE;
            mHandler.sendMessage(msg);
        }
    }

}
