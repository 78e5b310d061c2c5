/*
 * Plays one sound file through SoundPool at a given speed, at a volume scaled to the device's
 * current music volume. Playback starts asynchronously in the load-complete listener, after load
 * has been issued.
 */
package com.taldevo.QingJingTalk.bean;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolPlay {
	private static SoundPool sLastPool;

	public static void startPlay(Context con,String path,final float speed) {
		// A new single-stream pool is created on each call; the previous one is released.
		if (sLastPool != null) sLastPool.release();
		SoundPool pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 100);
		sLastPool = pool;
					
					AudioManager am = (AudioManager) con. getSystemService(Context.AUDIO_SERVICE); 
					float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC); 
					// The ratio of current to maximum music volume, used for both channels; for
					// example, 6 of 15 gives 0.4.
					final float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
					pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							// Status 0 means the load succeeded; loop 0 plays the sound once, and
							// speed is the playback rate.
							if (status == 0) soundPool.play(sampleId, volumnRatio,volumnRatio, 0, 0,speed); // 播放音效
						}
					});
					// load returns before loading finishes; the sound plays from the listener, not
					// here.
					pool.load(path,1);
		
	}

	public static void Mplay(String path){
	}
}
