/*
 * Shows a paged list of school notices for the logged-in user, with pull-to-refresh and load-more.
 * loadData passes the user id and page number to LoadSchoolNotifyListTask, and the result returns
 * through recordHandler. The handler appends each page to metaDataList and copies each item's read
 * flag into readedRecord. It then builds the adapter on page 1, or refreshes it and scrolls to the
 * new page. onRefresh, onLoadMore, loadData and the handler all share curPage and noMoreData.
 * Tapping a row opens GonggaoDetailActivity with that item's id and URL.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadSchoolNotifyListTask;
import com.solraren.ainuo.bean.GonggaoListItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;
import com.solraren.ainuo.view.PullPushListView.PullPushListViewListener;

import java.util.ArrayList;
import java.util.List;

public class GonggaoListActivity extends BaseActivity implements PullPushListViewListener {
	private PullPushListView list;
	private GGAdapter mAdapter;
	private List<GonggaoListItem> metaDataList;
	/**
	 * Starts at 1, so the first request asks for page 1; onLoadMore increments it before each
	 * later load.
	 */
	private int curPage = 1;
	public static final int LOAD_SCHOOLNOTIFYLIST = 104;
	public static final int DATA_ERROR = 105;
	private static final int ITEM_COUNT_PERPAGE = 10;
	private ProgressDialog pDialog;
	/**
	 * One read flag per loaded item, appended in page order by setReadedRecord.
	 */
	private List<String> readedRecord = new ArrayList<String>();
	/**
	 * Read only by setUpdate: curPosition selects a visible child view and totalPosition a slot in
	 * readedRecord.
	 */
	private int curPosition = 0;
	private int totalPosition = 0;
	/**
	 * Set when a page comes back empty; while true, loadData only shows a toast and stops the
	 * footer.
	 */
	private boolean noMoreData = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggaolist);
		initView();
		setListener();
		// initView must run first, because loadData uses list and the handler appends to
		// metaDataList.
		loadData(curPage);
	}
	@Override
	public void initView() {
		setTitleBarTitle("校园公告");
		// Title-bar back reports RESULT_OK to the caller and plays the back animation.
		rl_back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.activity_back , R.anim.activity_finish);
			}
		});
		list = (PullPushListView) findViewById(R.id.plv_gonggaolist);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setPullPushListViewListener(this);
		metaDataList = new ArrayList<GonggaoListItem>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the title-bar back, then still passes the event to
		// super.onKeyDown.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.activity_back , R.anim.activity_finish);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void setListener() {
	}

	@Override
	public void fillData() {
		


	
	}
	/**
	 * Once noMoreData is set, no request is sent until onRefresh clears it. Without a network,
	 * neither the dialog nor the task is started, and the page steps back so that the next load
	 * asks for it again. The page number is sent as a decimal string
	 * after the user id.
	 */
	public void loadData(int curPages){
		if (noMoreData) {
			Toast.makeText(GonggaoListActivity.this, "没有更多数据...",
					Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		} else {
			if (NetworkUtils.isNetworkConnected(GonggaoListActivity.this)) {
				// The dialog can be cancelled with back but not by touching outside it; the
				// handler dismisses it on success or error.
				pDialog = ProgressDialog.show(GonggaoListActivity.this, "请稍候",
						"数据加载中。。。", true, true);
				pDialog.setCanceledOnTouchOutside(false);
				// The task is given recordHandler, whose handleMessage reacts to
				// LOAD_SCHOOLNOTIFYLIST and DATA_ERROR.
				new LoadSchoolNotifyListTask(GonggaoListActivity.this,
						recordHandler).execute(getUserid(),
						curPages + "");
			} else {
				Toast.makeText(GonggaoListActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				curPage = curPages - 1;
				list.stopLoadMore();
			}
		}

	}
	public String getUserid(){
		// Returns an empty string when no user id has been stored.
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
			case LOAD_SCHOOLNOTIFYLIST:
				// The page arrives in the message Bundle under "schoolNotifyList" and is cast
				// unchecked.
				List<GonggaoListItem> metadatalist = (List<GonggaoListItem>) msg
						.getData().get("schoolNotifyList");

				// Pages are appended, so metaDataList grows by one page per load until onRefresh
				// clears it.
				metaDataList.addAll(metadatalist);
				setReadedRecord(metadatalist);
				if ((metadatalist.size() == 0)) {
					noMoreData = true;
					Toast.makeText(GonggaoListActivity.this, "没有更多数据...",
							Toast.LENGTH_SHORT).show();
					list.stopLoadMore();
				} else if (curPage == 1) {
					mAdapter = new GGAdapter(GonggaoListActivity.this,
							metaDataList);
					list.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
					// Scrolls to the first row of the page just added: for page 3 that is (3 - 1)
					// * 10 = row 20.
					list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
					list.stopLoadMore();
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			// After its own steps, this case falls into default, which only breaks.
			case DATA_ERROR:
				Toast.makeText(GonggaoListActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				// The page did not arrive: the next load asks for it again.
				curPage = curPage - 1;
				list.stopLoadMore();
				if (pDialog != null) {
					pDialog.dismiss();
				}
			default:
				break;
			}
		}

	};
	/**
	 * Appends each item's read flag in the order the page delivered the items.
	 */
	private void setReadedRecord(List<GonggaoListItem> metadatalist) {
		for(int i=0;i<metadatalist.size();i++){
			readedRecord.add(metadatalist.get(i).getReaded());
		}
		
	}

	/**
	 * Keeps a reference to the list it is given, so additions to that list appear after
	 * notifyDataSetChanged.
	 */
	class GGAdapter extends BaseAdapter {
		private Context context;
		private List<GonggaoListItem> datas;

		public GGAdapter(Context context, List<GonggaoListItem> list) {
			this.context = context;
			this.datas = list;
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
			// A recycled row is reused, and a new one is inflated only when none is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_gonggaolist, null);
			}
			RelativeLayout rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_gonggaolist);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_gonggaolist_title);
			TextView tvDate = (TextView) convertView
					.findViewById(R.id.tv_gonggaolist_date);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_gonggaolist_left);
			// Even rows are white and odd rows are tinted, so backgrounds alternate.
			if (position % 2 == 0) {
				rl.setBackgroundColor(Color.WHITE);
			} else {
				rl.setBackgroundColor(Color.argb(255, 255, 246, 241));
			}
			//获取当前的更新状态以显示icon
			if(datas.get(position).getReaded().equals("0")){
				iv.setImageResource(R.drawable.icon_tongzhi_unreaded);
			}else{
				// Any read value other than "0" shows the read icon.
				iv.setImageResource(R.drawable.icon_tongzhi_readed);
			}
			tvTitle.setText(datas.get(position).getTitle());
			try{
				String date = datas.get(position).getDate();
				// Keeps the part before the first space, splits it on "-" and shows the second and
				// third fields. A "year-month-day time" value becomes "month-day". A null date or
				// one with fewer than three fields is caught and the date text is left as it was.
				String[] datess = date.split(" ")[0].split("-");
				
				tvDate.setText(datess[1] + "-" + datess[2]);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Each bind replaces the listener, which captures this row's position.
			rl.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					String itemId = datas.get(position).getId();
					String itemUrl = datas.get(position).getUrl();
					Intent it = new Intent();
					it.setClass(GonggaoListActivity.this,
							GonggaoDetailActivity.class);
					it.putExtra("itemId", itemId);
					it.putExtra("itemUrl", itemUrl);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
					
				}
			});
			return convertView;
		}
	}
	@Override
	public void onRefresh() {
		// Empties the shown list before page 1 is requested again.
		metaDataList.clear();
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
		// While noMoreData is set the page number stays put, and loadData only shows the toast.
		if (!noMoreData) {
            curPage++;
        }
		loadData(curPage);
	}

	/**
	 * With state 1, shows the unread icon on visible child curPosition + 1 and sets
	 * readedRecord[totalPosition] to "1"; other states change nothing.
	 */
	private void setUpdate(int state){
		View tv = list.getChildAt(curPosition + 1);
		ImageView iv = (ImageView) tv.findViewById(R.id.iv_gonggaolist_left);
		if(state == 1){
			iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_tongzhi_unreaded));
			// Remove followed by add at the same index replaces that entry.
			readedRecord.remove(totalPosition);
			readedRecord.add(totalPosition,"1");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
}
