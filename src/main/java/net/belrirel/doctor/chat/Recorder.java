/*
 * Records microphone audio to an AMR_NB file on a worker thread and reports progress to an
 * OnRecordListener through a Handler. startRecording clears the flag of any running RecordThread
 * and starts a new one. That thread prepares a MediaRecorder and sends ONSTART. Then every 100 ms
 * it sends ONRECORDING and adds 100 to the shared time, until stopRecording clears its flag or
 * time reaches maxTime. RecordHandler turns these codes into listener calls on the thread that
 * built the Recorder, and the file path and elapsed time stay readable after the thread ends.
 */
package net.belrirel.doctor.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import net.belrirel.doctor.model.SysCache;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;

/**
 * 录制
 */
public class Recorder extends XtomObject {
	private static final int ONERROR = 3;
	private static final int ONRECORDING = 1;
	private static final int ONSTART = 0;
	private static final int ONSTOP = 2;
	/**
	 * Elapsed milliseconds of the current recording, written by the worker thread in steps of 100
	 * and reset to 0 when a new thread runs.
	 */
	private int time;
	/**
	 * Limit in milliseconds; the default of 60 * 1000 ends a recording after 600 loop steps.
	 */
	private int maxTime = 60 * 1000;
	private String fileName;
	private Context mContext;
	private OnRecordListener onRecordListener;
	private RecordThread recordThread;

	private Handler handler;

	/**
	 * Builds the path as cache dir + chat/<mobile>/<yyyyMMdd-HHmmss>.amr, creating the folder
	 * first, and stores it in fileName. Two recordings started within the same second get the same
	 * path. A signed-in user must be in SysCache.
	 */
	private String getFileName() {
		String dirRoot = XtomFileUtil.getCacheDir(mContext);
		String dirStr = dirRoot + "chat/" + SysCache.getUser().getMobile() + "/";
		File dir = new File(dirStr);
		if (!dir.exists())
			dir.mkdirs();
		String dfrmt = "yyyyMMdd-HHmmss";
		String timeStr = XtomTimeUtil.getCurrentTime(dfrmt);
		fileName = dirStr + timeStr + ".amr";
		return fileName;
	}

	public Recorder(Context mContext) {
		this.mContext = mContext;
		handler = new RecordHandler(Recorder.this);
	}

	/**
	 * 删除缓存文件
	 */
	public boolean deleteTempFile() {
		// fileName stays null until a recording has started; then there is nothing to delete.
		File file = fileName == null ? null : new File(fileName);
		return file == null ? true : file.delete();
	}

	public String getFilePath() {
		return fileName;
	}

	/**
	 * 开始录制
	 */
	public void startRecording() {
		// The old thread only has its flag cleared; it ends on its own, releases its recorder and
		// sends its own ONSTOP.
		if (recordThread != null)
			recordThread.stopRecord();

		recordThread = new RecordThread();
		recordThread.start();
	}

	/**
	 * 获取录制时间
	 */
	public int getTime() {
		return time;
	}

	/**
	 * 停止录制
	 */
	public void stopRecording() {
		if (recordThread != null) {
			recordThread.stopRecord();
		}
	}

	/**
	 * 获取当前录制的音量大小
	 */
	public int getVolume() {
		if (recordThread != null) {
			return recordThread.getVolume();
		} else {
			return 0;
		}
	}

	public boolean isRecording() {
		return recordThread != null && recordThread.isRecording;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	private class RecordThread extends Thread {
		private boolean isRecording;
		private boolean failed;
		private MediaRecorder mediaRecorder;

		private RecordThread() {
			isRecording = true;
		}

		/**
		 * Source, output format, file, encoder, then prepare is the order MediaRecorder requires;
		 * calling them in another order throws IllegalStateException.
		 */
		private void initRecorder() throws IllegalStateException, IOException {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					error();
				}
			});
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setOutputFile(getFileName());
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.prepare();
		}

		/**
		 * Runs from the recorder's error callback: marks the thread failed so run() skips ONSTOP,
		 * ends the loop and sends ONERROR.
		 */
		private void error() {
			failed = true;
			stopRecording();
			handler.sendEmptyMessage(ONERROR);
		}

		/**
		 * On a normal finish this runs twice, after the loop and again in finally. The second call
		 * hits a null recorder, and the exception is swallowed. A stop that throws (nothing
		 * recorded yet, or prepare failed) still releases the recorder.
		 */
		private void releaseRecorder() {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
			}
			try {
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception e) {
			}
		}

		private void stopRecord() {
			isRecording = false;
		}

		/**
		 * getMaxAmplitude gives the peak since its last call, 0 to 32767; multiplying by 100 and
		 * dividing by 32768 maps it to 0 to 99, so 16384 gives 50. Any exception, such as a
		 * released recorder, yields 0.
		 */
		private int getVolume() {
			int x = 0;
			try {
				x = mediaRecorder.getMaxAmplitude();
				x = 100 * x / 32768; 
				return x;
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public void run() {
			try {
				time = 0;
				initRecorder();
				mediaRecorder.start();
				handler.sendEmptyMessage(ONSTART);

				while (isRecording) {

					handler.sendEmptyMessage(ONRECORDING);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					time += 100;
					// With maxTime 60000 the 600th step brings time to 60000 and ends the loop;
					// onStop then receives true.
					if (time >= maxTime) {
						isRecording = false;
					}
				}
				releaseRecorder();
				// A recording the recorder broke off has had its ONERROR, and ends with no ONSTOP.
				if (!failed)
					handler.sendEmptyMessage(ONSTOP);

			} catch (Exception e) {
				// An exception in prepare, start or the loop sends ONERROR instead of ONSTOP;
				// finally still releases the recorder.
				e.printStackTrace();
				handler.sendEmptyMessage(ONERROR);
			} finally {
				releaseRecorder();
			}
		}
	}

	/**
	 * Reads the listener again for every message, so a listener set or cleared mid-recording takes
	 * effect from the next message on.
	 */
	private static class RecordHandler extends Handler {
		Recorder recorder;

		public RecordHandler(Recorder recorder) {
			this.recorder = recorder;
		}

		public void handleMessage(final Message msg) {
			OnRecordListener lis = recorder.getOnRecordListener();
			switch (msg.what) {
			case ONSTART:
				if (lis != null) {
					lis.onStart(recorder);
				}
				break;
			case ONRECORDING:
				if (lis != null) {
					lis.onRecording(recorder);
				}
				break;
			case ONSTOP:
				if (lis != null) {
					// True when the recording ended by reaching maxTime rather than through
					// stopRecording.
					lis.onStop(recorder, recorder.getTime() >= recorder.getMaxTime());
				}
				break;
			case ONERROR:
				if (lis != null) {
					lis.onError(recorder);
				}
				break;
			default:
				break;
			}
		}
	}

	public OnRecordListener getOnRecordListener() {
		return onRecordListener;
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	public interface OnRecordListener {
		void onStart(Recorder recorder);
		void onRecording(Recorder recorder);
		void onStop(Recorder recorder, boolean yiChang);
		void onError(Recorder recorder);
	}
}
