/*
 * Looks up English words and translations and plays their pronunciation, backed by two private
 * SQLite databases, a remote dictionary service and an on-disk audio cache. getFanYiDB reads a
 * cached translation, and getFanYiNetwork fetches a fresh one whose handler stores it through
 * saveDB and adds single words to the suggestion table that getLianXiang searches. The startSound
 * overloads share one MediaPlayer and a generation counter, sound. Each call or closeSound bumps
 * the counter, so only the newest request may start playback. Audio files are cached under
 * Static.soundPath, named by the MD5 of word plus pronunciation type.
 */
package com.taldevo.fanyi.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;

import com.google.gson.Gson;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FanYiTool {
	final static String keyFrom = "YOUR_KEY_FROM";
	// appKey
	final static String key = "YOUR_APP_KEY";
	/**
	 * Base address of the translation request; getFanYiNetwork appends the URL-encoded word.
	 */
	final static String url = "http://dict.example/fanyi.ashx?word=";

	/**
	 * The single player shared by every startSound call; it is released before a new one replaces
	 * it.
	 */
	static MediaPlayer mp;

	public static class FanYiBasic {
		public String[] explains;
		public String phonetic;
		public String ukphonetic;
		public String usphonetic;
	}

	public static class FanYiWeb {
		public String key;
		public String[] value;
	}

	/**
	 * Gson fills this from the service's JSON by matching field names, and saveDB writes it back
	 * as JSON, so renaming a field changes both the parsing and the cached format.
	 */
	public static class FanYiModel {
		public FanYiBasic basic;
		public long errorCode;
		public String query;
		public String[] translation;
		public FanYiWeb[] web;
	}

	// 匹配联想词
	public static ArrayList<String> getLianXiang(Context context, String word) {
		ArrayList<String> li = null;
		try {
			// A null or blank word gives an empty list; any database error also gives an empty
			// list instead of propagating.
			if (word == null || word.trim().equals(""))
				return new ArrayList<String>();
			li = new ArrayList<String>();
			// Prefix match sorted alphabetically and capped at 100 rows; "%" or "_" typed inside
			// the word also act as wildcards.
			String sqlCmd = "select words from cetsix where words like ? order by words limit 0,100 ";
			SQLiteDatabase sql = context.openOrCreateDatabase("EnglishWords.db",
					Context.MODE_PRIVATE, null);
			Cursor c = sql.rawQuery(sqlCmd, new String[] { word + "%" });
			while (c.moveToNext()) {
				li.add(c.getString(0));
			}
			c.close();
			sql.close();
			return li;
		} catch (Exception e) {
		}
		return new ArrayList<String>();
	}

	// 保存收集1~6级单词
	public static void saveEnglishWords(Context context, String word) {
		// replace() inserts the row, or replaces a row that conflicts with it; errors are
		// swallowed.
		try {
			SQLiteDatabase sql = context.openOrCreateDatabase("EnglishWords.db",
					Context.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			cv.put("words", word);
			sql.replace("cetsix", null, cv);
			sql.close();
		} catch (Exception e) {
		}
	}

	// 读取本地缓存翻译
	public static FanYiModel getFanYiDB(Context context, String word) {
		try {
			SQLiteDatabase sql = context.openOrCreateDatabase("EnglishSpeaking",
					Context.MODE_PRIVATE, null);
			Gson gson = new Gson();
			// LIKE without a wildcard is an exact match apart from ASCII case, so "Hello" finds
			// the row saved for "hello".
			Cursor c = sql.rawQuery("select json from fanyi where word like ?",
					new String[] { word });
			if (c.moveToFirst()) {
				String data = c.getString(0);
				// An empty stored JSON string counts as no cached translation, the same as a
				// missing row.
				if (data.equals("")) {
					c.close();
					sql.close();
					return null;
				}
				c.close();
				sql.close();
				return gson.fromJson(data, FanYiModel.class);
			}
			c.close();
			sql.close();
			return null;
		} catch (Exception e) {
		}
		return null;
	}

	// 保存翻译
	static void saveDB(Context context, FanYiModel model) {
		try {
			SQLiteDatabase sql = context.openOrCreateDatabase("EnglishSpeaking",
					Context.MODE_PRIVATE, null);
			Gson gson = new Gson();
			// The whole model is stored as JSON keyed by model.query, so query must be set before
			// this call.
			String data = gson.toJson(model);
			ContentValues arg = new ContentValues();
			arg.put("word", model.query);
			arg.put("json", data);
			sql.replace("fanyi", null, arg);
			sql.close();
		} catch (Exception e) {
		}
	}

	public interface FanYiEvent {
		void Event(FanYiModel model);
	}

	// 翻译网络请求
	public static void getFanYiNetwork(final Context context,
			final String word, final FanYiEvent event) {
		// 翻译结果回调
		HandlerEvent<FanYiModel> handler = new HandlerEvent<FanYiModel>() {
			@Override
			public void handleMessage(HttpResult<FanYiModel> msg) {
				if (msg.Result == 0) {
					// Overwrites the returned query with the requested word, so the cache key
					// matches what getFanYiDB will later look up.
					msg.Data.query = word;
					// Only successful results (errorCode 0) are cached, but the callback still
					// receives non-zero error codes.
					if (msg.Data.errorCode == 0) {
						saveDB(context, msg.Data);
						if (msg.Data.basic != null) {
							// Only results with a basic entry and no space, meaning single words
							// rather than phrases, feed the suggestion list.
							if (!msg.Data.query.contains(" "))
								saveEnglishWords(context, msg.Data.query);
						}
					}
					event.Event(msg.Data);
				} else {
					// A transport failure reaches the caller as a null model.
					event.Event(null);
				}
				super.handleMessage(msg);
			}
		};
		// 访问url地址
		String url = FanYiTool.url;
		try {
			// UTF-8 is always supported on Java, so the word is always encoded here; for example
			// "ice cream" becomes "ice+cream".
			url += URLEncoder.encode(word, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		HttpClient.PostDataFanYi(url, handler, FanYiModel.class);

	}

	// 播放声音
	static Object soundLock = new Object();

	/**
	 * Pronunciation types: standard, British and American. The value goes into both the request
	 * URL and the cache file name.
	 */
	public final static int 标准发音 = 0;
	public final static int 英式发音 = 1;
	public final static int 美式发音 = 2;

	static String fanyiSoundUrl = "http://dict.example/sound.ashx?type=";

	/**
	 * Generation counter; a handler plays audio only if no startSound or closeSound call has
	 * happened since it was created.
	 */
	static long sound = 0;

	public static void startSound(final String word, final int type) {
		// Incremented before the empty check, so even an empty word cancels playback of any
		// download still pending.
		sound++;
		if (word.equals(""))
			return;
		final HandlerEvent<String> handler = new HandlerEvent<String>() {
			long num = sound;
			@Override
			public void handleMessage(String msg) {
				// Example: a first call captures 5, a second call raises sound to 6, and when the
				// first download ends 5 != 6, so it stays silent.
				if (num == sound) {
					try {
						if (mp != null)
							mp.release();
						mp = new MediaPlayer();
						mp.setDataSource(Static.soundPath+msg);
						mp.prepare();
						mp.start();
					} catch (Exception e) {
					}
				}

			}

		};
		// A cache hit skips the network; the file name passed on is the MD5 of word + type, e.g.
		// "apple1" for British.
		synchronized (soundLock) {
			if (FileHelper.existFile(Static.soundPath
					+ ImageHelper.getMD5String(word + type))) {
				handler.sendObject(ImageHelper.getMD5String(word + type));
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				byte[] data = SendPost.getPropelPicByte(fanyiSoundUrl + type
						+ "&word=" + URLEncoder.encode(word));
				if (data == null || data.length == 0)
					return;
				// Rechecks under the lock because a parallel download of the same word may have
				// written the file while this one was fetching.
				synchronized (soundLock) {
					if (FileHelper.existFile(Static.soundPath
							+ ImageHelper.getMD5String(word + type))) {
						handler.sendObject(ImageHelper.getMD5String(word + type));
						return;
					} else {
						FileHelper.saveData(Static.soundPath
								+ ImageHelper.getMD5String(word + type), data);
						handler.sendObject(ImageHelper.getMD5String(word + type));
					}
				}
			}
		}).start();
	}
	public static void startSound(final String word, final int type,final Handler newhandler,final Handler timehandler) {
		sound++;
		if (word.equals(""))
			return;
		final HandlerEvent<String> handler = new HandlerEvent<String>() {
			long num = sound;
			@Override
			public void handleMessage(String msg) {
				if (num == sound) {
					try {
						if (mp != null)
							mp.release();
						mp = new MediaPlayer();
						mp.setDataSource(Static.soundPath+msg);
						mp.prepare();
						mp.start();
						// The duration in milliseconds is sent as the message's what code.
						timehandler.sendEmptyMessage(mp.getDuration());
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
							
							public void onCompletion(MediaPlayer mp) {
								newhandler.sendEmptyMessage(0);
								
							}
						});
					} catch (Exception e) {
						// Playback failure is reported through the same 0 message as normal
						// completion.
						newhandler.sendEmptyMessage(0);
					}
				}

			}

		};
		synchronized (soundLock) {
			if (FileHelper.existFile(Static.soundPath
					+ ImageHelper.getMD5String(word + type))) {
				handler.sendObject(ImageHelper.getMD5String(word + type));
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				byte[] data = SendPost.getPropelPicByte(fanyiSoundUrl + type
						+ "&word=" + URLEncoder.encode(word));
				if (data == null || data.length == 0)
					return;
				synchronized (soundLock) {
					if (FileHelper.existFile(Static.soundPath
							+ ImageHelper.getMD5String(word + type))) {
						handler.sendObject(ImageHelper.getMD5String(word + type));
						return;
					} else {
						FileHelper.saveData(Static.soundPath
								+ ImageHelper.getMD5String(word + type), data);
						handler.sendObject(ImageHelper.getMD5String(word + type));
					}
				}
			}
		}).start();
	}

	public static void closeSound() {
		try {
			if (mp != null) {
				mp.release();
				mp = null;
			}
			// Bumping the counter stops downloads that are still in flight from starting playback
			// after the sound was closed.
			sound++;
		} catch (Exception e) {
		}
	}
	
}
