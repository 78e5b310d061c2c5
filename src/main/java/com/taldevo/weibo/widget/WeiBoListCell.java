/*
 * Renders one social-feed post as a reusable list row: the poster's avatar, name, time and
 * optional place, an image grid, a voice bubble, text clipped to four lines, an optional forwarded
 * post with the same parts, and counters for forwards, replies and likes. A list adapter calls
 * init first, which hides every optional section. It then calls setData and, as needed,
 * setForwardedData, setDaRen, setForwardedDaRen, setType, setHuHuanBan or showTop, which only
 * switch sections on. Most counter and media clicks are supplied from outside through the
 * setOnClick methods. The like button posts to the server itself and reports the new state through
 * WeiBoListCellEvent.
 */
package com.taldevo.weibo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.activity.ActPhoto;
import com.taldevo.weibo.activity.GeRenKongJianActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row view built by inflating its layout into itself. Screen metrics are read once in the
 * constructor and used to size the image grids and the recommendation banners.
 */
public class WeiBoListCell extends FrameLayout {

    /**
     * Inflating with attachToRoot true puts the layout's views inside this FrameLayout, so every
     * findViewById below resolves against the row. The click handlers registered here cast the
     * context to Activity, so the row must be created with an Activity context.
     */
    public WeiBoListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_weibolistcell, this, true);

        this.context = context;

        main = findViewById(R.id.main);
        photo = (ImageView) findViewById(R.id.weibolistcell_photo);
        nickName = (TextView) findViewById(R.id.weibolistcell_nickname);
        top = (TextView) findViewById(R.id.weibolistcell_top);
        sendTime = (TextView) findViewById(R.id.weibolistcell_sendtime);
        imageList = (GridView) findViewById(R.id.weibolistcell_imagelist);
        sound = (VoiceBubble) findViewById(R.id.weibolistcell_sound);
        content = (TextView) findViewById(R.id.weibolistcell_content);
        forwarded = (LinearLayout) findViewById(R.id.weibolistcell_forwarded);
        forwardedNickName = (TextView) findViewById(R.id.weibolistcell_forwarded_nickname);
        forwardedImageList = (GridView) findViewById(R.id.weibolistcell_forwarded_imagelist);
        forwardedSound = (VoiceBubble) findViewById(R.id.weibolistcell_forwarded_sound);
        forwardedContent = (TextView) findViewById(R.id.weibolistcell_forwarded_content);
        numForwardedLL = (LinearLayout) findViewById(R.id.weibolistcell_num_forwarded_ll);
        vZhaunfa = findViewById(R.id.v_zhuanfa);
        numForwardedTV = (TextView) findViewById(R.id.weibolistcell_num_forwarded_tv);
        numReplyLL = (LinearLayout) findViewById(R.id.weibolistcell_num_reply_ll);
        numReplyTV = (TextView) findViewById(R.id.weibolistcell_num_reply_tv);
        numPraiseLL = (LinearLayout) findViewById(R.id.weibolistcell_num_praise_ll);
        numPraiseTV = (TextView) findViewById(R.id.weibolistcell_num_praise_tv);
        myPraise = (ImageView) findViewById(R.id.weibolistcell_mypraise);
        addressIV = (ImageView) findViewById(R.id.weibolistcell_address_iv);
        footView=findViewById(R.id.weibolistcell_foot);
        huhuanbanView=findViewById(R.id.weibolistcell_huhuanban);
        huhuanbanTV=(TextView) findViewById(R.id.weibolistcell_huhuanban_num);
        daRenMainView=findViewById(R.id.weibolistcell_daren);
        daRenIV=(ImageView) findViewById(R.id.weibolistcell_daren_image);
        daRenTV=(TextView) findViewById(R.id.weibolistcell_daren_title);
        forwardedDaRenMainView=findViewById(R.id.weibolistcell_forwarded_daren);
        forwardedDaRenIV=(ImageView) findViewById(R.id.weibolistcell_forwarded_daren_image);
        forwardedDaRenTV=(TextView) findViewById(R.id.weibolistcell_forwarded_daren_title);
        daRenView=findViewById(R.id.tv_daren);

        // Each grid gets its own adapter instance, so the post's images and the forwarded post's
        // images are held separately.
        imageList.setAdapter(new ImageListAdapter());
        forwardedImageList.setAdapter(new ImageListAdapter());

        //获取一些系统设置
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Banner widths subtract 40dp and 60dp from the screen width. On a 1080 px screen at
        // density 3 that gives 1080 - 120 = 960 px and 1080 - 180 = 900 px.
        daRenWidth=(int)(width-40.0f*density);
        daRenForwardedWidth=(int)(width-60.0f*density);

        //让内容可以点击其中的超链接
        content.setMovementMethod(LinkMovementMethod.getInstance());
        forwardedContent.setMovementMethod(LinkMovementMethod.getInstance());

        // Every grid cell is a square of 80% of the screen width split into three, so at 1080 px
        // wide each cell is 288 x 288 px. The same params object is shared by all cells of both
        // grids.
        imagePara = new AbsListView.LayoutParams((int)(width * 0.8 / 3), (int)(width * 0.8 / 3));


        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the photo viewer with the whole list of image keys under "a" and the
                // tapped index under "b", so the viewer can start on the tapped image.
                Intent t = new Intent(getContext(), ActPhoto.class);
                t.putStringArrayListExtra("a",
                        getArrayListImage(((ImageListAdapter) imageList
                                .getAdapter()).dataList));
                t.putExtra("b", position);
                context.startActivity(t);
                ((Activity) context).overridePendingTransition(R.anim.hor_in,
                        R.anim.hor_out);
            }
        });

        forwardedImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same as the main grid, but it sends the forwarded post's image keys.
                Intent t = new Intent(getContext(), ActPhoto.class);
                t.putStringArrayListExtra("a",
                        getArrayListImage(((ImageListAdapter) forwardedImageList
                                .getAdapter()).dataList));
                t.putExtra("b", position);
                context.startActivity(t);
                ((Activity) context).overridePendingTransition(R.anim.hor_in,
                        R.anim.hor_out);
            }
        });

        numPraiseLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The view's tag marks a like request as in flight, so a second tap does nothing
                // while the tag is non-null. The handler clears the tag once the server answers,
                // whether the call succeeded or failed. The request goes out only when
                // HttpClient.showLogin returns true.
                if (HttpClient.showLogin(context) && v.getTag() == null) {
                    v.setTag(new Object());
                    MobclickAgent.onEvent(context, "dt_4");
                    v.setTag(new Object());
                    HashMap<String, Object> pam = new HashMap<String, Object>();
                    pam.put("weiboid", weiBoID);
                    // The post id is captured here so that, if the row is rebound to another post
                    // before the reply arrives, the reply is not applied to the wrong post.
                    final long sentID = weiBoID;
                    // Type carries the current state (0 means not liked) and the server is asked
                    // to toggle it. The local state flips only after a successful reply.
                    pam.put("Type", isPraise);
                    //让服务器操作点赞

                    HandlerEvent<Object> handler = new HandlerEvent<Object>() {
                        @Override
                        public void handleMessage(HttpResult<Object> result) {
                            // Result 0 is taken as success. If the row now shows a different post,
                            // a successful reply is dropped silently, while a failure still shows
                            // the server message.
                            if (result.Result == 0 && sentID == weiBoID) {
                                // The count moves with the old state: liking from 0 adds one and
                                // unliking subtracts one. Then isPraise flips between 0 and 1
                                // through 1 - isPraise.
                                if (isPraise == 0)
                                    numPraise++;
                                else
                                    numPraise--;
                                numPraiseTV.setText(numPraise + "");
                                isPraise = 1 - isPraise;
                                if (isPraise == 0) {
                                    myPraise.setBackgroundResource(R.drawable.bt_praise_gray);
                                } else {
                                    myPraise.setBackgroundResource(R.drawable.bt_praise_red);
                                }
                                // The listener receives the new state as a boxed Integer so the
                                // owner can update its own copy of the data. setOnEventPraise must
                                // have been called before a successful reply arrives.
                                eventPraise.Break(isPraise);
                            } else if (result.Result != 0) {
                                Toast.makeText(context, result.Message, Toast.LENGTH_SHORT).show();
                            }
                            v.setTag(null);
                            super.handleMessage(result);
                        }
                    };

                    HttpClient.PostData(
                            context,
                            HttpAddress.SERVER_ADDRESS + "Api/WeiBo/Zan", pam,
                            handler, Object.class);
                }
            }
        });

    }

    /**
     * Copies the array into an ArrayList because the intent extra takes a string list, not an
     * array. Order is kept, so the index passed under "b" still matches.
     */
    public ArrayList<String> getArrayListImage(String[] image) {
        ArrayList<String> temp = new ArrayList<String>();
        for (String string : image) {
            temp.add(string);
        }
        return temp;
    }

    /**
     * Binds with post id 0, which becomes the value the like handler compares against.
     */
    public void init(String Target) {
        init(Target, 0);
    }

    /**
     * Resets the row for reuse: it stores the image-load tag and the post id, hides every optional
     * section and shows the plain footer. The set methods that follow only make sections visible,
     * so skipping this call leaves sections from the row's previous post on screen.
     */
    public void init(String Target, long weiBoID) {

        this.weiBoID = weiBoID;
        this.Target = Target;

        top.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);
        sound.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        forwarded.setVisibility(View.GONE);
        forwardedImageList.setVisibility(View.GONE);
        forwardedSound.setVisibility(View.GONE);
        forwardedContent.setVisibility(View.GONE);

        // Both voice bubbles are reset with their no-argument init before any new audio is bound.
        sound.init();
        forwardedSound.init();
        daRenView.setVisibility(View.GONE);
        footView.setVisibility(View.VISIBLE);
        huhuanbanView.setVisibility(View.GONE);
        daRenMainView.setVisibility(View.GONE);
        forwardedDaRenMainView.setVisibility(View.GONE);
        numForwardedLL.setVisibility(View.GONE);
        vZhaunfa.setVisibility(View.GONE);

    }

    /**
     * 设置内容
     *
     * @param photoUrl
     * @param nickName
     * @param Sex
     * @param sendTime
     * @param image
     * @param soundTime
     * @param soundUrl
     * @param isPlay     0关闭，1播放，2下载
     * @param content
     * @param numForward
     * @param numReply
     * @param numPraise
     * @param isPraise
     * @param address
     * @param lat
     * @param Lng
     */
    public void setData(String photoUrl, String nickName,
                        int Sex, long sendTime, String image,
                        long soundTime, Uri soundUrl,
                        int isPlay, CharSequence content,
                        int numForward, int numReply, int numPraise, int isPraise, boolean isScroll, String address, double lat, double Lng) {

        String[] imageList;
        //设置图片
        imageList = image.split(",");
        // String.split on an empty string returns one empty element, so an empty image field
        // becomes a zero-length array here. For comparison, "a,b" gives two keys.
        if (imageList[0].equals("")) {
            imageList = new String[0];
        }

        //是否滚动中
        this.isScroll = isScroll;

        //自动截断超过四行的部分
        ViewTreeObserver observer = this.content.getViewTreeObserver();
        // Clipping waits for the next pre-draw pass, when the text set further down in this method
        // has been laid out and its line count is known.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = WeiBoListCell.this.content
                        .getViewTreeObserver();
                // Removing the listener first makes it run once per bind; every call to setData
                // adds a fresh one.
                obs.removeOnPreDrawListener(this);
                // With more than four lines, text is kept up to the end of the fourth line (index
                // 3) minus three characters, and then "..." is appended in their place. For
                // example, if the fourth line ends at offset 120, characters 0 to 116 stay and
                // "..." follows.
                if (WeiBoListCell.this.content.getLineCount() > 4) {
                    int lineEndIndex = WeiBoListCell.this.content.getLayout()
                            .getLineEnd(3);
                    CharSequence text = WeiBoListCell.this.content.getText()
                            .subSequence(0, lineEndIndex - 3);
                    WeiBoListCell.this.content.setText(text);
                    WeiBoListCell.this.content.append("...");
                }
                // Returning false cancels this draw pass, so the next pass draws the clipped text
                // instead of the full text.
                return false;

            }
        });

        // A null avatar URL is sent as an empty string. The placeholder head is chosen by sex: 1
        // gives default_head and any other value gives default_head_w.
        if (photoUrl == null) {
            ImageHelper.downImageFullView(photo, "",
                    Sex == 1 ? R.drawable.default_head
                            : R.drawable.default_head_w,
                    Target);
        } else {
            ImageHelper.downImageFullView(photo, photoUrl,
                    Sex == 1 ? R.drawable.default_head
                            : R.drawable.default_head_w,
                    Target);
        }
        this.nickName.setText(nickName);
        // A location of exactly 0,0 counts as no location, so the pin icon is hidden and only the
        // time is shown. Otherwise the text reads "address | time".
        if (lat == 0 && Lng == 0) {
            addressIV.setVisibility(View.GONE);
            // The timestamp is moved back by 8 * 60 * 60 * 1000 = 28,800,000 ms, eight hours,
            // before CommonFunctions.getTimetext formats it.
            this.sendTime.setText(CommonFunctions.getTimetext(sendTime
                    - (8 * 60 * 60 * 1000)));
        } else {
            addressIV.setVisibility(View.VISIBLE);
            this.sendTime.setText(address + " | "
                    + CommonFunctions.getTimetext(sendTime
                    - (8 * 60 * 60 * 1000)));
        }


        if (imageList != null && imageList.length != 0) {
            this.imageList.setVisibility(View.VISIBLE);
            ((ImageListAdapter) this.imageList.getAdapter())
                    .setData(imageList);
            // Columns = min(count, 3) and rows = (count - 1) / 3 + 1, each cell 0.8 * width / 3
            // with 2dp between cells. For example, 5 images on a 1080 px screen at density 3 give
            // 3 columns and 2 rows. The grid is then 288 * 3 + 2 * 6 = 876 px wide and 288 * 2 + 1
            // * 6 = 582 px high.
            int i = imageList.length > 3 ? 3 : imageList.length;
            this.imageList.setNumColumns(i);
            int imageWidth = (int) (width * 0.8 / 3 * i + (i - 1)
                    * density * 2);
            i = (imageList.length - 1) / 3 + 1;
            int imageHeight = (int) (width * i * 0.8 / 3 + (i - 1)
                    * density * 2);
            // The cast assumes the grid sits inside a LinearLayout in the row's layout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.imageList
                    .getLayoutParams();
            lp.width = imageWidth;
            lp.height = imageHeight;
            this.imageList.setLayoutParams(lp);
        }

        // A duration of 0 means the post has no audio, so the bubble stays hidden from init.
        // isPlay 1 shows the playing state, 0 the stopped state and 2 the downloading state. Any
        // other value leaves the bubble as init left it.
        if (soundTime != 0) {
            sound.init(soundUrl);
            sound.setVisibility(View.VISIBLE);
            sound.setTime((int) soundTime, 180);
            if (isPlay == 1) {
                sound.showPlay();
            } else if (isPlay == 0) {
                sound.showClose();
            } else if (isPlay == 2) {
                sound.showDownload();
            }
        }

        // Null or empty text leaves the content view hidden.
        if (content != null && !content.toString().equals("")) {
            this.content.setVisibility(View.VISIBLE);
            this.content.setText(content);
        }

        numForwardedTV.setText(numForward + "");
        numPraiseTV.setText(numPraise + "");
        numReplyTV.setText(numReply + "");
        // The count and like state are kept in fields because the like handler updates them in
        // place rather than rebinding the row.
        this.numPraise = numPraise;
        if (isPraise == 0) {
            this.myPraise.setBackgroundResource(R.drawable.bt_praise_gray);
        } else {
            this.myPraise.setBackgroundResource(R.drawable.bt_praise_red);
        }
        this.isPraise = isPraise;

    }

    /**
     * Replaces the counter footer with a sign-up count, shown as the number followed by "报名". A
     * later init brings the footer back.
     */
    public void setHuHuanBan(int Num){
        footView.setVisibility(View.GONE);
        huhuanbanView.setVisibility(View.VISIBLE);
        huhuanbanTV.setText(Num + "报名");
    }

    /**
     * 设置类型
     *
     * @param Type 1时显示达人标志
     */
    public void setType(int Type) {
        // Only shows the badge; any other Type leaves it hidden, as init left it.
        if (Type == 1) {
            daRenView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置转发的内容
     *
     * @param nickName
     * @param image
     * @param soundTime
     * @param soundUrl
     * @param isPlay
     * @param content
     * @param forwardedId
     */
    public void setForwardedData(final String nickName, String image,
                                 long soundTime, Uri soundUrl, int isPlay,
                                 CharSequence content, long forwardedId, boolean isScroll) {

        String[] imageList;
        //设置图片
        imageList = image.split(",");
        if (imageList[0].equals(""))
            imageList = new String[0];

        // The flag is shared with the main post, and both grid adapters read it when loading
        // images.
        this.isScroll = isScroll;

        // Applies the same four-line clipping as the main text to the forwarded text.
        ViewTreeObserver observer = forwardedContent.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = forwardedContent
                        .getViewTreeObserver();
                obs.removeOnPreDrawListener(this);
                if (forwardedContent.getLineCount() > 4) {
                    int lineEndIndex = forwardedContent.getLayout().getLineEnd(
                            3);
                    CharSequence text = forwardedContent.getText().subSequence(
                            0, lineEndIndex - 3);
                    forwardedContent.setText(text);
                    forwardedContent.append("...");
                }
                return false;
            }
        });

        this.forwarded.setVisibility(View.VISIBLE);
        this.forwardedNickName.setText(nickName);
        // Tapping the forwarded author's name opens their profile and passes the name, with every
        // "@" removed, under "NAMENAME". nickName is final so the listener can read it.
        this.forwardedNickName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent t = new Intent(context, GeRenKongJianActivity.class)
                        .putExtra("NAMENAME", nickName.replace("@", ""));

                context.startActivity(t);
                ((Activity) context).overridePendingTransition(
                        R.anim.hor_in, R.anim.hor_out);
            }
        });

        if (imageList != null) {
            if (imageList.length != 0) {
                this.forwardedImageList.setVisibility(View.VISIBLE);
                ((ImageListAdapter) this.forwardedImageList.getAdapter())
                        .setData(imageList);
                // Sized with the same columns-and-rows rule as the main grid.
                int i = imageList.length > 3 ? 3 : imageList.length;
                this.forwardedImageList.setNumColumns(i);
                int imageWidth = (int) (width * 0.8 / 3 * i + (i - 1)
                        * density * 2);
                i = (imageList.length - 1) / 3 + 1;
                int imageHeight = (int) (width * i * 0.8 / 3 + (i - 1)
                        * density * 2);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.forwardedImageList
                        .getLayoutParams();
                lp.width = imageWidth;
                lp.height = imageHeight;
                this.forwardedImageList.setLayoutParams(lp);
            }
        }

        // Audio is handled the same way as for the main post.
        if (soundTime != 0) {
            forwardedSound.init(soundUrl);
            forwardedSound.setVisibility(View.VISIBLE);
            forwardedSound.setTime((int) soundTime, 180);
            if (isPlay == 1) {
                forwardedSound.showPlay();
            } else if (isPlay == 0) {
                forwardedSound.showClose();
            } else if (isPlay == 2) {
                forwardedSound.showDownload();
            }
        }

        if (content != null && !content.toString().equals("")) {
            this.forwardedContent.setVisibility(View.VISIBLE);
            this.forwardedContent.setText(content);
        }

    }

    /**
     * Turns the row into a recommendation card: the main post's media, text and forwarded block
     * are hidden, and the banner, title and forward counter are shown. Banner height is two fifths
     * of its width, so a 960 px wide banner is 384 px high.
     */
    public void setDaRen(String imageUrl, String title) {
        imageList.setVisibility(View.GONE);
        sound.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        forwarded.setVisibility(View.GONE);
        huhuanbanView.setVisibility(View.GONE);
        footView.setVisibility(View.VISIBLE);
        daRenMainView.setVisibility(View.VISIBLE);
        daRenIV.setVisibility(View.VISIBLE);
        numForwardedLL.setVisibility(View.VISIBLE);
        vZhaunfa.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) daRenIV.getLayoutParams();
        par.width=daRenWidth;
        par.height=daRenWidth*2/5;
        daRenIV.setLayoutParams(par);
        daRenTV.setVisibility(View.VISIBLE);
        daRenTV.setText(title);
        // String.replace swaps every "300" in the base address for "600", so the banner image is
        // requested at 600 by 600 before the key is appended.
        ImageHelper.downImageFullView(daRenIV, "http://image.photohost.example/image.ashx?type=weibo&width=300&height=300&key=".replace("300", "600") + imageUrl, R.drawable.blog_bg, Target);
    }

    /**
     * Forwarded-post version of the recommendation card. Only the forwarded media and text are
     * hidden, and the banner is narrower, so 900 px wide gives 360 px high.
     */
    public void setForwardedDaRen(String imageUrl, String title) {
        forwardedImageList.setVisibility(View.GONE);
        forwardedSound.setVisibility(View.GONE);
        forwardedContent.setVisibility(View.GONE);
        huhuanbanView.setVisibility(View.GONE);
        footView.setVisibility(View.VISIBLE);
        forwardedDaRenMainView.setVisibility(View.VISIBLE);
        forwardedDaRenIV.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) forwardedDaRenIV.getLayoutParams();
        par.width=daRenForwardedWidth;
        par.height=daRenForwardedWidth*2/5;
        forwardedDaRenIV.setLayoutParams(par);
        forwardedDaRenTV.setVisibility(View.VISIBLE);
        forwardedDaRenTV.setText(title);
        ImageHelper.downImageFullView(forwardedDaRenIV, "http://image.photohost.example/image.ashx?type=weibo&width=300&height=300&key=".replace("300", "600") + imageUrl, R.drawable.blog_bg, Target);
    }

    /**
     * 设置上外边距
     *
     * @param top
     */
    public void setMarginTop(int top) {
        // If the main view is not inside a LinearLayout, the cast fails and the exception is
        // swallowed, leaving the margin as it was.
        try {
            LinearLayout.LayoutParams lpLayoutParams = (LinearLayout.LayoutParams) main
                    .getLayoutParams();
            lpLayoutParams.topMargin = top;
            main.setLayoutParams(lpLayoutParams);
        } catch (Exception ex) {

        }
    }

    /**
     * 设置播放事件
     */
    public void setOnClickSound(View.OnClickListener click) {
        sound.setClick(click);
    }

    /**
     * 设置转发播放事件
     *
     * @param click
     */
    public void setOnClickForwardedSound(View.OnClickListener click) {
        forwardedSound.setClick(click);
    }

    /**
     * 设置转发量事件
     *
     * @param click
     */
    public void setOnClickForwarded(View.OnClickListener click) {
        numForwardedLL.setOnClickListener(click);
    }

    /**
     * 设置评论事件
     *
     * @param click
     */
    public void setOnClickReply(View.OnClickListener click) {
        numReplyLL.setOnClickListener(click);
    }

    // 设置点赞回调
    public void setOnEventPraise(WeiBoListCellEvent eventPraise) {
        this.eventPraise = eventPraise;
    }

    /**
     * 设置点击整行事件
     *
     * @param click
     */
    public void setOnClickMain(View.OnClickListener click) {
        // This also replaces the reply counter's listener, so calling it after setOnClickReply
        // overrides that listener. Call setOnClickReply afterwards to keep a separate reply
        // action.
        main.setOnClickListener(click);
        numReplyLL.setOnClickListener(click);
    }

    /**
     * 设置点击转发事件
     *
     * @param click
     */
    public void setOnClickForwardedLL(View.OnClickListener click) {
        forwarded.setOnClickListener(click);
    }

    public ImageView getPhoto() {
        return photo;
    }

    /**
     * 显示置顶
     */
    public void showTop() {
        top.setVisibility(View.VISIBLE);
    }

    /**
     * 设置头像点击事件
     *
     * @param click
     */
    public void setOnClickPhoto(OnClickListener click) {
        photo.setOnClickListener(click);
    }

    /**
     * Callback for like changes; Break receives the new like state, 0 or 1.
     */
    public interface WeiBoListCellEvent {

        void Break(Object obj);

    }

    Context context;

    View main;
    ImageView photo;
    TextView nickName;
    TextView top;
    TextView sendTime;
    GridView imageList;
    VoiceBubble sound;
    TextView content;
    LinearLayout forwarded;
    TextView forwardedNickName;
    GridView forwardedImageList;
    VoiceBubble forwardedSound;
    TextView forwardedContent;
    LinearLayout numForwardedLL;
    View vZhaunfa;//转发的竖杆
    TextView numForwardedTV;
    LinearLayout numReplyLL;
    TextView numReplyTV;
    LinearLayout numPraiseLL;
    TextView numPraiseTV;
    ImageView myPraise;
    ImageView addressIV;

    View footView;

    View huhuanbanView;//互换板
    TextView huhuanbanTV;

    View daRenMainView;//主要达人推荐的图片
    ImageView daRenIV;
    TextView daRenTV;

    View forwardedDaRenMainView;//转发达人推荐的图片
    ImageView forwardedDaRenIV;
    TextView forwardedDaRenTV;

    View daRenView;//达人标志

    /**
     * Id of the post shown, compared with the id captured when a like is sent.
     */
    long weiBoID;
    int numPraise;
    /**
     * Holds the value passed to setData, and 0 or 1 after a successful like toggle from this row.
     */
    int isPraise;

    float density;
    int width;
    int height;

    /**
     * Both stay -1 until the constructor computes them from the screen width.
     */
    int daRenWidth=-1;
    int daRenForwardedWidth=-1;

    /**
     * Passed to the image loader by the grid adapters for every cell they bind.
     */
    boolean isScroll;

    AbsListView.LayoutParams imagePara;
    /**
     * Tag handed to every ImageHelper load call made by this row.
     */
    String Target;
    WeiBoListCellEvent eventPraise;

    /**
     * Supplies image keys to a grid. getItem and getItemId return fixed values because the click
     * handlers use only the position.
     */
    class ImageListAdapter extends BaseAdapter {
        public String[] dataList = new String[0];

        /**
         * The array is kept as given, not copied, and the grid is redrawn.
         */
        public void setData(String[] data) {
            dataList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view is reused when the grid offers one. New cells get the shared square
            // size, a white background and centre crop.
            if (convertView == null) {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(imagePara);
                imageView.setBackgroundColor(Color.WHITE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }
            try {
                // The key is appended to the image service address at 300 by 300, and the local
                // cache path is Static.photoPath plus the key plus "A". If anything here throws,
                // the cell falls back to an empty address with the album placeholder.
                String url = dataList[position];
                ImageHelper.downImageFullView(imageView, "http://image.photohost.example/image.ashx" +
                        "?type=weibo&width=300&height=300&key="
                                + url, isScroll,
                        R.drawable.album_default,Static.photoPath + url + "A",
                        Target);
            } catch (Exception ex) {
                ImageHelper.downImageFullView(imageView, "",
                        R.drawable.album_default,
                        Target);
            }
            return imageView;
        }

    }
}
