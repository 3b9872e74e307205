/*
 * Shows one class notice on a screen with a title bar and a back control. onCreate runs initView
 * to set the layout and back action, then setListener to look up the views, then fillNewData to
 * load the page named by the intent's "itemUrl" extra into the WebView. fillData takes another
 * path: it runs LoadTongzhiDetailTask with the user id and the "itemId" extra. recordHandler then
 * fills the title, date and HTML content from the first returned item and dismisses the progress
 * dialog.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadTongzhiDetailTask;
import com.solraren.ainuo.bean.ClassNotifyItem;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

public class TongzhiDetailActivity extends BaseActivity {

	private TextView tvTitle;
	private WebView webView;
	private TextView tvDate;
	private ProgressDialog pDialog;
	public static final int DATA_ERROR = 0x48;
	public static final int LOADTONGZHIDETAIL = 0x49;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillNewData();
	}

	private void fillNewData() {
			// Relies on setListener having already assigned webView.
			webView.loadUrl(getItemUrl());
	}

	@Override
	public void initView() {
		setTitleBarTitle("班级通知");
		setContentView(R.layout.activity_tongzhi_detail);
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});

	}

	@Override
	public void setListener() {
		// Only works after initView, because the views exist only once setContentView has run.
		tvTitle=(TextView) findViewById(R.id.tv_tongzhi_detail_title);
		tvDate=(TextView) findViewById(R.id.tv_tongzhi_detail_publishdate);
		webView=(WebView) findViewById(R.id.wv_tongzhi_detail);
	}

	@Override
	public void fillData() {
		// When offline, nothing is requested and no message is shown.
		if (NetworkUtils.isNetworkConnected(this)) {
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadTongzhiDetailTask(this, recordHandler).execute(getUserid(),getItemId());
		}
	}

	Handler recordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ERROR:

				Toast.makeText(TongzhiDetailActivity.this, "获取数据时发生异常。",	Toast.LENGTH_SHORT).show();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
				
			case LOADTONGZHIDETAIL:
				// Only the first notice in the list is shown, so the list must contain at least
				// one item.
				List<ClassNotifyItem> metaDataList = (List<ClassNotifyItem>) msg.getData().get("tongzhiDetailList");
				ClassNotifyItem metaData=metaDataList.get(0);
				tvTitle.setText(metaData.getTitle());
				tvDate.setText(metaData.getTime());
				// A null base URL means the content is rendered as standalone HTML decoded as
				// UTF-8.
				webView.loadDataWithBaseURL(null, metaData.getContent(), "text/html", "utf-8", null);//设置html和数据
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;

			default:
				break;
			}
		};
	};
	public String getItemUrl(){
		// The extras must carry "itemUrl"; getItemId reads "itemId" the same way.
		String itemUrl = getIntent().getExtras().getString("itemUrl");
		return itemUrl;
	}
	public String getItemId(){
		String itemId = getIntent().getExtras().getString("itemId");
		return itemId;
	}

	public String getUserid() {
		SharedPreferences mSettings = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid = mSettings.getString("userid", "");
		return userid;
	}

}
