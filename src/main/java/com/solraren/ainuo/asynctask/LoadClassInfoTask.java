/*
 * Loads the user's class page from MyClass_Home. The response object supplies a one-entry
 * ClassInfoItem list with counts, class name and teachers. Its babys array becomes a BabysInfoItem
 * list with name, birthday, head image, sex and nationality. Both lists are sent to
 * MyclassActivity's handler under classInfoList and babyList with LOAD_MYCLASSLIST, or ERROR. Any
 * parse failure flags the whole load as an error.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.MyclassActivity;
import com.solraren.ainuo.bean.BabysInfoItem;
import com.solraren.ainuo.bean.ClassInfoItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadClassInfoTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Handler mHandler;
	private boolean error=false;
	private List<ClassInfoItem> infoMetaDataList;
	private List<BabysInfoItem> babyMetaDataList;
	public LoadClassInfoTask(Context context,Handler mHandler) {
		this.context = context;
		this.mHandler=mHandler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi api=new WebApi();
		// params[0] is the user id.
		JSONObject jsonObject= api.listClassInfoByUserId("MyClass_Home", params[0]);
		soveDataByJsonObject(jsonObject);
		return null;
	}
	private void soveDataByJsonObject(JSONObject jsonObject) {
		try {
			infoMetaDataList = new ArrayList<ClassInfoItem>();
			babyMetaDataList=new ArrayList<BabysInfoItem>();
			// The class header always becomes exactly one list entry, which is built before the
			// baby array is read.
			ClassInfoItem classInfoItem=new ClassInfoItem();
			classInfoItem.setBabyCount(jsonObject.optString("babyCount"));
			classInfoItem.setBoysCount(jsonObject.optString("boysCount"));
			classInfoItem.setClassName(jsonObject.optString("className"));
			// The JSON key is spelled grilsCount and must match the server's field name exactly.
			classInfoItem.setGirlsCount(jsonObject.optString("grilsCount"));
			classInfoItem.setHeadTeacher(jsonObject.optString("headTeacher"));
			classInfoItem.setOtherTeachers(jsonObject.optString("otherTeacher"));
			infoMetaDataList.add(classInfoItem);
			// Unlike the optString reads, getJSONArray throws JSONException when babys is missing
			// or not an array, so the whole load is flagged as an error even though the header
			// parsed. With two baby objects, babyMetaDataList ends with two items.
			JSONArray jsonArray=jsonObject.getJSONArray("babys");
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject object=jsonArray.getJSONObject(i);
				BabysInfoItem babysInfoItem=new BabysInfoItem();
				babysInfoItem.setName(object.optString("name"));
				babysInfoItem.setBirthday(object.optString("birthday"));
				babysInfoItem.setHeadImg(object.optString("headImg"));
				babysInfoItem.setSex(object.optString("sex"));
				babysInfoItem.setNational(object.optString("national"));
				babyMetaDataList.add(babysInfoItem);
			}
			
		} catch (Exception e) {
			error=true;
		}
		
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message message=new Message();
		if(error)
		{
			message.what=MyclassActivity.ERROR;
			mHandler.handleMessage(message);
		}else
		{
			Bundle bundle =new Bundle();
			bundle.putSerializable("classInfoList",(Serializable)infoMetaDataList);
			bundle.putSerializable("babyList", (Serializable)babyMetaDataList);
			message.setData(bundle);
			message.what=MyclassActivity.LOAD_MYCLASSLIST;
			mHandler.sendMessage(message);
		}
	}
}
