/*
 * Loads a class's sign-in summary off the UI thread and passes it to the sign-in screen's Handler.
 * getDataByJsonObject reads the expected, arrived and absent counts as strings, then builds one
 * QDBabyItems per entry of the babys array with each child's arrival result. Both the data and the
 * error outcome are queued with sendMessage.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.QiandaoActivity;
import com.solraren.ainuo.bean.QDBabyItems;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadQiandaoTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Handler mHandler;
    private boolean error = false;
    private List<QDBabyItems> metaDataList;
    /**
     * Kept as the strings the server sent; nothing here converts them or checks them against the
     * list length.
     */
    private String shouldCount, arriveCount, noArrayCount;

    public LoadQiandaoTask(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(String... params) {
        JSONObject jsonObject = new WebApi().getQiandaoAllInfosByUserId("ClassSignIN_Details",
                params[0], params[1]);
        getDataByJsonObject(jsonObject);
        return null;
    }

    private void getDataByJsonObject(JSONObject jsonObject) {
        try {
            //解析出各个基本星系啊
            shouldCount = jsonObject.optString("ShouldCount");
            arriveCount = jsonObject.optString("arriveCount");
            noArrayCount = jsonObject.optString("noArriveCount");

            // Unlike the optString reads above, getJSONArray throws when babys is missing or not
            // an array, so that case sets error even though the counts were already read.
            JSONArray arrays = jsonObject.getJSONArray("babys");
            metaDataList = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject item = arrays.getJSONObject(i);
                QDBabyItems baby = new QDBabyItems();
                // Key case matters: id and name come from "ID" and "Name", while photo and result
                // use lower-case keys.
                baby.setId(item.optString("ID"));
                baby.setName(item.optString("Name"));
                baby.setPhoto(item.optString("photo"));
                baby.setIsArrival(item.optString("result"));
                metaDataList.add(baby);
            }
        } catch (Exception e) {
            error = true;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message();
        // The expected count is sent as totleCount and the absent count as noArrayCount.
        if (error) {
            msg.what = QiandaoActivity.DATA_ERROR;
            mHandler.sendMessage(msg);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("babyInfoList", (Serializable) metaDataList);
            bundle.putString("totleCount", shouldCount);
            bundle.putString("arriveCount", arriveCount);
            bundle.putString("noArrayCount", noArrayCount);
            msg.setData(bundle);
            msg.what = QiandaoActivity.LOAD_QIANDAOINFOS;
            mHandler.sendMessage(msg);
        }
    }
}
