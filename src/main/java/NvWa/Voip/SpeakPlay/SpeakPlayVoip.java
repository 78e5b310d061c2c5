/*
 * Carries voice over a UDPForward link: one thread reads 16 kHz mono microphone audio,
 * Speex-encodes it into 500-byte packets and sends them, and another takes received packets from a
 * shared queue, decodes them and plays them. Volatile flags set by the public methods steer both
 * threads, and starting a recording switches playback off. Close clears every flag so both loops
 * end, then closes the socket and releases the player.
 */
package NvWa.Voip.SpeakPlay;

import NvWa.Network.Socket.UDP.UDPForward;
import NvWa.Network.Socket.UDP.UDPForwardEvent;

import SelmeTra.SpeexRecorder.Speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.ArrayList;

public class SpeakPlayVoip {

	SpeakPlayVoipEvent event;

	public SpeakPlayVoip(String DNS, String Key, SpeakPlayVoipEvent event) {

		this.event = event;

		UDP = new UDPForward(DNS, Key, new UDPForwardEvent() {

			@Override
			public void Event(byte[] data) {

				// Received packets are queued only while playback is on; this lock pairs with the
				// playback thread's take-and-clear.
				synchronized (dataBuf) {
					if (isTrack) {
						dataBuf.add(data);
					}
				}
			}
		});

		UDP.Connect();

		// Both flags must be true before the threads start, or their loops would exit at once.
		isRecordEnd = true;
		isTrackEnd = true;

		track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, trackSize, AudioTrack.MODE_STREAM);

		// 录音
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRecordEnd) {
					while (isRecord) {

						// The recorder is released whenever isRecord turns false, so each session
						// recreates it and reinitializes Speex.
						if (audioRecord == null) {

							audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, recordSize);

							Speex.Init(4);

							try {
								audioRecord.startRecording();
							} catch (Exception e) {
							}
						}

						int count = 0, time = 0;

						while (true) {
							try {
								// Collects 20-byte frames until another would overflow the
								// 500-byte packet (25 frames), or until a short read or an
								// exception ends the packet early.
								if (count + encoderBuf.length > recordTemp.length
										|| audioRecord.read(recordBuf, 0, recordBuf.length) != recordBuf.length) {
									break;
								}
								Speex.Encoder(recordBuf, 0, encoderBuf);
							} catch (Exception e) {
								break;
							}

							System.arraycopy(encoderBuf, 0, recordTemp, count, encoderBuf.length);

							count += encoderBuf.length;

							// 每帧10毫秒，每60毫秒回调一次音量
							if (event != null && time % 60 == 0) {

								long v = 0;
								for (int i = 0; i < recordBuf.length; i++) {
									int _d = Math.abs(recordBuf[i]) + 1;
									v += 20 * Math.log10((float) _d / Math.pow(2, 15));
								}
								int _db = (int) (v / recordBuf.length) + 100;
								_db = _db < 60 ? 60 : (_db > 80 ? 80 : _db);
								_db -= 60;
								_db = _db * 100 / 20;
								event.VolumeEvent(_db);
							}

							time += 10;
						}

						// Only a full packet is sent; a partial one is dropped and the thread
						// waits 10 ms.
						if (count == recordTemp.length) {
							if (isRecord) {
								UDP.sendData(recordTemp);
							}
						} else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								break;
							}
						}
					}

					if (audioRecord != null) {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					}

					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}).start();

		// 播放
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isTrackEnd) {
					while (true) {

						byte[] _data = null;
						boolean hasData = false;
						synchronized (dataBuf) {
							if (!isTrack) {
								dataBuf.clear();
							}
							if (dataBuf.size() != 0) {
								_data = dataBuf.get(0);
								dataBuf.remove(0);
								hasData = true;
							}
						}

						// With nothing queued, returns to the outer loop so a cleared isTrackEnd
						// ends the thread.
						if (!hasData) {
							try {
								Thread.sleep(10);
							} catch (Exception e) {
								return;
							}
							break;
						}

						// Close nulls track, which ends this thread.
						if (track == null) {
							return;
						}

						try {
							// 25 frames of 20 bytes decode to 25 x 160 = 4000 samples, which is
							// 250 ms at 16 kHz and fills trackBuf.
							Speex.Decoder(_data, trackBuf, 500, 4);
							track.play();
							track.write(trackBuf, 0, trackBuf.length);
							track.stop();
						} catch (Exception e) {
						}

						try {
							Thread.sleep(240);
						} catch (Exception e) {
							return;
						}
					}
				}
			}
		}).start();
	}

	UDPForward UDP;

	/**
	 * Recording turns playback off, so queued and incoming packets are discarded until EndRecord.
	 */
	public void StartRecord() {
		isRecord = true;
		isTrack = false;
	}

	public void EndRecord() {
		isRecord = false;
		isTrack = true;
	}

	public void StartPlay() {
		isTrack = true;
	}

	public void EndPlay() {
		isTrack = false;
	}

	public void Close() {
		isRecord = false;
		isTrack = false;
		isRecordEnd = false;
		isTrackEnd = false;
		UDP.Close();
		track.stop();
		track.release();
		track = null;
	}

	int recordSize = 80000;
	AudioRecord audioRecord;
	volatile boolean isRecord;
	volatile boolean isRecordEnd;

	int trackSize = 80000;
	AudioTrack track;
	volatile boolean isTrack;
	volatile boolean isTrackEnd;

	short[] recordBuf = new short[160];
	short[] trackBuf = new short[4000];

	byte[] encoderBuf = new byte[20];
	byte[] decoderBuf = new byte[500];
	byte[] recordTemp = new byte[500];

	ArrayList<byte[]> dataBuf = new ArrayList<byte[]>();

}
