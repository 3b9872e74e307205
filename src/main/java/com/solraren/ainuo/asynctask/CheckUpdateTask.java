/*
 * Checks for a newer app version. Constructing the task immediately shows a cancelable spinner.
 * The background step sends the version code given to execute, plus the fixed product code 12, to
 * the server. On the main thread the dialog is dismissed and the result is either reported as no
 * update or handed to UpdateManager.
 */
package com.solraren.ainuo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solraren.ainuo.app.UpdateManager;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<Integer,Void,JSONObject> {
   private Context mContext;
   private UpdateManager mUpdateManager;
   private ProgressDialog dialog;
   private static final int PRODUCT_CODE=12;
	public CheckUpdateTask(Context context)
	{
		mContext = context;
		mUpdateManager=new UpdateManager(mContext);
		dialog=new ProgressDialog(mContext);
		dialog.setCancelable(true);
		dialog.setMessage("正在检测新版本...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog appears at construction time, before execute is called, so the task must be
		// built on the UI thread with a context that can show dialogs.
		dialog.show();
	}
	@Override
	protected JSONObject doInBackground(Integer...params) {
		WebApi api=new WebApi();
		// Uses the first Integer passed to execute as a string; calling execute with no arguments
		// throws ArrayIndexOutOfBoundsException.
		JSONObject object=api.checkUpdate("VersionInfo", params[0]+"", PRODUCT_CODE+"");
		return object;
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		// A null response and an object with no keys both count as no update.
		if(result==null||result.length()==0)
		{
			dialog.dismiss();
			Toast.makeText(mContext, "暂无更新版本！", Toast.LENGTH_SHORT).show();
		}else
		{
			dialog.dismiss();
			// opt returns null for a missing key, which the cast passes through; a non-string
			// value makes the cast throw.
			String apkurl=(String)result.opt("app");
			String info=(String)result.opt("info");
			String publicVersion=(String)result.opt("publicVersion");

			mUpdateManager.checkUpdate(info,apkurl,publicVersion);
		}
		super.onPostExecute(result);
	}
	
	
}
