/*
 * Loads one school announcement's detail off the UI thread and hands it to the detail screen's
 * Handler. doInBackground fetches a JSON object, soveDataByJsonObject copies its date, title and
 * content into a GonggaoListItem, and onPostExecute picks the message from the error flag.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.GonggaoDetailActivity;
import com.solraren.ainuo.bean.GonggaoListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadGonggaoDetailTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Handler mHandler;
    private List<GonggaoListItem> metaDataList;
    private boolean error = false;

    public LoadGonggaoDetailTask(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] and params[1] are passed to the API in that order; both must be supplied or
        // the array access throws.
        JSONObject jsonArray = new WebApi().listGonggaoDetailByUserId("ArticleSchool_Detils",
                params[0], params[1]);
        soveDataByJsonObject(jsonArray);
        return null;
    }

    /**
     * The response is a single object wrapped in a one-element list. A null response throws here,
     * sets error and leads to DATA_ERROR.
     */
    private void soveDataByJsonObject(JSONObject jsonArray) {
        try {
            // Built before any field is read, so on a null response the list exists but stays
            // empty; only error decides what is sent.
            metaDataList = new ArrayList<>();
			GonggaoListItem item = new GonggaoListItem();
			// optString gives an empty string for a missing key, so absent fields do not set
			// error; only a null object does.
			item.setDate(jsonArray.optString("createTime"));
			item.setTitle(jsonArray.optString("title"));
			item.setContent(jsonArray.optString("content"));
			metaDataList.add(item);
        } catch (Exception e) {
            error = true;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Message msg = new Message();
        // LOAD_TONGZHIDETAIL carries gonggaoDetailList. handleMessage runs the handler at once on
        // the UI thread instead of queueing the message.
        if (error) {
            msg.what = GonggaoDetailActivity.DATA_ERROR;
            mHandler.handleMessage(msg);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("gonggaoDetailList", (Serializable) metaDataList);
            msg.setData(bundle);
            msg.what = GonggaoDetailActivity.LOAD_TONGZHIDETAIL;
            mHandler.handleMessage(msg);
        }
    }
}
