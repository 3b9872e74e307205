/*
 * Lets the user pick babies from a list loaded by LoadAllBabysToSelectTask and returns them in the
 * result intent under "selectedBabys" with RESULT_OK. The "requestActivity" extra chooses single
 * or multiple selection. Selection lives in three places that each handler updates together: each
 * Babys' isSelected flag, the selectedBabys list and selectedBabyCount, which the Next button
 * shows. In single mode selectedIndex also tracks the chosen row. SBAdapter draws the check icon
 * only from isSelected, so every change ends with refreshAdapter or a new adapter.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadAllBabysToSelectTask;
import com.solraren.ainuo.bean.Babys;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectBabysActivity extends BaseActivity
{

	private List<Babys> metaDataList;
	public static final int LOAD_BABYS = 24;
	public static final int DATA_ERROR = 25;

	private SBAdapter mAdapter;
	private ProgressDialog pDialog;
	private ListView listview;
	private Button btnNext, btnSelectAll;
	private ImageDownLoader imageDownLoader;
	/**
	 * -1 means no row is chosen; it is used only in single-select mode.
	 */
	private int selectedIndex = -1;
	/**
	 * Holds the same Babys objects as metaDataList, so indexOf and remove find them by the
	 * objects' equals.
	 */
	private List<Babys> selectedBabys = new ArrayList<Babys>();
	private int selectedBabyCount = 0;
	private boolean isSelectedAll = false;
	private boolean multiSelected = true;// true:多选,false:单选

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView()
	{
		setContentView(R.layout.activity_selectbabys);
		setTitleBarTitle("选择宝宝");

		// The caller must put this extra. Without it equals is called on null and throws; any
		// other value keeps multi-select on.
		String requestActivity = getIntent().getStringExtra("requestActivity");
		if (requestActivity.equals("jiluAddActivity"))
		{
			multiSelected = false;
		} else if (requestActivity.equals("shunjianAddActivity"))
		{
			multiSelected = true;
		}
	}

	@Override
	public void setListener()
	{
		// Created here, before fillData, so it exists by the time the first rows bind.
		imageDownLoader = new ImageDownLoader(this, getWindowManager()
				.getDefaultDisplay());

		rl_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

		listview = (ListView) findViewById(R.id.lv_selectbabys);
		btnNext = (Button) findViewById(R.id.btn_selectbabys_next);
		btnSelectAll = (Button) findViewById(R.id.btn_selectbabys_selectall);

		// An empty placeholder until the load replaces it, so Select All before loading loops over
		// nothing.
		metaDataList = new ArrayList<Babys>();

		// 全选事件监听
		btnSelectAll.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!isSelectedAll)
				{
					// 未全选状态，点击后对所有item进行选中
					isSelectedAll = true;
					selectedBabys.clear();// 清除已选中列表
					for (int i = 0; i < metaDataList.size(); i++)
					{
						metaDataList.get(i).setIsSelected(true);
						selectedBabys.add(metaDataList.get(i));// 添加到已选中列表
					}
					mAdapter = new SBAdapter(SelectBabysActivity.this,
							metaDataList);
					listview.setAdapter(mAdapter);
					// With 12 babies the button reads "下一步(12)".
					selectedBabyCount = metaDataList.size();
					btnNext.setText("下一步(" + selectedBabyCount + ")");
					btnSelectAll.setText("取消");
				} else
				{
					// Cancelling clears every flag and the list, and resets the button labels.
					isSelectedAll = false;
					selectedBabys.clear();
					for (int i = 0; i < metaDataList.size(); i++)
					{
						metaDataList.get(i).setIsSelected(false);
					}
					mAdapter = new SBAdapter(SelectBabysActivity.this,
							metaDataList);
					listview.setAdapter(mAdapter);
					selectedBabyCount = 0;
					btnNext.setText("下一步");
					btnSelectAll.setText("全选");
				}
			}
		});

		// “下一步”点击事件监听
		btnNext.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Returns whatever is selected, even an empty list, always with RESULT_OK.
				// selectedBabys is always an ArrayList, so the Serializable cast holds.
				Intent data = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("selectedBabys", (Serializable) selectedBabys);
				data.putExtras(b);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		// 若为单选，则不显示“全选”按钮
		if (!multiSelected)
		{
			btnSelectAll.setVisibility(View.GONE);
		}

		// listView item点击事件监听
		listview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Read only for the log lines below.
				int firstVisibleIndex = listview.getFirstVisiblePosition();
				if (multiSelected)
				{
					if (!metaDataList.get(position).getIsSelected())
					{
						metaDataList.get(position).setIsSelected(true);
						selectedBabys.add(metaDataList.get(position));
						updateAddCount();
					} else
					{
						metaDataList.get(position).setIsSelected(false);
						// Removes the first element equal to this baby, which is the one added
						// when it was selected.
						selectedBabys.remove(selectedBabys
								.indexOf(metaDataList.get(position)));
						updateSubCount();
					}
				} else
				{
					Log.d("SelectedBabysActivity", "1----position = " + position
							+ "  id = " + id + "  selectedIndex="
							+ selectedIndex + "  selectedBabyCount ="
							+ selectedBabyCount + "  firstVisibleIndex="
							+ firstVisibleIndex);
					// For example, tapping row 2 sets count 1 and index 2. Tapping row 5 then
					// swaps the flags and keeps count 1 with index 5. Tapping row 5 again clears
					// it, giving count 0 and index -1.
					if (selectedBabyCount == 0)
					{
						metaDataList.get(position).setIsSelected(true);
						selectedBabys.add(metaDataList.get(position));
						updateAddCount();
						selectedIndex = position;
					} else if (selectedIndex == position)
					{
						metaDataList.get(position).setIsSelected(false);
						selectedBabys.clear();
						updateSubCount();
						selectedIndex = -1;
					} else
					{
						selectedBabys.clear();
						// Relies on selectedIndex being a valid row whenever the count is
						// non-zero, which the two branches above maintain.
						metaDataList.get(selectedIndex).setIsSelected(false);
						metaDataList.get(position).setIsSelected(true);
						selectedBabys.add(metaDataList.get(position));
						selectedIndex = position;
					}
					Log.d("SelectedBabysActivity", "2----position = " + position
							+ "  id = " + id + "  selectedIndex="
							+ selectedIndex + "  selectedBabyCount ="
							+ selectedBabyCount + "  firstVisibleIndex="
							+ firstVisibleIndex);

				}
				// Rows only show a changed flag after a redraw. mAdapter is set by then, since
				// item clicks come only from rows the adapter created.
				refreshAdapter();
			}
		});
	}

	private void refreshAdapter()
	{
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void fillData()
	{
		if (NetworkUtils.isNetworkConnected(this))
		{
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadAllBabysToSelectTask(this, recordHandler).execute(getUserid());
		} else
		{
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	Handler recordHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d("SelectBabysActivity", "msg's what is->" + msg.what);
			switch (msg.what)
			{
			case LOAD_BABYS:
				// Replaces the placeholder list, so later selections act on the loaded objects.
				metaDataList = (List<Babys>) msg.getData()
						.get("allBabysList");
				mAdapter = new SBAdapter(SelectBabysActivity.this, metaDataList);
				listview.setAdapter(mAdapter);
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
				Toast.makeText(SelectBabysActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	public String getUserid()
	{
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Activity.MODE_PRIVATE);
		String userid = sp.getString("userid", "");
		return userid;
	}

	public class SBAdapter extends BaseAdapter
	{
		private Context context;
		private List<Babys> datas;

		public SBAdapter(Context context, List<Babys> lists)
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
		
		public void unSelectedByPosition(int position)
		{
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new holder is filled on every bind and is never stored on the view, so the lookups
			// repeat each time.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_selectbabys, null);
			}

			ViewHolder holder = new ViewHolder();

			holder.civHeadImg = (CircleImageView) convertView
					.findViewById(R.id.civ_item_selectbabys_headimg);
			holder.civHeadImg.setFrameColor(Color.WHITE);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_selectbabys_name);
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_selectbabys);
			holder.ivSelected = (ImageView) convertView
					.findViewById(R.id.iv_item_selectbabys_select);

			// The head image is requested again on every bind, including after each
			// notifyDataSetChanged.
			imageDownLoader.loadImage(holder.civHeadImg, datas.get(position)
					.getBabyHeadImg(), context);
			holder.tvName.setText(datas.get(position).getBabyName());

			// The icon comes only from the item's flag, which the click and Select All handlers
			// keep current.
			if (datas.get(position).getIsSelected())
			{
				holder.ivSelected
						.setImageResource(R.drawable.icon_selectbabys_selected);
			} else
			{
				holder.ivSelected
						.setImageResource(R.drawable.icon_selectbabys_unselected);
			}

			return convertView;
		}
	}

	public class ViewHolder
	{
		CircleImageView civHeadImg;
		TextView tvName;
		RelativeLayout rl;
		ImageView ivSelected;
	}

	/**
	 * Adds one to the count and shows it on the Next button.
	 */
	private void updateAddCount()
	{
		selectedBabyCount++;
		btnNext.setText("下一步(" + selectedBabyCount + ")");
	}

	/**
	 * Going from 1 to 0 shows "下一步(0)", not the plain "下一步" that cancelling Select All sets.
	 */
	private void updateSubCount()
	{
		selectedBabyCount--;
		btnNext.setText("下一步(" + selectedBabyCount + ")");
	}
}
