/*
 * Loads today's attendance for the logged-in user through LoadQiandaoTask, shows each child as a
 * grid cell, lets taps toggle a child between arrived and absent, and uploads the result through
 * UploadChuqinTask. Both tasks report back through recordHandler, whose message codes pick the
 * case to run. The load case builds arrivalRecord and prevArrival, which the adapter and judgeData
 * then read. Submitting calls judgeData to rebuild the upload strings, and a successful upload
 * makes the current arrivals the new baseline. The header counts start from the server's strings
 * and are then shifted locally on each tap.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadQiandaoTask;
import com.solraren.ainuo.asynctask.UploadChuqinTask;
import com.solraren.ainuo.bean.QDBabyItems;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;
import com.solraren.ainuo.view.Rotate3dAnimation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 签到
 */
public class QiandaoActivity extends BaseActivity {

	private GridView _gridView;

	private QDAdapter _adapter;

	/**
	 * Values of Message.what that the two tasks send to recordHandler; each one selects one case
	 * of its switch.
	 */
	public static final int LOAD_QIANDAOINFOS = 98;

	public static final int UPLOAD_QIANDAO = 96;

	public static final int DATA_ERROR_UP = 97;

	public static final int DATA_ERROR = 99;

	private TextView _tv_qiandao;

	private ImageDownLoader _imageDownLoader;

	private ProgressDialog _pDialog;

	/**
	 * Raw count strings from the load message; allBabysCount is shown unchanged in the header
	 * after every tap.
	 */
	private String allBabysCount;

	private String noArrivelBabysCount;

	private String arrivelBabysCount;

	private String[] arrivalRecord;


	/**
	 * prevArrival holds the ids arrived at load time or after the last successful upload;
	 * nowArrival is refilled by judgeData on each submit.
	 */
	private List<String> prevArrival = new ArrayList<String>();
	private List<String> nowArrival = new ArrayList<String>();


	/**
	 * Comma-joined ids of every child marked arrived, rebuilt by judgeData and sent as the second
	 * task argument.
	 */
	private String submitString = "";

	/**
	 * Comma-joined ids that were in prevArrival but are no longer marked, sent as the third task
	 * argument.
	 */
	private String submitChangedString = "";


	private int changedPosition;

	/**
	 * Stay -1 until the loaded counts parse, or if parsing fails; updateChuqinString moves each by
	 * one per tap.
	 */
	private int arrive = -1;

	private int noarrive = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because the handler later writes to the grid and header views
		// it looks up.
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_qiandao);
		setTitleBarTitle("签到");
		// The right title button acts as the submit button wired up below.
		setTitleBarRightImage(getResources().getDrawable(R.drawable.icon_top_right_submit));
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller always receives RESULT_OK, whether or not anything was uploaded.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});

		rl_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDatas();
			}
		});

		_imageDownLoader = new ImageDownLoader(this, getWindowManager().getDefaultDisplay());
		_gridView = (GridView) findViewById(R.id.gv_qiandao);
		_tv_qiandao = (TextView) findViewById(R.id.tv_qiandao);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with RESULT_OK; every key, back included, is still passed on to
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {
		// Loading starts only with a network connection; the dialog can be cancelled by the back
		// key but not by touching outside it.
		if (NetworkUtils.isNetworkConnected(QiandaoActivity.this)) {

			_pDialog = ProgressDialog.show(QiandaoActivity.this, "请稍候", "数据加载中。。。", true, true);
			_pDialog.setCanceledOnTouchOutside(false);
			new LoadQiandaoTask(QiandaoActivity.this, recordHandler).execute(getUserid(), getDate());

		} else {
			Toast.makeText(QiandaoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the default constructor while the activity is built, so its cases run on the UI
	 * thread and may touch views.
	 */
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case LOAD_QIANDAOINFOS:
					List<QDBabyItems> metadatalist = (List<QDBabyItems>) msg.getData().get("babyInfoList");
					allBabysCount = msg.getData().getString("totleCount");
					arrivelBabysCount = msg.getData().getString("arriveCount");
					noArrivelBabysCount = msg.getData().getString("noArrayCount");

					// A slot holds an arrived baby's id, else "0"; taps change it and getView draws
					// each cell from it.
					arrivalRecord = new String[metadatalist.size()];
					for (int i = 0; i < metadatalist.size(); i++) {
						arrivalRecord[i] = "0";
						// A flag of "1" marks a child already arrived; that id seeds both the cell
						// state and the baseline for later removals.
						if (metadatalist.get(i).getIsArrival().equals("1")) {
							arrivalRecord[i] = metadatalist.get(i).getId();
							prevArrival.add(metadatalist.get(i).getId());
						}
					}

					// For example, counts "30", "25" and "5" give "应到30人    实到25人    未到5人".
					String toShow = "应到" + allBabysCount + "人    实到" + arrivelBabysCount + "人    未到" + noArrivelBabysCount + "人";
					_tv_qiandao.setText(toShow);

					// Parsed copies let taps adjust the header without another request; on failure
					// the previous values are kept.
					try {
						arrive = Integer.parseInt(arrivelBabysCount);
						noarrive = Integer.parseInt(noArrivelBabysCount);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(QiandaoActivity.this, "数据转换错误", Toast.LENGTH_SHORT).show();
					}

					_adapter = new QDAdapter(QiandaoActivity.this, metadatalist);
					_gridView.setAdapter(_adapter);

					if (_pDialog != null) {
						_pDialog.dismiss();
					}

					break;
				case DATA_ERROR:
					if (_pDialog != null) {
						_pDialog.dismiss();
					}
					Toast.makeText(QiandaoActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
					break;
				case UPLOAD_QIANDAO:
					// Only the exact string "true" counts as success; any other value takes the
					// failure branch.
					boolean result = msg.getData().getString("result").equals("true");
					if (result) {
						Toast.makeText(QiandaoActivity.this, "上传成功。。。", Toast.LENGTH_SHORT).show();
						// A copy of nowArrival becomes the new baseline, so the next submit
						// reports removals against what was just uploaded.
						prevArrival = new ArrayList<String>(nowArrival);
						nowArrival.clear();
						submitChangedString = "";
						submitString = "";
					} else {
						Toast.makeText(QiandaoActivity.this, "上传失败。。。", Toast.LENGTH_SHORT).show();
					}

					if (_pDialog != null) {
						_pDialog.dismiss();
					}

					break;
				// Upload errors end the same way as load errors: the dialog closes and a toast
				// appears.
				case DATA_ERROR_UP:
					if (_pDialog != null) {
						_pDialog.dismiss();
					}
					Toast.makeText(QiandaoActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
					break;
			}

		}
	};

	/**
	 * Positions in datas line up with arrivalRecord, because both come from the same loaded list.
	 */
	class QDAdapter extends BaseAdapter {

		private List<QDBabyItems> datas;
		private Context context;

		public QDAdapter(Context context, List<QDBabyItems> lists) {
			this.context = context;
			datas = lists;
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
			// The position doubles as the id, which the click listener uses to index arrivalRecord
			// and datas.
			return position;
		}

		/**
		 * Builds one grid cell, its look chosen from arrivalRecord, which it leaves as it is.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// The view is inflated without a parent, so its layout params are set explicitly
				// just below.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_qiandao, null);
			}


			// Each cell is a quarter of the grid's width tall, e.g. an 800 px wide grid gives 200
			// px cells.
			GridView.LayoutParams layoutParams = new GridView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _gridView.getWidth() / 4);
			convertView.setLayoutParams(layoutParams);

			final CircleImageView civ = (CircleImageView) convertView.findViewById(R.id.civ_item_qiandao_babyheadimg);
			civ.setFrameColor(Color.WHITE);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item_qiandao_babyname);
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_item_qiandao);
			RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_item_qiandao);

			// An absent cell shows only the name in larger text; an arrived cell also loads the
			// photo and shows the overlay.
			if (arrivalRecord[position].equals("0")) {//没到
				civ.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				tv.setTextSize(24);
				tv.setText(datas.get(position).getName());
				ll.setBackgroundColor(Color.parseColor("#91ccba"));
			} else {
				_imageDownLoader.loadImage(civ, datas.get(position).getPhoto(), context);
				tv.setText(datas.get(position).getName());
				civ.setVisibility(View.VISIBLE);
				rl.setVisibility(View.VISIBLE);
				tv.setTextSize(16);
				ll.setBackgroundColor(Color.parseColor("#e67b71"));
			}

			// The listener is set again on every getView call, and the last one set is the one
			// that handles taps.
			_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					final  int index = (int)id;

					final CircleImageView itemImage = (CircleImageView) view.findViewById(R.id.civ_item_qiandao_babyheadimg);
					civ.setFrameColor(Color.WHITE);
					final TextView itemName = (TextView) view.findViewById(R.id.tv_item_qiandao_babyname);
					final LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.ll_item_qiandao);
					final RelativeLayout itemOverlay = (RelativeLayout) view.findViewById(R.id.rl_item_qiandao);

					AnimationSet anim = new AnimationSet(true);
					// A full 0 to 360 degree turn around the cell's horizontal centre, lasting 800
					// ms.
					final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, view.getWidth() / 2, 0, 0, true);
					rotation.setDuration(800);//动画时间
					rotation.setFillAfter(true);

					// Absent to arrived: the id is stored at once and the counts move, while the
					// cell's look changes 680 ms later, before the turn ends.
					if (arrivalRecord[index].equals("0")) {
						Log.d("QiandaoActivity", "前 arrvalRecord[" + index + "] =" + arrivalRecord[index]);
						arrivalRecord[index] = datas.get(index).getId();
						Log.d("QiandaoActivity", "后 arrvalRecord[" + index + "] =" + arrivalRecord[index]);
						updateChuqinString(true);
						view.startAnimation(rotation);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								itemImage.setVisibility(View.VISIBLE);
								itemOverlay.setVisibility(View.VISIBLE);
								_imageDownLoader.loadImage(itemImage, datas.get(index).getPhoto(), QiandaoActivity.this);
								itemName.setTextSize(16);
								itemLayout.setBackgroundColor(Color.parseColor("#e67b71"));
							}
						}, 680);

					} else {
						Log.d("QiandaoActivity", "非前 arrvalRecord[" + index + "] =" + arrivalRecord[index]);
						// Arrived to absent: the counts move and the look reverts after the same
						// delay; the record is reset to "0" straight after, since the delayed code
						// only touches views.
						updateChuqinString(false);
						view.startAnimation(rotation);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								itemImage.setVisibility(View.GONE);
								itemOverlay.setVisibility(View.GONE);
								itemName.setTextSize(24);
								itemLayout.setBackgroundColor(Color.parseColor("#91ccba"));
							}
						}, 680);
						arrivalRecord[index] = "0";
						Log.d("QiandaoActivity", "非后 arrvalRecord[" + index + "] =" + arrivalRecord[index]);
					}


				}
			});


			return convertView;
		}
	}


	/**
	 * Returns an empty string when no user id has been saved under the login preferences.
	 */
	public String getUserid() {
		String userid = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).getString("userid", "");
		return userid;
	}

	/**
	 * Today's date in the device's default time zone, formatted as yyyy-MM-dd for the load
	 * request.
	 */
	public String getDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		String date = df.format(new Date());
		return date;
	}

	/**
	 * 提交签到数据
	 */
	private void submitDatas() {

		// When the first check does not return 1 it runs a second time, rebuilding the same
		// strings; a result of 0 does nothing and shows no message.
		if (judgeData() == 1) {
			if (NetworkUtils.isNetworkConnected(QiandaoActivity.this)) {
				_pDialog = ProgressDialog.show(QiandaoActivity.this, "请稍候", "数据上传中。。。", true, true);
				_pDialog.setCanceledOnTouchOutside(false);
				Log.d("QiandaoActivity", "submnitString=" + submitString);
				Log.d("QiandaoActivity", "submitChangedString=" + submitChangedString);
				// Arguments are the user id, the arrived ids and the ids no longer arrived; the
				// result comes back as UPLOAD_QIANDAO or DATA_ERROR_UP.
				new UploadChuqinTask(QiandaoActivity.this, recordHandler).execute(getUserid(), submitString, submitChangedString);

			} else {
				Toast.makeText(QiandaoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

		} else if (judgeData() == -1) {
			Toast.makeText(QiandaoActivity.this, "数据格式错误，请检查。。。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns 1 when at least one id is marked arrived, 0 when none are (or nothing has loaded),
	 * and -1 as soon as a marked id does not parse as an integer. It rebuilds submitString and
	 * nowArrival on every call, e.g. marked ids 12 and 15 give "12,15".
	 */
	private int judgeData() {

		submitString = "";
		nowArrival.clear();
		if (arrivalRecord == null) {
			return 0;
		}

		//取签到的
		for (int i = 0; i < arrivalRecord.length; i++) {
			if (!arrivalRecord[i].equals("0")) {
				try {
					Integer.parseInt(arrivalRecord[i]);
				} catch (Exception e) {
					return -1;
				}

				if (!submitString.equals("")) {
					submitString += ",";
				}
				submitString += arrivalRecord[i];
				nowArrival.add(arrivalRecord[i]);
			}
		}

		if (!submitString.equals("")) {
			// Leaves the ids that were arrived before but are no longer marked, e.g. prev [12, 15,
			// 20] and now [12, 15] leave "20" for submitChangedString. prevArrival itself changes
			// only once an upload succeeds.
			List<String> removed = new ArrayList<String>(prevArrival);
			removed.removeAll(nowArrival);
			submitChangedString = "";
			for (int i = 0; i < removed.size(); i++) {
				submitChangedString += removed.get(i);
				if (i != removed.size() - 1) {
					submitChangedString += ",";
				}
			}

			return 1;
		}

		return 0;
	}

	/**
	 * Moves one child between the arrived and absent counts and redraws the header, e.g. 25 and 5
	 * become 26 and 4 when a child is marked arrived.
	 */
	private void updateChuqinString(boolean isAdd) {

		if (isAdd) {
			arrive++;
			noarrive--;
		} else {
			arrive--;
			noarrive++;
		}
		String toShow = "应到" + allBabysCount + "人    实到" + arrive + "人    未到" + noarrive + "人";
		_tv_qiandao.setText(toShow);
	}
}
