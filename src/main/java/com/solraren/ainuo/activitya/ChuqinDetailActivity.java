/*
 * Shows one child's attendance for the current month: the name and head image come from the intent
 * extras, and the attended days are marked on a CalendarView. initView reads the extras through
 * getIntentData before fillData runs, and fillData needs babyId from them. fillData sends the user
 * id, the child id and today's date to LoadChuqinDetailTask. recordHandler then either fills the
 * calendar and summary text or shows an error toast. In both cases it dismisses the progress
 * dialog.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadChuqinDetailTask;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.Logger;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CalendarView;
import com.solraren.ainuo.view.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月出勤情况
 */
public class ChuqinDetailActivity extends BaseActivity {
	private Logger logger = new Logger("ChuqinDetailActivity");

	private TextView tvName;
	private TextView tvChuqinCount;
	private CircleImageView civHeadImg;
	private CalendarView calendar;

	private String babyId, babyName, babyHeadImg;

	private ProgressDialog pDialog;
	public static final int DATA_ERROR = 117;
	public static final int LOAD_BABYCHUQIN = 118;

	private ImageDownLoader imageDownLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setTitleBarTitle("月出勤");
		setContentView(R.layout.activity_chuqin_detail);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChuqinDetailActivity.this.finish();
				ChuqinDetailActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);
			}
		});

		civHeadImg = (CircleImageView) findViewById(R.id.civ_chuqin_detail_headimg);
		civHeadImg.setFrameColor(Color.WHITE);
		civHeadImg.setFrameWidth(10);

		tvName = (TextView) findViewById(R.id.tv_chuqin_detail_name);
		tvChuqinCount = (TextView) findViewById(R.id.tv_chuqin_detail_chuqinstring);
		calendar = (CalendarView) findViewById(R.id.cv_chuqin_detail);

		// The downloader is created before the extras are read, so it is ready for the head-image
		// load below.
		imageDownLoader = new ImageDownLoader(this, getWindowManager()
				.getDefaultDisplay());

		getIntentData();

		// If setting the name or starting the image load throws, a toast reports bad passed-in
		// data and the screen still opens.
		try {
			tvName.setText(babyName);
			imageDownLoader.loadImage(civHeadImg, babyHeadImg, this);
		} catch (Exception e) {
			Toast.makeText(this, "跨页传值数据异常", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void setListener() {

	}

	public String getUserid() {
		String userid = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE).getString("userid", "");
		return userid;
	}

	@Override
	public void fillData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
			int year = ca.get(Calendar.YEAR); // 获取年月日
			int month = ca.get(Calendar.MONTH); // 获取月份
			int day = ca.get(Calendar.DAY_OF_MONTH); // 获取日
			// Calendar.MONTH counts from 0, so the value is shifted up by one. For example, 2
			// becomes 3 for March.
			month = month + 1;
			// Month and day are not zero-padded. The fifth of March ends in "-3-5", unlike the
			// padded format used in ChuqinActivity.
			String date = year + "-" + month + "-" + day;
			new LoadChuqinDetailTask(this, recordHandler).execute(getUserid(),
					babyId, date);
		} else {
			// Unlike the class screen, this screen tells the user when it is offline.
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 接收消息模块
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_BABYCHUQIN:
				String chuqinString = msg.getData().getString("chuqinString");
				String strDates = msg.getData().getString("chuqinDates");

				// Splitting an empty string would give one empty entry, so an empty value skips
				// the calendar update entirely. Otherwise "3,5,9" gives three entries.
				if (!strDates.equals("")) {
					String[] dates = strDates.split(",");
					List<String> metadatalist = new ArrayList<String>();
					for (int i = 0; i < dates.length; i++) {
						metadatalist.add(dates[i]);
					}
					calendar.setChuqinDate(metadatalist);
					// The new dates only appear once the calendar is redrawn.
					calendar.invalidate();
				}

				tvChuqinCount.setText(chuqinString);

				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(ChuqinDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * 获取上个Activity传来的数据
	 */
	private void getIntentData() {

		// A missing extra gives null. The same keys are set by ChuqinActivity's grid click
		// handler.
		babyId = getIntent().getStringExtra("itemid");
		babyName = getIntent().getStringExtra("name");
		babyHeadImg = getIntent().getStringExtra("headimg");

		logger.d("babyID ->" + babyId);
		logger.d("babyName ->" + babyName);
		logger.d("babyHeadImg ->" + babyHeadImg);

	}
}
