/*
 * Shows the details of one weekly activity, chosen by the "itemId" extra. onCreate sets the
 * layout, finds the text views, and then fillData checks the network. fillData shows a progress
 * dialog and starts LoadWeeklyActivitiesInfoTask with the saved user id and that item id. The
 * result comes back through recordHandler: ERROR shows a toast, and LOAD_HUODONGINFO fills the
 * views from the first item of the returned list. The dialog is dismissed in both branches.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadWeeklyActivitiesInfoTask;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.utils.EscapeUnescape;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

public class HuodongInfoActivity extends BaseActivity {
	/**
	 * These what codes pick the branch in recordHandler.
	 */
	public static final int ERROR = 0x09;
	public static final int LOAD_HUODONGINFO = 0x10;
	
	private TextView tvInfoTitle = null;
	private TextView tvActiveDate = null;
	private TextView tvInfoLocation = null;
	private TextView tvInfoPeoples = null;
	private TextView tvInfoProcess = null;
	private TextView tvInfoYiyi = null;
	private TextView tvInfoPingjia = null;
	
	private WeeklyActivitiesItem item;
	private String title;
	private String publisheranddate;
	private String others;
	
	private ProgressDialog pDialog;  //要在handler中关闭
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, whose findViewById calls depend on it.
		setContentView(R.layout.activity_huodong_info);
		initView();
		setListener();
		fillData();
	}
	
	@Override
	public void initView(){
		setTitleBarTitle("每周活动");
		item = new WeeklyActivitiesItem();
        tvInfoTitle = (TextView) findViewById(R.id.tv_huodong_info_name);
        tvActiveDate = (TextView) findViewById(R.id.tv_huodong_info_date);
        tvInfoLocation = (TextView) findViewById(R.id.tv_huodong_info_location);
        tvInfoPeoples = (TextView) findViewById(R.id.tv_huodong_info_peoples);
        tvInfoProcess = (TextView) findViewById(R.id.tv_huodong_info_process);
        tvInfoYiyi = (TextView) findViewById(R.id.tv_huodong_info_yiyi);
        tvInfoPingjia = (TextView) findViewById(R.id.tv_huodong_info_pingjia);
	}
	
	@Override
	public void setListener(){
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
	}
	
	@Override
	public void fillData(){
		//判断网络
		if (NetworkUtils.isNetworkConnected(HuodongInfoActivity.this)) { 			
			//加载对话框,点击空白不消失,点击返回键消失
			pDialog = ProgressDialog.show(HuodongInfoActivity.this, "请稍候", "数据加载中。。。", true, true);
			// Taps outside the dialog are ignored, but because show was called with cancelable
			// true the back key still dismisses it.
			pDialog.setCanceledOnTouchOutside(false); //dialog不能通过空白关闭
			// Arguments are positional: the user id first, then the item id.
			new LoadWeeklyActivitiesInfoTask(HuodongInfoActivity.this, recordHandler).execute(getUserid(), getItemId());
		}else {
			Toast.makeText(HuodongInfoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}	
	}
	
	Handler recordHandler = new Handler() {

		public void handleMessage(Message msg) { // 要做的事情
			switch (msg.what) {
			case ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(HuodongInfoActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_HUODONGINFO:
				List<WeeklyActivitiesItem> metadatalist;   //存放服务器读取到的数据，内部存放的WeeklyActivitiesItem对象
				// The list is read from the bundle key "weeklyActivitiesItemList". Only index 0 is
				// shown, so the code expects at least one item.
				metadatalist = (List<WeeklyActivitiesItem>) msg.getData().get("weeklyActivitiesItemList");
				WeeklyActivitiesItem metadata = metadatalist.get(0);
				try {  // 拆分字符串
					String dateAndItem [] =	metadata.getPublishTime().split("-");
					// This sits inside the try, so if getPublishTime returns null the split throws
					// and the date stays unset. The remaining fields below are still filled.
					tvActiveDate.setText(metadata.getInDate());
				} catch (Exception e) {
					e.printStackTrace();
				} 
				tvInfoTitle.setText(metadata.getTitle());
				tvInfoLocation.setText(metadata.getAddress());
				tvInfoPeoples.setText(metadata.getPeoples());
				// Only process, evaluation and significance go through EscapeUnescape.unescape;
				// title, address and participants are shown as received.
				tvInfoProcess.setText(EscapeUnescape.unescape(metadata.getContent()));
				tvInfoPingjia.setText(EscapeUnescape.unescape(metadata.getEvaluation()));
				tvInfoYiyi.setText(EscapeUnescape.unescape(metadata.getSignificance()));
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			}
		}
	};

	public String getItemId() { // 获取传入的item string
		// The activity must be launched with extras; a missing "itemId" key returns null, and that
		// null is passed to the task.
		Bundle extras = getIntent().getExtras();
		String itemId = extras.getString("itemId");
		return itemId;
	}

	public String getUserid() {
		// 获取保存的帐号
		SharedPreferences preference = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		// Reads the same login preferences as the add screen and gives an empty string when no
		// user id is stored.
		String userid = preference.getString("userid", "");
		return userid;
	}
}
