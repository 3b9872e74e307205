/*
 * Loads a list of growth records off the UI thread and sends it to the record screen's Handler.
 * doInBackground fetches a JSON array with the two given parameters, getDataByJsonArray maps each
 * element to a GrownRecordItem in array order, and the error flag decides which message
 * onPostExecute sends.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.JiluActivity;
import com.solraren.ainuo.bean.GrownRecordItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadGrownRecordListTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private Handler mHandler;
    private boolean error = false;
    /**
     * Null after a failed parse; only read when error is false.
     */
    private List<GrownRecordItem> metaDataList;

    public LoadGrownRecordListTask(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    protected Void doInBackground(String... params) {
        JSONArray jsonArrays = new WebApi().listGrownRecordByUserId("Baby_GrownRecord_List",
                params[0], params[1]);
        metaDataList = getDataByJsonArray(jsonArrays);
        return null;
    }

    /**
     * A null array throws on length() and an element that is not an object throws on
     * getJSONObject; either case drops the whole list and sets error. An empty array gives an
     * empty list with no error.
     */
    private List<GrownRecordItem> getDataByJsonArray(JSONArray jsonArrays) {
        List<GrownRecordItem> grownRecordItemList = new ArrayList<>();
        try {
            GrownRecordItem item;
            JSONObject jsonObject;
            for (int i = 0; i < jsonArrays.length(); i++) {
                item = new GrownRecordItem();
                jsonObject = jsonArrays.getJSONObject(i);
                // The record id comes from baby_GrownRecord_ID and the head image from photo; a
                // missing key becomes an empty string rather than an error.
                item.setId(jsonObject.optString("baby_GrownRecord_ID"));
                item.setHeadImg(jsonObject.optString("photo"));
                item.setName(jsonObject.optString("name"));
                item.setPublishTime(jsonObject.optString("createTime"));
                item.setTextWord(jsonObject.optString("textWord"));
                item.setVoice(jsonObject.optString("voice"));

                grownRecordItemList.add(item);
            }
        } catch (Exception e) {
            error = true;
            grownRecordItemList = null;
        }
        return grownRecordItemList;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        Message msg = new Message();
        // DATA_ERROR goes straight through handleMessage. LOAD_GROWNRECORDLIST is queued with
        // sendMessage and carries grownRecordList.
        if (error) {
            msg.what = JiluActivity.DATA_ERROR;
            mHandler.handleMessage(msg);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("grownRecordList", (Serializable) metaDataList);
            msg.setData(bundle);
            msg.what = JiluActivity.LOAD_GROWNRECORDLIST;
            mHandler.sendMessage(msg);
        }
    }
}
