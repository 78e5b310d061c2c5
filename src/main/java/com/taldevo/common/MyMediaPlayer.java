/*
 * Short audio and vibration cues. playstart and playend each create a new MediaPlayer for a raw
 * clip and release it when playback completes. remindByType vibrates and/or plays the default
 * notification sound according to flags in Static.MatchInfo. Every exception is swallowed, so a
 * failed clip or service simply gives no cue.
 */
package com.taldevo.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.bt.liankouyu.R;
import com.taldevo.model.Static;

public class MyMediaPlayer {
	public static void playstart(final Context context) {
		try {

			MediaPlayer mp = MediaPlayer.create(context, R.raw.kacha_start);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 回调方法

						public void onCompletion(MediaPlayer mp) {
							// No reference to the player is kept after the call, so releasing it
							// here is what frees it.
							mp.release();
						}
					});
			mp.start();
		} catch (Exception e) {
		}

	}

	public static void playend(final Context context) {
		try {

			MediaPlayer mp = MediaPlayer.create(context, R.raw.kacha_end);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 回调方法

						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
			mp.start();
		} catch (Exception e) {
		}
	}

	public static void remindByType(Context context) {
		try {
			if (Static.MatchInfo.getInt("zhendongm", 0) == 1) {
				// 震动提醒的代码
				Vibrator vib = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern: start at once, vibrate 300 ms, pause 300 ms, vibrate 300 ms; -1 means
				// no repeat.
				vib.vibrate(new long[] { 0, 300, 300, 300 }, -1);
			}

			// Sound plays when shengyin is absent (default 0), while vibration needs zhendongm set
			// to 1.
			if (Static.MatchInfo.getInt("shengyin", 0) == 0) {
				// 声音提醒的代码
				Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
						context.getApplicationContext(),
						RingtoneManager.TYPE_NOTIFICATION);
				Ringtone rt = RingtoneManager.getRingtone(
						context.getApplicationContext(), uri);
				rt.play();
			}

		} catch (Exception e) {
		}

	}

}
