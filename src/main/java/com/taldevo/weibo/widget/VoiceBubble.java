package com.taldevo.weibo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.fanyi.tool.FanYiTool;
import com.taldevo.fanyi.tool.SoundTool;
import com.taldevo.mywidget.Mydialog;

/**
 * Voice-message bubble showing a clip's length, whose width grows with that length, with an
 * animated icon while playing and a spinner while downloading. Its audio source is one of a file
 * path, a byte array or a Uri, chosen by the init overloads. A long press opens a dialog that
 * sends the clip to SoundTool speech recognition on a background thread and shows the text, or the
 * text with its first translation from FanYiTool. Callers switch the look with showPlay, showClose
 * and showDownload; isPlaying only reflects the animation.
 */
public class VoiceBubble extends LinearLayout {

    LinearLayout root;
    TextView textView;
    ImageView imageView;

    ProgressBar progressBar;
    Context context;
    AnimationDrawable animationDrawable;
    /**
     * Clip length in seconds, set only by setTime; the long-press limit of 30 reads it.
     */
    int time;
    Uri url;
    byte[] data;
    String filePath;
    float density;
    /**
     * Screen width in pixels; bubble widths are fractions of it.
     */
    int width;

    public VoiceBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_voicebubble, this, true);
        root = (LinearLayout) findViewById(R.id.voicebubble_root);
        textView = (TextView) findViewById(R.id.voicebubble_tv_time);
        imageView = (ImageView) findViewById(R.id.voicebubble_iv_image);
        progressBar = (ProgressBar) findViewById(R.id.voicebubble_progressBar);
        animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.record_voice1), 500);
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.record_voice2), 500);
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.record_voice3), 500);
        // Three 500 ms frames repeating, so one animation cycle lasts 1.5 s.
        animationDrawable.setOneShot(false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        width = dm.widthPixels;
    }

    /**
     * Clears every source, resets the icon, removes the click listener and installs the
     * recognition long-press. The typed overloads call this first, because it nulls all three
     * sources.
     */
    public void init() {
        data = null;
        url = null;
        filePath = null;
        showClose();
        setClick(null);
        root.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // do/while(false) is a breakable block: b stays false when there is no source, so
                // the long press is not consumed.
                boolean b = false;
                do {
                    if (url == null && data == null && filePath == null) {
                        break;
                    }
                    // Clips over 30 s are refused with a toast, but the press still counts as
                    // handled.
                    if (time > 30) {
                        Toast.makeText(context, "语音过长，请选择长度小于30秒的语音", Toast.LENGTH_LONG).show();
                        b = true;
                        break;
                    }
                    final Mydialog dialog = new Mydialog(context);
                    dialog.setMyTitle("语音识别");
                    // Item 0 shows the recognized text; item 1 also appends a translation.
                    dialog.setMyItem(new String[] { "转换成英文", "转换成英文并翻译" }, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The dialog switches from its option list to a waiting message with a
                            // cancel button.
                            dialog.listview.setVisibility(View.GONE);
                            dialog.setMyMessage("\r\n识别中请稍后....\r\n");
                            dialog.setPositiveButton("取消", new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });
                            if (position == 0) {
                                final SoundTool.SoundEvent event = new SoundTool.SoundEvent() {

                                    @Override
                                    public void Event(String string) {

                                        // A null result means recognition failed, which is shown
                                        // as a message in the dialog.
                                        if (string != null) {
                                            dialog.setMyMessage(string);
                                        }
                                        else {
                                            dialog.setMyMessage("\r\n无法识别！\r\n");
                                        }

                                    }

                                    @Override
                                    public void Event(byte[] bytes) {

                                    }

                                    @Override
                                    public void Event(int state) {

                                        // State -1 ends recognition with a toast, closing the
                                        // dialog only if the user has not already dismissed it.
                                        if (state == -1 && dialog.isShowing()) {
                                            dialog.dismiss();
                                            Toast.makeText(context, "无法识别！", 0).show();
                                        }
                                    }

                                };

                                // Recognition runs off the UI thread; the first non-null source in
                                // the order data, url, filePath is used, and after an init
                                // overload only one is set.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (data != null) {

                                            SoundTool.soundToText(context, data, event);
                                        }
                                        else if (url != null) {
                                            SoundTool.soundToText(context, url, event);
                                        }
                                        else if (filePath != null) {
                                            SoundTool.soundToText(context, filePath, event);
                                        }
                                    }
                                }).start();
                            }
                            else {
                                final SoundTool.SoundEvent event = new SoundTool.SoundEvent() {

                                    @Override
                                    public void Event(String string) {

                                        if (string != null) {
                                            // A stored translation is looked up first; the network
                                            // lookup runs only when that returns null.
                                            FanYiTool.FanYiModel model = FanYiTool.getFanYiDB(context, string);
                                            // 无翻译
                                            if (model == null) {
                                                FanYiTool.getFanYiNetwork(context, string, new FanYiTool.FanYiEvent() {

                                                    @Override
                                                    public void Event(FanYiTool.FanYiModel model) {

                                                        // Only the first translation entry is shown, on a
                                                        // new line under the recognized text; with none the
                                                        // text appears alone.
                                                        if (model != null && model.translation != null && model.translation.length >= 1) {
                                                            dialog.setMyMessage(string + "\r\n" + model.translation[0]);
                                                        }
                                                        else {
                                                            dialog.setMyMessage(string);
                                                        }
                                                    }
                                                });
                                            }
                                            // 有翻译
                                            else {
                                                if (model.translation != null && model.translation.length >= 1) {
                                                    dialog.setMyMessage(string + "\r\n" + model.translation[0]);
                                                }
                                                else {
                                                    dialog.setMyMessage(string);
                                                }
                                            }

                                        }
                                        else {
                                            dialog.setMyMessage("\r\n无法识别！\r\n");
                                        }

                                    }

                                    @Override
                                    public void Event(byte[] bytes) {

                                    }

                                    @Override
                                    public void Event(int state) {

                                        if (state == -1 && dialog.isShowing()) {
                                            dialog.dismiss();
                                            Toast.makeText(context, "无法识别！", 0).show();
                                        }
                                    }

                                };

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (data != null) {

                                            SoundTool.soundToText(context, data, event);
                                        }
                                        else if (url != null) {
                                            SoundTool.soundToText(context, url, event);
                                        }
                                        else if (filePath != null) {
                                            SoundTool.soundToText(context, filePath, event);
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                    dialog.show();
                    b = true;

                } while (false);
                return b;
            }
        });
    }

    /**
     * Plays from a file path: init() runs before the field is set, so the path survives.
     */
    public void init(String filePath) {
        init();
        this.data = null;
        this.url = null;
        this.filePath = filePath;

    }

    public void init(byte[] data) {
        init();
        this.data = data;
        this.url = null;
        this.filePath = null;

    }

    public void init(Uri url) {
        init();
        this.data = null;
        this.url = url;
        this.filePath = null;

    }

    public void setClick(View.OnClickListener click) {
        root.setClickable(true);
        root.setOnClickListener(click);
    }

    /**
     * Stores the length and sizes the bubble. Example: 1080 px screen, time 15, maxTime 60 gives
     * 1080*15*0.4/60 = 108 plus 162 = 270 px; a clip at maxTime reaches 55 percent of the screen.
     * The label reads like 15''.
     */
    public void setTime(int time, int maxTime) {

        this.time = time;
        LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();

        lp.width = (int) (width * time * 0.4 / maxTime + width * 0.15);

        root.setLayoutParams(lp);
        textView.setText(time + "''");
    }

    /**
     * Same width rule plus a fixed 30 dp height, but it does not store time, so the long-press
     * limit keeps the value from the last setTime.
     */
    public void setTimeTopic(int time, int maxTime) {
        LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();

        lp.width = (int) (width * time * 0.4 / maxTime + width * 0.15);
        lp.height = (int) (30 * density);
        root.setLayoutParams(lp);
        textView.setText(time + "''");
    }

    public void showPlay() {
        progressBar.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();

    }

    /**
     * Stops the animation and shows the still last frame.
     */
    public void showClose() {
        animationDrawable.stop();
        progressBar.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.clearAnimation();
        imageView.setImageResource(R.drawable.record_voice3);
    }

    /**
     * Calls showClose first so the animation stops before the icon gives way to the spinner.
     */
    public void showDownload() {
        showClose();
        imageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * True between showPlay and showClose, whatever the audio is actually doing.
     */
    public boolean isPlaying() {
        return animationDrawable.isRunning();
    }

}
