/*
 * Records microphone audio into Speex-encoded chunks and plays such chunks back, each on a
 * long-lived worker thread that waits on its own lock between jobs. Record sets a flag and wakes
 * the recording thread. That thread reads 50 ms of PCM at a time, reports a 0–100 volume level and
 * the elapsed time, then encodes and queues the frames. On stop or timeout it joins the frames,
 * with a quality header byte unless quality is 2, and hands them to the callbacks as 录音结束. Play
 * parses that header, stores the data and a read position shared with AudioPlayThread, and wakes
 * it to decode 100 ms chunks into an AudioTrack. A proximity sensor listener switches between
 * speaker and earpiece during playback and restarts the message through resetPlay; Close
 * interrupts both threads.
 */
package Speak;

import SelmeTra.SpeexRecorder.Speex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import com.taldevo.model.Static;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SpeakPlay extends BroadcastReceiver implements SensorEventListener {

	/**
	 * Event codes passed as the first argument of SpeakPlayEvent.Event; the activity callback
	 * instead gets the literals 0 and 1 for earpiece and normal mode.
	 */
	public static final int 录音结束 = 0;
	public static final int 放音结束 = 1;
	public static final int 录音错误 = 2;
	public static final int 码率 = 75;// 发送一帧需要75个字节

	Thread recordThread;// 录音线程
	short[] recordBuf;// 录音缓冲区
	AudioRecord audioRecord;// 录音器
	int audioRecordBuf;

	byte[] encoderBuf;// 编码后缓冲区
	boolean isRecord, isRecordEnd = true, isGroup = false;
	int id;

	Thread trackThread;// 放音线程
	short[] trackBuf;// 放音缓冲区
	AudioTrack audioTrack;// 放音器
	/**
	 * isTrack is cleared to stop playback; isTrack2 also stops it, and when false at the end of a
	 * playback it suppresses the 放音结束 callback, so a replaced or silently ended playback reports
	 * nothing.
	 */
	boolean isConnect = false, isTrack, isTrack2;
	int audioTrackBuf;

	SensorManager mSensorManager;
	Sensor mSensor;

	/**
	 * Cleared by EndRecord or the time limit; the recording thread only assembles and delivers the
	 * queued frames when it finds this false, then sets it back to true.
	 */
	boolean isCopy = true;// 下次录音或放音时，把此次的数据放入发送队列
	Object lockRecord = new Object();// 录音锁
	Object lockPlay = new Object();// 放音锁
	ArrayList<byte[]> dataBuf = new ArrayList<byte[]>();// 编码数据缓存区

	AudioManager audioManager;// 音频管理器
	Context context;
	PowerManager.WakeLock mWakeLock;

	int qut = 4;// 编码质量
	int hz = 16000;// 采样频率
	/**
	 * Field initialisers run in order, so this uses qut's initial value 4; assigning qut later
	 * does not update ma.
	 */
	int ma = Speex.getMA(qut);// 一帧多少字节

	SpeakPlayEvent speakPlayEvent;// 事件回调接口
	SpeakPlayEvent speakPlayDialogEvent;// 事件回调接口
	SpeakPlayEvent speakPlayActivityEvent;
	// 0录音结束|1放音结束|2录音错误，event，Object byte[]编码后的录音数据

	int recordTime;// 单次录音时间

	int soundMode = 0;// 声音模式，0扬声器模式，1听筒模式

	public SpeakPlay(SpeakPlayEvent SpeakPlayEvent, Context c) {
		context = c;
		speakPlayEvent = SpeakPlayEvent;

		// 初始化音频管理器
		audioManager = (AudioManager) c
				.getSystemService(Context.AUDIO_SERVICE);

		// 电源服务
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
		// Acquired and released once per playback by AudioPlayThread.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "yys.speakplay");  
		
		isGroup = true;
		isVolumeEvent = false;
		volumeEventTime = 100;
		
		initAudio();
	}

	/**
	 * Sizes all buffers from hz and starts the single recording thread, which lives until it is
	 * interrupted; called only from the constructor, so after Close no thread serves Record.
	 */
	private void initAudio() {

		if (qut == 2) {
			hz = 8000;
		}

		// 获取传感器管理器的实例
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 近距离感应传感器类型 TYPE_PROXIMITY
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// Both minimum sizes are overwritten below by fixed values.
		audioRecordBuf = AudioRecord.getMinBufferSize(hz,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrackBuf = AudioRecord.getMinBufferSize(hz,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		// 录音缓冲区至少为1秒
		audioRecordBuf = hz * 10;

		// With hz 16000 this is 6400 bytes, 200 ms of 16-bit mono audio.
		audioTrackBuf = hz / 10 * 4;

		isRecord = false;
		isTrack = false;

		// 初始化录音|编码缓冲区
		recordBuf = new short[hz / 10 / 2];
		// Each 800-sample read encodes into ma*hz/1600/2 bytes, which is 5*ma at 16000 Hz; the
		// same expression is used below when joining frames and must stay in step.
		encoderBuf = new byte[ma * hz / 1600 / 2];

		volumeList = new ArrayList<Integer>();
		
		// 新线程用于录音，编码，回调数据
		recordThread = new Thread(new Runnable() {
			public void run() {
				// isRecordEnd starts true and is never changed here, so only an
				// InterruptedException ends this loop; other exceptions are swallowed and the loop
				// restarts.
				while (isRecordEnd) {
					int _time = 0, _volumeTime = 0;
					// 打开编码器
					Speex.Init(qut);
					try {

						while (isRecord) {

							// The recorder is created lazily on the first read of each recording
							// and released after it, so each recording gets a fresh AudioRecord.
							if (audioRecord == null) {
								audioRecord = new AudioRecord(
										MediaRecorder.AudioSource.MIC, hz,
										AudioFormat.CHANNEL_CONFIGURATION_MONO,
										AudioFormat.ENCODING_PCM_16BIT,
										audioRecordBuf);

								// A failed start is reported as 录音错误 and retried every 200 ms for
								// as long as isRecord stays true.
								try {
									// 开始录音
									audioRecord.startRecording();
								} catch (Exception e) {
									audioRecord.release();
									audioRecord = null;
									if (speakPlayEvent != null) {
										speakPlayEvent.Event(录音错误, null);
									}
									if (speakPlayDialogEvent != null) {
										speakPlayDialogEvent.Event(录音错误, null);
									}
									Thread.sleep(200);
									continue;
								}
							}
							try {
								// 读取录音的音频流并输出到recordBuf中
								audioRecord.read(recordBuf, 0, hz / 10 / 2);
							} catch (Exception ex) {
								Thread.sleep(50);
								continue;
							}
							
							long _v = 0;
							for (int i = 0; i < recordBuf.length; i++) {
								// Each sample becomes its dBFS level, 20*log10((|s|+1)/32768),
								// from about -90 up to 0; the +1 avoids log10(0). Adding a double
								// to the long truncates the running sum to whole dB.
								int _d = Math.abs(recordBuf[i]) + 1;
								_v += 20.0 * Math.log10((float) _d
										/ Math.pow(2, 15));
							}
							
							// The average level is shifted by 100, clamped to 60..80, then scaled
							// to 0..100. For example an average of -30 dBFS gives 70, then 10,
							// then 50.
							int _value=(int) (_v / recordBuf.length)+100;
							
							if(_value<60){
								_value=60;
							}else if(_value>80){
								_value=80;
							}
							
							//0-100
							_value=_value-60;
							_value=(_value*100)/20;
							
							// Keeps at most the two latest levels, so the reported volume is the
							// mean of the last two 50 ms reads.
							if(volumeList.size()>1){
								volumeList.remove(0);
							}
							
							volumeList.add(_value);
							
							if(isVolumeEvent){
								// With volumeEventTime 100 the counter goes 50, 100, reports on
								// the third read, then resets to 50, so reports come every second
								// read (every 100 ms) after that.
								if(_volumeTime>=volumeEventTime){
									_value = 0;
									for (int _volume : volumeList) {
										_value += _volume;
									}
									
									if (speakPlayEvent != null) {
										speakPlayEvent.VolumeEvent(_value/ volumeList.size());
									}
									if (speakPlayDialogEvent != null) {
										speakPlayDialogEvent.VolumeEvent(_value/ volumeList.size());
									}
									
									_volumeTime=50;
								} else {
									_volumeTime += 50;
								}
							}
							
							
							// 编码录音缓冲区数据
							Speex.Encoder(recordBuf, 0, encoderBuf);
							// 把数据添加到列表中
							dataBuf.add(encoderBuf.clone());

							// Each read of 800 samples at 16000 Hz is 50 ms; the default limit of
							// 60000 ms ends recording after 1200 reads.
							_time += 50;
							if (_time >= recordTime) {
								isCopy = false;
								isRecord = false;
								audioRecord.stop();
							}

							// Remaining time is recordTime minus elapsed and can be zero or
							// negative on the last report.
							if (speakPlayEvent != null) {
								speakPlayEvent.RecordTime(_time, recordTime
										- _time);
							}
							if (speakPlayDialogEvent != null) {
								speakPlayDialogEvent.RecordTime(_time,
										recordTime - _time);
							}

						}

						if (audioRecord != null) {
							audioRecord.release();
							audioRecord = null;
						}

						if (!isCopy) {
							// Quality 2 output has no header byte, so GetTime and Play treat it as
							// the old format unless its first byte happens to be 1, 2, 4, 6 or 8.
							if (qut == 2) {

								isCopy = true;
								// 当前录音集合
								byte[] _dataTemp = new byte[dataBuf.size()
										* ma * hz / 1600 / 2];
								int _head = 0;
								// 逐帧拷贝
								for (byte[] _b : dataBuf) {

									// 拷贝数据
									System.arraycopy(_b, 0, _dataTemp, _head,
											ma * hz / 1600 / 2);
									_head += (ma * hz / 1600 / 2);
								}
								dataBuf.clear();

								// 回调录音完成时间
								if (speakPlayEvent != null) {
									speakPlayEvent.Event(录音结束, _dataTemp);
								}
								if (speakPlayDialogEvent != null) {
									speakPlayDialogEvent.Event(录音结束,
											_dataTemp);
								}

							} else {
								isCopy = true;
								// 当前录音集合
								byte[] _dataTemp = new byte[dataBuf.size()
										* ma * hz / 1600 / 2 + 1];
								int _head = 1;
								// 逐帧拷贝
								for (byte[] _b : dataBuf) {

									// 拷贝数据
									System.arraycopy(_b, 0, _dataTemp, _head,
											ma * hz / 1600 / 2);
									_head += (ma * hz / 1600 / 2);
								}
								dataBuf.clear();

								// The header byte lets GetTime and Play pick the quality and
								// sample rate for decoding.
								_dataTemp[0] = (byte) qut;

								// 回调录音完成时间
								if (speakPlayEvent != null) {
									speakPlayEvent.Event(录音结束, _dataTemp);
								}
								if (speakPlayDialogEvent != null) {
									speakPlayDialogEvent.Event(录音结束,
											_dataTemp);
								}
							}
						}

						synchronized (lockRecord) {

							try {
								// Waits only when no new recording was requested while the
								// previous one was being delivered; Record's notifyAll wakes it.
								if (!isRecord) {
									lockRecord.wait();
								}
							} catch (InterruptedException e) {
								// Close interrupts this thread; both catch blocks end the thread
								// instead of retrying.
								break;
							}
						}

					} catch (InterruptedException e) {
						break;
					} catch (Exception e) {
					}
				}
			}
		});
		recordThread.start();

	}

	int volumeEventTime;
	
	boolean isVolumeEvent;
	
	ArrayList<Integer> volumeList ;
	
	public void setVolume(boolean type){
		isVolumeEvent=type;
	}
	
	public void setVolumeTime(int num){
		volumeEventTime=num;
	}
	
	public void EndPlay() {
		EndPlay(true);
	}

	/**
	 * Stopping without an event clears isTrack2 so the finishing playback thread skips 放音结束; both
	 * forms clear isTrack, which ends the playback loop within one 10 ms write.
	 */
	public void EndPlay(boolean isEvent) {

		if (!isEvent) {
			isTrack2 = false;
		}

		isTrack = false;
		// Restores routing: older API levels force the speaker on, newer ones switch it off and
		// leave call mode.
		if (Build.VERSION.SDK_INT <= 10) {
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		mSensorManager.unregisterListener(this);

	}

	/**
	 * 通过录音数据获取录音时间
	 * 
	 * @param data
	 * @return
	 */
	public static int GetTime(byte[] data) {
		// Durations are in milliseconds, counted in 100 ms units and never below 1000.
		if (data == null||data.length==0) {
			return 0;
		}

		int _qut = 2;
		int _hz = 8000;
		boolean _isOld = true;
		// A first byte of 1, 2, 4, 6 or 8 marks a header with the quality; any other value,
		// including a negative one, means old headerless data at 8000 Hz.
		if (data[0] > 0) {
			if (data[0] == 1) {
				_qut = 1;
				_hz = 16000;
				_isOld = false;
			}
			if (data[0] == 2) {
				_qut = 2;
				_hz = 8000;
				_isOld = false;
			}
			if (data[0] == 4) {
				_qut = 4;
				_hz = 16000;
				_isOld = false;
			}
			if (data[0] == 6) {
				_qut = 6;
				_hz = 16000;
				_isOld = false;
			}
			if (data[0] == 8) {
				_qut = 8;
				_hz = 16000;
				_isOld = false;
			}
		}

		int num = 0;

		if (_isOld) {
			// Old format counts 75 bytes per 100 ms, so 1500 bytes give 20 chunks and return 2000.
			num = data.length / 75 * (_hz / 10);
			if (((num * 100) / (_hz / 10)) < 1000) {
				return 1000;
			}

			return (num * 100) / (_hz / 10);
		}

		// After skipping the header, each group of hz/1600 frames of getMA(_qut) bytes is 100 ms:
		// 10 frames at 16000 Hz, 5 at 8000 Hz.
		num = (data.length - 1) / Speex.getMA(_qut) / (_hz / 1600)
				* (_hz / 10);
		if (((num * 100) / (_hz / 10)) < 1000) {
			return 1000;
		}

		return (num * 100) / (_hz / 10);
	}

	/**
	 * 放音
	 * 
	 * @param data
	 */
	public void Play(byte[] data) {
		// 放音次数统计
		MobclickAgent.onEvent(context, "qt_4");
		// The analytics event is counted before this check, so empty input is also counted.
		if (data == null||data.length==0) {
			return;
		}

		int _qut = 2;
		boolean _isOld = true;
		if (data[0] > 0) {
			if (data[0] == 1) {
				_qut = 1;
				_isOld = false;
			}
			if (data[0] == 2) {
				_qut = 2;
				_isOld = false;
			}
			if (data[0] == 4) {
				_qut = 4;
				_isOld = false;
			}
			if (data[0] == 6) {
				_qut = 6;
				_isOld = false;
			}
			if (data[0] == 8) {
				_qut = 8;
				_isOld = false;
			}
		}

		Play(data, _qut, _isOld);
	}

	/**
	 * 设置事件
	 * 
	 * @param SpeakPlayEvent
	 */
	public void setEvent(SpeakPlayEvent SpeakPlayEvent) {
		speakPlayEvent = SpeakPlayEvent;
	}

	public void setDialogEvent(SpeakPlayEvent SpeakPlayEvent) {
		speakPlayDialogEvent = SpeakPlayEvent;
	}

	public void setActivityEvent(SpeakPlayEvent SpeakPlayEvent) {
		speakPlayActivityEvent = SpeakPlayEvent;
	}

	public SpeakPlayEvent getEvent() {
		return speakPlayEvent;
	}

	public void removeEvent() {
		speakPlayEvent = null;
	}

	public void removeDialogEvent() {
		speakPlayDialogEvent = null;
	}

	public void removeActivityEvent() {
		speakPlayActivityEvent = null;
	}

	int head, deMa, deQut;

	byte[] data, sound;

	byte[] decoderBuf;

	boolean isPlay, isSoundReset, deOld;

	/**
	 * Without a headset or Bluetooth audio the request is ignored while recording; with one,
	 * playback may run alongside recording.
	 */
	public void Play(byte[] data, int malu, boolean isOld) {

		synchronized (this) {
			if (data == null) {
				return;
			}

			try {

				// 如果只存在蓝牙或耳机
				if (audioManager.isWiredHeadsetOn()|| audioManager.isBluetoothA2dpOn()) {

					// 设置放音标记
					isTrack = true;
					// Clearing isTrack2 for 200 ms lets a playback already running leave its loop
					// before the shared data, head and quality are replaced below.
					isTrack2 = false;
					Thread.sleep(200);
					isTrack2 = true;
					// 获取当前编码一帧的字节数
					deMa = Speex.getMA(malu);
					// 设置编码质量
					deQut = malu;

					deOld = isOld;
					// 设置数据
					this.data = data;

					// head skips the one-byte header of new-format data.
					if (isOld) {
						head = 0;
					} else {
						head = 1;
					}

					// A new thread plays at once, so it starts only after data, head and quality are set.
					// 放音线程不存在
					if (trackThread == null) {

						// 创建放音线程
						trackThread = new Thread(new AudioPlayThread());
						// 开始放音
						trackThread.start();
					}

					// 唤醒线程
					synchronized (lockPlay) {
						// Wakes the playback thread if it is waiting after an earlier message; a
						// newly created thread starts playing without this.
						lockPlay.notifyAll();
					}

				}
				// 耳机和蓝牙都不存在
				else {
					// 不是录音状态
					if (!isRecord) {

						// 设置放音标记
						isTrack = true;
						isTrack2 = false;
						Thread.sleep(200);
						isTrack2 = true;

						// 获取当前编码一帧的字节数
						deMa = Speex.getMA(malu);
						// 设置编码质量
						deQut = malu;

						deOld = isOld;
						// 设置数据
						this.data = data;

						if (isOld) {
							head = 0;
						} else {
							head = 1;
						}

						// A new thread plays at once, so it starts only after data, head and quality are set.
					// 放音线程不存在
						if (trackThread == null) {
							// 创建放音线程
							trackThread = new Thread(new AudioPlayThread());
							// 开始放音
							trackThread.start();
						}

						// 唤醒线程
						synchronized (lockPlay) {
							lockPlay.notifyAll();
						}

					}
				}

			} catch (Exception e) {

				// An interrupted sleep or any other failure is reported as the end of playback.
				if (speakPlayEvent != null) {
					speakPlayEvent.Event(放音结束, null);
				}
				if (speakPlayDialogEvent != null) {
					speakPlayDialogEvent.Event(放音结束, null);
				}

			}
		}

	}

	public void Record() {
		Record(60000);
	}

	/**
	 * 开始录音
	 */
	public void Record(int recordTime) {

		// recordTime is read by the recording thread in milliseconds against its 50 ms counter.
		this.recordTime = recordTime;
		try {
			isRecord = true;// 设置录音标志
			synchronized (lockRecord) {
				lockRecord.notifyAll();// 让线程继续
			}
		} catch (Exception e) {
			if (audioRecord != null) {
				isRecord = false;
				audioRecord.release();
				audioRecord = null;
			}
			// Retries once with the default 60 s limit after releasing the recorder.
			Record();
		}
	}

	/**
	 * 结束录音
	 */
	public void EndRecord() {
		// The recording thread notices the cleared flag after its current 50 ms read and then
		// delivers the frames collected so far.
		if (isRecord) {
			isRecord = false;
			isCopy = false;
		}
	}

	/**
	 * 关闭录音器
	 */
	public void Close() {
		EndRecord();
		// 停止线程
		if (recordThread != null) {
			recordThread.interrupt();
			recordThread = null;
		}

		// Interrupting the playback thread while it waits on lockPlay ends its loop; clearing the
		// reference makes a later Play create a new thread.
		if (trackThread != null) {
			isTrack = false;
			trackThread.interrupt();
			trackThread = null;
		}

		mSensorManager.unregisterListener(this);

		if (Build.VERSION.SDK_INT <= 10) {
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		// Tells the activity callback that normal mode is back, the same signal AudioPlayThread
		// sends after each playback.
		if (speakPlayActivityEvent != null) {
			speakPlayActivityEvent.Event(1, null);
		}
	}

	/**
	 * 放音线程，解码数据并播放
	 * 
	 */
	class AudioPlayThread implements Runnable {
		@Override
		public void run() {

			try {
				boolean _run = false;

				while (true) {

					// 注册传感器
					mSensorManager.registerListener(SpeakPlay.this, mSensor,
							SensorManager.SENSOR_DELAY_FASTEST);

					mWakeLock.acquire();
					
					// Quality 2 and old-format data decode at 8000 Hz; the rest at 16000 Hz. Each
					// chunk of deMa*_hz/1600 bytes decodes to _hz/10 samples, 100 ms.
					int _hz = 16000;

					// 旧格式或质量为2时使用8000采样率
					if (deQut == 2 || deOld) {
						_hz = 8000;
					}

					audioTrackBuf = _hz / 10 * 4;
					// 声音长度
					int soundLength = 0;
					// 放音缓冲区
					short[] _dataBuf = new short[_hz / 10];
					// 解码缓冲区
					byte[] _data = new byte[deMa * _hz / 1600];

					if (audioTrack != null) {
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
					}

					// On older API levels the speaker is on only when no headset or Bluetooth
					// audio is connected; newer levels route through setMode in onSensorChanged
					// instead.
					if (Build.VERSION.SDK_INT <= 10) {
						if (audioManager.isWiredHeadsetOn()
								|| audioManager.isBluetoothA2dpOn()) {
							// 关闭扬声器
							audioManager.setSpeakerphoneOn(false);
						} else {
							// 扬声器打开
							audioManager.setSpeakerphoneOn(true);
						}
					} else {
						audioManager.setSpeakerphoneOn(false);
					}

					// 播放语音
					if (audioTrack == null) {

						// The last argument is AudioTrack's streaming mode. Old devices use the
						// voice-call stream so the earpiece switch applies.
						audioTrack = new AudioTrack(
								Build.VERSION.SDK_INT <= 10 ? AudioManager.STREAM_VOICE_CALL
										: AudioManager.STREAM_MUSIC,
								_hz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, audioTrackBuf,
								AudioTrack.MODE_STREAM);
					}

					// 开始放音
					audioTrack.play();
					// head and data are shared with Play and resetPlay, so a reset or a new
					// message changes where this loop reads next.
					while (head < data.length && isTrack && isTrack2) {

						try {
							isSoundReset = false;
							// 拷贝出需要解码的部分
							System.arraycopy(
									data,
									head,
									_data,
									0,
									data.length - head <= deMa * _hz / 1600 ? data.length
											- head
											: deMa * _hz / 1600);

							// 解码
							Speex.Decoder(
									_data,
									_dataBuf,
									data.length - head <= deMa * _hz / 1600 ? data.length
											- head
											: deMa * _hz / 1600,
									deQut);

							// 标记已播放
							_run = true;
							// 解码后长度
							soundLength = _dataBuf.length;
							// 分包
							int pNum = _hz / 100;
							// 拷贝用
							short[] dc = new short[pNum];

							// Writing in 10 ms pieces (160 samples at 16000 Hz) lets a stop or a
							// reset take effect between pieces instead of after the whole chunk.
							for (int i = 0; i < soundLength && isTrack
									&& isTrack2 && !isSoundReset; i += pNum) {
								// 拷贝和播放语音
								System.arraycopy(_dataBuf, i, dc, 0, pNum);
								audioTrack.write(dc, 0, pNum);
							}

							// After a reset, head already points at the start of the message, so
							// advancing it would skip the first chunk.
							if (!isSoundReset) {
								head += deMa * _hz / 1600;
							}
						} catch (Exception e) {
							break;
						}
					}

					// 停止播放并释放
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;


					if (_run) {
						_run=false;
						// Suppressed when Play replaced this message or EndPlay(false) stopped it.
						if(isTrack2){
							// 播放结束
							if (speakPlayEvent != null) {
								speakPlayEvent.Event(放音结束, null);
							}
							if (speakPlayDialogEvent != null) {
								speakPlayDialogEvent.Event(放音结束, null);
							}
						}
					}

					mWakeLock.release();
					mSensorManager.unregisterListener(SpeakPlay.this);
					// Every playback ends in speaker mode, matching the routing restored below.
					soundMode = 0;
					
					if (Build.VERSION.SDK_INT <= 10) {
						if (audioManager.isWiredHeadsetOn()
								|| audioManager.isBluetoothA2dpOn()) {
							// 关闭扬声器
							audioManager.setSpeakerphoneOn(false);
						} else {
							// 扬声器打开
							audioManager.setSpeakerphoneOn(true);
						}
					} else {
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}

					if (speakPlayActivityEvent != null) {
						speakPlayActivityEvent.Event(1, null);
					}
					
					synchronized (lockPlay) {
						try {
							lockPlay.wait();
						} catch (InterruptedException e) {
							break;
						}
					}

				}

			} catch (Exception e) {
				// On an unexpected failure the thread ends, clearing trackThread so the next Play
				// starts a fresh one.
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				mSensorManager.unregisterListener(SpeakPlay.this);
				if (trackThread == Thread.currentThread()) {
					trackThread = null;
				}
				try {
					audioTrack.stop();
				} catch (Exception ex) {
				}
				try {
					audioTrack.release();
					audioTrack = null;
				} catch (Exception ex) {

				}
			}

		}
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {

	}

	/**
	 * Probes the microphone on its own thread by recording 800 samples (50 ms at 16000 Hz): sends
	 * message 0 when a positive count is read, and 1 when creating, starting or reading fails.
	 */
	public static void isRecord(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					AudioRecord audioRecord = new AudioRecord(
							MediaRecorder.AudioSource.MIC,
							16000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, 80000);

					audioRecord.startRecording();

					short[] recordBuf = new short[800];

					int length = 0;
					try {
						length = audioRecord.read(recordBuf, 0, 800);
					} catch (Exception e) {
						audioRecord.release();
						audioRecord = null;
						handler.sendEmptyMessage(1);
						return;
					}

					audioRecord.stop();

					if (length <= 0) {
						audioRecord.release();
						audioRecord = null;
						handler.sendEmptyMessage(1);
						return;
					}

					audioRecord.release();

					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	/**
	 * Restarts the current message from its first chunk. isSoundReset makes the playback loop drop
	 * the chunk it is writing and not advance head. The condition equals _isOld, because old data
	 * always has quality 2.
	 */
	public void resetPlay() {

		if (data == null||data.length==0) {
			return;
		}

		int _qut = 2;
		boolean _isOld = true;
		if (data[0] > 0) {
			if (data[0] == 1) {
				_qut = 1;
				_isOld = false;
			}
			if (data[0] == 2) {
				_qut = 2;
				_isOld = false;
			}
			if (data[0] == 4) {
				_qut = 4;
				_isOld = false;
			}
			if (data[0] == 6) {
				_qut = 6;
				_isOld = false;
			}
			if (data[0] == 8) {
				_qut = 8;
				_isOld = false;
			}
		}
		
		isSoundReset = true;
		
		if (_qut == 2 && _isOld) {
			head = 0;
		} else {
			head = 1;
		}
		
		
	}

	@Override
	public void onSensorChanged(SensorEvent arg0) {
		// Older API levels switch output with setSpeakerphoneOn; newer ones switch with setMode,
		// and do nothing while a headset or Bluetooth audio is connected.
		if (Build.VERSION.SDK_INT <= 10) {
			if (audioManager.isWiredHeadsetOn()
					|| audioManager.isBluetoothA2dpOn()) {
				// 关闭扬声器
				audioManager.setSpeakerphoneOn(false);
			} else {
				// 指示值
				if (Static.getTingTong(context)) {
					// A value of at least 5 or the sensor's maximum range counts as far away,
					// which means speaker mode; anything else means earpiece mode.
					float range = arg0.values[0];
					// 远离近距离感应器
					if (range >= 5.0F || range == mSensor.getMaximumRange()) {
						// 听筒模式
						if (soundMode == 1) {
							// 回调到表现接口
							if (speakPlayActivityEvent != null) {
								speakPlayActivityEvent.Event(1, null);
							}
							// 恢复模式
							soundMode = 0;

							Toast.makeText(context, "正常模式", Toast.LENGTH_SHORT)
									.show();

							// 关闭听筒模式
							audioManager.setSpeakerphoneOn(true);
						}
					} else {
						// 扬声器模式
						if (soundMode == 0) {
							// Switching to the earpiece restarts the message so the first part is
							// heard again at the ear.
							resetPlay(); 
							// 回调到表现接口
							if (speakPlayActivityEvent != null) {
								speakPlayActivityEvent.Event(0, null);
							}
							// 修改模式
							soundMode = 1;

							Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT)
									.show();
						
							audioManager.setSpeakerphoneOn(false);

						}
					}
				}
			}
		} else {

			if (audioManager.isWiredHeadsetOn()
					|| audioManager.isBluetoothA2dpOn()) {

			} else {
				// 指示值
				if (Static.getTingTong(context)) {
					float range = arg0.values[0];
					// 远离近距离感应器
					if (range >= 5.0F || range == mSensor.getMaximumRange()) {
						// 听筒模式
						if (soundMode == 1) {
							// 回调到表现接口
							if (speakPlayActivityEvent != null) {
								speakPlayActivityEvent.Event(1, null);
							}
							// 恢复模式
							soundMode = 0;

							Toast.makeText(context, "正常模式", Toast.LENGTH_SHORT).show();
							audioManager.setMode(AudioManager.MODE_NORMAL);

						}
					} else {
						// 扬声器模式
						if (soundMode == 0) {
						
							resetPlay();
							// 回调到表现接口
							if (speakPlayActivityEvent != null) {
								speakPlayActivityEvent.Event(0, null);
							}
							// 修改模式
							soundMode = 1;

							Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT)
									.show();
							
							
							// In-call mode routes playback to the earpiece on newer API levels,
							// where AudioPlayThread leaves the speaker off.
							audioManager.setMode(AudioManager.MODE_IN_CALL);

						}
					}
				}
			}
		}
	}
}
