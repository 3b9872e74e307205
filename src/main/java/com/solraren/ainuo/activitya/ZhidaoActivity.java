/*
 * Collects a user's daily teaching entry in one of two modes, with the isAinuo flag deciding which
 * panel is visible and what the right title-bar button does. In the spinner mode, setListener
 * starts a title request, and each spinner's selection starts the request for the next level
 * (title, then software, then lesson, then a photo URL). Each reply arrives in recordHandler as a
 * message keyed by the DOWNLOAD_ codes. In the free-form mode, a title, content and an optional
 * camera photo are sent through UpLoadOtherZhidaoTask. Per-day upload dates kept in the
 * "UPLOADED_DATE" preferences decide at start-up whether to stay here, switch modes or jump to the
 * list screen.
 */
package com.solraren.ainuo.activitya;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadZhidaoLessionTask;
import com.solraren.ainuo.asynctask.LoadZhidaoResultTask;
import com.solraren.ainuo.asynctask.LoadZhidaoSoftwareTask;
import com.solraren.ainuo.asynctask.LoadZhidaoTitleTask;
import com.solraren.ainuo.asynctask.UpLoadOtherZhidaoTask;
import com.solraren.ainuo.bean.CourseItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.waterflow.utils.ImageFetcher;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZhidaoActivity extends BaseActivity {

	private LinearLayout llAinuo, llOthers;// 爱诺板块和其他原型板块
	private ImageView ivSwitch, ivPhotoOthersShow;//切换按钮,拍照后发送的图片的显示
	
	private Spinner spTitle, spSoftware, spLession;// 三个下拉按钮
	private EditText etTitle, etContent;				//其他原型的标题和内容
	private Button btnShow,btnTakePhoto;// 爱诺原型预览按钮 ，其他原型拍照按钮。
	
	

	/**
	 * Each flag is set true when its spinner gets a new adapter and again on every touch, and
	 * onItemSelected starts the next level's load only while its flag is true.
	 */
	private boolean titleTouch = false;
	private boolean softwareTouch = false;
	private boolean lessionTouch = false;
	/**
	 * True shows the spinner panel llAinuo, false shows the free-form panel llOthers; only
	 * changePage flips it.
	 */
	private boolean isAinuo = true;
	/**
	 * Cleared in onActivityResult once a photo has been decoded and shown; negated, it becomes the
	 * has-photo argument of the upload task, and while it is true judgeData requires non-empty
	 * content.
	 */
	private boolean otherNoPhoto=true;
	/**
	 * Filled from a DOWNLOAD_RESULT message; while it is still the empty string, judgeData returns
	 * false in spinner mode, so the preview cannot open.
	 */
	private String ainuoPhotoUrl="";
	/**
	 * These lists run parallel to the spinner adapters: a spinner position indexes the list to
	 * recover the item's ID for the next request.
	 */
	private List<CourseItem> TitleList = new ArrayList<CourseItem>();
	private List<CourseItem> SoftwareList = new ArrayList<CourseItem>();
	private List<CourseItem> LessionList = new ArrayList<CourseItem>();
	private ArrayAdapter<String> titleAdapter;
	private ArrayAdapter<String> softwareAdapter;
	private ArrayAdapter<String> lessionAdapter;
	private ProgressDialog pDialog;
	// 调用相机
	private String photoPath = Environment
			.getExternalStorageDirectory() + File.separator+"com.ainuo"+File.separator+"data"+File.separator+"photo";
	private File PHOTO_DIR = new File(photoPath);
	/**
	 * Points to the same file the camera is told to write in getImageFromCamera and that
	 * onActivityResult decodes, so the upload sends the last photo taken.
	 */
	private String uploadphotopath = photoPath + "/lession.jpg";//其他原型 发送的照片的路径。
	// 请求相机
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 10;
	
	
	
	//下载图片使用到的变量
	private ImageFetcher imageFetcher;

	/**
	 * Values of Message.what that recordHandler switches on; any other value falls to the default
	 * branch and is ignored.
	 */
	public static final int DOWNLOAD_RESULT = 279;
	public static final int DOWNLOAD_ERROR = 280;
	public static final int DOWNLOAD_AINUOLESSION = 281;
	public static final int DOWNLOAD_AINUOSOFTWARE = 288;
	public static final int DOWNLOAD_AINUOTITLE = 289;
	public static final int UPLOAD_ERROR = 290;
	public static final int UPLOAD_OTHERSZHIDAO = 291;

	/**
	 * Created on the main thread during activity construction, so every case runs on the UI thread
	 * and may touch views; each case dismisses pDialog when one is showing.
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("ZhidaoActivity's recordHandler", "Message's what ="
					+ msg.what);
			switch (msg.what) {

			case DOWNLOAD_AINUOTITLE:
				if (pDialog != null) {
					pDialog.dismiss();
				}

				// The bundle must carry the list under "titleList"; the whole list and the spinner
				// adapter are replaced on every reply.
				TitleList = (List<CourseItem>) msg.getData().get("titleList");
				List<String> titleStringList = new ArrayList<String>();
				for (int i = 0; i < TitleList.size(); i++)
					titleStringList.add(TitleList.get(i).getCourseName());

				titleAdapter = new ArrayAdapter<String>(ZhidaoActivity.this,
						android.R.layout.simple_spinner_dropdown_item,
						titleStringList);
				titleAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spTitle.setAdapter(titleAdapter);
				// The flag is set before the listener is attached, so the selection the spinner
				// reports on its own after setAdapter passes the check and loads the software list
				// for position 0 without a user touch.
				titleTouch = true;
				spTitle.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						titleTouch = true;
						Log.d("ZhidaoActivity", "执行了点击事件！");
						return false;
					}
				});
				spTitle.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.d("ZhidaoActivity", "执行了选择事件，此时的titleTouch 是->"
								+ titleTouch);
						if (titleTouch == true) {
							Log.d("ZhidaoActivity", "此时 OK了");
							// The position refers to TitleList as it was when this adapter was
							// built, which is why the list and adapter are replaced together.
							String titleId = TitleList.get(position).getID();
							LoadSpinnerSoftware(titleId);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case DOWNLOAD_AINUOSOFTWARE:
				if (pDialog != null) {
					pDialog.dismiss();
				}

				// The key here is "SoftwareList", capitalised unlike "titleList"; each key must
				// match what its task puts in the bundle.
				SoftwareList = (List<CourseItem>) msg.getData().get(
						"SoftwareList");
				List<String> softwareStringList = new ArrayList<String>();
				for (int i = 0; i < SoftwareList.size(); i++) {
					softwareStringList.add(SoftwareList.get(i).getCourseName());
					Log.d("ZhidaoActivity,282", "返回的软件内容是="
							+ SoftwareList.get(i).getCourseName());
				}
				softwareAdapter = new ArrayAdapter<String>(ZhidaoActivity.this,
						android.R.layout.simple_spinner_dropdown_item,
						softwareStringList);
				softwareAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spSoftware.setAdapter(softwareAdapter);
				softwareTouch = true;
				spSoftware.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						softwareTouch = true;
						return false;
					}
				});
				spSoftware
						.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (softwareTouch == true) {
									String softwareId = SoftwareList.get(
											position).getID();
									// The reply to this request arrives as DOWNLOAD_AINUOLESSION
									// and fills the third spinner.
									LoadSpinnerLession(softwareId);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				break;
			case DOWNLOAD_AINUOLESSION:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				LessionList = (List<CourseItem>) msg.getData().get("LessionList");
				List<String> lessionStringList = new ArrayList<String>();
				for (int i = 0; i < LessionList.size(); i++) {
					lessionStringList.add(LessionList.get(i).getCourseName());
				}
				lessionAdapter = new ArrayAdapter<String>(ZhidaoActivity.this,
						android.R.layout.simple_spinner_dropdown_item,
						lessionStringList);
				lessionAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spLession.setAdapter(lessionAdapter);
				lessionTouch = true;
				spLession.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						lessionTouch = true;
						return false;
					}
				});
				spLession.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (lessionTouch == true) {
							String lessionId = LessionList.get(position).getID();
							// The last step of the chain: it asks for the result URL, which
							// arrives as DOWNLOAD_RESULT.
							ConformSelectedItems(lessionId);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case DOWNLOAD_RESULT:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				final String url = msg.getData().getString("result");
				// Only stored here; the preview button reads it later and passes it on as
				// "photoUrl".
				ainuoPhotoUrl = url;
				break;
			case DOWNLOAD_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}

				Toast.makeText(ZhidaoActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}

				Toast.makeText(ZhidaoActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OTHERSZHIDAO:
				// The result must be a non-null string: "true" shows success and records today's
				// free-form upload, "false" shows failure, and any other value only closes the
				// dialog.
				String result = msg.getData().getString("result");
				if (pDialog != null) {
					pDialog.dismiss();
				}

				if (result.equals("true")) {
					Toast.makeText(ZhidaoActivity.this, "上传成功。。。",Toast.LENGTH_LONG).show();
					setUpLoaded(1);
				} else if (result.equals("false")) {
					Toast.makeText(ZhidaoActivity.this, "上传失败。。。",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout that is currently
	 * set.
	 */
	private void findViewByIds() {
		// 获取显示爱诺板块和其他原型板块的布局
		llAinuo = (LinearLayout) findViewById(R.id.ll_zhidao_ainuo);
		llOthers = (LinearLayout) findViewById(R.id.ll_zhidao_others);
		// 根据id获取板块切换的按钮
		ivSwitch = (ImageView) findViewById(R.id.iv_zhidao_switch);

		// 新建imageFetcher，并且设置成在后台现在运行的模式。
		imageFetcher = new ImageFetcher(ZhidaoActivity.this, 240);
		imageFetcher.setLoadingImage(R.drawable.zhanweitu);
		imageFetcher.setExitTasksEarly(false);

		// 根据id获取爱诺版块的三个下拉菜单按钮
		spTitle = (Spinner) findViewById(R.id.sp_zhidao_ainuo_zhuti);
		spSoftware = (Spinner) findViewById(R.id.sp_zhidao_ainuo_ruanjian);
		spLession = (Spinner) findViewById(R.id.sp_zhidao_ainuo_keti);
		// 预览按钮
		btnShow=(Button)findViewById(R.id.btn_zhidao_ainuo_yulan);

		// 通过id获取控制其他原型版本的控件
		// 获取主题和标题的编辑框
		etTitle = (EditText) findViewById(R.id.et_zhidao_others_title);
		etContent = (EditText) findViewById(R.id.et_zhidao_others_content);
		// 获取拍照按钮
		btnTakePhoto = (Button) findViewById(R.id.btn_zhidao_others_takephoto);
		ivPhotoOthersShow = (ImageView) findViewById(R.id.iv_zhidao_others_show);
	}

	public void initView() {
		// 显示界面
		setContentView(R.layout.activity_zhidao_2);

		// 根据id初始化所有的控件
		findViewByIds();
		// mkdirs creates every missing level of the path and leaves an existing directory as it is.
		PHOTO_DIR.mkdirs();

		// 初始化标题栏的标题和右侧图片
		setTitleBarTitle("教学知道");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.icon_jilu_history));
		// 设置返回按钮的监听
		rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		// 设置右箭头的监听
		rl_forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// peekDecorView returns null before the window's decor view exists, so the
				// keyboard is hidden only when there is a window to take the token from.
				View view = ZhidaoActivity.this.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				// In spinner mode the right button opens the history list with openFlag 0; in
				// free-form mode it validates the input and uploads it.
				if (isAinuo) {
					Intent it = new Intent();
					it.setClass(ZhidaoActivity.this, ZhidaoListActivity.class);
					it.putExtra("openFlag", 0);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
				} else {
					if(judgeData()){
						
						if (NetworkUtils.isNetworkConnected(ZhidaoActivity.this)) {
							pDialog = ProgressDialog.show(ZhidaoActivity.this,"请稍候", "数据上传中。。。");
							pDialog.setCanceledOnTouchOutside(false);
							// ASCII double quotes in the title and content are replaced with a
							// full-width quote before sending, and the third constructor argument
							// is true only after a photo has been taken.
							new UpLoadOtherZhidaoTask(ZhidaoActivity.this,recordHandler,!otherNoPhoto).execute(getUserid(),"3",etTitle.getText().toString().replace("\"", "“"),
									etContent.getText().toString().replace("\"", "“"),"","" ,uploadphotopath);
						} else {
							Toast.makeText(ZhidaoActivity.this, "网络连接失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						}
						
					}
				}

			}
		});
		btnShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					View view = ZhidaoActivity.this.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				// In spinner mode judgeData shows no message of its own, so this else branch is
				// the only feedback; if the lesson spinner has no selection, toString throws and
				// the catch stops the preview from starting.
				if(judgeData()){
					try {
						Intent it = new Intent();
						it.putExtra("photoUrl", ainuoPhotoUrl);
						it.putExtra("title", spLession.getSelectedItem().toString());
						it.setClass(ZhidaoActivity.this,
								ZhidaoAinuoProview.class);
						startActivity(it);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ZhidaoActivity.this, "请检查是否对所有项进行了选择！", Toast.LENGTH_SHORT).show();
				}
					
				

			}
		});

		// 初始化各个组件的监听
		setListener();
		//填充视图数据
		fillData();
		
		//判断时都上传过，已选择版本
		if (!isUploaded(0)) {// 如果没有上传过爱诺知道，无限制
			Log.d("ZhidaoActivity", "今日沒有上传过");
		} else {// 有过上传爱诺知道的历史，判断是否有普通知道
			if (!isUploaded(1)) {// 据考证，没有普通教育知道上传的历史，自动跳转页面
				Toast.makeText(this, "爱诺课程已发送，跳转到普通课程发送页面",
						Toast.LENGTH_LONG).show();
				changePage();
			} else {//有形成普通教育知道的历史，跳转到每日知道列表界面，不再限制创建
				Intent it = new Intent(ZhidaoActivity.this,
						ZhidaoListActivity.class);
				it.putExtra("openFlag", 1);
				startActivity(it);
				this.finish();
			}

		}
	}


	/**
	 * Returns the empty string when no "userid" has been stored, and that value is still sent to
	 * every task.
	 */
	public String getUserid(){
		SharedPreferences sp=getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid=sp.getString("userid", "");
		return userid;
	}
	/**
	 * In free-form mode a title is always required, and content is required only when there is no
	 * photo. For example, title "A" with no photo and empty content shows a toast and returns
	 * false, while the same input after taking a photo returns true.
	 */
	private boolean judgeData(){
		boolean result=false;
		if(isAinuo){
			if(ainuoPhotoUrl.equals("")){
				return result;
			}else{
				return true;
			}
		}else{
			if(etTitle.getText().toString().equals("")){
				Toast.makeText(this, "主题不能为空", Toast.LENGTH_SHORT).show();
				return result;
			}else if(otherNoPhoto){
				if(etContent.getText().toString().equals("")){
					Toast.makeText(this, "内容和图片不能同时为空", Toast.LENGTH_SHORT).show();
					return result;
				}else{
					return true;
				}
			}else{
				return true;
			}
		
		}
	}

	/**
	 * Flag 0 stores today under "upload_date_ainuo" and flag 1 under "upload_date"; other flags
	 * write nothing, and commit writes synchronously before returning.
	 */
	private void setUpLoaded(int flag) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"UPLOADED_DATE", MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		// The same default-locale date formatter is used in isUploaded, so the stored string
		// compares equal only on the same calendar day under the same format.
		DateFormat dateFormat = DateFormat.getDateInstance();
		String today = dateFormat.format(new Date());
		switch (flag) {
		case 0:
			editor.putString("upload_date_ainuo", today);
			editor.commit();
			break;
		case 1:
			editor.putString("upload_date", today);
			editor.commit();
			break;
		default:
			break;
		}

	}

	/**
	 * True only when the stored date string equals today's string; a missing key or an unknown
	 * flag compares "" with today and gives false, so a record made yesterday no longer counts.
	 */
	private boolean isUploaded(int flag) {
		boolean result = true;
		// 获取今天的时间
		DateFormat dateFormat = DateFormat.getDateInstance();
		String today = dateFormat.format(new Date());

		// 获取是否上传爱诺教学课件的记录
		SharedPreferences share = getSharedPreferences("UPLOADED_DATE",
				MODE_PRIVATE);
		String uploadDate = "";
		if (flag == 0) {
			uploadDate = share.getString("upload_date_ainuo", "");
		} else if (flag == 1) {
			uploadDate = share.getString("upload_date", "");
		}

		Log.d("ZhidaoActivity", "today=" + today + "   uploadDate ="
				+ uploadDate);
		if (!today.equals(uploadDate))
			return false;
		else
			return result;
	}

	@Override
	public void fillData() {
	}

	@Override
	public void setListener() {
		ivSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Leaving free-form mode is blocked once a spinner-mode upload exists for today,
				// and leaving spinner mode is blocked once a free-form upload exists; otherwise
				// the panels swap.
				if (isUploaded(0) && !isAinuo) {
					Toast.makeText(ZhidaoActivity.this, "爱诺课程已发送，不能重复发送",
							Toast.LENGTH_SHORT).show();
				} else if (isUploaded(1) && isAinuo) {
					Toast.makeText(ZhidaoActivity.this, "其他课程已发送，不能重复发送",
							Toast.LENGTH_SHORT).show();
				} else {
					changePage();
				}

			}
		});

		// 调用拍照事件
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用相机拍照
				getImageFromCamera();
			}
		});
		// 获取标题下拉列表的数据，后续下拉列表在数据返回后依次加载。

		LoadSpinnerTitle();
	}

	// 加载标题想的spinners
	private void LoadSpinnerTitle() {
		// When offline, only a toast is shown, and the spinners stay empty until this method runs
		// again.
		if (NetworkUtils.isNetworkConnected(this)) {
			new LoadZhidaoTitleTask(this, recordHandler).execute(getUserid());
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	// 加载软件的selected的选择事件
	private void LoadSpinnerSoftware(String titleId) {
		if (NetworkUtils.isNetworkConnected(this)) {
			new LoadZhidaoSoftwareTask(this, recordHandler).execute(getUserid(),
					titleId);
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	// 加载课程的selected的时间
	private void LoadSpinnerLession(String softwareId) {
		if (NetworkUtils.isNetworkConnected(this)) {
			new LoadZhidaoLessionTask(this, recordHandler).execute(getUserid(),
					softwareId);
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	// 访问服务器确定是否有爱诺视图
	private void ConformSelectedItems(String lessionId) {
		if (NetworkUtils.isNetworkConnected(this)) {
			new LoadZhidaoResultTask(this, recordHandler).execute(getUserid(),
					lessionId);
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Swaps the visible panel, the switch image and the right title-bar icon, so the right
	 * button's look matches its action in the listener set in initView.
	 */
	public void changePage() {
		isAinuo = !isAinuo;
		if (isAinuo) {
			ivSwitch.setImageResource(R.drawable.switch_zhidao_open);
			llOthers.setVisibility(View.GONE);
			llAinuo.setVisibility(View.VISIBLE);
			setTitleBarRightImage(getResources().getDrawable(
					R.drawable.icon_jilu_history));
		} else {
			ivSwitch.setImageResource(R.drawable.switch_zhidao_close);
			llAinuo.setVisibility(View.GONE);
			llOthers.setVisibility(View.VISIBLE);
			setTitleBarRightImage(getResources().getDrawable(
					R.drawable.icon_top_right_submit));
		}

	}

	/**
	 * 从相机中获取图片
	 */
	protected void getImageFromCamera() {
		// The camera's output file lives on external storage, so capture starts only while that
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 启动相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的存储路径
			Uri imageUri = Uri.fromFile(new File(photoPath, "lession.jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 结果码不为 RESULT_OK 时不做处理
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_CAMEIA:

				// decodeFile returns null when the file is missing or cannot be decoded; the next
				// line depends on the camera having written it.
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath+"/lession.jpg");
				//得到照片后，缩小为原来的三分之一显示。
				Bitmap newbitmap = zoomBitmap(bitmap,
						bitmap.getWidth() / 3, bitmap.getHeight() / 3);
				
					
				// --------------调用摄像机拍完照片后，储存到指定路径，并且重新获取这张图片，并且完成显示和准备上传得准备工作------------//
				bitmap.recycle();

				Log.d("MainActivity", "bitmap=>" + bitmap.toString());
				ivPhotoOthersShow.setVisibility(View.VISIBLE);
				ivPhotoOthersShow.setImageBitmap(newbitmap);
				// From here on, judgeData no longer requires content, and the upload reports that
				// a photo is attached.
				otherNoPhoto=false;
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 对各种图片的大小进行处理
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

}
