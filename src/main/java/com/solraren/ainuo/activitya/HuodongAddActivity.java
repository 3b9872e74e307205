/*
 * Collects the fields of a new weekly activity and uploads them. The date field only takes a value
 * from a wheel picker dialog. The title bar's right button hides the keyboard, checks the network
 * and runs judgeData; when every field is filled it shows a progress dialog and starts
 * UploadHuodongTask with the saved user id and the field texts. The task reports back through
 * recordHandler with DATA_ERROR or UPLOAD_HUODONG. On a "true" result the timer task returns
 * RESULT_OK one second later and closes the screen.
 */
package com.solraren.ainuo.activitya;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.UploadHuodongTask;
import com.solraren.ainuo.utils.NetworkUtils;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class HuodongAddActivity extends BaseActivity {

	/**
	 * recordHandler turns a message with this what value into an error toast and closes the
	 * progress dialog.
	 */
	public static final int DATA_ERROR = 0x52;
	
	/**
	 * Rebuilt each time the picker opens; the dialog's positive button reads the chosen time from
	 * it.
	 */
	private WheelMain wheelMain;
	private Intent intent;
	public static final int UPLOAD_HUODONG = 0x53;

	private String subTitle = "";							
	private String subAddress = "";
	private String subPeople = "";
	private String subProcess = "";
	private String subSignificance = "";
	private String subEvaluation = "";
	
	private EditText etTitle;
	private EditText etDate;
	private EditText etLocation;
	private EditText etPeoples;
	private EditText etProcess;
	private EditText etYiyi;
	private EditText etPingjia;
	
	/**
	 * Null until the first submit; it is dismissed in both handler branches, so each path that
	 * ends an upload closes it.
	 */
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it sets the layout, and setListener's findViewById calls
		// need that layout.
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_huodong_add);
		setTitleBarTitle("每周活动");
		setTitleBarRightImage(getResources().getDrawable(R.drawable.icon_top_right_submit));
	}

	@Override
	public void setListener() {
		
		etTitle = (EditText) findViewById(R.id.et_huodongadd_title);
		etDate = (EditText) findViewById(R.id.et_huodongadd_date);
		// With no key listener the field takes no typed input, so its text comes only from the
		// picker dialog.
		etDate.setKeyListener(null);		// 设置为不可编辑
		etLocation = (EditText) findViewById(R.id.et_huodongadd_location);
		etProcess = (EditText) findViewById(R.id.et_huodongadd_process);
		etPeoples = (EditText) findViewById(R.id.et_huodongadd_peoples);
		etYiyi = (EditText) findViewById(R.id.et_huodongadd_yiyi);
		etPingjia = (EditText) findViewById(R.id.et_huodongadd_pingjia);

		// Must come after etDate is found above, or the listeners would be attached to null.
		setClickListener();

		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuodongAddActivity.this.finish();
				HuodongAddActivity.this.overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});

		rl_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭软键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// 判断网络
				if (NetworkUtils.isNetworkConnected(HuodongAddActivity.this)) {
					// judgeData shows its own toast for the first empty field, so a failed check
					// needs no handling here.
					if (judgeData()) {
						pDialog = ProgressDialog.show(HuodongAddActivity.this, "请稍候", "数据上传中。。。", true, true);
						// Arguments are positional: user id, title, location, participants, date,
						// process, then etYiyi and etPingjia. Every typed field has each ASCII
						// double quote replaced by “, so "a" is sent as “a“. The date comes from
						// the picker and is sent unchanged.
						new UploadHuodongTask(HuodongAddActivity.this, recordHandler).execute(getUserid(), 
								etTitle.getText().toString().replace("\"", "“"),
								etLocation.getText().toString().replace("\"", "“"),
								etPeoples.getText().toString().replace("\"", "“"),
								etDate.getText().toString(), 
								etProcess.getText().toString().replace("\"", "“"),
								etYiyi.getText().toString().replace("\"", "“"),
								etPingjia.getText().toString().replace("\"", "“"));
					}
				} else {
					Toast.makeText(HuodongAddActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//打开并处理时间选择器的显示
	private void openAndSelectedTime(){
		SimpleDateFormat dateFormat=new SimpleDateFormat(
                "yyyy-MM-dd hh:ss");
    	LayoutInflater inflater = LayoutInflater.from(HuodongAddActivity.this);
        final View timepickerview=inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(HuodongAddActivity.this);
		wheelMain = new WheelMain(timepickerview,true);
		wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // The picker starts at the current date and time. The month is Calendar's zero-based
        // value, so March is passed as 2.
        wheelMain.initDateTimePicker(year,month,day,hour,min);
        new AlertDialog.Builder(HuodongAddActivity.this).setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
           
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Replaces the field text with the wheel's formatted time; the
                                // negative button leaves the field as it was.
                                etDate.setText(wheelMain.getTime());
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
	}
	
	private void setClickListener(){
		
		// The first tap on an unfocused field only gives it focus, which the focus listener below
		// handles. A later tap on the focused field arrives here, so either way one tap opens the
		// picker.
		etDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAndSelectedTime();
			}	
		});
		
		etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					openAndSelectedTime();
				}
			}
		});
	}

	@Override
	public void fillData() {
	}
	
	/**
	 * The Handler is built on the main thread with the activity, so handleMessage runs on the UI
	 * thread and can show toasts and dismiss dialogs.
	 */
	Handler recordHandler = new Handler() {// 上传活动结果的handler

		public void handleMessage(Message msg) { // 要做的事情
			switch (msg.what) {
			case DATA_ERROR:
				Toast.makeText(HuodongAddActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case UPLOAD_HUODONG:
				// The bundle's "result" string picks the branch: "true" means success, "false"
				// means failure, and any other value is logged and reported as an unknown error.
				String result = msg.getData().getString("result");
				if (result.equals("true")) {
					Toast.makeText(HuodongAddActivity.this, "信息提交成功", Toast.LENGTH_SHORT).show();
					Timer timer = new Timer();
					// The 1000 ms delay lets the success toast show before the screen closes.
					timer.schedule(task, 1000);
				} else if (result.equals("false")) {
					Toast.makeText(HuodongAddActivity.this, "信息提交失败", Toast.LENGTH_SHORT).show();
				} else {
					Log.d("HuodongAddActivity 284", "返回的代码是->" + result);
					Toast.makeText(HuodongAddActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * A TimerTask can be scheduled only once, so this one field covers a single successful upload
	 * per activity instance.
	 */
	TimerTask task = new TimerTask() { // 计时任务，返回结果并关闭页面
		public void run() {
			intent = getIntent();
			// Hands the launching intent back with RESULT_OK, which the calling screen receives in
			// onActivityResult.
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	public String getUserid() { // 获取账号
		// 获取保存的帐号
		SharedPreferences preference = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		// Returns an empty string when no user id has been saved under the login preferences.
		String userid = preference.getString("userid", "");
		return userid;
	}
	
	/**
	 * Checks the fields in screen order and stops at the first empty one. Only an exactly empty
	 * string fails, so text made only of spaces passes.
	 */
	private boolean judgeData(){
		boolean flag = false;
		if (etTitle.getText().toString().equals("")) {
			Toast.makeText(HuodongAddActivity.this, "活动名称不能为空！", Toast.LENGTH_SHORT).show();
		}else if (etDate.getText().toString().equals("")) {
			Toast.makeText(HuodongAddActivity.this, "活动时间不能为空！", Toast.LENGTH_SHORT).show();
		}else if (etLocation.getText().toString().equals("")) {
			Toast.makeText(HuodongAddActivity.this, "活动地点不能为空！", Toast.LENGTH_SHORT).show();
		}else if (etPeoples.getText().toString().equals("")) {
			Toast.makeText(HuodongAddActivity.this, "参与人不能为空！", Toast.LENGTH_SHORT).show();
		}else if (etProcess.getText().toString().equals("")) {
			Toast.makeText(HuodongAddActivity.this, "活动过程不能为空！", Toast.LENGTH_SHORT).show();
		}else if (etYiyi.getText().toString().equals("")) {
			Toast.makeText(HuodongAddActivity.this, "活动意义不能为空！", Toast.LENGTH_SHORT).show();
		}else if (etPingjia.getText().toString().equals("")) {
			Toast.makeText(HuodongAddActivity.this, "活动评价不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	
}
