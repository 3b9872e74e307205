/*
 * Loads the school notice list off the UI thread and sends it to the notice list screen's Handler.
 * getDataByJsonArray turns each array element into a GonggaoListItem, including its read state
 * from result and a rewritten url, and returns null with error set when parsing fails.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.GonggaoListActivity;
import com.solraren.ainuo.bean.GonggaoListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadSchoolNotifyListTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Handler mHandler;
    private boolean error = false;
    /**
     * Null after a failed parse; sent only when error is false.
     */
    private List<GonggaoListItem> metaDataList;

    public LoadSchoolNotifyListTask(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(String... params) {
        JSONArray jsonArray = new WebApi().listSchoolNotifyByUserId("ArticleSchool_List", params[0], params[1]);
        metaDataList = getDataByJsonArray(jsonArray);
        return null;
    }

    private List<GonggaoListItem> getDataByJsonArray(JSONArray jsonArray) {
        List<GonggaoListItem> gonggaoList = new ArrayList<>();
        try {
            GonggaoListItem item;
            JSONObject object;
            // A null array throws on length() and drops every item, while an empty array yields an
            // empty list and no error.
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new GonggaoListItem();
                object = jsonArray.getJSONObject(i);
                item.setId(object.optString("ID"));
                item.setTitle(object.optString("title"));
                item.setDate(object.optString("createTime"));
                item.setReaded(object.optString("result"));
                item.setContent(object.optString("content"));
                //把 url 中的 + 号换回 &
                String url = object.optString("url");
                // replace swaps every '+' in the string, not only the first: "id=3+type=1" becomes
                // "id=3&type=1", and a '+' anywhere else in the value is changed as well.
                url = url.replace('+', '&');
                item.setUrl(url);
                gonggaoList.add(item);
            }
        } catch (Exception e) {
            error = true;
            gonggaoList = null;
        }
        return gonggaoList;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message();
        // LOAD_SCHOOLNOTIFYLIST carries schoolNotifyList. Both codes are queued with sendMessage.
        if (error) {
            msg.what = GonggaoListActivity.DATA_ERROR;
            mHandler.sendMessage(msg);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("schoolNotifyList", (Serializable) metaDataList);
            msg.setData(bundle);
            msg.what = GonggaoListActivity.LOAD_SCHOOLNOTIFYLIST;
            mHandler.sendMessage(msg);
        }
    }
}
