/*
 * Loads a user's babies for the attendance screen. The background step fetches a JSON array by
 * user id and turns each element into a BabyInfoChuqin with id, name and head image. The
 * main-thread step then reports the list under the key allBabysList with LOAD_ALLBABYS, or
 * ERROR_LOADBABYS if parsing failed.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.ChuqinActivity;
import com.solraren.ainuo.bean.BabyInfoChuqin;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LoadAllBabysTask extends AsyncTask<String,Void,Void>{
	private Context context;
	private Handler mHandler;
	private boolean error=false;
	private List<BabyInfoChuqin> metaDataList; 
	public LoadAllBabysTask(Context context, Handler mHandler) 
	{
		this.context = context;
		this.mHandler=mHandler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi api=new WebApi();
		// params[0] is the user id; the task needs at least one argument.
		JSONArray jsonArray= api.loadAllBabysByUserId("WonderfulMoment_Baby", params[0]);
		soveDataByJsonArray(jsonArray);
		return null;
	}
	private void soveDataByJsonArray(JSONArray jsonArray) {
		try {
			// The list is created inside the try, so a failure partway leaves a partly filled
			// list, but the error flag decides what is sent. A null array throws on length() and
			// is caught here.
			metaDataList = new ArrayList<BabyInfoChuqin>();
			for (int i=0;i<jsonArray.length();i++)
			{
				BabyInfoChuqin babyInfoChuqin=new BabyInfoChuqin();
				babyInfoChuqin.setId(jsonArray.getJSONObject(i).optString("babyID"));
				babyInfoChuqin.setName(jsonArray.getJSONObject(i).optString("baby_Name"));
				babyInfoChuqin.setHeadImg(jsonArray.getJSONObject(i).optString("head"));
				metaDataList.add(babyInfoChuqin);
			}
		} catch (Exception e) {
			error=true;
			
		}
		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg=new Message();
		if(error)
		{
			msg.what=ChuqinActivity.ERROR_LOADBABYS;
			// handleMessage is called directly, so the error case runs synchronously on the main
			// thread instead of being queued like the success case.
			mHandler.handleMessage(msg);
		}else
		{
			Bundle bundle=new Bundle();
			// The cast works because ArrayList is Serializable; the element type must be
			// Serializable too for the bundle to hold it across processes.
			bundle.putSerializable("allBabysList",(Serializable)metaDataList);
			msg.setData(bundle);
			msg.what=ChuqinActivity.LOAD_ALLBABYS;
			mHandler.sendMessage(msg);
		}
	}
}
