/*
 * Lets the user pick one or more babies and up to eight photos, then uploads the photos and
 * publishes them as one moment for those babies. Photos arrive from the camera, from
 * PhotoAlbumActivity or, when the launching intent's "flag" is "1", from a camera shot started as
 * soon as the screen opens; all results come back through onActivityResult. The activity keeps two
 * parallel lists: photoList holds the chosen items and tmpBitmapList holds their thumbnails plus
 * the "add" tile, which the grid adapter shows directly. Submitting runs UpLoadShunjianTask, which
 * uploads each file in turn and then posts the joined file names with the comma-joined baby ids.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.bean.Babys;
import com.solraren.ainuo.utils.FileUploadPhoto;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.PicUtil;
import com.solraren.ainuo.view.NoScrollGridView;
import com.solraren.ainuo.web.WebApi;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.util.PictureManageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShunjianAddActivity extends BaseActivity {
	/**
	 * Shows tmpBitmapList itself, not a copy, so any change to that list appears after
	 * notifyDataSetChanged.
	 */
	private AddImageGridAdapter imgAdapter;

	
	/**
	 * Path the camera writes to, set before the camera starts so that onActivityResult can read it
	 * back.
	 */
	private File mCurrentPhotoFile;
	
	private TextView tvBabyNames;
	private ImageView imageView;
	private NoScrollGridView noScrollGridView;
	private String requestFlag = "";
	
	private List<Babys> metaDataList;
	/**
	 * Index i holds the thumbnail for photoList index i, and the add tile is always the last
	 * entry, so the list is one longer than photoList.
	 */
	private ArrayList<Bitmap> tmpBitmapList=new ArrayList<Bitmap>();// 保存图片转为bitmap
	
	private ArrayList<Item> photoList=new ArrayList<Item>(); //保存被选中的图片
	
	private Bitmap addNewPic;// 添加照片标识资源
	
	/**
	 * Comma-joined ids of the chosen babies; an empty string means none is chosen, and judgeData
	 * then blocks submission.
	 */
	private String allSelectedBabyIds = "";

	private final int PIC_VIEW_CODE = 2016;
	
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int CAMERA_WITH_DATA = 3023;
	private final int SELECTED_BABYS = 3033;

	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
	
	private SelectPicPopupWindow menuWindow;

	private ProgressDialog pDialog;
	
	
	
	/**
	 * Message 2 refreshes the grid on the main thread after the camera runnable has changed the
	 * lists.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				imgAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_shunjian_add);
		setTitleBarTitle("精彩瞬间");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.icon_top_right_submit));
		PHOTO_DIR.mkdirs();// 创建照片的存储目录
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		
		rl_forward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens without a connection; the task is given the user id and the baby
				// ids.
				if (NetworkUtils.isNetworkConnected(ShunjianAddActivity.this)) {
					if (judgeData()) {
						new UpLoadShunjianTask(photoList).execute(getUserid(), allSelectedBabyIds);
					}
				}
			}
		});
		
		tvBabyNames = (TextView) findViewById(R.id.tv_shunjianadd_babynames);
		imageView = (ImageView) findViewById(R.id.iv_shunjianadd_selectedBabys);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ShunjianAddActivity.this, SelectBabysActivity.class);
				it.putExtra("requestActivity", "ShunjianAddActivity");
				startActivityForResult(it, SELECTED_BABYS);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		
		noScrollGridView = (NoScrollGridView) findViewById(R.id.ngv_shunjianadd_allphotos);
		addNewPic = BitmapFactory.decodeResource(getResources(), R.drawable.add_new_pic);
		// The grid starts with the add tile alone, so position 0 is the add tile until a photo is
		// added.
		tmpBitmapList.add(addNewPic);
		imgAdapter = new AddImageGridAdapter(this, tmpBitmapList);
		noScrollGridView.setAdapter(imgAdapter);
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The add tile sits at index photoList.size(); for example, with three photos it
				// is at position 3.
				if(position == photoList.size()){//点击的是添加照片
					// At position 8, eight photos are already chosen, so a toast appears instead
					// of the picker.
					if (position >= 8) {
						Toast.makeText(ShunjianAddActivity.this, "对不起，一次最多上传八张图片！", Toast.LENGTH_LONG).show();
					}else {
						menuWindow = new SelectPicPopupWindow(ShunjianAddActivity.this, itemsOnClick);
						// 显示窗口
						menuWindow.showAtLocation(findViewById(R.id.rl_shunjian_add), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);

					}
				}else{//点击的是选中照片
					AlertDialog.Builder builder = new AlertDialog.Builder(ShunjianAddActivity.this);
					builder.setTitle("确认 ");
					builder.setMessage("是否要删除该图片？");
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The same index is removed from both lists so their positions stay
							// aligned with the add tile still last.
							photoList.remove(position);
							tmpBitmapList.remove(position);
							imgAdapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});
		
		requestFlag = getIntent().getStringExtra("flag");
		// A flag of "1" opens the camera straight away, skipping the picker popup.
		if (requestFlag.equals("1")) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				doTakePhoto();// 用户点击了从照相机获取
			} else {
				Toast.makeText(ShunjianAddActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
			}
		} 
	}
	
	public String getUserid(){
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);
		// Falls back to an empty string when no user id is stored under the login preferences.
		String userid=sp.getString("userid", "");
		return userid;
	}
	
	private boolean judgeData() {
		// Babies are checked before photos, so only the first missing item is reported.
		if (allSelectedBabyIds.equals("")) {
			Toast.makeText(ShunjianAddActivity.this, "请选择宝宝", Toast.LENGTH_SHORT).show();
			return false;
		}else if (photoList.size() < 1) {
			Toast.makeText(ShunjianAddActivity.this, "要发送的图片不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, whichever button was pressed.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					doTakePhoto();// 用户点击了从照相机获取
				} else {
					Toast.makeText(ShunjianAddActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_photo:
				doPickPhotoFromGallery();// 从相册中去获取
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 从相册中取照片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent(this, PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
		}
	}

	/**
	 * 拍照获取照片
	 */
	protected void doTakePhoto() {
		try {
			// The file name comes from PicUtil and the file sits in PHOTO_DIR, which initView
			// creates.
			mCurrentPhotoFile = new File(PHOTO_DIR, PicUtil.getPhotoFileName());
			final Intent intent = PicUtil.getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The screen may be rebuilt while the camera is open: the photo's file goes with its state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("currentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("currentPhotoFile");
		if (path != null) {
			mCurrentPhotoFile = new File(path);
		}
	}

	@Override
	public void fillData() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				long delayMillis = 0;
				// Without a known photo file the work is delayed by 500 ms; the runnable reads
				// mCurrentPhotoFile only when it runs.
				if (mCurrentPhotoFile == null) {
					delayMillis = 500;
				}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The add tile is taken off, the new thumbnail appended and the tile
						// appended again, so it stays last.
						tmpBitmapList.remove(addNewPic);
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						// The bitmap is compressed, then rotated by the angle PictureManageUtil
						// reports for the file.
						Bitmap bitmap = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());
						int rotate = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
						tmpBitmapList.add(bitmap);
						tmpBitmapList.add(addNewPic);
						Message msg = handler.obtainMessage(2);
						msg.sendToTarget();
					}}, delayMillis);
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					ArrayList<Item> tempFiles  = data.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片"+tempFiles.toString());
					tmpBitmapList.remove(addNewPic);
					for (int i = 0; i < tempFiles.size(); i++) {
						// Each thumbnail is the MediaStore micro thumbnail for the item's photo
						// id, rotated by the angle reported for its path.
						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail( getContentResolver(), 
								tempFiles.get(i).getPhotoID(), 
								MediaStore.Images.Thumbnails.MICRO_KIND, null); 
						int rotate = PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
						tmpBitmapList.add(bitmap);
					}
					// Items are appended after their thumbnails, in the same order, so indices
					// still match.
					photoList.addAll(tempFiles);
					tmpBitmapList.add(addNewPic);
					imgAdapter.notifyDataSetChanged();
				} else {
					return;
				}
				break;
				
			case SELECTED_BABYS:
				String allBabyNames = "";
				// The ids are reset so that a new selection replaces the old one instead of adding
				// to it.
				allSelectedBabyIds = "";
				metaDataList = (List<Babys>) data.getExtras().getSerializable("selectedBabys");
				// Names and ids are joined with commas and no leading comma; for example, babies
				// with ids 3 and 7 give "3,7".
				for (int i = 0; i < metaDataList.size(); i++) {
					if (!(i == 0)) {
						allBabyNames += ",";
						allSelectedBabyIds += ",";
					}
					allBabyNames += metaDataList.get(i).getBabyName();
					allSelectedBabyIds += metaDataList.get(i).getId() + "";
				}
				tvBabyNames.setText(allBabyNames);
				Log.d("ShunjianAddActivity", "babyids = "+allSelectedBabyIds);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	/**
	 * Background upload. It runs the upload loop off the main thread and reports the server's
	 * answer through toasts.
	 */
	private class UpLoadShunjianTask extends AsyncTask<String, Void, String>{
		/**
		 * This is the list reference handed in by the caller, which is the activity's own
		 * photoList.
		 */
		private List<Item> photoList;
		private String filenames = "";
		private int uploadFileCount = 0;
		
		public UpLoadShunjianTask(List<Item> photoList) {
			this.photoList = photoList;
		}

		@Override
		protected String doInBackground(String... params) {
			String uploadedName = "";
			// Photos are uploaded one at a time in list order, with params[0] as the user id.
			for (int i = 0; i < photoList.size(); i++) {
				Item item = photoList.get(i);
				
				FileUploadPhoto uploadPhoto = new FileUploadPhoto();
				uploadedName = uploadPhoto.readFileUpload(item.getPhotoPath(), 0, 2, "", params[0]);
				if (uploadedName.equals("")) {
					break;
				}
				
				
				// The returned names are joined with commas; for example, "a.jpg" then "b.jpg"
				// gives "a.jpg,b.jpg".
				if (filenames.equals("")) {
					filenames += uploadedName;
				}else {
					filenames = filenames+","+uploadedName;
				}
				uploadFileCount++;
			}
			String result = "";
			// A failed upload ends the loop with an empty uploadedName: then no request is sent
			// and "" is returned, which is reported as a network failure.
			if(!uploadedName.equals("")){
				WebApi api = new WebApi();
				result = api.sendShunjianTask("WonderfulMoment_Add", params[0], allSelectedBabyIds, "", filenames);
				Log.d("ShunjianAddActivity,378", "result="+result);
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			// Shows an indeterminate dialog that the back key can cancel; the next line keeps taps
			// outside it from closing it.
			pDialog = ProgressDialog.show(ShunjianAddActivity.this,
					"请稍候", "数据上传中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// "true" means published: a toast is shown and the timer task closes the screen after
			// 1000 ms. "false" means the server refused, "" means failure before or during the
			// request, and any other string shows nothing.
			if (result.equals("true")) {
				Toast.makeText(ShunjianAddActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				Timer t = new Timer();
				t.schedule(task, 1000);
			}else if(result.equals("false")){
				Toast.makeText(ShunjianAddActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			}else if(result.equals("")){
				Toast.makeText(ShunjianAddActivity.this, "由于网络原因，发布失败，请检查网络或者 稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs on the Timer thread and reports success to the caller.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Intent it = getIntent();
			// Returns the launching intent with RESULT_OK so the caller can refresh.
			ShunjianAddActivity.this.setResult(RESULT_OK, it);
			ShunjianAddActivity.this.finish();
		}
	};
	
	private class AddImageGridAdapter extends BaseAdapter{
		private List<Bitmap> imageList = new ArrayList<Bitmap>();
		private Context context;
		
		public AddImageGridAdapter(Context con, List<Bitmap> imgs) {
			this.context = con;
			this.imageList = imgs;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and only the image is reset for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_shunjian_add, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_item_shunjianadd);
			imageView.setImageBitmap(imageList.get(position));
			return convertView;
		}
		
		public List<Bitmap> getImageList(){
			return imageList;
		}
	}
}
