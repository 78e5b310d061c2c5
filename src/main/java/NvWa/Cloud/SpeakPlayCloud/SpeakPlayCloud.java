/*
 * Runs a push-to-talk voice client: it captures microphone audio, Speex-encodes half-second
 * frames, sends them over UDP through SocketClient, and plays back frames received from others.
 * Init connects and installs a Handler that sends the key pair when asked, reports authorization
 * results, and reacts to six-byte control messages that grant or refuse a talk turn, confirm its
 * end, or mark a remote speaker's start and end. On authorization, when no AudioTrack exists yet,
 * a recording thread and a playback thread start. They share state flags with the Handler and two
 * synchronized lists: dataBuf is the playback queue, and dataSave collects the current utterance's
 * frames, which are joined and passed to the listener. Init must precede Record and EndRecord, and
 * Close stops the timer, threads and connection and drops the listener.
 */
package NvWa.Cloud.SpeakPlayCloud;

import NvWa.Network.Socket.Client.SocketClient;

import SelmeTra.BitConverter;
import SelmeTra.HashTableXml;
import SelmeTra.SpeexRecorder.Speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeakPlayCloud {

    /**
     * Equals the frame length in bytes that this class maps to quality 2.
     */
    public static final int     码率 = 375;

    /**
     * State codes passed to SpeakPlayCloudEvent.Event; codes 1 to 4 and 7 equal the single-byte
     * server replies that trigger them.
     */
    public static final int     授权成功 =  0;
    public static final int     用户KEY过期 =  1;
    public static final int     服务KEY过期 =  2;
    public static final int     用户连接数超限 =  3;
    public static final int     用户组超限 =  4;
    public static final int     有人对讲 =  5;
    public static final int     可以对讲 =  6;
    public static final int     无效KEY =  7;
    public static final int     收到数据 =  8;
    public static final int     发送数据 =  9;
    public static final int     正在连接 =  10;
    public static final int     断开对讲 =  11;
    public static final int     播放结束 =  12;
    public static final int     断线重连 =  13;

    /**
     * Set by Record and cleared by EndRecord; the recording loop runs only while both this and
     * isRecord are true.
     */
    boolean btnRecord;
    /**
     * True between a remote speaker's start and end messages; incoming audio frames are queued
     * only while it is set.
     */
    boolean btnTrack;
    /**
     * Loop guards for the two worker threads; Close clears both so the loops exit.
     */
    boolean isRecordEnd = true;
    boolean isTrackEnd = true;
    AudioRecord audioRecord;
    AudioTrack audioTrack;
    short[] trackBuf;
    int audioRecordBuf;
    int audioTrackBuf;
    Thread recordThread;
    Thread trackThread;
    boolean isSend = false;                                //标识开启发送
    boolean isEndSend = false;                      //标识结束发送
    Timer connectTimer;

    String ip;
    /**
     * 0 means closed, 1 connecting or reconnecting, 2 authorized; the recorder encodes only at 2.
     */
    public int isConnect = 0;
    String port;
    String keyA;
    String keyB;
    SpeakPlayCloudEvent speakPlayEvent;
    /**
     * Encoded frames waiting for the playback thread, consumed from index 0.
     */
    List<byte[]> dataBuf = Collections.synchronizedList(new ArrayList<byte[]>());

    /**
     * Frames of the current utterance, outgoing or incoming, later joined with a leading quality
     * byte.
     */
    List<byte[]> dataSave = Collections.synchronizedList(new ArrayList<byte[]>());
    int Type=0;

    short[] recordBuf;
    short[] silence;

    byte[] encoderBuf;
    byte[] decoderBuf;

    /**
     * Incremented by each talk request; a grant or refusal counts only if it echoes this number.
     */
    int sendNum=0;//编号
    /**
     * Incremented by EndRecord; an end confirmation counts only if it echoes this number.
     */
    int receiveNum=0;//编号
    /**
     * 1 while this client holds the talk turn: frames go out over UDP only then, and type-8
     * packets are accepted only while it is 0.
     */
    int playOrRecord=0;
    /**
     * Quality passed to Speex.Init and written as the first byte of our own joined utterance.
     */
    int qut=2;
    int ma=Speex.getMA(qut);
    boolean isRecord;
    boolean isTrack;
    AudioManager audioManager;

    public SpeakPlayCloud(String IP,String Port,SpeakPlayCloudEvent SpeakPlayEvent,AudioManager audioManager) {
        speakPlayEvent = SpeakPlayEvent;
        ip=IP;
        port=Port;
        this.audioManager = audioManager;
    }

    /**
     * Throws before connecting if Key is null or has no '-', since index 1 of the split is read.
     */
    public void Init(String Key) throws IOException {

        isConnect=1;
        keyA=Key.split("-")[0];
        keyB=Key.split("-")[1];

        // The address is ip alone when port is null, otherwise "ip:port".
        SocketClient.Init(port == null ? ip : ip+":"+port, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle _b = msg.getData();
                int _type = _b.getInt("Type");

                // Type 1 asks for credentials; both key halves are sent as a HashTableXml.
                if (_type == 1) {
                    HashTableXml _htx = new HashTableXml();
                    _htx.setItem("KeyA", keyA);
                    _htx.setItem("KeyB", keyB);

                    SocketClient.SendData(_htx.GetByte());
                } else if (_type == 4) {
                    byte[] _data = _b.getByteArray("Data");
                    // A single-byte reply is a status code; the codes handled below report to the
                    // listener and close the socket.
                    if(_data.length==1){
                        switch (_data[0]){
                            case 1:
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(用户KEY过期, null);
                                SocketClient.Close(false);
                                break;
                            case 2:
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(服务KEY过期, null);
                                SocketClient.Close(false);
                                break;

                            case 3:
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(用户连接数超限, null);
                                SocketClient.Close(false);
                                break;
                            case 4:
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(用户组超限, null);
                                SocketClient.Close(false);
                                break;
                            case 7:
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(无效KEY, null);
                                SocketClient.Close(false);
                                break;
                        }
                        // Any single-byte reply clears the pending-request flags, so Record may
                        // send a new request.
                        isSend=false;
                        isEndSend=false;
                        // 0xAA authorises only while connecting, so a repeated 0xAA does not fire
                        // 授权成功 again. initAudio runs once, because only Close releases audioTrack.
                        if(_data[0]==-86 && isConnect==1){
                            isConnect=2;
                            if(audioTrack==null){
                                initAudio();
                            }
                            if(speakPlayEvent!=null)
                                speakPlayEvent.Event(授权成功,null);
                        }
                    }else if(_data.length==6 && _data[0]==-17){
                        // bytes 2..5 carry the sequence number
                        byte[] _temp=new byte[4];
                        System.arraycopy(_data,2,_temp,0,4);
                        int _num= BitConverter.toInt(_temp,-1);
                        // (byte)0xF0 grants our request: setting isRecord and playOrRecord lets
                        // the recording thread encode and send. A reply carrying an older sendNum
                        // is ignored.
                        if( _data[1]==-16){
                            if(sendNum==_num){
                                isSend=false;
                                playOrRecord=1;
                                isRecord=true;
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(可以对讲,null);
                            }
                        }else if( _data[1]==-15){
                            // (byte)0xF1 refuses the request because someone else is talking;
                            // clearing isSend lets Record try again.
                            if(sendNum==_num){
                                isSend=false;
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(有人对讲,null);
                            }
                        }else if( _data[1]==-14){
                            // (byte)0xF2 confirms the end of our turn. It stops recording and, if
                            // any frames were saved, reports them as 发送数据 with qut in byte 0. With
                            // nothing saved, no event fires.
                            if(receiveNum==_num){
                                isEndSend=false;
                                isRecord=false;
                                playOrRecord=0;
                                Type=0;

                                if(dataSave.size()!=0){
                                    // first byte holds the quality, followed by all saved frames
                                    byte[] _saveData=joinFrames(qut);
                                    dataSave.clear();
                                    if(speakPlayEvent!=null)
                                        speakPlayEvent.Event(发送数据,_saveData);
                                    return;
                                }
                            }
                        }
                    }else if(_data.length==6 && _data[0]==-18){
                        byte[] _temp=new byte[4];
                        System.arraycopy(_data,2,_temp,0,4);
                        if( _data[1]==-16){
                            // Remote speaker started; later audio packets go into both lists until
                            // the end message.
                            btnTrack=true;
                            if(speakPlayEvent!=null)
                                speakPlayEvent.Event(有人对讲,new byte[0]);
                        }else if( _data[1]==-15){
                            // Remote speaker ended. The first saved frame's length gives the
                            // quality byte, for example 500 bytes gives 4, and an unlisted length
                            // gives 0. With no frames saved, the listener gets an empty array.
                            btnTrack=false;
                            if(dataSave.size()!=0){
                                // quality is derived from the frame length
                                int _qut=0;
                                if(dataSave.get(0).length==250)
                                    _qut=1;
                                if(dataSave.get(0).length==375)
                                    _qut=2;
                                if(dataSave.get(0).length==500)
                                    _qut=4;
                                if(dataSave.get(0).length==700)
                                    _qut=6;
                                if(dataSave.get(0).length==950)
                                    _qut=8;
                                byte[] _saveData = joinFrames(_qut);
                                dataSave.clear();
                                if(speakPlayEvent!=null)
                                    speakPlayEvent.Event(收到数据,_saveData);

                                return;
                            }
                            if(speakPlayEvent!=null)
                                speakPlayEvent.Event(收到数据,new byte[0]);
                        }
                    }else if(btnTrack){
                        // Each list gets its own copy, so clearing or reading one never affects
                        // the other.
                        dataBuf.add(_data.clone());
                        dataSave.add(_data.clone());
                    }
                } else if (_type == 8 && playOrRecord==0) {
                    byte[] _data = _b.getByteArray("Data");
                      if(btnTrack){
                          dataBuf.add(_data.clone());
                          dataSave.add(_data.clone());
                      }
                } else if (_type == 5) {
                    // Type 5 reconnects and notifies the listener; types 0 and 6 below reconnect
                    // without an event.
                    isConnect=1;
                    if(speakPlayEvent!=null)
                        speakPlayEvent.Event(断线重连,new byte[0]);
                    SocketClient.AgainInit();
                } else if (_type == 0) {
                    isConnect=1;
                    SocketClient.AgainInit();
                } else if (_type == 6) {
                    isConnect=1;
                    SocketClient.AgainInit();
                }

            }
        });

        // AutoConnect runs immediately and then every 1000 ms until Close cancels the timer.
        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SocketClient.AutoConnect();
            }
        }, 0, 1000);
    }

    private void initAudio(){

        audioRecordBuf = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrackBuf = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The computed minimums are replaced by 80000 bytes, which holds 40000 16-bit samples, or
        // 5 s at 8000 Hz.
        audioRecordBuf=80000;
        audioTrackBuf=80000;

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO
                , AudioFormat.ENCODING_PCM_16BIT, audioTrackBuf,
                AudioTrack.MODE_STREAM);
        isRecord=false;
        isTrack=false;
        // 4000 samples is 0.5 s at 8000 Hz, so every frame covers half a second. silence stays all
        // zeros and is used for padding.
        recordBuf=new short[4000];
        // Output buffer for one encoded frame, sized from the Speex value ma.
        encoderBuf = new byte[ma*25];
        silence=new short[4000];
        isRecordEnd=true;
        isTrackEnd=true;
        // Any earlier worker is interrupted so that two recorders never run at once.
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecordEnd) {
                    // The encoder is initialised once at the start of each talk turn, before the
                    // inner loop.
                    if(isRecord && btnRecord) Speex.Init(qut);
                    while (isRecord && btnRecord) {
                        try {
                            // The AudioRecord is created lazily. If startRecording throws, it is
                            // released and creation is retried after 1 s.
                            if (audioRecord == null) {
                                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                                        AudioFormat.CHANNEL_CONFIGURATION_MONO
                                        , AudioFormat.ENCODING_PCM_16BIT, audioRecordBuf);
                                try {
                                    audioRecord.startRecording();
                                }catch (Exception e){
                                    audioRecord.release();
                                    audioRecord = null;
                                    Thread.sleep(1000);
                                    continue;
                                }
                            }
                            // Before authorization the inner loop only spins, reading nothing.
                            if (isConnect==2) {
                                int samplesRead;
                                try{
                                    samplesRead = audioRecord.read(recordBuf, 0, 4000);
                                }catch (Exception e){
                                    Thread.sleep(1000);
                                    continue;
                                }
                                // pad a short read with silence
                                if(samplesRead !=4000){
                                    // For example, a read of 3200 samples fills positions 3200 to
                                    // 3999 with zeros. A negative error code from read makes
                                    // arraycopy throw, which the outer catch handles.
                                    System.arraycopy(silence,0,recordBuf,samplesRead,4000-samplesRead);
                                }
                                Speex.Encoder(recordBuf,0,encoderBuf);
                                // Every encoded frame is kept for the 发送数据 event, but it is sent
                                // only while playOrRecord is 1.
                                dataSave.add(encoderBuf.clone());
                                if(playOrRecord==1){
                                    SocketClient.SendDataUDP(encoderBuf.clone());
                                }
                            }
                        }catch (Exception e){
                            // After any failure the recorder is stopped and released, so the next
                            // pass recreates it.
                            if (audioRecord != null) {
                                try {
                                    audioRecord.stop();
                                } catch (Exception e1) {
                                }
                                try {
                                    audioRecord.release();
                                    audioRecord = null;
                                } catch (Exception e1) {
                                }
                                audioRecord = null;
                            }
                        }
                    }
                    // Leaving the turn releases the microphone until the next one.
                    if (audioRecord != null) {
                        try {
                            audioRecord.stop();
                        } catch (Exception e) {
                        }
                        try {
                            audioRecord.release();
                            audioRecord = null;
                        } catch (Exception e) {
                        }
                        audioRecord = null;
                    }
                    // An interrupt from Close or initAudio ends the thread here.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });

        if (trackThread != null) {
            trackThread.interrupt();
            trackThread = null;
        }
        trackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isTrackEnd) {
                    while(dataBuf.size()>0) {
                        // Close releases audioTrack, and this check then ends playback.
                        if(audioTrack==null)
                            return;
                        try {
                            // 4000 samples receive one decoded half-second frame.
                            short[] _dataBuf=new short[4000];
                            int _qut=0;
                            // Quality comes from the length of the frame being decoded.
                            if(dataBuf.get(0).length==250)
                                _qut=1;
                            if(dataBuf.get(0).length==375)
                                _qut=2;
                            if(dataBuf.get(0).length==500)
                                _qut=4;
                            if(dataBuf.get(0).length==700)
                                _qut=6;
                            if(dataBuf.get(0).length==950)
                                _qut=8;
                            Speex.Decoder(dataBuf.get(0),_dataBuf ,dataBuf.get(0).length,_qut);
                            // Each frame is played with its own play, write and stop cycle.
                            audioTrack.play();
                            audioTrack.write(_dataBuf, 0, _dataBuf.length);
                            audioTrack.stop();
                        } catch (Exception e) {

                        }
                        // The frame is removed even when decoding or playing failed, so one bad
                        // frame cannot stall the queue. EndPlay may have emptied the queue
                        // meanwhile.
                        if(dataBuf.size()>0)
                            dataBuf.remove(0);
                        try {
                            // 495 ms of pacing, just under the 500 ms each frame holds, drains the
                            // queue at about playback speed.
                            Thread.sleep(495);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });

        recordThread.setName("RecordThread");
        recordThread.start();
        trackThread.setName("TrackThread");
        trackThread.start();
    }

    /**
     * Builds byte 0 as the quality, followed by every saved frame in order; three 375-byte frames
     * give 1126 bytes. Callers clear dataSave afterwards.
     */
    private byte[] joinFrames(int quality){
        int _count=dataSave.size();
        int _length=1;
        for (int i1 = 0; i1 < _count; i1++)
            _length+=dataSave.get(i1).length;
        byte[] _saveData=new byte[_length];
        int _offset=1;
        for (int i1 = 0; i1 < _count; i1++) {
            byte[] _frame=dataSave.get(i1);
            System.arraycopy(_frame, 0, _saveData, _offset, _frame.length);
            _offset+=_frame.length;
        }
        _saveData[0]=(byte)quality;
        return _saveData;
    }

    /**
     * Returns total samples divided by 8, which is milliseconds at 8000 Hz. With malu 375, bufNum
     * is 3750 + 250 = 4000 samples per frame, so 750 bytes gives 2 * 4000 * 100 / 800 = 1000.
     * Partial frames are truncated, and malu 0 throws ArithmeticException.
     */
    public static int GetTime(int DataLength,int malu){
        int bufNum = (malu) * 10 + malu * 2 / 3;
        int num = DataLength / malu * bufNum;
        return num * 100 / 800;
    }

    public void setEvent(SpeakPlayCloudEvent SpeakPlayEvent){
        speakPlayEvent = SpeakPlayEvent;
    }

    /**
     * When closed, this only starts reconnecting and the caller must call again. Otherwise a
     * remote speaker gets 有人对讲 reported. With no request pending, it sends 0xEF, 1 and the new
     * sendNum, then waits for the Handler's reply.
     */
    public void Record(){
        if(isConnect==0){
            isConnect=1;
            SocketClient.AgainInit();
        }else{
            btnRecord=true;
            if(btnTrack){
                if(speakPlayEvent!=null)
                    speakPlayEvent.Event(有人对讲,null);
            }else if(!isSend){
                isSend=true;
                sendNum++;

                byte[] _temp=new byte[6];
                _temp[0]=(byte)0xef;
                _temp[1]=1;
                System.arraycopy(BitConverter.getBytes(sendNum, -1),0,_temp,2,4);
                SocketClient.SendData(_temp);
            }

        }
    }

    /**
     * Sends 0xEF, 2 and a new receiveNum even when no turn was granted; the Handler's 0xF2 branch
     * consumes the confirmation.
     */
    public void EndRecord(){
        btnRecord=false;
        byte[] _temp=new byte[6];
        _temp[0]=(byte)0xef;
        _temp[1]=2;
        receiveNum++;
        System.arraycopy(BitConverter.getBytes(receiveNum, -1),0,_temp,2,4);
        SocketClient.SendData(_temp);
    }

    public void RecordClose(){
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord=null;
        }
    }

    /**
     * Only the playback queue is dropped; dataSave keeps the utterance for the end event.
     */
    public void EndPlay(){
        dataBuf.clear();
    }

    public void AgainInit(){
        isConnect=1;
        SocketClient.AgainInit();
    }

    /**
     * The end-of-turn message goes out before the socket closes. Loop flags are cleared and
     * threads interrupted before audioTrack is released, and the listener is dropped last, so
     * later Handler messages report nothing.
     */
    public void Close(){
        EndRecord();
        SocketClient.isInit=false;
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        isRecordEnd=false;
        isTrackEnd=false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
        if (trackThread != null) {
            trackThread.interrupt();
            trackThread = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        dataBuf.clear();
        btnTrack=false;
        SocketClient.Close(false);
        isConnect=0;
        speakPlayEvent = null;
    }

    /**
     * Plays one buffer on a freshly created AudioTrack that replaces the shared one.
     */
    class AudioPlayThread implements Runnable {
        short[] data;

        public AudioPlayThread(short[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO
                        , AudioFormat.ENCODING_PCM_16BIT, audioTrackBuf,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
                audioTrack.write(data, 0, data.length);
                audioTrack.stop();
                // Waits about the buffer's duration; 4000 samples give 4000 / 800 * 100 = 500 ms
                // before State 1 is reported.
                Thread.sleep(data.length / 800 * 100);
                speakPlayEvent.Event(1, null);
            } catch (Exception e) {
            }
        }
    }
}
