/*
 * Runs the login screen and the whole sign-in flow. On start it fills the form from the saved
 * username and password. If both are saved and the logout flag is "false", it logs in at once.
 * doLogin checks the input and the network, then runs LoginThread off the main thread, which calls
 * WebApi.login. On the success code the thread posts the result to saveuserinfoHandler, fills
 * LoginSuccessIntent and starts the chat-service task. That task reports to loginHandler, which
 * dismisses the progress dialog and on success opens MainActivity. The fields userName, password,
 * proDialog and LoginSuccessIntent carry state between these steps.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.AppRuntime;
import com.solraren.ainuo.asynctask.RegisterAndLoginChatServiceTask;
import com.solraren.ainuo.utils.CommonActivityUtil;
import com.solraren.ainuo.utils.DialogUtil;
import com.solraren.ainuo.utils.Logger;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
	private static final String Tag = "LoginActivity";
	private EditText view_userName;// 用户名
	private EditText view_password;// 密码
	private Button btn_login;// 登录
	private String userName = "";
	// 版权
	private TextView tv_copyright;

	private ProgressDialog proDialog;

	private Logger logger;

	private String password = "";

	private ImageView iv_submit;

	/**
	 * Sent with every login request; it is set to "2" here and set again in init.
	 */
	private String os = "2";
	private String clientVersion = "";
	/**
	 * Name of the preferences file read for the saved credentials; MyclassActivity reads "userid"
	 * from a file of the same name.
	 */
	private String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	private View holder;

	private String username = "";

	/**
	 * Filled by LoginThread on success and launched later by loginHandler, so it carries the
	 * extras from the worker thread to the main thread.
	 */
	private Intent LoginSuccessIntent = new Intent();

	/**
	 * These values share loginHandler's switch with the FAILE_ codes (1–5), so they must stay
	 * distinct from them.
	 */
	public static final int TASK_LOGINCHAT_SUCCESS = 16;
	public static final int TASK_REGISTER_FAILE = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

		initView(false);
	}

	/**
	 * The local userName and password shadow the fields of the same names. The fields are only set
	 * by doLogin and LoginThread.
	 */
	private void initView(final boolean isRememberMe) {
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG,
				Context.MODE_PRIVATE);
		String userName = share.getString(SHARE_LOGIN_USERNAME, "");
		String password = share.getString(SHARE_LOGIN_PASSWORD, "");
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"LOG_OUT_SP", Activity.MODE_PRIVATE);
		// The flag reads "" when it has never been written, so auto-login needs it to be exactly
		// "false". LoginThread writes that value after a successful login.
		String isLogout = mySharedPreferences.getString("islogout", "");
		// 设置上次登陆的用户名和密码
		if (!"".equals(userName)) {
			view_userName.setText(userName);
		}
		if (!"".equals(password)) {
			view_password.setText(password);
		}
		// 当用户已经登陆过并且没有主动退出时，直接进行登陆
		if (!"".equals(password) && !"".equals(userName)
				&& isLogout.equals("false")) {
			Log.d("Ldd", "isLogout 的值是-》" + isLogout);
			// Auto-login runs before the text watcher below is attached.
			doLogin();
		}
		// Attached after the prefill, so the setText calls above don't trigger it and wipe the
		// restored password.
		view_userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 用户名改变时清空密码框
				view_password.setText("");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void init() {
		// Must run before setContentView, because requestWindowFeature is only allowed before
		// content is set.
		setFullscreen();
		setContentView(R.layout.activity_login);

		findViewsById();
		logger = new Logger(Tag);
		os = "2";
		// Converted to a string for the login request; for example, a versionCode of 12 becomes
		// "12".
		clientVersion = "" + getVersionCode();
	}

	private int getVersionCode() {
		// Stays 0 if the package lookup fails, so clientVersion becomes "0".
		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void findViewsById() {
		view_userName = (EditText) findViewById(R.id.et_login_username);
		view_password = (EditText) findViewById(R.id.et_login_pwd);
		tv_copyright = (TextView) findViewById(R.id.tv_login_copyright);
		btn_login = (Button) findViewById(R.id.btn_login);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/kt.ttf");
		tv_copyright.setTypeface(tf);
		tv_copyright.setText("青松示例集团");

		holder = findViewById(R.id.vw_login_holder);

		// Tapping either input field hides the holder view.
		view_userName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.setVisibility(View.GONE);
			}
		});

		view_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.setVisibility(View.GONE);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 点击完成之后,隐藏键盘
				View decorView = getWindow().peekDecorView();
				if (decorView != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(),
							0);
				}
				// The keyboard is hidden first so the progress dialog isn't shown under it.
				doLogin();

			}

		});

	}

	private void doLogin() {
		// The dialog can be cancelled with back but not by touching outside it. Each early exit
		// below dismisses it; otherwise loginHandler dismisses it.
		proDialog = ProgressDialog.show(this, "", "登录中，请稍后。。。", true, true);
		proDialog.setCanceledOnTouchOutside(false);
		userName = view_userName.getText().toString();
		password = view_password.getText().toString();
		DialogUtil util = new DialogUtil();
		// Empty input stops here, before any network check or request.
		if (userName.equals("") || password.equals("")) {
			proDialog.dismiss();
			util.toast(this, "请输入用户名或密码");
		} else {
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
				proDialog.dismiss();
				return;
			}
			// The request runs off the main thread, and the results come back through the two
			// handlers.
			Thread loginThread = new Thread(new LoginThread());
			loginThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed on destroy so its window isn't left attached after the activity
		// is gone.
		if (proDialog != null) {
			proDialog.dismiss();
		}
		proDialog = null;
		super.onDestroy();
	}

	public void setFullscreen() {
		// Clears FORCE_NOT_FULLSCREEN so the FULLSCREEN flag set below can take effect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	class LoginThread implements Runnable {

		@Override
		public void run() {
			// The fields are read again here. The text may have changed since doLogin checked
			// them, and saveuserinfoHandler reads these fields later.
			userName = view_userName.getText().toString();
			password = view_password.getText().toString();
			WebApi myapi = new WebApi();
			JSONObject result = myapi.login(userName, password, os,
					clientVersion);
			// "0x0200" is the only code treated as success. A null result means the call produced
			// no response.
			if (result != null
					&& result.optString("errorcode").equals("0x0200")) {
				logger.d("isFirstLogin-->"
						+ AppRuntime.getInstance().isLogin());

				// The save is posted to the main thread before the chat task starts, so the user
				// info is queued ahead of the task's completion message.
				Message msg = new Message();
				msg.obj = result;
				saveuserinfoHandler.sendMessage(msg);
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"LOG_OUT_SP", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences
						.edit();
				// Lets the next launch log in automatically through initView.
				editor.putString("islogout", "false");
				editor.commit();
				String changedPwd = result.optString("isUpdate");
				LoginSuccessIntent.setClass(LoginActivity.this,
						MainActivity.class);
				// The match is exact and case-sensitive; any other value, including "", gives
				// false. The same rule applies to resultBuild below.
				if (changedPwd.equals("True")) {
					LoginSuccessIntent.putExtra("isUpdated", true);
				} else {
					LoginSuccessIntent.putExtra("isUpdated", false);
				}
				if (result.optString("resultBuild").equals("True")) {
					LoginSuccessIntent.putExtra("mastUpdate", true);
				} else {
					LoginSuccessIntent.putExtra("mastUpdate", false);
				}

				// The chat task reports back through loginHandler with TASK_LOGINCHAT_SUCCESS or
				// TASK_REGISTER_FAILE.
				new RegisterAndLoginChatServiceTask(LoginActivity.this,
						loginHandler).execute(result.optString("personId"),
						"abcdef");
			} else if (result == null) {
				// A null result is shown as a network failure.
				Message msg = new Message();
				msg.what = FAILE_NETWORKERROR;
				loginHandler.sendMessage(msg);
			} else {
				// what starts at 0. For "0x0206" or any unlisted code it stays 0 and reaches
				// loginHandler's default branch, which only dismisses the dialog.
				Message msg = new Message();
				if (result.optString("errorcode").equals("0x0201")) { // 账户名不存在
					msg.what = FAILE_NOUSERNAME;
				} else if (result.optString("errorcode").equals(
						"0x0202")) { // 密码错误
					msg.what = FAILE_PWDERROR;
				} else if (result.optString("errorcode").equals(
						"0x0203")) { // 网络故障
					msg.what = FAILE_NETWORKERROR;
				} else if (result.optString("errorcode").equals(
						"0x0204")) { // 服务器故障
					msg.what = FAILE_SERVICEERROR;
				} else if (result.optString("errorcode").equals(
						"0x0205")) { // 教师不是班主任
					msg.what = FAILE_NOTEACHER;
				} else if (result.optString("errorcode").equals(
						"0x0206")) {
				}
				loginHandler.sendMessage(msg);
			}

		}
	}

	public final int FAILE_NOUSERNAME = 1;
	public final int FAILE_PWDERROR = 2;
	public final int FAILE_NETWORKERROR = 3;
	public final int FAILE_SERVICEERROR = 4;
	public final int FAILE_NOTEACHER = 5;

	/**
	 * Created as a field during construction, so it runs its messages on the main thread. It
	 * dismisses the dialog before handling any code.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}

			switch (msg.what) {
			// The only path that leaves this screen after a login; it marks the runtime as logged
			// in, then opens the prepared intent.
			case TASK_LOGINCHAT_SUCCESS:
				AppRuntime.getInstance().setLogined();
				startActivity(LoginSuccessIntent);
				finish();
				break;
			case TASK_REGISTER_FAILE:
				Toast.makeText(LoginActivity.this, "即时通讯服务器登录失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case FAILE_NOUSERNAME:
				Toast.makeText(LoginActivity.this, "账户不存在", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILE_PWDERROR:
				Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILE_NETWORKERROR:
				Toast.makeText(LoginActivity.this, "网络故障", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILE_SERVICEERROR:
				Toast.makeText(LoginActivity.this, "服务器故障", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILE_NOTEACHER:
				Toast.makeText(LoginActivity.this, "教师不是班主任",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 保存用户信息到本地Preferences
	 */
	Handler saveuserinfoHandler = new Handler() {
		// Runs on the main thread. It passes the userName and password fields, which LoginThread
		// set before posting, together with the server's fields read by optString ("" if a field
		// is missing).
		public void handleMessage(Message msg) {
			JSONObject result = (JSONObject) msg.obj;
			CommonActivityUtil util = new CommonActivityUtil(LoginActivity.this);
			util.saveSharePreferencesUserInfo(result.optString("userid"),
					result.optString("personId"), userName, password,
					result.optString("teacherName"), result.optString("sex"),
					result.optString("birthday"), result.optString("headImg"),
					result.optString("photo"),
					result.optString("signature"),
					result.optString("schoolName"),
					result.optString("classid"),
					result.optString("className"),
					result.optString("class_Attendance"),
					result.optString("Integral"));
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the home screen and then ends the process with System.exit. Every other key
		// goes to the default handling.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
