/*
 * Shows the user's class: a header with class details and a grid of the children in it. onCreate
 * calls initView, setListener and fillData in that order. setListener creates the grid reference
 * and the backing list that the load result needs, so it must run before fillData. fillData starts
 * LoadClassInfoTask with the saved userid. recordHandler takes the result, fills the header from
 * the first class entry, appends the children to metaDataList and binds them through MCAdapter.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadClassInfoTask;
import com.solraren.ainuo.bean.BabysInfoItem;
import com.solraren.ainuo.bean.ClassInfoItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.ImageTools;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的班级页面
 */
public class MyclassActivity extends BaseActivity {

	private GridView gridView;

	private MCAdapter mAdapter;

	private ImageDownLoader imageDownLoader;

	private ProgressDialog pDialog;

	private List<BabysInfoItem> metaDataList;

	private Display display;

	/**
	 * The what codes that recordHandler accepts from LoadClassInfoTask.
	 */
	public static final int LOAD_MYCLASSLIST = 0x83;
	public static final int ERROR = 0x82;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setTitleBarTitle("我的班级");
		setContentView(R.layout.activity_myclass);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

	}

	class ViewHolderClassInfo {
		CircleImageView className;
		TextView headTeacher;
		TextView otherTeacher;
		TextView babyCount;
		TextView boys;
		TextView girls;

	}

	@Override
	public void setListener() {
		// Despite its name, setListener only sets up state that fillData and recordHandler depend
		// on.
		display = getWindowManager().getDefaultDisplay();
		imageDownLoader = new ImageDownLoader();
		gridView = (GridView) findViewById(R.id.gv_myclass);
		metaDataList = new ArrayList<BabysInfoItem>();
	}

	@Override
	public void fillData() {
		// With no network, no task starts and no dialog is shown; only the toast appears.
		if (NetworkUtils.isNetworkConnected(MyclassActivity.this)) {
			pDialog = ProgressDialog.show(MyclassActivity.this, "请稍候", "数据加载中。。。",
					true, true);
			pDialog.setCanceledOnTouchOutside(false);
			LoadClassInfoTask myclassCtask = new LoadClassInfoTask(
					MyclassActivity.this, recordHandler);
			myclassCtask.execute(getUserid());
		} else {
			Toast.makeText(MyclassActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public String getUserid() {
		// Uses the same preferences file name that LoginActivity uses; returns "" if no userid is
		// stored.
		SharedPreferences cshare = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Activity.MODE_PRIVATE);
		String userid = cshare.getString("userid", "");
		return userid;
	}

	/**
	 * Myclass Adapter
	 */
	class MCAdapter extends BaseAdapter {

		private List<BabysInfoItem> datas;

		private Context context;

		private Display display;

		public MCAdapter(Context context, List<BabysInfoItem> lists,
				Display display) {
			this.context = context;
			datas = lists;
			this.display = display;
			// Replaces the activity's imageDownLoader with one built from this context and
			// display, so both share that instance.
			imageDownLoader = new ImageDownLoader(context, display);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the list entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call and the views are looked up again, whether or not
			// convertView is reused.
			ViewHolderBabyInfo viewHolder = new ViewHolderBabyInfo();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_myclass, null);
			}
			viewHolder.babyHeadImg = (CircleImageView) convertView
					.findViewById(R.id.civ_item_myclass_headimg);
			viewHolder.babyAge = (TextView) convertView
					.findViewById(R.id.tv_item_myclass_age);
			viewHolder.babyName = (TextView) convertView
					.findViewById(R.id.tv_item_myclass_name);
			viewHolder.babyNational = (TextView) convertView
					.findViewById(R.id.tv_item_myclass_nation);
			viewHolder.babySex = (TextView) convertView
					.findViewById(R.id.tv_item_myclass_sex);
			try {
				SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy");
				// 获得当前的年
				String curYear = dataFormat.format(new Date());
				// Takes the text before the first space and splits it on "/". The first part is
				// read as the year, and the age is the current year minus that year. For example,
				// a year three less than the current one shows "3岁". Any missing or non-numeric
				// part lands in the catch and leaves the label blank.
				String[] sarray = datas.get(position).getBirthday()
						.split(" ")[0].split("/");
				String age = Integer.parseInt(curYear)
						- Integer.parseInt(sarray[0]) + "";
				viewHolder.babyAge.setText(age + "岁");
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.babyAge.setText("");
			}
			viewHolder.babyName.setText(datas.get(position).getName());
			viewHolder.babyNational.setText(datas.get(position).getNational());
			// "1" maps to male and "0" to female; any other value shows "未设置".
			if (datas.get(position).getSex().equals("1")) {
				viewHolder.babySex.setText("男");
			} else if (datas.get(position).getSex().equals("0")) {
				viewHolder.babySex.setText("女");
			} else {
				viewHolder.babySex.setText("未设置");
			}
			viewHolder.babyHeadImg.setFrameColor(Color.WHITE);
			imageDownLoader.loadImage(viewHolder.babyHeadImg, datas
					.get(position).getHeadImg(), context);
			return convertView;
		}
	}

	class ViewHolderBabyInfo {
		TextView babyName;
		CircleImageView babyHeadImg;
		TextView babySex;
		TextView babyNational;
		TextView babyAge;
	}

	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Only the first class in the list is shown. The children are appended to
			// metaDataList, so a second load adds to the existing entries.
			case LOAD_MYCLASSLIST:
				List<ClassInfoItem> metadatalist = (List<ClassInfoItem>) msg
						.getData().get("classInfoList");
				ClassInfoItem item = metadatalist.get(0);
				List<BabysInfoItem> babyList = (List<BabysInfoItem>) msg
						.getData().get("babyList");
				metaDataList.addAll(babyList);
				ViewHolderClassInfo info = new ViewHolderClassInfo();
				info.babyCount = (TextView) findViewById(R.id.tv_myclass_count);
				info.boys = (TextView) findViewById(R.id.tv_myclass_boys);
				info.className = (CircleImageView) findViewById(R.id.civ_myclass_classname);
				info.girls = (TextView) findViewById(R.id.tv_myclass_girls);
				info.headTeacher = (TextView) findViewById(R.id.tv_myclass_headteacher);
				info.otherTeacher = (TextView) findViewById(R.id.tv_myclass_otherTeacher);

				Bitmap bitmap = ImageTools
						.createBitmapByString(item.getClassName(), Color.WHITE,
								Color.rgb(222, 89, 70));
				info.headTeacher.setText("班主任：" + item.getHeadTeacher());
				info.className.setFrameColor(Color.argb(160, 255, 255, 255));
				info.className.setImageBitmap(bitmap);
				info.babyCount.setText("班级人数：" + item.getBabyCount() + "人");
				String boys = "";
				String girls = "";
				// Empty counts are shown as 0.
				if (item.getBoysCount().equals("")) {
					boys = "0";
				} else {
					boys = item.getBoysCount();
				}
				if (item.getGirlsCount().equals("")) {
					girls = "0";
				} else {
					girls = item.getGirlsCount();
				}
				info.boys.setText("男同学：" + boys + "人");
				info.girls.setText("女同学：" + girls + "人");
				// When there are no other teachers this line is left as the layout set it.
				if (!item.getOtherTeachers().equals("")) {
					info.otherTeacher
							.setText("代课老师：" + item.getOtherTeachers());
				}
				mAdapter = new MCAdapter(MyclassActivity.this, metaDataList,
						display);
				gridView.setAdapter(mAdapter);
				// The dialog is dismissed on both the success and the ERROR path.
				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;
			case ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(MyclassActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

}
