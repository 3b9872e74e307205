/*
 * Loads a list of question entries for args[0] and args[1] on a worker thread and delivers it to a
 * Handler once AsyncTask returns to the main thread. Each JSON element becomes a ZhidaoItem with
 * id, title, the Creater_Time value as publish date and PraisedCount as up count, all kept as
 * strings. A failure caught while parsing sets error, which makes onPostExecute pass DATA_ERROR
 * instead of LOAD_ZHIDAOLIST with the list under "ZhidaoList".
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activitya.ZhidaoListActivity;
import com.solraren.ainuo.bean.ZhidaoItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadZhidaoListTask extends AsyncTask<String, Void, Void>{
	private boolean error = false;
	private Context context = null;
	private Handler mHandler;
	private List<ZhidaoItem> metaDataList;
	
	public LoadZhidaoListTask(Context context, Handler mHandler) {
		this.context = context;	
		this.mHandler = mHandler;
	}
	@Override
    protected Void doInBackground(String... args) {
        WebApi webApi = new WebApi();
        // args needs at least two elements; the call is outside any try, so an exception from it
        // is not reported as DATA_ERROR.
        JSONArray array = webApi.loadZhidaoListByUserId("TeacherAinuo_List", args[0], args[1]);
        metaDataList = soveDataByJsonArray(array);
        return null;
    }
	/**
	 * Missing keys become empty strings through optString. A null array or an element that is not
	 * an object ends the loop in the catch, so the handler gets no partial list.
	 */
	private List<ZhidaoItem> soveDataByJsonArray(JSONArray array) {
	    List<ZhidaoItem> metadatalist = new ArrayList<ZhidaoItem>();
	    try {		       
	        for (int i = 0; i < array.length(); i++) {
	            JSONObject object = array.getJSONObject(i);
	                ZhidaoItem data = new ZhidaoItem();
	                data.setId(object.optString("id"));
	                data.setTitle(object.optString("title"));
	                data.setPublishDate(object.optString("Creater_Time"));
	                data.setUpCount(object.optString("PraisedCount"));
	                
	                metadatalist.add(data);
	        } 
	    } catch (Exception e) {
	        error = true;
	        e.printStackTrace();
	    }
	    return metadatalist;
	}

	
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Message msg = new Message ();
        if (error) {
            msg.what = ZhidaoListActivity.DATA_ERROR;
            // handleMessage is called directly, so the handler runs synchronously inside
            // onPostExecute on the main thread instead of being queued; both codes behave this way.
            mHandler.handleMessage(msg);
        } else {
        	Log.d("LoadZhidaoListActivity,71",""+ metaDataList.size());
            Bundle b = new Bundle();
            b.putSerializable("ZhidaoList",(Serializable) metaDataList);
            msg.setData(b);
            msg.what = ZhidaoListActivity.LOAD_ZHIDAOLIST;
            mHandler.handleMessage(msg);
        }
    }

}
