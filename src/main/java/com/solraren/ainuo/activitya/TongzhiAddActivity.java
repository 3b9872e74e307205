/*
 * Lets the user write a class notice with a title and content and submit it from the title bar's
 * right button. Submitting hides the keyboard, validates the fields, checks the network, shows a
 * progress dialog, and starts UploadTongzhiTask with the stored user id and both texts. The
 * outcome comes back to recordHandler as a message code. On "true", a one-second timer sets
 * RESULT_OK and closes the screen. Every other outcome re-enables the fields so the text can be
 * edited and sent again.
 */
package com.solraren.ainuo.activitya;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.UploadTongzhiTask;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TongzhiAddActivity extends BaseActivity {
	/**
	 * These are the message codes recordHandler acts on; any other value is ignored.
	 */
	public static final int DATA_ERROR=0x56;
	public static final int UPLOAD_TONGZHI=0x57;
	private ProgressDialog pDialog;
	private EditText etContent;
	private EditText etTitle;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongzhi_add);
		etTitle=(EditText) findViewById(R.id.et_tongzhi_add_title);
		etContent=(EditText) findViewById(R.id.et_tongzhi_add_content);
		initView();
		setListener();
	}

	@Override
	public void initView() {
		setTitleBarTitle("班级通知");
		setTitleBarRightImage(getResources().getDrawable(R.drawable.icon_top_right_submit));
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});
		rl_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = TongzhiAddActivity.this.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// On success judgeData disables both fields so the text cannot change while it is
				// uploading; an upload that is not sent or fails enables them again.
				if (judgeData()) {
					if (NetworkUtils.isNetworkConnected(TongzhiAddActivity.this)) {
						// The dialog can still be cancelled with back, but not by touching outside
						// it.
						pDialog = ProgressDialog.show(TongzhiAddActivity.this, "请稍候", "数据上传中。。。", true, true);
						pDialog.setCanceledOnTouchOutside(false);
						// Straight double quotes in the title and content are replaced with a
						// curly quote before sending; for example, 5"x is sent as 5“x.
						new UploadTongzhiTask(TongzhiAddActivity.this, recordHandler).execute(getUserid(), etTitle.getText().toString().replace("\"", "“"),etContent.getText().toString().replace("\"", "“"));
					} else {
						Toast.makeText(TongzhiAddActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
						etTitle.setEnabled(true);
						etContent.setEnabled(true);
					}
				}
			}
		});
	}

	@Override
	public void setListener() {

	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage can
	 * update views and toasts directly.
	 */
	Handler recordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ERROR:
				Toast.makeText(TongzhiAddActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				etTitle.setEnabled(true);
				etContent.setEnabled(true);
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case UPLOAD_TONGZHI:
				String result = msg.getData().getString("result");
				// Only the exact strings "true" and "false" are told apart; any other result is
				// reported as an unknown error.
				if (result.equals("true")) {
					Toast.makeText(TongzhiAddActivity.this, "信息提交成功", Toast.LENGTH_SHORT).show();
					Timer timer = new Timer();
					// The one-second delay leaves the success toast visible before the screen
					// closes.
					timer.schedule(task, 1000);

				} else if (result.equals("false")) {
					Toast.makeText(TongzhiAddActivity.this, "信息提交失败", Toast.LENGTH_SHORT).show();
					etTitle.setEnabled(true);
					etContent.setEnabled(true);
				} else {
					Toast.makeText(TongzhiAddActivity.this, "未知错误",Toast.LENGTH_SHORT).show();
					etTitle.setEnabled(true);
					etContent.setEnabled(true);
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;



			default:
				break;
			}
		};
	};

	/**
	 * Returns "" when no user id is stored.
	 */
	public String getUserid() {
		// This reads the same preference file and key as TongzhiDetailActivity.getUserid.
		SharedPreferences mSettings = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid = mSettings.getString("userid", "");
		return userid;
	}

	/**
	 * A TimerTask can be scheduled only once, so this single instance serves one successful
	 * submission.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			intent = getIntent();
			// Hands the launching intent back with RESULT_OK so the caller can tell that a notice
			// was added.
			setResult(RESULT_OK, intent);
			finish();

		}
	};

	/**
	 * Offers two choices: go back with RESULT_OK, or clear both fields to enter another notice.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("添加成功").setCancelable(false)
		.setPositiveButton("返回上一页",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
		})
		.setNegativeButton("继续添加", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				etContent.getText().clear();
				etTitle.getText().clear();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checks the title before the content and reports only the first empty field. Text made only
	 * of spaces counts as non-empty.
	 */
	private boolean judgeData() {
		boolean b =false;
		if (etTitle.getText().toString().equals("")) {
			Toast.makeText(this, "通知标题不能为空!", Toast.LENGTH_SHORT).show();
		}else if(etContent.getText().toString().equals("")){
			Toast.makeText(this, "通知内容不能为空!", Toast.LENGTH_SHORT).show();
		}else {
			// The fields are locked only when both checks pass, which matches the re-enabling on
			// every failure path.
			etTitle.setEnabled(false);
			etContent.setEnabled(false);
			b=true;
		}
		return b;
	}

	@Override
	public void fillData() {
	}

}
