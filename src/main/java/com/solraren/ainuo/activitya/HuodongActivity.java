/*
 * Shows weekly activities in a paged pull-to-refresh list. A title-bar button opens
 * HuodongAddActivity, and the list reloads when that screen returns RESULT_OK. loadData sends the
 * user id and page number to LoadWeeklyActivitiesListTask, and recordHandler receives the result.
 * The handler replaces metaDataList with the new page and converts each item into a DataItem
 * appended to dataList. It then builds an HDAdapter on page 1, or refreshes and scrolls on later
 * pages. onRefresh, onLoadMore, loadData and the handler all share curPage and noMoreData. Tapping
 * a row opens HuodongInfoActivity with the item's id.
 */
package com.solraren.ainuo.activitya;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadWeeklyActivitiesListTask;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;
import com.solraren.ainuo.view.PullPushListView.PullPushListViewListener;

import java.util.ArrayList;
import java.util.List;

public class HuodongActivity extends BaseActivity implements
		PullPushListViewListener {

	/**
	 * Message codes that recordHandler switches on.
	 */
	public static final int LOAD_WEEKLYACTIVITIESLIST = 117;
	public static final int DATA_ERROR = 116;
	public static final int ITEM_COUNT_PERPAGE = 10;
	private PullPushListView list;
 	/**
 	 * Holds only the latest page, because the handler clears it before adding each response.
 	 */
 	private List<WeeklyActivitiesItem> metaDataList;
	/**
	 * Collects converted rows across pages; the adapter shows this list and onRefresh clears it.
	 */
	private List<DataItem> dataList;
	private HDAdapter mAdapter;
	private int curPage = 1;
	private ProgressDialog pDialog;
	private boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView sets the content view before finding the list. setListener creates both lists,
		// so it must run before any handler message arrives.
		initView();
		setListener();
		fillData();
		loadData(curPage);
	}

	@Override
	public void initView() {
		setTitleBarTitle("每周活动");
		// The right title-bar image marks the button that opens the add screen.
		setTitleBarRightImage(getResources().getDrawable(R.drawable.top_right_add));
		setContentView(R.layout.activity_huodong);
		list = (PullPushListView) findViewById(R.id.lv_huodong);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(Color.TRANSPARENT);
		curPage = 1;

	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back , R.anim.activity_finish);
			
			
			}
		});
		rl_forward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(HuodongActivity.this,HuodongAddActivity.class);
				// Opened for a result with request code 0; onActivityResult reloads when the
				// result is RESULT_OK.
				startActivityForResult(it,0);
				overridePendingTransition(R.anim.activity_in,
						R.anim.activity_out);
			}
			
		});
		metaDataList = new ArrayList<WeeklyActivitiesItem>();
		dataList = new ArrayList<DataItem>();
	}

	@Override
	public void fillData() {
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK reloads from page 1 for any request code.
		if(resultCode == RESULT_OK){
			this.onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void loadData(int curPages){
		if (noMoreData) {
			Toast.makeText(HuodongActivity.this, "没有更多数据...",
					Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		} else {
			if (NetworkUtils.isNetworkConnected(HuodongActivity.this)) {
				// The dialog can be cancelled with back but not by touching outside it; the
				// handler dismisses it on success or error.
				pDialog = ProgressDialog.show(HuodongActivity.this, "请稍候",
						"数据加载中。。。", true, true);
				pDialog.setCanceledOnTouchOutside(false);
				LoadWeeklyActivitiesListTask task = new LoadWeeklyActivitiesListTask(
						HuodongActivity.this, recordHandler);
				task.execute(getUserid(), curPages + "");
			} else {
				Toast.makeText(HuodongActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				// The page steps back, so that the next load asks for it again.
				curPage = curPages - 1;
				list.stopLoadMore();
			}
		}

	}
	public String getUserid(){
		String userid = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE).getString(
				"userid", "");
		return userid;
	}
	@SuppressLint("HandlerLeak")
	Handler recordHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@SuppressLint("UseSparseArrays")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_WEEKLYACTIVITIESLIST:
				// The page arrives in the message Bundle under "weeklyActivitiesList" and is cast
				// unchecked.
				List<WeeklyActivitiesItem> metadatalist = (List<WeeklyActivitiesItem>) msg.getData().get("weeklyActivitiesList");
				// Clearing first means only the new page is converted below; otherwise earlier
				// pages would be appended to dataList again.
				if(metaDataList.size() != 0){
					Log.d("HuodongActivity", "执行一次 清空list 操作");
					metaDataList.clear();
				}
				metaDataList.addAll(metadatalist);
				for(int i = 0;i<metaDataList.size();i++){
					DataItem item = new DataItem();
					item.Id = metaDataList.get(i).getId();
					item.zhuTi = metaDataList.get(i).getTitle();
					item.canYuren = metaDataList.get(i).getPeoples();
					item.diDian = metaDataList.get(i).getAddress();
					// Only the part of getInDate before the first space is kept; a value with no
					// space is kept whole.
					String[] strarray = metaDataList.get(i).getInDate().split(" ");
					item.shiJian = strarray[0];
					dataList.add(item);
				}
	
				
				// Only the latest page is checked here. An empty page sets noMoreData, which
				// blocks loadData until onRefresh resets it.
				if ((metaDataList.size() == 0)) {
					Toast.makeText(HuodongActivity.this, "没有更多数据...",
							Toast.LENGTH_SHORT).show();
					noMoreData = true;
					list.stopLoadMore();
				} else if (curPage == 1) {
					// The page-1 adapter wraps dataList itself, so later pages only need
					// notifyDataSetChanged.
					mAdapter = new HDAdapter(HuodongActivity.this,dataList);
					list.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
					// Scrolls to the first new row: for page 2 that is (2 - 1) * 10 = row 10.
					list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
					list.stopLoadMore();
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}
				
				break;
				
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				// The page did not arrive: the next load asks for it again.
				curPage = curPage - 1;
				list.stopLoadMore();
				Toast.makeText(HuodongActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	public class HDAdapter extends BaseAdapter {

		private Context context;
		private List<DataItem> datas;

		public HDAdapter(Context context, List<DataItem> list) {
			super();
			this.context = context;
			this.datas = list;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call and is not stored on the view, so the four
			// TextViews are looked up on each bind.
			final ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_huodong, null);
			}else{
				viewHolder =  new ViewHolder();
			}
			
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_hd_zhuti);
			viewHolder.people = (TextView) convertView.findViewById(R.id.tv_hd_canyuren);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_hd_time);
			viewHolder.position = (TextView) convertView.findViewById(R.id.tv_hd_position);
			LinearLayout ll = ( LinearLayout) convertView.findViewById(R.id.ll_item_huodong);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_huodong_dot);
			// Even positions are white and odd positions are tinted, so rows alternate.
			int backgroundPos = (position)%2;
			
			if(backgroundPos == 0){
				//设置背景颜色为白色
				ll.setBackgroundColor(Color.WHITE);
			}else{
				//设置背景颜色为淡黄色
				ll.setBackgroundColor(Color.rgb(253, 245, 234));
			}
			if(position > 0){
				String[] date1 = datas.get(position).shiJian.split("\\/");
				String[] date2 = datas.get(position - 1).shiJian.split("\\/");
				try{
					if(!date1[1].equals(date2[1])){
						
					}
				}catch(Exception e){
					e.printStackTrace();
					Log.d("HuodongActivity", "error,时间出错");
				}
				
			}
//			文字内容填充
			viewHolder.title.setText("主题："+datas.get(position).zhuTi);
			viewHolder.people.setText("参与人："+datas.get(position).canYuren);
			viewHolder.time.setText(datas.get(position).shiJian);
			viewHolder.position.setText(datas.get(position).diDian);
//			点击事件
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String itemId = dataList.get((int) id).Id;
					Log.d("HuodongActivity.setClickListener", "获取到的item的id是"+itemId);
					Intent it = new Intent();
					it.putExtra("itemId", itemId);
					it.setClass(HuodongActivity.this, HuodongInfoActivity.class);
					startActivity(it);
				}
				
			});
			return convertView;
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
		
	}
	/**
	 * One display row: the id passed on click, plus the title, date part, place and participants
	 * shown in the item.
	 */
	class DataItem{
		String Id;
		String zhuTi;
		String shiJian;
		String diDian;
		String canYuren;
	}
	class ViewHolder{
		TextView title;
		TextView people;
		TextView time;
		TextView position;
	}
	
	@Override
	public void onRefresh() {
		// Only dataList needs clearing here, because the handler clears metaDataList on each
		// response.
		dataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		// Called right after the request starts, not when the data arrives.
		list.stopRefresh();

	}

	@Override
	public void onLoadMore() {
		// The page advances even when noMoreData is set. In that case loadData only shows the
		// toast, and a later refresh resets the page to 1.
		curPage++;
		loadData(curPage);
	}
}
