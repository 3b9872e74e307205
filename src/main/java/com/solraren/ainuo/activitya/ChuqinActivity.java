/*
 * Shows today's class attendance as a ring image of the attendance percentage, a line naming the
 * absent children, and a grid of every child in the class. onCreate runs initView, setListener and
 * fillData in that order, so the views exist before any result arrives. fillData starts two
 * background tasks with the stored user id, and each task posts its result or error to
 * recordHandler. The handler fills the views and dismisses the shared progress dialog. Tapping a
 * name in the grid opens ChuqinDetailActivity for that child.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadAllBabysTask;
import com.solraren.ainuo.asynctask.LoadChuqinInfoTask;
import com.solraren.ainuo.bean.BabyInfoChuqin;
import com.solraren.ainuo.utils.ImageTools;
import com.solraren.ainuo.utils.Logger;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 每日出勤率
 */
public class ChuqinActivity extends BaseActivity {
	/**
	 * Message codes only need to differ within recordHandler; ChuqinDetailActivity reuses
	 * ERROR_LOADCHUQINLV's value for its own handler.
	 */
	private Logger logger = new Logger("ChuqinActivity");
	private CircleImageView civChuqinlv;
	private TextView tvUnReach;
	private GridView gvName;
	public static final int ERROR_LOADCHUQINLV = 118;// 出勤率连接错误
	public static final int LOAD_ALLBABYS = 119;// 加载班级内所有宝宝名字
	public static final int LOAD_CLASSCHUQINLV = 120;// 加载出勤率
	public static final int ERROR_LOADBABYS = 121;// 班级内宝宝连接错误
	private ProgressDialog pDialog;

	private CQAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_chuqin);
		setTitleBarTitle("每日出勤");

		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChuqinActivity.this.finish();
				ChuqinActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);
			}
		});

		civChuqinlv = (CircleImageView) findViewById(R.id.civ_chuqin_top);
		tvUnReach = (TextView) findViewById(R.id.tv_chuqin_unreach);
		gvName = (GridView) findViewById(R.id.gv_chuqin);

		// The frame is white at alpha 64 of 255, which is about a quarter opaque.
		civChuqinlv.setFrameColor(Color.argb(64, 255, 255, 255));

	}

	@Override
	public void setListener() {

	}

	/**
	 * The user id is read from the same preferences file and key in all three activities.
	 */
	public String getUserid() {
		// Yields an empty string when no login has been stored.
		String userid = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				MODE_PRIVATE).getString("userid", "");
		return userid;
	}

	@Override
	public void fillData() {
		// When there is no network, no task starts and no message is shown.
		if (NetworkUtils.isNetworkConnected(this)) {
			// The last two arguments make the dialog indeterminate and cancelable, so the back key
			// can close it. The next line stops a touch outside from closing it.
			pDialog = ProgressDialog.show(this, "请稍候",
					"数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			// Both tasks run at once and report to the same handler. Each message, success or
			// error, dismisses the dialog, so it closes when the first result arrives.
			new LoadChuqinInfoTask(this, recordHandler).execute(getUserid(),
					getDate());
			new LoadAllBabysTask(this, recordHandler).execute(getUserid());
		}

	}

	/**
	 * 接收消息模块
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_LOADCHUQINLV:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(ChuqinActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_ALLBABYS:
				// The list arrives in the message bundle under "allBabysList". Each such message
				// builds a new adapter, replacing the previous grid contents.
				List<BabyInfoChuqin> metadatalist = (List<BabyInfoChuqin>) msg
						.getData().get("allBabysList");
				mAdapter = new CQAdapter(ChuqinActivity.this, metadatalist);
				gvName.setAdapter(mAdapter);
				
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case LOAD_CLASSCHUQINLV:
				String chuqinlv = (String) msg.getData().get("chuqinlv");
				String unReachedNames = (String) msg.getData().get(
						"unreachednames");
				try {
					// The text before the first "%" is parsed, so "85%" gives 85 for the ring
					// bitmap. If parsing fails, the exception is caught and the image stays as it
					// was.
					int num = Integer.parseInt(chuqinlv.split("%")[0]);
					Bitmap chuqinBitmap = ImageTools.createBitmapByNum(num);
					civChuqinlv.setImageBitmap(chuqinBitmap);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty names string means everyone attended, so a fixed message is shown
				// instead of a name list.
				if (!unReachedNames.equals(""))
					tvUnReach.setText("未出勤：" + unReachedNames);
				else
					tvUnReach.setText("今天没有未出勤的宝宝！");
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case ERROR_LOADBABYS:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(ChuqinActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 获取日期 yyyy-MM-dd
	 */
	public String getDate() {
		// This pattern gives a four-digit year and zero-padded month and day. This is the date
		// sent with the class attendance request.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String result = df.format(new Date());// new Date()为获取当前系统时间
		return result;
	}

	/**
	 * Backs the name grid with the list from the LOAD_ALLBABYS message. The item id is simply the
	 * position.
	 */
	public class CQAdapter extends BaseAdapter {
		private List<BabyInfoChuqin> datas;
		private Context context;

		public CQAdapter(Context context, List<BabyInfoChuqin> lists) {
			super();
			this.context = context;
			this.datas = lists;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only inflated when absent. It is inflated without a
			// parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_chuqin, null);
			}
			LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.ll_item_chuqin);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item_chuqin);
			tv.setText(datas.get(position).getName());
			// The listener is set again on every bind, using the final position, so a recycled row
			// always opens the child it currently shows.
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(ChuqinActivity.this,ChuqinDetailActivity.class);
					// These extra keys must match the ones read in
					// ChuqinDetailActivity.getIntentData.
					it.putExtra("itemid", datas.get(position).getId());
					it.putExtra("name", datas.get(position).getName());
					it.putExtra("headimg", datas.get(position).getHeadImg());
					startActivity(it);
					ChuqinActivity.this.overridePendingTransition(
							R.anim.activity_in, R.anim.activity_out);
				}
			});
			return convertView;
		}

	}

}
