/*
 * Shows one school announcement in a WebView. onCreate loads the page whose address arrives as the
 * "itemUrl" extra. A second path, fillData, requests the announcement by its "itemId" extra
 * through LoadGonggaoDetailTask. Its handler then shows the title and date and renders the
 * unescaped content as HTML. setListener looks up the views, so it must run before either path
 * touches them.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadGonggaoDetailTask;
import com.solraren.ainuo.bean.GonggaoListItem;
import com.solraren.ainuo.utils.EscapeUnescape;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

/**
 * 公告详情
 */
public class GonggaoDetailActivity extends BaseActivity {
	private ProgressDialog pDialog;

	public static final int DATA_ERROR = 88;// 数据错误
	public static final int LOAD_TONGZHIDETAIL = 89;// 加载公告通知详情
	private TextView tvTitle;
	private TextView tvDate;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillNewData();
	}

	private void fillNewData() {
		webView.loadUrl(getItemUrl());
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_gonggao_detail);
		setTitleBarTitle("校园公告");
		// This screen uses rl_back for the back action, while the attendance screens use
		// iv_top_left.
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GonggaoDetailActivity.this.finish();
				GonggaoDetailActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);
			}
		});
	}

	@Override
	public void setListener() {
		// The view lookups happen here, not in initView, so webView is only non-null after
		// setListener runs.
		tvTitle = (TextView) findViewById(R.id.tv_gonggao_detail_title);
		tvDate = (TextView) findViewById(R.id.tv_gonggao_detail_publishdate);
		webView = (WebView) findViewById(R.id.wv_gonggao_detail);
	}

	/**
	 * 获取detail地址
	 */
	public String getItemUrl() {
		// The announcement address comes from the launching intent under the key "itemUrl".
		String itemUrl = getIntent().getExtras().getString("itemUrl");
		return itemUrl;
	}

	/**
	 * 获取详情ID
	 */
	public String getItemId() {
		String itemId = getIntent().getExtras().getString("itemId");
		return itemId;
	}

	public String getUserid() {
		String userid = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				MODE_PRIVATE).getString("userid", "");
		return userid;
	}

	@Override
	public void fillData() {

		if (NetworkUtils.isNetworkConnected(this)) {
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadGonggaoDetailTask(this, recordHandler).execute(getUserid(),
					getItemId());
		}

	}

	/**
	 * 接收消息模块
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ERROR:
				Toast.makeText(GonggaoDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT)
						.show();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case LOAD_TONGZHIDETAIL:
				List<GonggaoListItem> metadatalist = (List<GonggaoListItem>) msg
						.getData().get("gonggaoDetailList");
				// Only the first element is used, so the task's list must hold at least one item.
				GonggaoListItem item = metadatalist.get(0);
				tvTitle.setText(item.getTitle());
				tvDate.setText(item.getDate());

				// The empty default means that if unescaping fails, the WebView is given an empty
				// page.
				String finalContent = "";
				try {
					finalContent = EscapeUnescape.unescape(item.getContent());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// With a null base URL, the content is loaded as standalone HTML decoded as UTF-8.
				webView.loadDataWithBaseURL(null, finalContent, "text/html",
						"utf-8", null);

				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			}
		}
	};

}
