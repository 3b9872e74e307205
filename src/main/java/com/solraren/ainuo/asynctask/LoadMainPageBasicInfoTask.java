/*
 * Fetches the user's score and attendance values on a background thread and passes them to the
 * main screen's Handler as strings. Both outcomes go through handleMessage, so the handler runs
 * immediately on the UI thread rather than from the queue.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activitya.MainActivity;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

public class LoadMainPageBasicInfoTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Handler mHandler;
    private boolean error = false;
    /**
     * Start empty and are only sent when error is false.
     */
    private String score = "";
    private String attendance = "";

    public LoadMainPageBasicInfoTask(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // A null response throws on the first optString and sets error; keys are case-sensitive,
        // so attendance is read from "Attendance" with a capital A.
        JSONObject jsonObject = new WebApi().LoadMainPageBasicInfoByUserId("integAttend", strings[0]);
        try {
            score = jsonObject.optString("integral");
            attendance = jsonObject.optString("Attendance");
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Message msg = new Message();
        if (error) {
            msg.what = MainActivity.LOAD_BASICINFO_ERROR;
            mHandler.handleMessage(msg);
        } else {
            msg.what = MainActivity.LOAD_BASICINFO;
            Bundle bundle = new Bundle();
            bundle.putString("score", score);
            bundle.putString("attendance", attendance);
            msg.setData(bundle);
            mHandler.handleMessage(msg);
        }
        super.onPostExecute(aVoid);
    }
}
