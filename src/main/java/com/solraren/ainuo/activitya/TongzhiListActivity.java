/*
 * Shows the signed-in user's class notices as a list that loads ten per page and supports
 * pull-to-refresh and load-more. loadData starts a LoadClassNotifyListTask for the user id and the
 * page in curPage, and the task answers through recordHandler with an error or a page of items.
 * The handler appends each page to metaDataList, and the adapter wraps that same list, so every
 * new page shows after a notify. The pull callbacks and the handler share curPage and noMoreData:
 * load-more moves curPage forward, failures move it back, and refresh resets both. Coming back
 * with RESULT_OK from the add screen refreshes the list.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadClassNotifyListTask;
import com.solraren.ainuo.bean.ClassNotifyItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 班级通知列表界面
 * 
 */
public class TongzhiListActivity extends BaseActivity implements
		PullPushListView.PullPushListViewListener {

	// 定义常量

	private static final int ITEM_COUNT_PERPAGE = 10;

	// 接口相关变量

	/** 数据记录异常 */
	public static final int DATA_ERROR = 34;

	/** 加载班级通知列表 */
	public static final int LOAD_CLASSNOTIFYLIST = 35;

	// 界面控件变量
	private PullPushListView list;
	/**
	 * Stays null until the first non-empty page 1 arrives, so callers must check for null before
	 * notifying it.
	 */
	private TZAdapter mAdapter;

	// 加载数据使用
	private List<ClassNotifyItem> metaDataList;
	/**
	 * One-based number of the page last requested, sent to the task as a string.
	 */
	private int curPage = 1;
	/**
	 * Set when a page comes back with no items. While it is set, loadData and onLoadMore only show
	 * a toast, until onRefresh clears it.
	 */
	private boolean noMoreData = false;

	// 数据处理相关
	private ProgressDialog pDialog;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity. The task's replies therefore reach the views on that thread.
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DATA_ERROR:

				if (pDialog != null) {
					pDialog.dismiss();
				}
				// The page did not arrive: the next load asks for it again.
				curPage = curPage - 1;
				Toast.makeText(TongzhiListActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;

			case LOAD_CLASSNOTIFYLIST:

				Bundle data = msg.getData();
				List<ClassNotifyItem> metadatalist = (List<ClassNotifyItem>) data
						.get("classNotifyList");
				// Items are appended before the size check. An empty page adds nothing, and a
				// non-empty page becomes visible through the shared list.
				metaDataList.addAll(metadatalist);
				if (metadatalist.size() == 0) {
					Toast.makeText(TongzhiListActivity.this, "没有更多数据...", Toast.LENGTH_SHORT)
							.show();
					noMoreData = true;
					list.stopLoadMore();
				} else {
					// The first page creates and attaches the adapter over metaDataList itself.
					// Later pages only need a notify because they land in the same list.
					if (curPage == 1) {
						mAdapter = new TZAdapter(TongzhiListActivity.this,
								metaDataList);
						list.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
						// Scrolls to the first row of the page just added. For example, when page
						// 3 arrives, the position is (3 - 1) * 10 = 20, which is the 21st item.
						list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
						list.stopLoadMore();
					}
				}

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
		setContentView(R.layout.activity_tongzhilist);
		initView();
		setListener();
		// initView must run first, because the handler writes into metaDataList and list, and both
		// are set up there.
		loadData(curPage);

	}

	@Override
	public void initView() {
		setTitleBarTitle("班级通知");
		setTitleBarRightImage(getResources().getDrawable(R.drawable.top_right_add));
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		rl_forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(TongzhiListActivity.this,
						TongzhiAddActivity.class);
				startActivityForResult(it, 0);
			}
		});
		list = (PullPushListView) findViewById(R.id.lv_tongzhilist);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setPullPushListViewListener(TongzhiListActivity.this);
		// Created before the first load so that the handler always has a list to append to.
		metaDataList = new ArrayList<ClassNotifyItem>();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. The add screen is the only activity started for a
		// result here, with request code 0.
		switch (resultCode) {
		case RESULT_OK:
			onRefresh();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {

	}

	private void loadData(int curpages) {
		// 加载更多数据
		if (noMoreData) {
			Toast.makeText(TongzhiListActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtils.isNetworkConnected(TongzhiListActivity.this)) {
				// The dialog is indeterminate and can be cancelled with back, but not by touching
				// outside it.
				pDialog = ProgressDialog.show(TongzhiListActivity.this, "请稍候",
						"数据加载中。。。", true, true);
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.setCancelable(true);
				LoadClassNotifyListTask task = new LoadClassNotifyListTask(
						TongzhiListActivity.this, recordHandler);
				// The page goes to the task as text, for example "2" for the second page.
				task.execute(getUserid(), curPage + "");
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						Toast.makeText(TongzhiListActivity.this, "取消了后台异步操作！", Toast.LENGTH_SHORT)
								.show();
						// Cancelling the dialog also cancels the request. Its handler message may
						// then never arrive, so the page steps back for the next load.
						task.cancel(true);
						curPage = curPage - 1;
					}
				});

			} else {
				Toast.makeText(TongzhiListActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				// Without a network the page number steps back, so the next load-more asks for the
				// same page again.
				curPage = curPage - 1;
			}
		}
	}

	/**
	 * Reads the saved login id and returns an empty string when none was saved.
	 */
	public String getUserid() {
		SharedPreferences loginsp = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid = loginsp.getString("userid",
				"");
		return userid;
	}

	@Override
	public void onRefresh() {
		// The shared list is emptied and the adapter notified first, so the old rows disappear
		// before page 1 is requested again.
		metaDataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		// Ends the pull-down gesture at once. The progress dialog, not the header, shows that the
		// request is still running.
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if (!noMoreData) {
			// The page number advances before the request. For example, after page 1 has loaded,
			// this asks for page 2.
			curPage++;
			loadData(curPage);
		} else {
			Toast.makeText(TongzhiListActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
		}
		list.stopLoadMore();
	}

	/**
	 * Reads the same list object the activity fills, so it never holds its own copy of the items.
	 */
	class TZAdapter extends BaseAdapter {

		private Context context;
		private List<ClassNotifyItem> datas;

		public TZAdapter(Context context, List<ClassNotifyItem> lists) {
			this.context = context;
			this.datas = lists;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position in the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, so each view is looked up and all of its fields are reset
			// on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_tongzhilist, null);
			}
			LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.ll_tongzhilist);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_tongzhilist_title);
			TextView tvDate = (TextView) convertView
					.findViewById(R.id.tv_tongzhilist_date);
			// Rows are striped: even positions are white and odd positions are a light grey.
			if (position % 2 == 0) {
				ll.setBackgroundColor(Color.WHITE);
			} else {
				ll.setBackgroundColor(Color.argb(0xff, 0xf6, 0xf6, 0xf6));
			}

			tvTitle.setText(datas.get(position).getTitle());

			// Keeps only the text before the first space of the time string. If the time is null,
			// the call throws, and the catch shows a toast and leaves the date blank.
			try {
				// 只显示日期部分

				tvDate.setText(datas.get(position).getTime().split(" ")[0]);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TongzhiListActivity.this, "获取时间错误", Toast.LENGTH_SHORT).show();
				tvDate.setText("");
			}
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(TongzhiListActivity.this,
							TongzhiDetailActivity.class);
					// The detail screen receives the notice id and its URL as extras.
					it.putExtra("itemId", datas.get(position).getId());
					it.putExtra("itemUrl", datas.get(position).getUrl());
					startActivity(it);
				}
			});

			return convertView;
		}

	}

}
