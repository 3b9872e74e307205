/*
 * Fetches the number of unread school notices as a string, parses it on the background thread and,
 * only on success, queues it to the main screen's Handler as an int.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activitya.MainActivity;
import com.solraren.ainuo.web.WebApi;

public class LoadUnreadGonggaokTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Handler mHandler;
    private boolean error = false;
    private String result;
    /**
     * Left at -1 when parsing fails; that case sends nothing.
     */
    private int count = -1;

    public LoadUnreadGonggaokTask(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(String... params) {
        String countString = new WebApi().getUnreadGonggaoCount("ArticleSchool_Unread", params[0]);
        try {
            // Integer.parseInt accepts only a plain decimal: "5" gives 5, while null or " 5" throw
            // NumberFormatException and set error.
            count = Integer.parseInt(countString);
        } catch (Exception e) {
            error = true;
        }
        // Logged whether or not parsing succeeded.
        Log.d("LoadUnreadGonggaoTask", "获取到的 result=" + countString);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message();
        // On failure no message is sent at all, so the handler only ever sees LOAD_UNREAD_GONGGAO
        // with count.
        if (!error) {
            msg.what = MainActivity.LOAD_UNREAD_GONGGAO;
            Bundle bundle = new Bundle();
            bundle.putInt("count", count);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }
}
