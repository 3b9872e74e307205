/*
 * Loads one class notice's detail off the UI thread and hands it to the detail screen's Handler.
 * The response object's createTime, title and summany values fill a single ClassNotifyItem, which
 * is sent in a one-element list unless parsing failed.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.TongzhiDetailActivity;
import com.solraren.ainuo.bean.ClassNotifyItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadTongzhiDetailTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Handler mHandler;
    private List<ClassNotifyItem> metaDataList;
    private boolean error = false;

    public LoadTongzhiDetailTask(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] and params[1] are passed to the API in that order.
        JSONObject jsonArray = new WebApi().listClassNotifyDetailByUserId("ArticleClass_Detils",
                params[0], params[1]);
        soveDataByJsonObject(jsonArray);
        return null;
    }

    /**
     * A null response throws here, sets error and leads to DATA_ERROR.
     */
    private void soveDataByJsonObject(JSONObject jsonArray) {
        try {
            // The list is created before the first read, so it exists but stays empty when the
            // response is null; error alone decides the message.
            metaDataList = new ArrayList<>();
            ClassNotifyItem item = new ClassNotifyItem();
            item.setTime(jsonArray.optString("createTime"));
            item.setTitle(jsonArray.optString("title"));
            // The body stored as content is read from the summany key, not from content; a missing
            // key gives an empty string and no error.
            item.setContent(jsonArray.optString("summany"));
            metaDataList.add(item);
        } catch (Exception e) {
            error = true;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Message msg = new Message();
        // LOADTONGZHIDETAIL carries tongzhiDetailList. handleMessage runs the handler at once.
        if (error) {
            msg.what = TongzhiDetailActivity.DATA_ERROR;
            mHandler.handleMessage(msg);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tongzhiDetailList", (Serializable) metaDataList);
            msg.setData(bundle);
            msg.what = TongzhiDetailActivity.LOADTONGZHIDETAIL;
            mHandler.handleMessage(msg);
        }
    }
}
