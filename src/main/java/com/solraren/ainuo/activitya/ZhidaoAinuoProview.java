/*
 * Previews a course image passed in by the launching intent and lets the user submit it. initView
 * reads the photo URL and title from the extras, takes the file part after the "ainuoCourse"
 * marker as photoName, and wires the title bar's right button to start an UploadAinuoCourseTask.
 * The task reports to recordHandler, and when the result string is "true" the current date is
 * saved as the last upload date. fillData then loads the image into the PhotoView with the
 * downloader that initView created.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.UploadAinuoCourseTask;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * 教学知道课程预览界面
 * 
 */
public class ZhidaoAinuoProview extends BaseActivity {

	// 接口相关变量

	/** 数据记录异常 */
	public static final int DATA_ERROR = 376;
	/** 上传成功 */
	public static final int UPLOAD_SUCCESS = 375;

	// 界面控件变量
	private PhotoView pvPhoto;

	// 数据处理相关
	private String photoUrl = "";
	/**
	 * Empty defaults let the submit check refuse to upload when the extras or the name extraction
	 * produce nothing.
	 */
	private String title = "";
	private String photoName = "";
	private ProgressDialog pDialog;
	private ImageDownLoader imageDownLoader;

	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPLOAD_SUCCESS:

				Bundle uploadrtnmsg = msg.getData();
				String rtn = uploadrtnmsg.getString("result");
				if (pDialog != null) {
					pDialog.dismiss();
				}
				// Only the exact string "true" counts as success. Any other value shows the
				// failure toast.
				if (rtn.equals("true")) {
					Toast.makeText(ZhidaoAinuoProview.this, "上传成功。。。", Toast.LENGTH_SHORT).show();
					setUpLoaded();
				} else {
					Toast.makeText(ZhidaoAinuoProview.this, "上传失败。。。", Toast.LENGTH_SHORT).show();
				}

				break;

			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(ZhidaoAinuoProview.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			default:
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
		setContentView(R.layout.activity_zhidao_ainuoproview);
		setTitleBarTitle("教学知道");
		setTitleBarRightImage(getResources().getDrawable(R.drawable.icon_top_right_submit));
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

		photoUrl = getIntentUrl();
		title = getIntentTitle();
		Log.d("ZhidaoAinuoProview", "获取到的photourl－>" + photoUrl);
		Log.d("ZhidaoAinuoProview", "获取到的title－>" + title);
		try {
			// The marker is 11 characters long, so adding 12 also skips the character after it.
			// For example, ".../ainuoCourse/a.jpg" gives "a.jpg". If photoUrl is null, the
			// exception is caught, photoName stays empty, and submitting is refused.
			photoName = photoUrl.substring(
					photoUrl.indexOf("ainuoCourse") + 12, photoUrl.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("ZhidaoAinuoProview", "获取到的photoName－>" + photoName);
		rl_forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("ZhidaoAinuoProview", "点击提交！！！！！");
				// photoName is checked first, so a null photoUrl (which leaves photoName empty)
				// stops here and never reaches equals.
				if (photoName.equals("") || photoUrl.equals("")) {
					Toast.makeText(ZhidaoAinuoProview.this, "抱歉，程序数据发生错误！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (NetworkUtils.isNetworkConnected(ZhidaoAinuoProview.this)) {
						// The dialog can be cancelled with back, but not by touching outside it.
						pDialog = ProgressDialog.show(ZhidaoAinuoProview.this,
								"请稍候", "数据上传中。。。", true, true);
						pDialog.setCanceledOnTouchOutside(false);
						UploadAinuoCourseTask task = new UploadAinuoCourseTask(
								ZhidaoAinuoProview.this, recordHandler);
						// Sends the user id, a fixed "1", the title and photoName in fixed
						// argument positions, with empty strings in the fourth and sixth places.
						task.execute(getUserid(), "1", title,
								"", photoName, "");
					} else {
						Toast.makeText(ZhidaoAinuoProview.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		pvPhoto = (PhotoView) findViewById(R.id.pv_zhidao_ainuoproview);
		imageDownLoader = new ImageDownLoader(ZhidaoAinuoProview.this,
				getWindowManager().getDefaultDisplay());
	}

	public String getUserid() {
		SharedPreferences loginsp = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid = loginsp.getString("userid",
				"");
		return userid;
	}

	// 上传成功之后，记录上传日期
	private void setUpLoaded() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"UPLOADED_DATE", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Uses the device's default locale date format, so the stored text changes with the
		// locale. commit writes the value before returning.
		DateFormat dateFormat = DateFormat.getDateInstance();

		String today = dateFormat.format(new Date());
		editor.putString("upload_date_ainuo", today);
		editor.commit();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {
		imageDownLoader.loadImage(pvPhoto, photoUrl, ZhidaoAinuoProview.this);
	}

	/**
	 * The launching intent must carry extras. Otherwise getExtras returns null and the lookup
	 * throws.
	 */
	private String getIntentUrl() {
		Bundle bundle = getIntent().getExtras();
		String result = bundle.getString("photoUrl");
		return result;
	}

	private String getIntentTitle() {
		return getIntent().getExtras().getString("title");
	}

}
