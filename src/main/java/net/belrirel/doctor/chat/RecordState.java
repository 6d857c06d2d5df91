/*
 * Drives the voice-recording overlay found under R.id.chat_state in the given Activity; the
 * constructor looks up its image, time and hint views and starts in STATE_ING. Callers switch the
 * overlay among the recording, cancel, too-short and too-long looks. Each setter returns at once
 * if its state is already set, so it can be called on every touch event. freshVolume changes the
 * image only while in STATE_ING, and hide(true) waits about a second before hiding so the last
 * look stays on screen.
 */
package net.belrirel.doctor.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrirel.doctor.R;

import xtom.frame.XtomObject;

/**
 * 话音录制状态
 */
public class RecordState extends XtomObject {
	/**
	 * State codes kept in state and returned by getState; only STATE_ING lets freshVolume draw the
	 * volume level.
	 */
	public static final int STATE_CANCEL = 2;
	public static final int STATE_SHORT = 3;
	public static final int STATE_LONG = 4;
	public static final int STATE_ING = 1;
	private Activity mActivity;
	private View mView;
	private TextView time;
	private ImageView mImageView;
	private TextView mTextView;
	private int state;

	public RecordState(Activity activity) {
		this.mActivity = activity;
		init();
	}

	/**
	 * Receives the message sent by the delayed Runnable in hide(true) and hides the overlay; as a
	 * no-argument Handler it runs on the looper of the thread that builds this object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler cancelHandler = new Handler() {

		public void handleMessage(final Message msg) {
			mView.setVisibility(View.INVISIBLE);
			super.handleMessage(msg);
		}
	};

	/**
	 * The Activity's layout must contain chat_state, or mView is null and the lookups below throw.
	 */
	private void init() {
		mView = mActivity.findViewById(R.id.chat_state);
		mImageView = (ImageView) mView.findViewById(R.id.imageview);
		time = (TextView) mView.findViewById(R.id.m_textview_0);
		mTextView = (TextView) mView.findViewById(R.id.m_textview_1);
		state = RecordState.STATE_ING;
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}

	/**
	 * With yanchi false the overlay hides at once; with true it hides after 1000 ms, by posting to
	 * mView and then messaging cancelHandler.
	 */
	public void hide(boolean yanchi) {
		if (!yanchi) {
			mView.setVisibility(View.INVISIBLE);
		} else {
			mView.postDelayed(new Runnable() {

				@Override
				public void run() {
					cancelHandler.sendEmptyMessage(1);
				}
			}, 1000);
		}
	}

	/**
	 * Shows the given number followed by two apostrophes; the unit is whatever the caller passes.
	 */
	public void freshTime(final int time) {
		this.time.setText(time + "''");
	}

	public void freshVolume(int volume) {
		if (state == STATE_ING) {
			// Buckets of ten pick one of nine images: 0 to 9 gives volume_1, 50 gives volume_6
			// (the first test it passes is < 60), and 80 or more gives volume_9.
			if (volume < 10) {
				mImageView.setImageResource(R.drawable.volume_1);
			} else if (volume < 20) {
				mImageView.setImageResource(R.drawable.volume_2);
			} else if (volume < 30) {
				mImageView.setImageResource(R.drawable.volume_3);
			} else if (volume < 40) {
				mImageView.setImageResource(R.drawable.volume_4);
			} else if (volume < 50) {
				mImageView.setImageResource(R.drawable.volume_5);
			} else if (volume < 60) {
				mImageView.setImageResource(R.drawable.volume_6);
			} else if (volume < 70) {
				mImageView.setImageResource(R.drawable.volume_7);
			} else if (volume < 80) {
				mImageView.setImageResource(R.drawable.volume_8);
			} else {
				mImageView.setImageResource(R.drawable.volume_9);
			}
		}
	}

	public void setStateCancel() {
		if (state != STATE_CANCEL) {
			mImageView.setImageResource(R.drawable.luyin_cancel);
			time.setVisibility(View.VISIBLE);
			mTextView.setBackgroundResource(R.drawable.bg_chat_yuyin_cacel);
			mTextView.setText("松开手指，取消发送");
			state = STATE_CANCEL;
		}
	}

	/**
	 * Returns to normal recording: resets the image to the lowest volume level and clears the
	 * background that setStateCancel set.
	 */
	public void SetStateIng() {
		if (state != STATE_ING) {
			mImageView.setImageResource(R.drawable.volume_1);
			time.setVisibility(View.VISIBLE);
			mTextView.setBackgroundDrawable(null);
			mTextView.setText("手指上滑，取消发送");
			state = STATE_ING;
		}
	}

	/**
	 * The too-short and too-long states hide the time text with GONE, while the recording and
	 * cancel states show it.
	 */
	public void SetStateShort() {
		if (state != STATE_SHORT) {
			mImageView.setImageResource(R.drawable.luyin_timeyichang);
			time.setVisibility(View.GONE);
			mTextView.setBackgroundDrawable(null);
			mTextView.setText("说话时间太短");
			state = STATE_SHORT;
		}
	}

	public void SetStateLong() {
		if (state != STATE_LONG) {
			mImageView.setImageResource(R.drawable.luyin_timeyichang);
			time.setVisibility(View.GONE);
			mTextView.setBackgroundDrawable(null);
			mTextView.setText("说话时间太长");
			state = STATE_LONG;
		}
	}

	public int getState() {
		return state;
	}
}
