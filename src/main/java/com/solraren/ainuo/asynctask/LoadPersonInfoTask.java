/*
 * Fetches a person's name, photo URL and mobile number on a background thread and passes them to
 * the Handler in a Bundle under userName, userHeadUrl and userPhone.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

public class LoadPersonInfoTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Handler handler;
    private String headUrl, name, phone;

    public LoadPersonInfoTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // No exception is caught here, so a null response fails the task inside doInBackground and
        // onPostExecute does not run.
        JSONObject jsonObject = new WebApi().listPersonInfoByUserId("personBaseInfo", strings[0], strings[1]);
        name = jsonObject.optString("personName");
        headUrl = jsonObject.optString("personImg");
        phone = jsonObject.optString("mobile");//电话
        Log.d("LoadPersonInfoTask", "name = " + name + "   headUrl =" + headUrl);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Bundle bundle = new Bundle();
        bundle.putString("userName", name);
        bundle.putString("userHeadUrl", headUrl);
        bundle.putString("userPhone", phone);
        // No what is set, so the message arrives with what 0; handleMessage runs the handler at
        // once on the UI thread.
        Message msg = new Message();
        msg.setData(bundle);
        handler.handleMessage(msg);
    }
}
