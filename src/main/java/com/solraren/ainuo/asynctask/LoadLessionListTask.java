/*
 * Loads the day's lessons off the UI thread, sorts them by begin time and hands them to the main
 * screen's Handler. getDataByJsonArray appends one LessionItem per array element to metadataList
 * and then sorts it with sortByTime; any exception sets error, and onPostExecute then sends
 * LOAD_LESSIONS_ERROR instead of the list.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.MainActivity;
import com.solraren.ainuo.bean.LessionItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadLessionListTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private Handler mHandler;
    private boolean error = false;
    /**
     * Filled in place by the parser; an AsyncTask instance runs only once, so it only ever holds
     * one response.
     */
    private List<LessionItem> metadataList = new ArrayList<>();

    public LoadLessionListTask(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] and params[1] go to the API unchanged; a null result throws on length() inside
        // the parser and becomes an error.
        JSONArray jsonArray = new WebApi().listLessionsByUserId("DayCourse_List", params[0], params[1]);
        getDataByJsonArray(jsonArray);
        return null;
    }

    private void getDataByJsonArray(JSONArray jsonArray) {
        try {
            JSONObject aLession;
            for (int i = 0; i < jsonArray.length(); i++) {
                aLession = jsonArray.getJSONObject(i);
                LessionItem item = new LessionItem();
                item.setId(aLession.optString("id"));
                item.setLessionId(aLession.optString("courseID"));
                item.setLessionName(aLession.optString("name"));
                item.setLessionBeginTime(aLession.optString("beginTime"));
                item.setLessionEndTime(aLession.optString("endTime"));

				/* 添加课程老师信息 */
                item.setCourseTeacher(aLession.optString("courseTeacher"));
                item.setCourseTeacherId(aLession.optString("courseTeacherid"));
                metadataList.add(item);
            }
            // Collections.sort is stable, so lessons with the same begin time keep the server's
            // order.
            Collections.sort(metadataList, new sortByTime());
        } catch (Exception e) {
            // The list may hold some parsed items here, but the error flag sends
            // LOAD_LESSIONS_ERROR without it.
            error = true;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message();
        // LOAD_LESSIONS carries lessionList.
        if (error) {
            // Failure is handled at once through handleMessage on the UI thread, while success is
            // queued with sendMessage.
            msg.what = MainActivity.LOAD_LESSIONS_ERROR;
            mHandler.handleMessage(msg);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("lessionList", (Serializable) metadataList);
            msg.setData(bundle);
            msg.what = MainActivity.LOAD_LESSIONS;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Orders LessionItem by begin time.
     */
    class sortByTime implements Comparator<LessionItem> {
        @Override
        public int compare(LessionItem first, LessionItem second) {
            // Plain string comparison, so times sort correctly only in one fixed-width format:
            // "08:30" comes before "10:00", but "8:30" sorts after "10:00" because '8' is greater
            // than '1'.
            return first.getLessionBeginTime().compareTo(second.getLessionBeginTime());
        }
    }
}
