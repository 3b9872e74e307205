/*
 * Lists the user's zhidao entries in a pull-to-refresh list, one server page at a time.
 * metaDataList collects every page loaded so far and backs ZDAdapter. curPage is the page being
 * requested, and noMoreData stops further requests once the server returns an empty page. Pulling
 * down resets all three and reloads page 1, pulling up advances the page and loads it, and
 * LoadZhidaoListTask delivers each page to recordHandler.
 */
package com.solraren.ainuo.activitya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadZhidaoListTask;
import com.solraren.ainuo.bean.ZhidaoItem;
import com.solraren.ainuo.utils.CommonActivityUtil;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学知道历史：the teacher's entries a page at a time; a row opens its detail.
 */
public class ZhidaoListActivity extends BaseActivity implements
		PullPushListView.PullPushListViewListener {
	public static final int DATA_ERROR = 353;
	public static final int LOAD_ZHIDAOLIST = 354;
	private PullPushListView list;
	private ZDAdapter mAdapter;
	private List<ZhidaoItem> metaDataList = new ArrayList<ZhidaoItem>();
	private int curPage = 1;
	private boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_zhidao_list);
		setTitleBarTitle("知道历史");
		list = (PullPushListView) findViewById(R.id.lv_zhidao_list);
		list.setPullLoadEnable(true);
		list.setPullPushListViewListener(this);
		mAdapter = new ZDAdapter(this);
		list.setAdapter(mAdapter);
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBack();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(ZhidaoListActivity.this, ZhidaoDetailActivity.class);
				// id comes from getItemId, which returns the adapter position, so it indexes
				// metaDataList even if the list places header rows before the entries.
				it.putExtra("itemId", metaDataList.get((int) id).getId());
				startActivity(it);
			}
		});
	}

	@Override
	public void fillData() {
		// Once an empty page has arrived, no request is sent; stopLoadMore still runs so the
		// footer leaves its loading state.
		if (noMoreData) {
			Toast.makeText(this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		} else if (NetworkUtils.isNetworkConnected(this)) {
			new LoadZhidaoListTask(this, recordHandler).execute(
					new CommonActivityUtil(this).getUserid(), curPage + "");
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ZHIDAOLIST:
				List<ZhidaoItem> page = (List<ZhidaoItem>) msg.getData().getSerializable("ZhidaoList");
				// An empty page ends paging. For example, pages 1 and 2 with data followed by an
				// empty page 3 leave curPage at 3, and later pulls up make no request.
				if (page.size() == 0) {
					noMoreData = true;
					Toast.makeText(ZhidaoListActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
				}
				metaDataList.addAll(page);
				mAdapter.notifyDataSetChanged();
				list.stopLoadMore();
				break;
			case DATA_ERROR:
				Toast.makeText(ZhidaoListActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// The list is cleared before page 1 arrives, and the adapter is notified only when
		// recordHandler adds the new page. stopRefresh runs right after the request starts, not
		// when its reply comes.
		metaDataList.clear();
		curPage = 1;
		noMoreData = false;
		fillData();
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The page advances only while more data is expected, so repeated pulls at the end do not
		// push curPage past the empty page.
		if (!noMoreData) {
			curPage++;
		}
		fillData();
	}

	class ZDAdapter extends BaseAdapter {
		private Context context;

		ZDAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return metaDataList.size();
		}

		public Object getItem(int position) {
			return metaDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						android.R.layout.simple_list_item_2, null);
			}
			ZhidaoItem item = metaDataList.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getPublishDate()
					+ "    赞 " + item.getUpCount());
			return convertView;
		}
	}
}
