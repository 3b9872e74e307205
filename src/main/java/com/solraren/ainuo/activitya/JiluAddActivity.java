/*
 * Form for posting a new growth record. The user picks babies through SelectBabysActivity, types
 * text, and can record a voice clip to a fixed file on external storage and play it back.
 * Submitting hides the keyboard, checks the form with judgeData, then runs UploadJiluTask. That
 * task uploads the sound file first when one was recorded, then sends the user id, baby id, text
 * and returned file name through WebApi.sendJiluTask. When the reply is "true", the TimerTask sets
 * RESULT_OK and finishes one second later. Playback shares mPlayer, isPlaying and updateThread,
 * which moves the seek bar.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.bean.Babys;
import com.solraren.ainuo.utils.FileUploadSound;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.RecordButton;
import com.solraren.ainuo.web.WebApi;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加成长记录页面
 * 
 */

public class JiluAddActivity extends BaseActivity {
	private ImageView ivPlay;
	private EditText etContent;
	private ImageView imageView;
	private SeekBar seekBar;
	private TextView tvBabyNames;
	private List<Babys> metaDataList;
	private RecordButton mRecordButton;
	private RelativeLayout rlRecordArea;
	private ProgressDialog pDialog;
	private boolean isPlaying = false, isContaionVoice = false;

	/**
	 * Every recording writes to this same file, replacing the previous clip.
	 */
	private String soundSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.ainuo/data/sound/sound.amr";
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.ainuo/data/sound";
	private File SAVE_PATH = new File(path);

	private boolean haveRecorded = false;
	private String uploadContent = "";
	private String selectedBabyIds = "";
	/**
	 * One player is reused for each new recording. The record listener resets it and points it at
	 * the file again.
	 */
	private final MediaPlayer mPlayer = new MediaPlayer();
	private MediaPlayer mPlayer2 = null;
	private String allBabyIds = "";

	/**
	 * Runs on the Timer's thread, returns the starting intent with RESULT_OK, and closes the form.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			// 执行finish
			finish();
		}
	};

	/**
	 * initView sets the layout, which setListener needs before it can look up views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_jilu_add);
		setTitleBarTitle("成长记录");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.icon_top_right_submit));
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		
		// Creates the sound folder before any recording is written into it.
		SAVE_PATH.mkdir();
		etContent = (EditText) findViewById(R.id.et_jiluadd_content);
		seekBar = (SeekBar) findViewById(R.id.skb_jiluadd_soundlength);
		seekBar.setEnabled(false);
		ivPlay = (ImageView) findViewById(R.id.iv_jiluadd_play);
		rlRecordArea = (RelativeLayout) findViewById(R.id.rl_jiluadd_soundarea);
		mRecordButton = (RecordButton) findViewById(R.id.btn_jiluadd_voice);
		tvBabyNames = (TextView) findViewById(R.id.tv_jiluadd_babynames);
		imageView = (ImageView) findViewById(R.id.iv_jiluadd_selectedbabys);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(JiluAddActivity.this, SelectBabysActivity.class);
				// 在selectBabys里面根据从jiluAddActivity传回的标志位走不同的逻辑
				it.putExtra("requestActivity", "jiluAddActivity");
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(it, 100);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});

		// 录音按钮设置路径
		mRecordButton.setSavePath(soundSavePath);
		// 录音事件监听
		mRecordButton
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
					public void onFinishedRecord(String audioPath) {
						haveRecorded = true;
						if (haveRecorded) {
							try {
								rlRecordArea.setVisibility(View.VISIBLE);
							    // reset returns the player to idle so a new data source can be
							    // set. Preparing is left to the play button.
							    mPlayer.reset();
							    mPlayer.setDataSource(soundSavePath);
							    seekBar.setMax(100);
							} catch (Exception e) {
								Toast.makeText(JiluAddActivity.this, "录音失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		  ivPlay.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        if (isPlaying == false)
		        {
		          try
		          {
		        	// Prepared on every play, because stop leaves MediaPlayer in a state that
		        	// needs prepare before start again.
		        	mPlayer.prepare();
		  	        mPlayer.start();
		  	        // Starts the progress loop in updateThread, which repeats every 100 ms.
		  	        handler.post(updateThread);
		  	        isPlaying = true;
		          }
		          catch (Exception e)
		          {
		            e.printStackTrace();
		            Toast.makeText(JiluAddActivity.this, "播放失败",Toast.LENGTH_SHORT).show();
		          }
		        }
		        else
		          try
		          {
		            isPlaying = false;
		        	mPlayer.stop();
		          }
		          catch (Exception e)
		          {
		            e.printStackTrace(); 
		            Toast.makeText(JiluAddActivity.this, "播放失败",Toast.LENGTH_SHORT).show();
		          }
		      }
		    });
		  rl_forward.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        // 首先隐藏软键盘
		        View view = getWindow().peekDecorView();
		        if (view != null) {
		          InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		          inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
		        if (judgeData()) {
					
		  			if (NetworkUtils.isNetworkConnected(JiluAddActivity.this)) {
		  				// Straight double quotes in the text are replaced with a full-width quote
		  				// before sending.
		  				new UploadJiluTask(haveRecorded, soundSavePath).execute(getUserid(), selectedBabyIds,
		  						etContent.getText().toString().replace("\"", "“"));
		  			} else {
		  				Toast.makeText(JiluAddActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		  			}
		  		}
		      }
		    });
	}

	/**
	 * Babies are checked first. After that, either a recording or non-empty text is enough.
	 */
	private boolean judgeData() {
		boolean result = false;
		if (selectedBabyIds.equals("")) {
			Toast.makeText(this, "请选择宝宝", Toast.LENGTH_SHORT).show();
		} else if (!haveRecorded && etContent.getText().toString().equals("")) {
			Toast.makeText(this, "语音和文字 请至少填写一项", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	public String getUserid() {
		SharedPreferences pre = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				MODE_PRIVATE);
		String userid = pre.getString("userid", "");
		return userid;
	}
	@Override
	public void fillData() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			String allBabyNames = "";
			// 获取选中的宝宝信息
			metaDataList = (List<Babys>) data.getExtras().getSerializable(
					"selectedBabys");
			// Names are joined with commas. selectedBabyIds ends up holding the id of the last
			// baby in the list. An empty list leaves "", which judgeData rejects.
			selectedBabyIds = "";
			for (int i = 0; i < metaDataList.size(); i++) {
				if (i != 0)
					allBabyNames = allBabyNames + ",";
				allBabyNames = allBabyNames + metaDataList.get(i).getBabyName();
				selectedBabyIds = metaDataList.get(i).getId();
			}
			tvBabyNames.setText(allBabyNames);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies haveRecorded and the sound path at click time. Later changes to the form do not
	 * affect a running upload.
	 */
	private class UploadJiluTask extends AsyncTask<String, Void, String> {

		private boolean haveRecord;
		private String filenames = "", soundPath;

		public UploadJiluTask(boolean haveRecord, String soundPath) {
			this.haveRecord = haveRecord;
			this.soundPath = soundPath;
		}

		@Override
		protected String doInBackground(String... params) {
			if (haveRecord) {
				String results = new FileUploadSound().readFileUpload(
						soundPath, 0, 3, "", params[0]);
				// Each task starts with empty filenames, so the upload result is always taken
				// here.
				if (filenames.equals("")) {
					filenames = results;
				}
			}
			// Params are user id, baby id and text. filenames stays "" when nothing was recorded.
			String result = new WebApi().sendJiluTask("Baby_GrownRecord_Add",params[0],params[1],params[2],filenames);
			Log.d("JiluAddActivity,283",result);					
			return result;
			
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(JiluAddActivity.this, "请稍候",
					"数据上传中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// Only the exact string "true" counts as success. Any other reply shows the failure
			// toast.
			if (result.equals("true")) {
				Toast.makeText(JiluAddActivity.this, "发布成功", Toast.LENGTH_LONG)
						.show();
				Timer timer = new Timer();
				// The one-second delay lets the success toast show before the activity closes.
				timer.schedule(task, 1000);
			} else {
				Toast.makeText(JiluAddActivity.this, "发布失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	//录音播放的相关操作
	int lastBaifenbi = 0;

	Handler handler = new Handler();

	/**
	 * Percent is position times 100 divided by duration. For example, 3000 of 12000 ms gives 25.
	 * Once playback ends, it cancels further runs, zeroes the bar, stops the player and clears
	 * isPlaying, so the next tap prepares again.
	 */
	Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			int baifenbi = mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration();
			Log.d("JiluAddActivity", baifenbi + "");
			seekBar.setProgress(baifenbi);
		 	handler.postDelayed(updateThread, 100);
		 	if (mPlayer.isPlaying() == false) {
		 		handler.removeCallbacks(updateThread);
		        seekBar.setProgress(0);
		        mPlayer.stop();
		        isPlaying = false;
		    }
		}
		
	};

}
