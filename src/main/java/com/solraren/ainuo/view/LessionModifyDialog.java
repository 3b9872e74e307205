/*
 * Edits one scheduled lesson's start time, end time and course, then sends the change to a server.
 * When the dialog is created it fills the two time fields from the lesson and starts a background
 * load of the user's courses. recordHandler receives both the course list and the upload result.
 * The course list fills the spinner and is stored in metaDataList, which the OK button later reads
 * by spinner position. Tapping either time field opens a 24-hour picker. OK checks the network and
 * the time order, starts the upload and shows a progress dialog, which the handler closes.
 */
package com.solraren.ainuo.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solraren.ainuo.activitya.R;
import com.solraren.ainuo.asynctask.LoadBasicLessionsTask;
import com.solraren.ainuo.asynctask.UpLoadLessionTask;
import com.solraren.ainuo.bean.LessionItem;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程修改的dialog
 */
public class LessionModifyDialog extends Dialog {
	/**
	 * Stays null until a LOAD_BASICLESSIONS message arrives, and its order matches the spinner
	 * rows.
	 */
	private List<LessionItem> metaDataList;
	private ProgressDialog pDialog;
	private Context context;
	private Button btnOK;
	private Button btnCancel;
	private LessionItem lessionItem;
	private EditText etStart;
	private EditText etStop;
	private Spinner spinner;
	/**
	 * Each holds -1 until getTime parses the fields, then keeps the last parsed value, because a
	 * failed parse leaves it unchanged.
	 */
	private int startHour = -1;
	private int startMinute = -1;
	private int stopHour = -1;
	private int stopMinute = -1;
	private int weekday = -1;
	/**
	 * Message codes for recordHandler, which acts only on UPLOAD_LESSION and LOAD_BASICLESSIONS.
	 */
	public static final int UPLOAD_ERROR = 49;
	public static final int UPLOAD_LESSION = 50;
	public static final int LOAD_ERROR = 51;
	public static final int LOAD_BASICLESSIONS = 52;
	private ArrayAdapter<String> mAdapter;

	/**
	 * weekday is sent as text with the upload.
	 */
	public LessionModifyDialog(Context context, int theme, LessionItem item, int weekday) {
		super(context, theme);
		this.context = context;
		this.lessionItem = item;
		this.weekday = weekday;
	}

	/**
	 * Sets no lesson item, and weekday keeps its default of -1.
	 */
	protected LessionModifyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public LessionModifyDialog(Context context, LessionItem item, int weekday) {
		super(context);
		this.context = context;
		this.lessionItem = item;
		this.weekday = weekday;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("修改课程");
		this.setContentView(R.layout.dialog_lession_modify);
		// This order is needed: initView fetches the views from the content view, and setListener
		// attaches to the fields that initView found.
		initView();
		setListener();
		fillData();
	}

	/**
	 * 初始化控件
	 */

	private void initView() {
		etStart = (EditText) findViewById(R.id.et_dialog_lessionmodify_starttime);
		etStop = (EditText) findViewById(R.id.et_dialog_lessionmodify_stoptime);
		spinner = (Spinner) findViewById(R.id.sp_dialog_lessionmodify);
		btnCancel = (Button) findViewById(R.id.btn_dialog_lessionmodify_cancel);
		btnOK = (Button) findViewById(R.id.btn_dialog_lessionmodify_ok);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LessionModifyDialog.this.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkConnected(getContext())) {
					if (judgeData()) {

						// The spinner rows were built from metaDataList in the same order, so this
						// position indexes that list directly.
						int pos = spinner.getSelectedItemPosition();
						String courseTeacherId = "";
						String kcId = "";
						String scheduId = "";
						// If the list has not loaded yet (or failed to), nothing is sent.
						try {
							courseTeacherId = metaDataList.get(pos)
									.getCourseTeacherId();
							kcId = metaDataList.get(pos).getLessionId();
							scheduId = lessionItem.getId();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), "课程尚未加载，请稍后重试", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// Arguments in order: user id, "2", schedule id, start, stop, course id,
						// weekday, course-teacher id; the task reports back through recordHandler.
						new UpLoadLessionTask(getContext(), recordHandler)
								.execute(getUserid(), 2 + "", scheduId,
										etStart.getText().toString(), etStop
												.getText().toString(), kcId,
										weekday + "", courseTeacherId);
						// The user can cancel it, but not by touching outside it; the
						// UPLOAD_LESSION branch dismisses it.
						pDialog = ProgressDialog.show(getContext(), "请稍候",
								"数据上传中。。。", true, true);
						pDialog.setCanceledOnTouchOutside(false);
					}
				} else {
					Toast.makeText(getContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		etStart.setText(lessionItem.getLessionBeginTime());
		etStop.setText(lessionItem.getLessionEndTime());
		// The course list is requested once here, and with no network the spinner stays empty.
		loadBasicLessions();
	}

	private boolean judgeData() {
		boolean flag = false;
		String starttime = etStart.getText().toString();
		String stoptime = etStop.getText().toString();
		// This is a text comparison, so the order is right only for zero-padded HH:mm such as
		// changeDate produces ("09:30" < "10:00"); equal times are rejected too.
		if (starttime.compareTo(stoptime) >= 0) {
			Toast.makeText(getContext(), "上课时间不能大于下课时间!", Toast.LENGTH_SHORT)
					.show();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Selector 1 gives the start hour, 2 the start minute, 3 the stop hour and 4 the stop minute;
	 * any other value gives -1. Both fields are re-parsed on every call.
	 */
	private int getTime(int time) {
		int result = -1;
		try {
			String[] Start = etStart.getText().toString().split(":");
			String[] Stop = etStop.getText().toString().split(":");
			startHour = Integer.parseInt(Start[0]);
			startMinute = Integer.parseInt(Start[1]);

			stopHour = Integer.parseInt(Stop[0]);
			stopMinute = Integer.parseInt(Stop[1]);

		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (time) {
		case 1:
			result = startHour;
			break;
		case 2:
			result = startMinute;
			break;
		case 3:
			result = stopHour;
			break;
		case 4:
			result = stopMinute;
			break;
		}
		return result;
	}

	private void setListener() {
		etStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the field's current time, and choosing a time writes it back
				// zero-padded.
				Dialog dialog = new TimePickerDialog(getContext(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								etStart.setText(changeDate(hourOfDay, minute));
							}
						}, getTime(1), getTime(2), true); // 最后一个参数是24小时制显示
				dialog.show();
			}
		});
		// Focusing the field also opens the picker, so it appears even when the tap only gives the
		// field focus.
		etStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Dialog dialog = new TimePickerDialog(getContext(),
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									etStart.setText(changeDate(hourOfDay,
											minute));
								}
							}, getTime(1), getTime(2), true);
					dialog.show();
				}
			}
		});
		etStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new TimePickerDialog(getContext(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								etStop.setText(changeDate(hourOfDay, minute));
							}
						}, getTime(3), getTime(4), true);
				dialog.show();
			}
		});
		etStop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Dialog dialog = new TimePickerDialog(getContext(),
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									etStop.setText(changeDate(hourOfDay, minute));
								}
							}, getTime(3), getTime(4), true);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Each part is padded to two digits, so (9, 5) gives "09:05", (0, 0) gives "00:00" and (14,
	 * 30) gives "14:30".
	 */
	public String changeDate(int hou, int min) {
		String hour;
		String mitu;
		if (hou > 0 && hou < 10) {
			hour = "0" + hou;
		} else if (hou == 0) {
			hour = "00";
		} else {
			hour = hou + "";

		}
		if (min > 0 && min < 10) {
			mitu = "0" + min;
		} else if (min == 0) {
			mitu = "00";
		} else {
			mitu = min + "";
		}
		return hour + ":" + mitu;
	}

	/**
	 * 填充控件数据
	 */

	private void fillData() {

	}

	/**
	 * 加载基本课程
	 */

	private void loadBasicLessions() {
		if (NetworkUtils.isNetworkConnected(getContext())) {
			new LoadBasicLessionsTask(getContext(), recordHandler)
					.execute(getUserid());
		}
	}

	/**
	 * 
	 * @return 获取用户id
	 */
	public String getUserid() {
		// Returns an empty string when no user id has been stored.
		SharedPreferences sp = getContext().getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		String userid = sp.getString("userid", "");
		return userid;
	}

	// 修改上传课程结果处理
	Handler recordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_LESSION: {
				if (pDialog != null)
					pDialog.dismiss();
				Bundle data = msg.getData();
				String result = data.getString("result");
				// Only "true" closes the dialog, so after a failure the user can adjust the times
				// and retry. "falseone" marks a time conflict, and any other text is shown as
				// given.
				if (result.equals("true")) {
					Toast.makeText(getContext(), "修改课程成功", Toast.LENGTH_SHORT)
							.show();
					LessionModifyDialog.this.dismiss();
				} else if (result.equals("false")) {
					Toast.makeText(getContext(), "修改课程失败", Toast.LENGTH_SHORT)
							.show();
				} else if (result.equals("falseone")) {
					Toast.makeText(getContext(), "课程时间有冲突，请检查",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getContext(), result, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case LOAD_BASICLESSIONS: {
				// Replaces any earlier list, and the titles are added in the same order so that
				// positions line up.
				metaDataList = (List<LessionItem>) msg.getData()
						.getSerializable("basicLessionList");
				List<String> titleList = new ArrayList<String>();
				for (int i = 0; i < metaDataList.size(); i++) {
					titleList.add(metaDataList.get(i).getLessionName());
				}
				mAdapter = new ArrayAdapter<String>(getContext(),
						android.R.layout.simple_spinner_dropdown_item,
						titleList);
				spinner.setAdapter(mAdapter);
				// Starts on the lesson's own course, so OK keeps it unless another is chosen.
				for (int i = 0; i < metaDataList.size(); i++) {
					// If several entries share the id, the last match becomes the selection.
					if (metaDataList.get(i).getLessionId().equals(lessionItem.getLessionId())) {
						spinner.setSelection(i);
					}
				}
				break;
			}

			default:
				break;
			}
		};
	};
}
