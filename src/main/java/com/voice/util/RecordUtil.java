/*
 * Records the microphone into an AMR narrowband file at the constructor's path; start makes a new
 * recorder, getAmplitude polls it and stop releases it.
 */
package com.voice.util;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音（AMR格式）
 */
public class RecordUtil {
	private String mPath;
	private MediaRecorder mRecorder;

	public RecordUtil(String path) {
		mPath = path;
	}

	public void start() throws IOException {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		// prepare must come after the source, format, encoder and file setters, and start after
		// prepare, or MediaRecorder throws IllegalStateException.
		mRecorder.prepare();
		mRecorder.start();
	}

	public void stop() throws IOException {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} finally {
				// Release runs even when stop throws; clearing the field makes a second stop do
				// nothing and getAmplitude return 0.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/** 当前音量（最大振幅，0-32767） */
	public double getAmplitude() {
		return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
	}
}
