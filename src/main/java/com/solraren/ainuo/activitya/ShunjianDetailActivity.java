/*
 * Shows one published moment: the names of the babies it was sent to and its photos as a vertical
 * list. fillData starts LoadShunjianDetailTask with the stored user id and the "itemid" extra. The
 * task fetches the moment's JSON in the background and computes each photo's display size from the
 * screen width. onPostExecute sets the recipient text and appends the photos to SJDAdpater, which
 * loads each image through ImageFetcher.
 */
package com.solraren.ainuo.activitya;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.web.WebApi;
import com.solraren.waterflow.utils.ImageFetcher;
import com.solraren.waterflow.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShunjianDetailActivity extends BaseActivity{
	
	private ListView listView;
	private SJDAdpater mAdapter;
	private int screenWidth;
	private TextView tvSendTo;
	
	/**
	 * Loads images in the background and shows the placeholder drawable until each one arrives.
	 */
	private ImageFetcher mImageFetcher;   //图片异步加载器
	
	private LoadShunjianDetailTask task = new LoadShunjianDetailTask(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_shunjian_detail);
		setTitleBarTitle("精彩瞬间");
		rl_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		
		
		listView = (ListView) findViewById(R.id.lv_shunjian_detail);
		tvSendTo = (TextView) findViewById(R.id.tv_shunjian_detail_sendto);
		
		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.zhanweitu);
		mImageFetcher.setExitTasksEarly(false);
		
		mAdapter = new SJDAdpater(this, listView);
		listView.setAdapter(mAdapter);
		// The screen width is read here, before fillData starts the task, because the background
		// task sizes every photo from it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();  //获手机屏的宽度
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void fillData() {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			LoadShunjianDetailTask task = new LoadShunjianDetailTask(this);
			task.execute(getUserid(), getPhotoGroupId());
		}
	}
	
	public String getUserid(){
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);
		String userid=sp.getString("userid", "");
		return userid;
	}
	
	public String getPhotoGroupId(){
		// The id of the moment to show, passed by the launching screen as "itemid".
		String result = getIntent().getStringExtra("itemid");
		Log.d("ShunjianDetailActivity", "获取到的精彩瞬间组名id是->"+result);
		return result;
	}
	/**
	 * listview的适配器
	 */
	private class SJDAdpater extends BaseAdapter{
		private Context context;
		private LinkedList<PhotoStruct> datas;
		private ListView mListView;
		
		public SJDAdpater(Context context, ListView mListView) {
			this.context = context;
			this.mListView = mListView;
			this.datas = new LinkedList<PhotoStruct>();
		}
		/**
		 * Appends to the rows already present; nothing is cleared first.
		 */
		public void addItemLast(List<PhotoStruct> datas) {
			this.datas.addAll(datas);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_shunjian_detail, null);
			}
			ScaleImageView image = (ScaleImageView) convertView.findViewById(R.id.iv_item_shunjian_detail_photo);
			// The display size is set before loading so that the row has its final size while the
			// image is still loading.
			image.setImageWidth(datas.get(position).getWidth());
			image.setImageHeight(datas.get(position).getHeight());
			
			mImageFetcher.loadImage(datas.get(position).photoUrl, image);
			return convertView;
		}
	}
	
	
	/**
	 * 加载精彩瞬间详情数据
	 */
	private class LoadShunjianDetailTask extends AsyncTask<String, Integer, List<PhotoStruct>>{
		private Context context;
		private String babys;

		public LoadShunjianDetailTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected List<PhotoStruct> doInBackground(String... params) {
			List<PhotoStruct> photoUrls;
			WebApi api = new WebApi();
			JSONObject jsonObject = api.loadShunjianDetailByUserId("WonderfulMoment_Details", params[0], params[1]);
			photoUrls = new ArrayList<PhotoStruct>();
			try {
				// Missing names give an empty string, so the recipient line still shows.
				babys = jsonObject.optString("baby_Names");
				JSONArray array = jsonObject.getJSONArray("photos");
				for (int i = 0; i < array.length(); i++) {
					PhotoStruct struct = new PhotoStruct();
					JSONObject element = array.getJSONObject(i);
					struct.setPhotoUrl(element.optString("photo"));
					// The default is 100 by 100; if width or height cannot be parsed, the width
					// has already become screenWidth and only the height stays 100.
					int mWidth = 100, mHeight = 100;
					int imageHeight;
					try {
						mWidth = screenWidth;
						int orgHeight = Integer.parseInt(element.optString("height"));
						int orgWidth = Integer.parseInt(element.optString("width"));
						// Keeps the aspect ratio at full screen width; for example, a 720 screen
						// and a 1000x1500 photo give 720*1500/1000.0 = 1080. A width of 0 divides
						// by 0.0, and the cast then gives Integer.MAX_VALUE for a positive height.
						imageHeight = (int) (mWidth*orgHeight/(orgWidth*1.0));
						mHeight = imageHeight;
						
					}catch (Exception e) {
						e.printStackTrace();
					}
					struct.setHeight(mHeight);
					struct.setWidth(mWidth);
					photoUrls.add(struct);
				}
			} catch (Exception e) {
			}
			return photoUrls;
		}
		
		@Override
		protected void onPostExecute(List<PhotoStruct> result) {
			// The recipient line uses the names read in the background; they are set before the
			// rows are added.
			tvSendTo.setText("已发送给："+babys+"的家长");
			mAdapter.addItemLast(result);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 图片属性url宽高
	 */
	class PhotoStruct{
		/**
		 * getView reads this field directly rather than through the getter.
		 */
		private String photoUrl;
		private int width, height;
		
		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}
		
		public void setWidth(int width) {
			this.width = width;
		}
		
		public void setHeight(int height) {
			this.height = height;
		}
		
		public String getPhotoUrl() {
			return photoUrl;
		}
		
		public int getWidth() {
			return width;
		}
		
		public int getHeight() {
			return height;
		}
		
	}
}
