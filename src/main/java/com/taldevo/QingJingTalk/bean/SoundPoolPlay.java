package com.taldevo.QingJingTalk.bean;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolPlay {
	public static void startPaly(Context con,String path,final float speed) {
		// A new single-stream pool is created on each call.
		SoundPool SoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 100);
					
					AudioManager am = (AudioManager) con. getSystemService(Context.AUDIO_SERVICE); 
					float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC); 
					// Volume is the music stream's level as a fraction, e.g. 6 of 15 gives 0.4,
					// applied to both channels.
					float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
					SoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						}
					});
					int si = SoundPool.load(path,1);
					// speed is passed as the playback rate; SoundPool accepts 0.5 to 2.0.
					SoundPool.play(si, volumnRatio,volumnRatio, 0, 0,speed); // 播放音效
		
	}

	public static void Mplay(String path){
	}
}
