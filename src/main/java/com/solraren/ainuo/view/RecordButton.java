/*
 * Records microphone audio as AMR narrowband to savePath for as long as the button is held. A
 * press starts a new MediaRecorder, and a release or cancel stops and releases it. The listener
 * hears of the path only when the stop succeeded. The button consumes every touch, so it receives
 * the whole gesture.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Records a voice to the save path while it is held down; on release the listener gets the path.
 */
public class RecordButton extends Button {
	private String savePath;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			setText("松开结束");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setText("按住录音");
			if (stopRecording() && finishedListener != null) {
				finishedListener.onFinishedRecord(savePath);
			}
			break;
		}
		return true;
	}

	private void startRecording() {
		recorder = new MediaRecorder();
		// Makes the output file's folder exist before the recorder opens the file.
		new File(savePath).getParentFile().mkdirs();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	private boolean stopRecording() {
		if (recorder == null) {
			return false;
		}
		try {
			recorder.stop();
			return true;
		} catch (RuntimeException e) {
			return false;
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}
}
