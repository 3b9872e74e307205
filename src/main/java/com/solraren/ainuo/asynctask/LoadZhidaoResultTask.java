/*
 * Fetches one course text for args[0] and args[1] on a worker thread and posts it as the "result"
 * string to the caller's Handler. doInBackground sets result or error, and onPostExecute, run
 * afterward on the main thread, reads them to send DOWNLOAD_RESULT or DOWNLOAD_ERROR.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activitya.ZhidaoActivity;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

public class LoadZhidaoResultTask extends AsyncTask<String, Void, Void>{

    private boolean error = false;
    private Context context = null;
    private Handler mHandler;
    /**
     * Starts as an empty string and is overwritten only by a completed read of CourseContent.
     */
    private String result = "";
    
    public LoadZhidaoResultTask(Context context, Handler mHandler) {
        this.context = context; 
        this.mHandler = mHandler;
    }
    @Override
    protected Void doInBackground(String... args) {
        WebApi webApi = new WebApi();
        // args needs two elements; this call is outside the try, so an exception it throws
        // bypasses DOWNLOAD_ERROR.
        JSONObject object = webApi.loadZhidaoResultByUserId("AinuoCourse", args[0], args[1]);
        try {
            // Only a null response reaches the catch; a missing key gives an empty result with
            // DOWNLOAD_RESULT.
            result = object.optString("CourseContent");
            Log.d("LoadZhidaoResultTask", "他妈的氛围及佛额外->" + result);
        } catch (Exception e) {
            error = true;
            e.printStackTrace();
        }
        return null;
    }

    
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message ();
        if (error) {
            // DOWNLOAD_ERROR is the same failure code the course list tasks use.
            msg.what = ZhidaoActivity.DOWNLOAD_ERROR;
            mHandler.sendMessage(msg);
        } else {
            Bundle b = new Bundle();
            // The text travels under the key "result"; a blank value means the response lacked
            // CourseContent.
            b.putString("result", result);
            msg.setData(b);
            msg.what = ZhidaoActivity.DOWNLOAD_RESULT;
            mHandler.sendMessage(msg);
        }
    }

}
