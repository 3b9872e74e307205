/*
 * Builds the home screen: stored profile text, the head photo, the day's lessons and a column of
 * buttons that open other screens or run actions in place. onCreate calls initView, setListener
 * and fillData in that order, then reads intent extras to show a forced logout notice, start an
 * update check or ask for a new password. Three load tasks report to recordHandler through the
 * what codes declared below, and the handler saves or shows their results. The profile, password
 * and cook book dialogs reach WebApi through inline AsyncTasks, and a picked profile photo comes
 * back through onActivityResult into fields the info dialog shares.
 */
package com.solraren.ainuo.activitya;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.CheckUpdateTask;
import com.solraren.ainuo.asynctask.LoadLessionListTask;
import com.solraren.ainuo.asynctask.LoadMainPageBasicInfoTask;
import com.solraren.ainuo.asynctask.LoadUnreadGonggaokTask;
import com.solraren.ainuo.bean.LessionItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.common.BaseApplication;
import com.solraren.ainuo.utils.CommonActivityUtil;
import com.solraren.ainuo.utils.FileUploadPhoto;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;
import com.solraren.ainuo.view.LessionModifyDialog;
import com.solraren.ainuo.web.WebApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页：the teacher, score and attendance, the day's lessons and an entry to each screen.
 */
public class MainActivity extends BaseActivity {
	/**
	 * These are the message codes recordHandler expects from the load tasks. They are compared
	 * only with msg.what, so they may overlap the request codes below.
	 */
	public static final int LOAD_BASICINFO = 1;
	public static final int LOAD_BASICINFO_ERROR = 2;
	public static final int LOAD_LESSIONS_ERROR = 54;
	public static final int LOAD_LESSIONS = 56;
	public static final int LOAD_UNREAD_GONGGAO = 73;
	/**
	 * These are the request codes for onActivityResult. Entries started with 0 have no branch
	 * there, so their results are ignored.
	 */
	private static final int REQUEST_QIANDAO = 1;
	private static final int REQUEST_GONGGAO = 2;
	private static final int REQUEST_HEAD_PHOTO = 3;
	private CommonActivityUtil util;
	private SharedPreferences loginInfo;
	private CircleImageView civHead;
	private TextView tvTeacher, tvScore, tvInfo;
	private LinearLayout llLessions, llEntries;
	private Button btnGonggao;
	/**
	 * ivInfoPhoto and infoPhotoPath belong to the open info dialog: showInfoDialog creates and
	 * resets them, onActivityResult fills them after a photo pick, and the dialog's Save reads the
	 * path.
	 */
	private ImageView ivInfoPhoto;
	private String infoPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
		// The conflict notice can be closed only through its button, which logs out; in that case
		// the update and password checks are skipped.
		if (getIntent().getBooleanExtra("conflict", false)) {
			new AlertDialog.Builder(this).setTitle("下线通知")
					.setMessage("您的账号已在其他设备登录，请重新登录")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).show();
		} else {
			if (getIntent().getBooleanExtra("mastUpdate", false)) {
				new CheckUpdateTask(this).execute(util.getVersionCode());
			}
			// The default of true means a missing extra does not prompt for a new password.
			if (!getIntent().getBooleanExtra("isUpdated", true)) {
				showPasswordDialog();
			}
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_main);
		setTitleBarTitle("爱诺教师");
		util = new CommonActivityUtil(this);
		// The profile fields read here ("teacherName", "Integral", "headImg" and others) and the
		// saved password all live in this preferences file.
		loginInfo = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		civHead = (CircleImageView) findViewById(R.id.civ_main_head);
		tvTeacher = (TextView) findViewById(R.id.tv_main_teacher);
		tvScore = (TextView) findViewById(R.id.tv_main_score);
		tvInfo = (TextView) findViewById(R.id.tv_main_info);
		llLessions = (LinearLayout) findViewById(R.id.ll_main_lessions);
		llEntries = (LinearLayout) findViewById(R.id.ll_main_entries);
	}

	@Override
	public void setListener() {
		addEntry("签到", QiandaoActivity.class, null, REQUEST_QIANDAO);
		addEntry("每日出勤", ChuqinActivity.class, null, 0);
		addEntry("我的班级", MyclassActivity.class, null, 0);
		addEntry("每周活动", HuodongActivity.class, null, 0);
		addEntry("成长记录", JiluActivity.class, null, 0);
		addEntry("添加成长记录", JiluAddActivity.class, null, 0);
		addEntry("精彩瞬间", ShunjianActivity.class, null, 0);
		// The same screen is opened with flag "0" or "1", depending on the entry.
		addEntry("发布瞬间", ShunjianAddActivity.class, "0", 0);
		addEntry("拍照发布瞬间", ShunjianAddActivity.class, "1", 0);
		addEntry("班级通知", TongzhiListActivity.class, null, 0);
		// The gonggao button is kept so that recordHandler can write the unread count into its
		// label.
		btnGonggao = addEntry("校园公告", GonggaoListActivity.class, null, REQUEST_GONGGAO);
		addEntry("教学知道", ZhidaoActivity.class, null, 0);
		addEntry("通讯录", ContactsActivity.class, null, 0);
		addEntry("关于", NewAboutActivity.class, null, 0);
		addButton("我的信息").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInfoDialog();
			}
		});
		addButton("今日食谱").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadCookBook();
			}
		});
		addButton("修改密码").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPasswordDialog();
			}
		});
		addButton("检查更新").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CheckUpdateTask(MainActivity.this).execute(util.getVersionCode());
			}
		});
		addButton("退出登录").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});
	}

	private Button addButton(String text) {
		Button button = new Button(this);
		button.setText(text);
		llEntries.addView(button);
		return button;
	}

	/**
	 * An entry opening screen; flag, when given, goes with it as the extra "flag".
	 */
	private Button addEntry(String text, final Class<?> screen, final String flag,
			final int requestCode) {
		Button button = addButton(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, screen);
				if (flag != null) {
					it.putExtra("flag", flag);
				}
				// Every entry is started for a result, even with requestCode 0, so only the codes
				// handled in onActivityResult trigger a reload on return.
				startActivityForResult(it, requestCode);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		return button;
	}

	@Override
	public void fillData() {
		// The stored profile is shown first, so the header has text even when the network is down
		// and the remote loads are skipped.
		showUserInfo();
		if (NetworkUtils.isNetworkConnected(this)) {
			new ImageDownLoader(this, getWindowManager().getDefaultDisplay()).loadImage(
					civHead, loginInfo.getString("headImg", ""), this);
			new LoadMainPageBasicInfoTask(this, recordHandler).execute(util.getUserid());
			new LoadUnreadGonggaokTask(this, recordHandler).execute(util.getUserid());
			loadLessions();
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void showUserInfo() {
		tvTeacher.setText(loginInfo.getString("teacherName", "") + "  "
				+ loginInfo.getString("className", ""));
		tvScore.setText("积分：" + loginInfo.getString("Integral", "") + "    出勤率："
				+ loginInfo.getString("class_Attendance", ""));
		tvInfo.setText("生日：" + loginInfo.getString("birthday", "") + "    签名："
				+ loginInfo.getString("signature", ""));
	}

	/**
	 * 星期几：1 for Monday to 7 for Sunday.
	 */
	private int getWeekday() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK counts Sunday as 1 through Saturday as 7. Sunday maps to 7 and the other
		// days shift down by one, e.g. Wednesday is 4 and becomes 3.
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	private void loadLessions() {
		// The weekday goes to the task as a string, e.g. "3" on a Wednesday.
		new LoadLessionListTask(this, recordHandler).execute(util.getUserid(), getWeekday() + "");
	}

	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_BASICINFO:
				// The new score and attendance are stored first, then showUserInfo rereads the
				// preferences to display them.
				util.saveSharePreferencesUserInfo(msg.getData().getString("score"),
						msg.getData().getString("attendance"));
				showUserInfo();
				break;
			case LOAD_UNREAD_GONGGAO:
				btnGonggao.setText("校园公告（" + msg.getData().getInt("count") + "条未读）");
				break;
			case LOAD_LESSIONS:
				showLessions((List<LessionItem>) msg.getData().getSerializable("lessionList"));
				break;
			case LOAD_BASICINFO_ERROR:
			// A what code that matches no case is ignored.
			case LOAD_LESSIONS_ERROR:
				Toast.makeText(MainActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void showLessions(List<LessionItem> lessions) {
		// Old rows are removed first, so each reload replaces the lessons rather than adding to
		// them.
		llLessions.removeAllViews();
		for (final LessionItem item : lessions) {
			TextView tv = new TextView(this);
			tv.setPadding(0, 12, 0, 12);
			tv.setText(item.getLessionBeginTime() + "-" + item.getLessionEndTime() + "  "
					+ item.getLessionName() + "  " + item.getCourseTeacher());
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LessionModifyDialog dialog = new LessionModifyDialog(MainActivity.this,
							item, getWeekday());
					// The lessons reload whenever the edit dialog closes, whether or not anything
					// was changed.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface d) {
							loadLessions();
						}
					});
					dialog.show();
				}
			});
			llLessions.addView(tv);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the qiandao or gonggao screen reloads the score or the unread count,
		// whatever the result code. The photo branch also requires RESULT_OK before it reads data.
		if (requestCode == REQUEST_QIANDAO) {
			new LoadMainPageBasicInfoTask(this, recordHandler).execute(util.getUserid());
		} else if (requestCode == REQUEST_GONGGAO) {
			new LoadUnreadGonggaokTask(this, recordHandler).execute(util.getUserid());
		} else if (requestCode == REQUEST_HEAD_PHOTO && resultCode == RESULT_OK) {
			ArrayList<Item> photos = data.getParcelableArrayListExtra("fileNames");
			if (!photos.isEmpty()) {
				// Only the first picked photo is used; its path is kept for saveInfo and previewed
				// in the dialog.
				infoPhotoPath = photos.get(0).getPhotoPath();
				ivInfoPhoto.setImageBitmap(BitmapFactory.decodeFile(infoPhotoPath));
			}
		}
	}

	private EditText addField(LinearLayout layout, String hint, String text, int inputType) {
		EditText et = new EditText(this);
		et.setHint(hint);
		et.setText(text);
		et.setInputType(inputType);
		layout.addView(et);
		return et;
	}

	private LinearLayout newForm() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 16, 32, 16);
		return layout;
	}

	/**
	 * 修改密码：both fields are required; on "true" the new password is kept for the next login.
	 */
	private void showPasswordDialog() {
		LinearLayout form = newForm();
		final int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		final EditText etOld = addField(form, "原密码", "", password);
		final EditText etNew = addField(form, "新密码", "", password);
		// The positive button gets a null listener here and its own listener after show(). A
		// listener set through the builder would close the dialog on every click, while this one
		// closes it only on success. getButton returns the button only once the dialog has been
		// shown.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请修改初始密码")
				.setView(form).setPositiveButton("确定", null)
				.setNegativeButton("取消", null).show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String oldPwd = etOld.getText().toString();
				final String newPwd = etNew.getText().toString();
				// An empty field stops here with a toast, and the dialog stays open.
				if (oldPwd.equals("") || newPwd.equals("")) {
					Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void... params) {
						return new WebApi().setNewPwdByUserId("UpdatePassword", util.getUserid(),
								oldPwd, newPwd);
					}

					protected void onPostExecute(String result) {
						// The service replies "true" on success and "false" for a wrong old
						// password. Any other reply, null included, is reported as a network
						// problem and leaves the dialog open.
						if ("true".equals(result)) {
							loginInfo.edit().putString("MAP_LOGIN_PASSWORD", newPwd).commit();
							Toast.makeText(MainActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} else if ("false".equals(result)) {
							Toast.makeText(MainActivity.this, "原密码错误", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MainActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * 我的信息：photo (from the album), birthday and signature.
	 */
	private void showInfoDialog() {
		LinearLayout form = newForm();
		// Clearing the path means Save sends no photo unless one is picked while this dialog is
		// open.
		infoPhotoPath = null;
		ivInfoPhoto = new ImageView(this);
		ivInfoPhoto.setImageResource(R.drawable.add_new_pic);
		ivInfoPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, PhotoAlbumActivity.class),
						REQUEST_HEAD_PHOTO);
			}
		});
		form.addView(ivInfoPhoto);
		final EditText etBirthday = addField(form, "生日", loginInfo.getString("birthday", ""),
				InputType.TYPE_CLASS_DATETIME);
		final EditText etSignature = addField(form, "签名", loginInfo.getString("signature", ""),
				InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(this).setTitle("我的信息").setView(form)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveInfo(infoPhotoPath, etBirthday.getText().toString(),
								etSignature.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void saveInfo(final String photoPath, final String birthday, final String signature) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				// With no photo picked, an empty string is sent; otherwise the file is encoded on
				// this background thread before the request.
				String img = photoPath == null ? "" : FileUploadPhoto.bitmapToString(photoPath);
				return new WebApi().setPersonInformationByUserId("PersonInfo_Update",
						util.getUserid(), img, birthday, signature);
			}

			protected void onPostExecute(String result) {
				if ("true".equals(result)) {
					// The stored sex is passed back unchanged along with the new birthday and
					// signature.
					util.saveSharePreferencesUserInfo(loginInfo.getString("Sex", ""), birthday,
							"", signature);
					showUserInfo();
					// The head image is updated from the local file only when a photo was sent.
					if (photoPath != null) {
						civHead.setImageBitmap(BitmapFactory.decodeFile(photoPath));
					}
					Toast.makeText(MainActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * 今日食谱：one line a meal.
	 */
	private void loadCookBook() {
		new AsyncTask<Void, Void, JSONObject>() {
			protected JSONObject doInBackground(Void... params) {
				return new WebApi().listCookBookByUserId("CookBook_Day", util.getUserid(),
						getWeekday() + "");
			}

			protected void onPostExecute(JSONObject result) {
				// A null reply gets only the error toast and no dialog.
				if (result == null) {
					Toast.makeText(MainActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
					return;
				}
				StringBuilder meals = new StringBuilder();
				for (Iterator<String> keys = result.keys(); keys.hasNext();) {
					String meal = keys.next();
					// Each key becomes one line "key：value", and trim drops the last newline. For
					// example, {"a":"x","b":"y"} gives the two lines "a：x" and "b：y".
					meals.append(meal).append("：").append(result.optString(meal)).append("\n");
				}
				new AlertDialog.Builder(MainActivity.this).setTitle("今日食谱")
						.setMessage(meals.toString().trim()).setPositiveButton("确定", null).show();
			}
		}.execute();
	}

	/**
	 * 退出登录：no automatic login follows; every screen closes and the login opens.
	 */
	private void logout() {
		// The callbacks do nothing, so the steps below run right after this call, whatever its
		// outcome.
		BaseApplication.getInstance().logout(new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		util.saveSharePreferenceIsLogout("true");
		BaseApplication.getInstance().closeAllActivitys();
		Intent it = new Intent(this, LoginActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
}
