/*
 * Shows today's attendance for the signed-in user's babies as a grid and lets the user toggle each
 * entry between arrived and not arrived. fillData passes the stored userid and today's date to
 * LoadQiandaoTask, which answers through recordHandler. On LOAD_QIANDAOINFOS the handler fills
 * arrivalRecord, writes the summary line and installs QDAdapter. The adapter styles each cell from
 * arrivalRecord, and a cell click flips that slot and restyles the cell in place.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadQiandaoTask;
import com.solraren.ainuo.bean.QDBabyItems;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QiandaoActivity2 extends BaseActivity
{

	/**
	 * recordHandler switches on these codes as msg.what; any other code falls to default and is
	 * ignored.
	 */
	public static final int LOAD_QIANDAOINFOS = 98;
	public static final int DATA_ERROR = 99;

	private ImageDownLoader imageDownLoader;
	private GridView gridView;
	private QDAdapter mAdapter;
	private ProgressDialog pDialog;
	/**
	 * One slot per grid position: 0 means not arrived, otherwise the baby's id parsed from getId,
	 * e.g. an arrived baby with id "17" stores 17.
	 */
	private int[] arrivalRecord;
	private int changedPosition;
	private TextView tvChuqinInfos;
	private String allBabysCount, arrivelBabysCount, noArrivelBabysCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// initView must run first, since the handler later writes to gridView and tvChuqinInfos,
		// which are looked up there.
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView()
	{
		setContentView(R.layout.activity_qiandao);
		setTitleBarTitle("签到");
		iv_top_left.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		imageDownLoader = new ImageDownLoader(this, getWindowManager()
				.getDefaultDisplay());
		gridView = (GridView) findViewById(R.id.gv_qiandao);
		tvChuqinInfos = (TextView) findViewById(R.id.tv_qiandao);
	}

	@Override
	public void setListener()
	{

	}

	@Override
	public void fillData()
	{
		if (NetworkUtils.isNetworkConnected(this))
		{
			// The last argument makes the dialog cancelable with the back key, while the next line
			// stops a tap outside from closing it.
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadQiandaoTask(this, recordHandler).execute(getUserid(),
					getDate());
		} else
		{
			// Nothing retries here; the grid and summary stay empty until the activity is opened
			// again.
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created without a Looper, the Handler binds to the thread that builds the activity, so
	 * handleMessage can touch views directly.
	 */
	Handler recordHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case LOAD_QIANDAOINFOS:
				// These bundle keys, including the spellings "totleCount" and "noArrayCount", must
				// match what the task puts in the message.
				List<QDBabyItems> metadatalist = (List<QDBabyItems>) msg.getData().get(
						"babyInfoList");
				allBabysCount = msg.getData().getString("totleCount");
				arrivelBabysCount = msg.getData().getString("arriveCount");
				noArrivelBabysCount = msg.getData().getString("noArrayCount");

				// The array is sized from the total count, not the list size, so that count must
				// parse as an int and be at least metadatalist.size(), or the parse or
				// arrivalRecord[i] throws.
				arrivalRecord = new int[Integer.parseInt(allBabysCount)];
				for (int i = 0; i < metadatalist.size(); i++)
				{
					if (!metadatalist.get(i).getIsArrival().equals("0"))
					{
						// An id that parses to 0 cannot be told apart from "not arrived" in this
						// array.
						arrivalRecord[i] = Integer.parseInt(metadatalist.get(i).getId());
					}
				}

				// With counts 20, 15 and 5 this reads "应到20人    实到15人    未到5人".
				String toShow = "应到" + allBabysCount + "人" + "    实到"
						+ arrivelBabysCount + "人" + "    未到"
						+ noArrivelBabysCount + "人";

				tvChuqinInfos.setText(toShow);

				mAdapter = new QDAdapter(QiandaoActivity2.this, metadatalist);
				gridView.setAdapter(mAdapter);

				// pDialog is only set when the network check passed, hence the null guard.
				if (pDialog != null)
				{
					pDialog.dismiss();
				}
				break;
			case DATA_ERROR:
				if (pDialog != null)
				{
					pDialog.dismiss();
				}
				Toast.makeText(QiandaoActivity2.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns "" when no userid has been stored.
	 */
	public String getUserid()
	{
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Activity.MODE_PRIVATE);
		String userid = sp.getString("userid", "");
		return userid;
	}

	public String getDate()
	{
		// Formats in the device's default time zone, with a four-digit year and two-digit month
		// and day.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String date = df.format(new Date());// new Date()为获取当前系统时间
		return date;
	}

	/**
	 * Positions in datas line up with indexes in arrivalRecord, so both must come from the same
	 * load.
	 */
	class QDAdapter extends BaseAdapter
	{
		private Context context;
		private List<QDBabyItems> datas;

		public QDAdapter(Context context, List<QDBabyItems> lists)
		{
			this.context = context;
			this.datas = lists;
		}

		@Override
		public int getCount()
		{
			return datas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return datas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// Recycled views are reused. Every branch below resets visibility, text size and
			// background, so no styling from a previous row survives.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_qiandao, null);
			}
			final CircleImageView civ = (CircleImageView) convertView
					.findViewById(R.id.civ_item_qiandao_babyheadimg);
			civ.setFrameColor(Color.WHITE);
			final TextView tv = (TextView) convertView
					.findViewById(R.id.tv_item_qiandao_babyname);
			final LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.ll_item_qiandao);
			final RelativeLayout rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_qiandao);

			// Only "0" counts as not arrived at load, and any other value as arrived. A bind reads
			// the slot and leaves it, so a value set by a click holds.
			if (arrivalRecord[position] == 0)
			{
				civ.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				tv.setTextSize(24);
				tv.setText(datas.get(position).getName());
				ll.setBackgroundColor(Color.parseColor("#91ccba"));
			} else
			{
				imageDownLoader.loadImage(civ, datas.get(position).getPhoto(),
						context);
				tv.setText(datas.get(position).getName());
				civ.setVisibility(View.VISIBLE);
				rl.setVisibility(View.VISIBLE);
				tv.setTextSize(16);
				ll.setBackgroundColor(Color.parseColor("#e67b71"));
			}

			// A new listener replaces the old one on each bind, so the captured position and views
			// always belong to the row now shown.
			ll.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (arrivalRecord[position] == 0)
					{
						Toast.makeText(QiandaoActivity2.this, "未到，点击变为已到！",
								Toast.LENGTH_SHORT).show();
						civ.setVisibility(View.VISIBLE);
						rl.setVisibility(View.VISIBLE);
						imageDownLoader.loadImage(civ, datas.get(position)
								.getPhoto(), QiandaoActivity2.this);
						// Scales the photo from 10% to full size about its centre over 500 ms.
						// fillAfter keeps the final frame.
						AnimationSet animationSet = new AnimationSet(true);
						ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f,
								1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(500);
						animationSet.addAnimation(scaleAnimation);
						animationSet.setFillAfter(true);
						civ.startAnimation(animationSet);
						tv.setTextSize(16);
						ll.setBackgroundColor(Color.parseColor("#e67b71"));
						// Only this array changes. The summary counts in tvChuqinInfos are not
						// recomputed.
						arrivalRecord[position] = Integer.parseInt(datas.get(
								position).getId());
					} else
					{
						Toast.makeText(QiandaoActivity2.this, "已到，点击变为未到！",
								Toast.LENGTH_SHORT).show();
						civ.setVisibility(View.GONE);
						rl.setVisibility(View.GONE);
						tv.setTextSize(24);
						ll.setBackgroundColor(Color.parseColor("#91ccba"));
						arrivalRecord[position] = 0;
					}
				}
			});

			return convertView;
		}
	}
}
