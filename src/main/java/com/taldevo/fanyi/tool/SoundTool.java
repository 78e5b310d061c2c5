/*
 * Converts recorded speech to text through a remote recognition service, caching downloaded
 * recordings under Static.recordPath by the MD5 of their URL. The Uri and path overloads load the
 * bytes and hand them to the byte-array overload. That overload reads an optional leading format
 * byte, repacks the audio into frames with 4-byte headers and posts it to the recognizer. An
 * access token cached in SharedPreferences is reused until its stored expiry time; otherwise a new
 * one is fetched first. Results and failures come back through SoundEvent, with -1 meaning
 * failure.
 */
package com.taldevo.fanyi.tool;

import SelmeTra.BitConverter;
import SelmeTra.SpeexRecorder.Speex;
import SelmeTra.SpeexRecorder.SpeexWB;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.taldevo.common.SendPost;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.nio.ByteOrder;
import java.util.HashMap;

public class SoundTool {




	/**
	 * Token response; expires_in is in seconds and is converted to a stored expiry time below.
	 */
	public static class BaiDuToken {
		public String access_token;
		public long expires_in;
		public String session_key;
		public String session_secret;
	}

	// 解析json类
	public static class BaiDuSound {
		public String err_msg;
		public int err_no;
		public String[] result;
		public String sn;
	}

	// 数据事件
	public interface SoundEvent {
		void Event(String text);
		void Event(byte[] sound);
		void Event(int sound);
	}

	// url的音频转文字
	public static void soundToText(final Context context, final Uri Url,
			final SoundEvent soundEvent) {
		// Cache file named by the MD5 of the full URL string, so the same URL is downloaded only
		// once.
		final String filePath = Static.recordPath
				+ ImageHelper.getMD5String(Url.toString());
		if (FileHelper.existFile(filePath))
			soundToText(context, FileHelper.getData(filePath), soundEvent);
		else {
			// 声音保存事件
			final HandlerEvent<byte[]> handler = new HandlerEvent<byte[]>() {
				@SuppressWarnings("deprecation")
				public void handleMessage(byte[] msg) {
					if (msg == null)
						soundEvent.Event(-1);
					else {
						soundToText(context, msg, soundEvent);
					}
					super.handleMessage(msg);
				}
			};
			// 网络请求操作
			new Thread(new Runnable() {
				public void run() {
					byte[] data = SendPost.getPropelPicByte(Url.toString());
					// Only non-null downloads are cached; a null still reaches the handler, which
					// reports -1.
					if (data != null)
						FileHelper.saveData(filePath, data);
					handler.sendObject(data);
				}
			}).start();
		}
	}

	// 本地音频转文字
	public static void soundToText(Context context, String path,
			final SoundEvent soundEvent) {
		if (FileHelper.existFile(path))
			soundToText(context, FileHelper.getData(path), soundEvent);
		else {
			// Posts the failure to the main looper so the callback runs asynchronously, like the
			// other paths.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				public void run() {
					soundEvent.Event(-1);
				}
			});
		}
	}

	// 声音转文字
	public static void soundToText(final Context context, byte[] data,
			final SoundEvent soundEvent) {
		// 音频采样率
		int hz = 8000;
		// 格式转换
		byte[] tempData = null;
		int quality = 2;
		boolean isOld = true;
		final int _hz;
		// A leading byte of 1, 2, 4, 6 or 8 marks the newer format, 16 kHz with that byte as
		// quality; any other value means the older 8 kHz format, quality 2, and the byte is
		// treated as audio.
		if (data[0] > 0) {
			if (data[0] == 1) {
				hz = 16000;
				quality = 1;
				isOld = false;
			}
			if (data[0] == 2) {
				hz = 16000;
				quality = 2;
				isOld = false;
			}
			if (data[0] == 4) {
				hz = 16000;
				quality = 4;
				isOld = false;
			}
			if (data[0] == 6) {
				hz = 16000;
				quality = 6;
				isOld = false;
			}
			if (data[0] == 8) {
				hz = 16000;
				quality = 8;
				isOld = false;
			}
		}
		if (isOld)
			tempData = data;
		else {
			// Newer data drops its format byte before framing.
			tempData = new byte[data.length - 1];
			System.arraycopy(data, 1, tempData, 0, tempData.length);
		}

		// 最新百度采样率
		byte[] _tempData = null;
		// Each input frame of 2 × getMA(quality) bytes is decoded with Speex and re-encoded with
		// SpeexWB to 32 bytes, then stored after a 4-byte header as a 36-byte output frame;
		// leftover bytes that do not fill a frame are dropped.
		if (!isOld) {
			SpeexWB.Init(4);
			int length = Speex.getMA(quality);
			byte[] inEcode = new byte[length * 2];
			byte[] outEcode = new byte[length * 2];
			byte[] in = new byte[640];
			byte[] bs = new byte[tempData.length];
			byte[] num = BitConverter.getBytes(32, -1);
			// Example: if getMA returned 20, a 100-byte input gives 100/20/2 = 2 frames, so 72
			// output bytes.
			_tempData = new byte[(tempData.length / length / 2) * 36];
			for (int i = 0; i < tempData.length / length / 2; i++) {
				System.arraycopy(num, 0, _tempData, i * 36, 4);
				System.arraycopy(tempData, i * length * 2, inEcode, 0,
						length * 2);
				Speex.Decoder(inEcode, in, inEcode.length, 4);
				SpeexWB.Encoder(in, 0, outEcode);
				System.arraycopy(outEcode, 0, _tempData, i * 36 + 4, 32);
			}
		} else {
			// Older data is split into frames of getMA(quality) bytes, each prefixed by a 4-byte
			// length; with 20 and 100 bytes that gives 5 frames and 120 bytes.
			int length = Speex.getMA(quality);
			_tempData = new byte[tempData.length
					+ (tempData.length / length) * 4];
			for (int i = 0; i < tempData.length / length; i++) {
				byte[] temp = BitConverter.getBytes(length, -1);
				System.arraycopy(temp, 0, _tempData, i * (length + 4), 4);
				System.arraycopy(tempData, i * length, _tempData, i
						* (length + 4) + 4, length);
			}
		}
		_hz = hz;
		final byte[] soundData = _tempData;
		// 音频识别事件
		SharedPreferences sp = context.getSharedPreferences("BaiDuToken",
				Context.MODE_PRIVATE);
		long tokenExpiry = sp.getLong("Time", 0);
		// "Time" holds the expiry instant, 0 when missing, so the first call always fetches a
		// token.
		if (System.currentTimeMillis() - tokenExpiry > 0) {
			HandlerEvent<BaiDuToken> handler = new HandlerEvent<BaiDuToken>() {
				@SuppressWarnings("deprecation")
				public void handleMessage(HttpResult<BaiDuToken> msg) {
					if (msg.Result == 0) {
						SharedPreferences.Editor edit = context
								.getSharedPreferences("BaiDuToken",
										Context.MODE_PRIVATE).edit();
						// Stores an expiry one hour early; e.g. expires_in 2592000 gives now +
						// 2592000000 − 3600000 ms.
						edit.putLong("Time", System.currentTimeMillis()
								+ msg.Data.expires_in * 1000 - (1000 * 60 * 60));
						edit.putString("Token", msg.Data.access_token);
						edit.commit();
						// 识别结果事件
						HandlerEvent<BaiDuSound> handlerSound = new HandlerEvent<BaiDuSound>() {
							@SuppressWarnings("deprecation")
							public void handleMessage(HttpResult<BaiDuSound> msg) {
								// Any failure, whether transport or a non-zero err_no, becomes -1
								// for the caller.
								if (msg.Result == 0 && msg.Data.err_no == 0) {
									if (soundEvent != null)
										soundEvent.Event((msg.Data.result[0]+"  ").replace(",  ",
												"").trim());
								} else {
									if (soundEvent != null)
										soundEvent.Event(-1);
								}
								super.handleMessage(msg);
							}
						};
						HttpClient.PostDataSound(
								"http://vop.baidu.com/server_api?lan=en&cuid="
										+ HttpClient.getDeviceNumber(context)
										+ "&token=" + msg.Data.access_token,
								soundData, _hz, handlerSound,
								BaiDuSound.class);

					} else {
						if (soundEvent != null)
							soundEvent.Event(-1);
					}
					// If the token request fails, soundEvent gets -1.
					super.handleMessage(msg);
				}
			};
			HttpClient
					.PostDataSound(
							"https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET",
							new HashMap<String, Object>(), handler,
							BaiDuToken.class);
		} else {
			HandlerEvent<BaiDuSound> handlerSound = new HandlerEvent<BaiDuSound>() {
				@SuppressWarnings("deprecation")
				public void handleMessage(HttpResult<BaiDuSound> msg) {
					if (msg.Result == 0 && msg.Data.err_no == 0) {
						if (soundEvent != null)
							soundEvent.Event((msg.Data.result[0]+"  ").replace(",  ", "").trim());
					} else {
						if (soundEvent != null)
							soundEvent.Event(-1);
					}
					super.handleMessage(msg);
				}
			};
			// Reuses the stored token; the empty default only occurs if "Time" exists without
			// "Token".
			HttpClient
					.PostDataSound(
							"http://vop.baidu.com/server_api?lan=en&cuid="
									+ HttpClient.getDeviceNumber(context)
									+ "&token="
									+ context
											.getSharedPreferences(
													"BaiDuToken",
													Context.MODE_PRIVATE)
											.getString("Token", ""), soundData,
							_hz, handlerSound, BaiDuSound.class);
		}
	}

	public static void textToSound(String data) {
	}

	// Short数组到Byte数组的转换。
	public static byte[] Shorts2Bytes(short[] s) {
		// Each short becomes two bytes in the CPU's native byte order, so s.length shorts give 2 ×
		// s.length bytes.
		byte[] buf = new byte[s.length * 2];
		for (int iLoop = 0; iLoop < s.length; iLoop++) {
			byte[] temp = getBytes(s[iLoop]);
			for (int jLoop = 0; jLoop < 2; jLoop++) {
				buf[iLoop * 2 + jLoop] = temp[jLoop];
			}
		}
		return buf;
	}

	// 判断CPU是否为大端或小端
	public static boolean testCPU() {
		// True on big-endian hardware; getBytes(short) uses this to pick the byte order.
		return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
	}

	// short转字节数组
	public static byte[] getBytes(short s, boolean bBigEnding) {
		byte[] buf = new byte[2];
		// Big-endian writes the high byte first: 0x1234 gives {0x12, 0x34}, while the
		// little-endian branch gives {0x34, 0x12}.
		if (bBigEnding)
			for (int i = buf.length - 1; i >= 0; i--) {
				buf[i] = (byte) (s & 0x00ff);
				s >>= 8;
			}
		else
			for (int i = 0; i < buf.length; i++) {
				buf[i] = (byte) (s & 0x00ff);
				s >>= 8;
			}
		return buf;

	}

	public static byte[] getBytes(short s) {
		return getBytes(s, testCPU());
	}
}
