/*
 * Shows the logged-in user's growth records as a paged list, each with an optional voice clip that
 * can be played. loadData starts LoadGrownRecordListTask with the stored user id and page number.
 * The reply reaches recordHandler, which turns each GrownRecordItem into a DataItem, appends it to
 * dataList, and then either installs CZAdapter (page 1) or refreshes it. curPage and noMoreData
 * are shared by the pull-to-refresh and load-more callbacks, which raise the page, reset it to 1,
 * or step it back when a load fails. Tapping a row's sound area makes a Player on a new thread,
 * and backHandler handles its message 1 by redrawing the list.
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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.asynctask.LoadGrownRecordListTask;
import com.solraren.ainuo.bean.GrownRecordItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.Player;
import com.solraren.ainuo.view.CircleImageView;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 成长记录
 */
public class JiluActivity extends Activity implements PullPushListView.PullPushListViewListener {
	private List<DataItem> dataList = null;
	private PullPushListView list = null;
	private CZAdapter mAdapter = null;
	private boolean noMoreData = false;
	private boolean isPlaying = false;
	/**
	 * playingPosition stays -1 until a row's sound area is tapped. curPage is 0 until initView
	 * sets it to 1, before the first load.
	 */
	private int playingPosition = -1, curPage;
	private ImageDownLoader imageDownLoader;
	private List<GrownRecordItem> metaDataList;
	/**
	 * ITEM_COUNT_PERPAGE is used only to scroll to the first row of a newly added page. The other
	 * two values are the message codes recordHandler switches on.
	 */
	public static final int ITEM_COUNT_PERPAGE = 10,DATA_ERROR = 66,LOAD_GROWNRECORDLIST = 67;
	private ProgressDialog pDialog;
	private Display display;
	private Player player;
	private SeekBar skbProgress;
	/**
	 * The order matters: initView sets curPage and the list view, setListener creates the two
	 * lists that recordHandler writes into, and loadData must come last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jilu);
		initView();
		setListener();
		loadData(curPage);
	}

	/**
	 * Receives the task's result on the thread that built the activity. LOAD_GROWNRECORDLIST
	 * carries the page in the bundle key "grownRecordList".
	 */
	Handler recordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_GROWNRECORDLIST:
				List<GrownRecordItem> metadatalist = (List<GrownRecordItem>) msg.getData().get("grownRecordList");

				// metaDataList holds only the latest page, while dataList keeps every page since
				// the last refresh.
				if(metaDataList.size() != 0){
					metaDataList.clear();
				}
				metaDataList.addAll(metadatalist);
				for (int i = 0; i < metaDataList.size(); i++) {
					DataItem item = new DataItem();
					item.babyContent = metaDataList.get(i).getTextWord();
					item.babyIcon = metaDataList.get(i).getHeadImg();
					item.babyName = metaDataList.get(i).getName();
					item.babySound = metaDataList.get(i).getVoice();
					// Keeps the text before the first space, so a value of the form "day time"
					// shows only the day. A value with no space is kept whole.
					String[] date = metaDataList.get(i).getPublishTime().split(" ");
					item.time = date[0];
					dataList.add(item);
				}
				// An empty page sets noMoreData, so loadData makes no further requests until
				// onRefresh resets it.
				if(metaDataList.size() == 0){
					Toast.makeText(JiluActivity.this, "没有更多数据...",
							Toast.LENGTH_SHORT).show();
					noMoreData = true;
					list.stopLoadMore();
				}else {
					// The first page gets a new adapter over dataList. Later pages add to that
					// same list, so notifying the adapter is enough.
					if(curPage == 1){
						mAdapter = new CZAdapter(JiluActivity.this, dataList,
								display);
						list.setAdapter(mAdapter);
					}else {
						mAdapter.notifyDataSetChanged();
						// For example, curPage 3 selects position 20, the first row of the third
						// page.
						list.setSelection(((curPage-1)*ITEM_COUNT_PERPAGE));
						list.stopLoadMore();
					}
				}

				if (pDialog != null)
					pDialog.dismiss();
				break;

				case DATA_ERROR:
					if (pDialog != null)
						pDialog.dismiss();
					// The page did not arrive: the next load asks for it again.
					curPage = curPage - 1;
					list.stopLoadMore();
					Toast.makeText(JiluActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();

			default:
				break;
			}
		}
	};

	/**
	 * While noMoreData is set, this only ends the load-more state. Without a network it ends it
	 * too and steps the page back, so the next load asks for this page again. The dialog can be
	 * cancelled with back, but not by touching outside it.
	 */
	private void loadData(int page) {
		if (noMoreData) {
			Toast.makeText(JiluActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		} else if (NetworkUtils.isNetworkConnected(JiluActivity.this)) {
			// Indeterminate and cancelable. The handler dismisses it when the reply arrives.
			pDialog = ProgressDialog.show(JiluActivity.this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadGrownRecordListTask(JiluActivity.this, recordHandler).execute(getUserid(),page + "");
		} else {
			Toast.makeText(JiluActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			curPage = page - 1;
			list.stopLoadMore();
		}
	}
	
	/**
	 * Returns "" when no user id was saved at login.
	 */
	public String getUserid() {
		SharedPreferences pre = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid = pre.getString("userid", "");
		return userid;
	}

	/**
	 * Only allocates the two lists. They must exist before recordHandler receives any message.
	 */
	private void setListener() {
		metaDataList = new ArrayList<GrownRecordItem>();
		dataList = new ArrayList<JiluActivity.DataItem>();

	}

	private void initView() {
		display = getWindowManager().getDefaultDisplay();
		imageDownLoader = new ImageDownLoader();
		list = (PullPushListView) findViewById(R.id.lv_chengzhang);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(Color.TRANSPARENT); // 取消listivew拖动时背景变黑的问题
		// 加载第一页数据

		curPage = 1;

	}

	/**
	 * Stops any playback and drops the player, and clears isPlaying, so the next tap starts a new
	 * Player.
	 */
	@Override
	protected void onPause() {
		if (player != null) {
			player.stop();
			player = null;
			isPlaying = false;
		}
		super.onPause();
	}

	/**
	 * One row's display values, copied from a GrownRecordItem in recordHandler.
	 */
	class DataItem {
		String babyIcon;
		String babyName;
		String time;
		String babyClass;
		String teacherName;
		String babyContent;
		String babySound;
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Converts the bar position to milliseconds. For example, duration 60000 with max 100
			// and progress 25 gives 15000. The value is only stored.
			this.progress = player.mediaPlayer.getDuration()*progress/seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	}
	class ViewHolder {
		TextView tv_babyName;
		TextView tv_time;
		TextView tv_babyClass;
		TextView tv_teacherName;
		TextView tv_babyContent;
		CircleImageView iv_babyIcon;
		ImageView iv_playSound;
		private SeekBar sb_seek;
		private RelativeLayout rl;
	}

	/**
	 * The three-argument constructor also replaces the activity's imageDownLoader with one built
	 * from this context and display.
	 */
	class CZAdapter extends BaseAdapter {
		private List<DataItem> datas;
		private Context context;
		private Display display;

		public CZAdapter(Context context) {
			this.context = context;
		}

		public CZAdapter(Context context, List<DataItem> lists, Display display) {
			this.context = context;
			this.datas = lists;
			this.display = display;
			imageDownLoader = new ImageDownLoader(context, display);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view keeps its inflated layout, but its children are looked up again and
			// a new holder is made on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_jilu, null);
			}
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.iv_babyIcon = (CircleImageView) convertView
					.findViewById(R.id.civ_chengzhang_babyicon);
			viewHolder.iv_babyIcon.setFrameColor(Color.WHITE);
			viewHolder.tv_babyName = (TextView) convertView
					.findViewById(R.id.tv_chengzhang_babyname);
			viewHolder.iv_playSound = (ImageView) convertView
					.findViewById(R.id.iv_chengzhang_playsound);
			viewHolder.tv_babyContent = (TextView) convertView
					.findViewById(R.id.tv_chengzhang_babycontent);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_chengzhang_publishdate);
			viewHolder.rl = (RelativeLayout)convertView.findViewById(R.id.rl_chengzhang_playsound);
			viewHolder.sb_seek = (SeekBar)convertView.findViewById(R.id.sb_chengzhang_seekbar);
			viewHolder.sb_seek.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			viewHolder.sb_seek.setEnabled(false);
			viewHolder.tv_babyName.setText(datas.get(position).babyName);
			viewHolder.tv_time.setText(datas.get(position).time);
			// Rows with empty text hide the content view, so no blank gap is left.
			if (datas.get(position).babyContent.equals("")) {
				viewHolder.tv_babyContent.setVisibility(View.GONE);
			} else {
				viewHolder.tv_babyContent.setVisibility(View.VISIBLE); 
				viewHolder.tv_babyContent
						.setText(datas.get(position).babyContent);
			}
			
				imageDownLoader.loadImage(viewHolder.iv_babyIcon,
						datas.get(position).babyIcon, context);
				
			if (datas.get(position).babySound.equals("")) { // 不允许播放(按钮不显示)
				viewHolder.iv_playSound.setVisibility(View.GONE);
				viewHolder.sb_seek.setVisibility(View.GONE);
			}else {
				viewHolder.iv_playSound.setVisibility(View.VISIBLE);
				viewHolder.sb_seek.setVisibility(View.VISIBLE);
				viewHolder.rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Remembered so backHandler can scroll back to this row after the list is
						// rebuilt.
						playingPosition = position;
						Log.d("JiluActivity, 306", "isPlaying = "+isPlaying);
						// isPlaying is shared by the whole activity. While any clip plays, a tap
						// on any row stops the current player instead of starting another.
						if (!isPlaying) {
							// (按钮处于停止状态)
							viewHolder.iv_playSound
									.setImageResource(R.drawable.chengzhang_soundplay_stop);
							final String url = datas.get(position).babySound;
							skbProgress = viewHolder.sb_seek;
							player = new Player(skbProgress,
									backHandler);
							isPlaying = true;
							// playUrl runs on its own thread, keeping network and prepare work off
							// the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									player.playUrl(url);
									Log.d("JiluActivity,296", "播放中。。。");
								}
							}).start();

						} else {
							viewHolder.iv_playSound
									.setImageResource(R.drawable.chengzhang_soundplay_icon);
							isPlaying = false;
							// Rewinds before stopping. The icon is reset first, so the row shows
							// the idle state at once.
							player.mediaPlayer.seekTo(0);
							player.stop();
						}
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * For message 1, clears isPlaying and sets the adapter again so every row is rebuilt with its
	 * idle icon and disabled bar. It then scrolls to the row that was playing.
	 */
	Handler backHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isPlaying = false;
				//恢复为初始化状态
				mAdapter.notifyDataSetChanged();
				list.setAdapter(mAdapter);
				list.setSelection(playingPosition);
				Log.d("JiluActivity ,364", "playingPositon ="+playingPosition);
				break;
			}
		}

	};


	/**
	 * Empties the list and resets paging and noMoreData before asking for page 1. The refresh
	 * header is closed as soon as the request starts, not when data arrives.
	 */
	@Override
	public void onRefresh() {
		dataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		list.stopRefresh();
	}

	/**
	 * The page is raised before loading. The no-network and DATA_ERROR paths step it back, so the
	 * same page is asked for again.
	 */
	@Override
	public void onLoadMore() {
		curPage = curPage + 1;
		loadData(curPage);
	}

}
