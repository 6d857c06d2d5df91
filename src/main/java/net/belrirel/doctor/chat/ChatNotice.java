/*
 * Reads the ringer mode once per call, then acts on it. It plays the default notification sound
 * only in normal mode and vibrates in both normal and vibrate modes.
 */
package net.belrirel.doctor.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * 新消息提醒：提示音与震动(静音模式下都不提醒，震动模式只震动)
 */
public class ChatNotice {
	private Context mContext;

	public ChatNotice(Context context) {
		// The application context keeps this object from holding on to an Activity.
		mContext = context.getApplicationContext();
	}

	public void mediaNotice() {
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int mode = audio.getRingerMode();
		if (mode == AudioManager.RINGER_MODE_NORMAL) {
			Ringtone ringtone = RingtoneManager.getRingtone(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null)
				ringtone.play();
		}
		if (mode != AudioManager.RINGER_MODE_SILENT) {
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern is no delay, 200 ms on, 100 ms off, 200 ms on; repeat index -1 plays it
			// once.
			if (vibrator != null)
				vibrator.vibrate(new long[] { 0, 200, 100, 200 }, -1);
		}
	}
}
