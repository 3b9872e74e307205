/*
 * Shows a paged, pull-to-refresh list of a user's moments fetched from a web API, each row with a
 * scaled image, title, day and photo count. onCreate wires the XListView to the adapter and an
 * image loader, then asks for page 1. Refresh and load-more both go through AddItemToContainer,
 * which starts a background task with the stored user id and page number. The task turns the
 * returned JSON array into items sized to one column width. Back on the UI thread it either
 * replaces the adapter's rows (type 1) or appends them (type 2), then ends the list's refresh or
 * load-more state; tapping a row opens a detail screen with that item's id.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.web.WebApi;
import com.solraren.waterflow.model.ShunjianItem;
import com.solraren.waterflow.utils.ImageFetcher;
import com.solraren.waterflow.view.XListView;
import com.solraren.waterflow.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShunjianActivity extends Activity implements XListView.IXListViewListener {

	private XListView mListview;
	private SJAdapter mAdapter;
	private int width;

	private ImageFetcher mImageFetcher;

	private int curPage = 1;

	/**
	 * Starts as an unexecuted task, so its status is PENDING and the first AddItemToContainer call
	 * is allowed to run.
	 */
	LoadShunjianTask task = new LoadShunjianTask(this, 2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shunjian);

		mListview = (XListView) findViewById(R.id.xlv_shunjian);
		mListview.setPullLoadEnable(true);
		mListview.setXListViewListener(this);

		mAdapter = new SJAdapter(this, mListview);

		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.zhanweitu);
		mImageFetcher.setExitTasksEarly(false);

		mListview.setAdapter(mAdapter);

		// Half the screen width minus 100 pixels: a 1080-pixel-wide display gives 440. Every item
		// image is given this width.
		width = getWindowManager().getDefaultDisplay().getWidth() / 2 - 100;
		// The first load uses type 2, so its results are appended to the empty adapter.
		AddItemToContainer(curPage, 2);

	}

	private void AddItemToContainer(int pageindex, int type) {

		// Only one load runs at a time; a refresh or load-more that arrives while a task is
		// running is dropped, not queued. curPage names the page last asked for.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			// curPage changes as the request starts, and a later onLoadMore asks for the page
			// after it whatever this request returns.
			curPage = pageindex;

			task = new LoadShunjianTask(this, type);
			task.execute(getUserid(), pageindex + "");
		}
	}

	public String getUserid() {
		SharedPreferences userInfos = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		// Falls back to an empty string when no user id has been saved under this preferences
		// file.
		String userid = userInfos.getString("userid", "");
		return userid;
	}

	@Override
	public void onRefresh() {

		curPage = 1;
		// Type 1 makes onPostExecute clear the adapter before adding page 1.
		AddItemToContainer(curPage, 1);
	}

	@Override
	public void onLoadMore() {

		AddItemToContainer(curPage + 1, 2);
	}

	private class LoadShunjianTask extends AsyncTask<String, Integer, List<ShunjianItem>> {

		private Context mContext;
		/**
		 * 1 replaces the rows and 2 appends them; any other value leaves both the rows and the
		 * list's indicators unchanged.
		 */
		private int mType = 1;

		public LoadShunjianTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		/**
		 * Set in the background thread when a page yields no items, then read in onPostExecute.
		 */
		private boolean nomoredata = false;

		@Override
		protected List<ShunjianItem> doInBackground(String... params) {

			// params[0] is the user id and params[1] the page number as text; a null array is
			// treated as an empty page.
			JSONArray jsonArray = new WebApi().loadShunjianByUserId("WonderfulMoment_List_s", params[0], params[1]);

			List<ShunjianItem> duitangs = new ArrayList<ShunjianItem>();

			if (jsonArray != null) {
				// If an item fails partway, the items parsed before it are still returned.
				try {
					for (int i = 0; i < jsonArray.length(); i++) {

						ShunjianItem sjitem = new ShunjianItem();

						JSONObject item = jsonArray.getJSONObject(i);
						sjitem.setAlbid(item.optString("wonDerfulMoment_ID"));
						sjitem.setIsrc(item.optString("photo"));
						sjitem.setMsg(item.optString("baby_Names"));
						sjitem.setPublishDate(item.optString("createTime"));
						sjitem.setPhotoCount(item.optString("photoCount"));

						// scale the image height to the column width, keeping the aspect ratio
						int mwidth = width;
						int mheight;
						try {
							int orgHeight = Integer.parseInt(item.optString("height"));
							int orgWidth = Integer.parseInt(item.optString("width"));
							// The multiplication happens before the division: height 600, width
							// 800 and column 440 give 264000 / 800.0 = 330.
							mheight = (int) (orgHeight * mwidth / (orgWidth * 1.0));

							Log.d("ShunjianActivity", "orgW = " + orgWidth + "  orgH=" + orgHeight + "   mWidth = " + mwidth + "  mHeight" + mheight);
						} catch (Exception e) {
							// A missing or non-numeric height or width falls back to a fixed
							// height of 200.
							mheight = 200;
						}
						sjitem.setHeight(mheight);
						sjitem.setWidth(mwidth);

						duitangs.add(sjitem);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d("ShunjianActivity", "获取到的图片个数是->" + duitangs.size());
			if (duitangs.size() == 0) {
				nomoredata = true;
			}
			return duitangs;

		}

		@Override
		protected void onPostExecute(List<ShunjianItem> result) {

			if (mType == 1) {
				// An empty refresh keeps the old rows and only ends the refresh indicator.
				if (!nomoredata) {
					mAdapter.removeAllItem();
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
					mListview.stopRefresh();
				} else {
					mListview.stopRefresh();
				}
			} else if (mType == 2) {
				if (!nomoredata) {
					mListview.stopLoadMore();
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
				} else {
					mListview.stopLoadMore();
					// An empty load-more appends nothing and shows a short toast saying there is
					// no more data.
					Toast.makeText(ShunjianActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	private class SJAdapter extends BaseAdapter {

		private Context context;
		private LinkedList<ShunjianItem> mInfos;
		private XListView mListView;

		public SJAdapter(Context context, XListView xListView) {
			this.context = context;
			mInfos = new LinkedList<ShunjianItem>();
			mListView = xListView;

		}

		public int getCount() {
			return mInfos.size();
		}

		public Object getItem(int position) {
			return mInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			final ShunjianItem duitangInfo = mInfos.get(position);

			ViewHolder viewHolder = null;

			// Rows are inflated only when no recycled view is given; the tag keeps the child views
			// so reused rows skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.item_shunjian, null);

				viewHolder.imageView = (ScaleImageView) convertView.findViewById(R.id.siv_item_shunjian);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_item_shunjian_title);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_item_shunjian_time);
				viewHolder.photoCountView = (TextView) convertView.findViewById(R.id.tv_item_shunjian_photocount);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();

			// Only the text before the first space of the publish date is shown; a value with no
			// space is shown whole.
			String[] dates = duitangInfo.getPublishDate().split(" ");

			viewHolder.timeView.setText(dates[0]);

			viewHolder.photoCountView.setText(duitangInfo.getPhotoCount() + "张");

			viewHolder.imageView.setImageWidth(duitangInfo.getWidth());
			viewHolder.imageView.setImageHeight(duitangInfo.getHeight());
			viewHolder.contentView.setText(duitangInfo.getMsg());
			// While the photo loads, the image view shows the placeholder set in onCreate.
			mImageFetcher.loadImage(duitangInfo.getIsrc(), viewHolder.imageView);

			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent it = new Intent(ShunjianActivity.this, ShunjianDetailActivity.class);
					// The item is looked up when the row is tapped, so it is whatever sits at this
					// position then.
					it.putExtra("itemid", mInfos.get(position).getAlbid());
					startActivity(it);

				}
			});

			return convertView;
		}

		public void addItemLast(List<ShunjianItem> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Each item goes to the head in turn, so a batch a, b, c ends up as c, b, a ahead of the
		 * existing rows.
		 */
		public void addItemTop(List<ShunjianItem> datas) {
			for (ShunjianItem info : datas) {
				mInfos.addFirst(info);
			}
		}

		public void removeAllItem() {
			mInfos.clear();
		}

		public int getItemCount() {
			return mInfos.size();
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			TextView timeView;
			TextView photoCountView;
		}

	}
}
