/*
 * Creates and logs in a chat account on a background thread, then reports the outcome to the
 * caller's handler on the main thread. doInBackground ignores what createAccount returns and logs
 * in with the same pair. The login callback stores the id and password in the shared helper and
 * raises a flag that becomes the task's result, which onPostExecute maps to one of two message
 * codes.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.solraren.ainuo.activitya.LoginActivity;
import com.solraren.ainuo.common.BaseApplication;

/**
 * Registers chat account params[0] with password params[1] (an existing account is fine), then
 * logs it in; posts TASK_LOGINCHAT_SUCCESS or TASK_REGISTER_FAILE.
 */
public class RegisterAndLoginChatServiceTask extends AsyncTask<String, Void, Boolean> {
	private Context context;
	private Handler mHandler;

	public RegisterAndLoginChatServiceTask(Context context, Handler handler) {
		this.context = context;
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		final DemoHXSDKHelper helper = BaseApplication.hxSDKHelper;
		helper.createAccount(params[0], params[1]);
		// A one-element array, since the anonymous callback cannot assign a local; the result is
		// whatever it holds when login returns.
		final boolean[] logined = { false };
		helper.login(params[0], params[1], new EMCallBack() {
			@Override
			public void onSuccess() {
				helper.setHXId(params[0]);
				helper.setPassword(params[1]);
				logined[0] = true;
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		return logined[0];
	}

	@Override
	protected void onPostExecute(Boolean logined) {
		super.onPostExecute(logined);
		mHandler.sendEmptyMessage(logined ? LoginActivity.TASK_LOGINCHAT_SUCCESS
				: LoginActivity.TASK_REGISTER_FAILE);
	}
}
