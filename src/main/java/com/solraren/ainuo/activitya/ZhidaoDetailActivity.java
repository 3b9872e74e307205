/*
 * Loads one teaching-knowledge entry by the id in the launching intent and shows its title, date,
 * content and an optional photo. initView finds the text views, builds the PhotoView in code, and
 * creates the image downloader. fillData, which must run after it, starts a LoadZhidaoDetailTask
 * with the user id and item id. The task answers through recordHandler, which fills the views only
 * when the reply holds exactly one item, and it closes the progress dialog in both outcomes.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadZhidaoDetailTask;
import com.solraren.ainuo.bean.ZhidaoDetailItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

/**
 * 
 * 教学知道详情界面
 * 
 */
public class ZhidaoDetailActivity extends BaseActivity {

	// 接口相关变量

	/** 数据记录异常 */
	public static final int DATA_ERROR = 386;

	/** 加载知道详情 */
	public static final int LOAD_ZHIDAODETAIL = 385;

	// 界面控件变量
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvDate;
	private PhotoView pvPhoto;
	private LinearLayout llContainer;

	// 数据处理相关
	private ProgressDialog pDialog;
	private ImageDownLoader imageDownLoader;

	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DATA_ERROR:

				Toast.makeText(ZhidaoDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT)
						.show();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;

			case LOAD_ZHIDAODETAIL:
				Bundle data = msg.getData();
				List<ZhidaoDetailItem> metadatalist = (List<ZhidaoDetailItem>) data
						.get("ItemList");
				// Exactly one item is expected. An empty list or more than one item is reported
				// with the same error toast.
				if (metadatalist.size() == 1) {
					ZhidaoDetailItem item = metadatalist.get(0);
					tvTitle.setText(item.getTitle());
					tvDate.setText(item.getCreateTime());
					tvContent.setText(item.getContent());
					// Only a non-empty photo URL is handed to the downloader. Any exception from
					// loadImage is caught so that the text fields stay filled.
					if (!item.getPhoto().equals("")) {
						pvPhoto.setVisibility(View.VISIBLE);
						try {
							Log.d("ZhidaoDetaiActivity", "执行1");
							imageDownLoader.loadImage(pvPhoto, item.getPhoto(),
									ZhidaoDetailActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ZhidaoDetailActivity.this,
									"后台数据错误，请检查", Toast.LENGTH_SHORT).show();
						}
						Log.d("ZhidaoDetaiActivity", "执行2");
					}
				} else {
					Toast.makeText(ZhidaoDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT)
							.show();
				}

				// The dialog closes whether or not the item was usable.
				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_zhidao_detail);
		setTitleBarTitle("教学知道");
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_zhidao_detail_title);
		tvContent = (TextView) findViewById(R.id.tv_zhidao_detail_content);
		tvDate = (TextView) findViewById(R.id.tv_zhidao_detail_date);
		llContainer = (LinearLayout) findViewById(R.id.ll_zhidao_detail_photocontainer);
		// The photo view is made here instead of in the layout, so that its height can follow the
		// screen.
		pvPhoto = new PhotoView(this);
		int ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, ScreenHeight - 200);
		pvPhoto.setLayoutParams(lp);
		llContainer.addView(pvPhoto);
		imageDownLoader = new ImageDownLoader(ZhidaoDetailActivity.this,
				getWindowManager().getDefaultDisplay());

	}

	private String getItemId() {
		// Returns null when the intent has no "itemId" string extra, and that null is then passed
		// to the task.
		String result = getIntent().getStringExtra("itemId");
		return result;
	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {
		// Without a network no request starts and no dialog opens, so the views keep their layout
		// contents.
		if (NetworkUtils.isNetworkConnected(ZhidaoDetailActivity.this)) {
			pDialog = ProgressDialog.show(ZhidaoDetailActivity.this, "请稍候",
					"数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			LoadZhidaoDetailTask task = new LoadZhidaoDetailTask(
					ZhidaoDetailActivity.this, recordHandler);
			task.execute(getUserid(), getItemId());
		} else {
			Toast.makeText(ZhidaoDetailActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the saved login id and returns an empty string when none is stored.
	 */
	public String getUserid() {
		SharedPreferences loginsp = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid = loginsp.getString("userid",
				"");
		return userid;
	}

}
