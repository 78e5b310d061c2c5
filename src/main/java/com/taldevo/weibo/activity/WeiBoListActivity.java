/*
 * Shows one feed of posts, chosen by the "zhaduiid" intent extra, and plays the voice clips
 * attached to or embedded in those posts. onCreate reads the list id and fills the shared data
 * list from the local SQLite table t_weibo through getDB. flushData then replaces that list with
 * the server's first page, and pulling the footer calls addData to append the next page, keyed by
 * dataTime. Server pages are written back through deleteDB and saveDB, and getOriginal reattaches
 * reposted originals to cached rows. MyAdapter draws data with WeiBoListCell, and its listeners
 * coordinate playback through the weiBoSound, soundKey and speakPlay fields, which onResume resets
 * when the player reports an end.
 */
package com.taldevo.weibo.activity;

import Speak.SpeakPlayEvent;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.DataBase;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.bean.WeiBoInfo;
import com.taldevo.weibo.common.WeiBoTool;
import com.taldevo.weibo.widget.WeiBoListCell;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import weibo.Device;

/**
 * 微博列表页 （关注动态，广场等）
 */
public class WeiBoListActivity extends ZuniActivity {

    TextView title;
    Button rightView;
    View leftView;
    PullToRefreshListView listView;
    MyAdapter myAdapter;
    /**
     * List shared with MyAdapter by reference, since setData stores this same object. getDB,
     * flushData and addData change what the adapter shows, and only a notifyDataSetChanged is
     * needed to redraw it.
     */
    ArrayList<WeiBoInfo> data;
    /**
     * Empty-state view, shown in place of listView when a load leaves data empty. Its goFind child
     * opens list 0.
     */
    View find;
    View goFind;
    PullToRefreshBase<ListView> refreshView;
    /**
     * Selects the feed for the whole lifetime of the activity. -1 uses the followed endpoint, 4
     * the recommend endpoint and any other value the generic list endpoint with this value sent as
     * ZhaDuiID. It also chooses the title, the header buttons and the analytics key.
     */
    long zhaDuiID;
    /**
     * Loading dialog. getDB shows it when the cache is empty and the flush button shows it on
     * click; the end of every server response dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Post whose sound is currently selected, or null. Together with soundKey it lets any listener
     * undo the previous post's marker or isPlay before starting another clip, so at most one post
     * shows as playing.
     */
    WeiBoInfo weiBoSound;
    /**
     * Address of the selected sound: the part after :// for links inside Content, or the whole
     * Sound field for a post's attached clip.
     */
    String soundKey;
    PopupWindow popup;
    View popupView;
    View flush;
    /**
     * Registered user id seen at the last load. onResume compares it with the current one to
     * decide whether list -1 must be fetched again.
     */
    String USERID = "";

    /**
     * Builds the screen in this order: analytics start, views and listeners, dialog, adapter and
     * list, title per list, then getDB, flushUI and flushData. data and dialog must exist before
     * getDB, because getDB adds rows and may show the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, so the activity falls back to list 0 and the generic List
        // endpoint.
        zhaDuiID = getIntent().getLongExtra("zhaduiid", 0);
        // Starts a timed analytics event only for ids -1, 0, 1 and 2; other ids start none.
        switch ((int) zhaDuiID) {
            case -1:
                MobclickAgent.onEventBegin(getApplicationContext(), "sns_1");
                break;
            case 0:
                MobclickAgent.onEventBegin(getApplicationContext(), "zgn_3");
                break;
            case 1:
                MobclickAgent.onEventBegin(getApplicationContext(), "sns_4");
                break;
            case 2:
                MobclickAgent.onEventBegin(getApplicationContext(), "sns_3");
                break;
        }
        setContentView(R.layout.activity_weibo_list);
        find = findViewById(R.id.find);
        goFind = findViewById(R.id.goFind);
        flush = findViewById(R.id.flush);
        // Hidden until a load returns no visible posts.
        find.setVisibility(View.GONE);
        goFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new instance of this activity on list 0. The id is passed as a long so
                // that getLongExtra in the new instance reads it.
                startActivity(new Intent(WeiBoListActivity.this, WeiBoListActivity.class).putExtra("zhaduiid", 0L));
                overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
            }
        });
        flush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned further down in onCreate. This click can only run after
                // onCreate returns, so dialog is set by then.
                dialog.show();
                flushData();
            }
        });
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        // For list -1, cancelling only closes the dialog, which matches its hidden back button and
        // consumed back press. Every other list also finishes the activity with the back
        // animation.
        if (zhaDuiID != -1) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    WeiBoListActivity.this.finish();
                    WeiBoListActivity.this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
                }
            });
        }
        dialog.setMessage(getText(R.string.努力加载中).toString());
        myAdapter = new MyAdapter();
        data = new ArrayList<WeiBoInfo>();
        listView = (PullToRefreshListView) findViewById(R.id.weibolist_listView);
        leftView = findViewById(R.id.leftbtn);
        leftView.setVisibility(View.VISIBLE);
        rightView = (Button) findViewById(R.id.rightbtn);
        title = (TextView) findViewById(R.id.tv_title);
        // Titles and header buttons per list. -1 hides the back button and shows a publish label,
        // 0 and 2 hide the right button, and 4 relabels it. Ids not listed get the default title
        // and keep both buttons.
        switch ((int) zhaDuiID) {
            case -1:
                title.setText(R.string.朋友圈);
                leftView.setVisibility(View.GONE);
                rightView.setText(R.string.发表);
                break;
            case 0:
                title.setText(R.string.广场);
                rightView.setVisibility(View.GONE);
                break;
            case 1:
                title.setText(R.string.留学生交流区);
                break;
            case 2:
                title.setText(R.string.官方交流区);
                rightView.setVisibility(View.GONE);
                break;
            case 3:
                title.setText(R.string.纯语音讨论区);
                break;
            case 4:
                title.setText(R.string.英语说博客推荐);
                rightView.setText(R.string.发表no);
                break;
            default:
                title.setText(R.string.关注动态);
                break;
        }
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only lists -1 and 4 react to the right button. -1 opens the composer after a
                // login check, and its result is handled in onActivityResult. 4 shows the info
                // popup. Other lists that keep the button visible do nothing on click.
                if (zhaDuiID == -1) {
                    if (HttpClient.showLogin(getApplicationContext())) {
                        Intent intent = new Intent(WeiBoListActivity.this, ActNewShare.class)
                                .putExtra("zhaduiiidtypeee", zhaDuiID);
                        startActivityForResult(intent, 0);
                        // The transition is applied through getParent(), which is non-null only
                        // when this activity is embedded in another. Only list -1 takes this path.
                        getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                    }
                } else if (zhaDuiID == 4) {
                    showPopup(rightView);
                }
            }
        });
        listView.setShowIndicator(false);
        // One handler serves both ends. A header pull restores Mode.BOTH, which addData narrows to
        // PULL_FROM_START after an empty page, and reloads from the start. A footer pull appends
        // the page after dataTime. Both checks run, so if both ends are shown the list reloads and
        // appends.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The date pattern comes from a string resource, so the label format follows the
                // resource text.
                SimpleDateFormat format = new SimpleDateFormat(getText(R.string.yyyy年MM月dd日HHmm).toString());
                String date = format.format(new Date());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getText(R.string.上次刷新).toString() + date);
                if (listView.isHeadShown()) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    flushData();
                }
                if (listView.isFootShown()) {
                    addData(dataTime);
                }
            }
        });
        listView.setAdapter(myAdapter);
        // Remembered so that onResume can detect a change of user for list -1.
        USERID = Static.getRegister(getApplicationContext())._id;
        // The cache is read first so the list appears at once. The server request then replaces it
        // when its answer arrives.
        getDB();
        flushUI();
        flushData();
    }

    /**
     * Shows a full-screen, focusable popup centred over the given view, with a button that
     * dismisses it. An empty BitmapDrawable is set as background, which PopupWindow needs before
     * outside touches can dismiss it.
     */
    void showPopup(View location) {
        popupView = getLayoutInflater().inflate(R.layout.z_popup_300, null);
        popup = new PopupWindow(popupView, -1, -1, false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        TextView tv = (TextView) popupView.findViewById(R.id.tv_zi_300);
        SpannableString sp = new SpannableString(getResources().getString(R.string.字_300));
        // Colours characters 3 through 21 of the resource text. The text must be at least 22
        // characters long, or setSpan throws IndexOutOfBoundsException.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1caae7")), 3, 22, 0x22);
        tv.setText(sp);
        ImageView iv = (ImageView) popupView.findViewById(R.id.iv_zi_300);
        // Width is the device width minus 40dp, and height is that width times 0.234375. For
        // example, if Device.getWidth() is 720 and Device.dip2px(40) is 80, the width is 640 and
        // the height is (int)(640 × 0.234375) = 150.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Device.getWidth() - Device.dip2px(40), (int) (0.234375f * (Device.getWidth() - Device.dip2px(40))));
        iv.setLayoutParams(param);
        Button btOk = (Button) popupView.findViewById(R.id.bt_zi_300);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(location, Gravity.CENTER, 0, 0);
    }

    /**
     * Removes every cached row of this list right before flushData saves the fresh first page, so
     * the cache holds only what the server last returned. Runs under DataBase.lockDataBase, the
     * lock shared by all database access in this class.
     */
    void deleteDB() {
        synchronized (DataBase.lockDataBase) {
            SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking", MODE_PRIVATE, null);
            sql.execSQL("delete from t_weibo where zhaduiid=?", new Object[]{zhaDuiID});
            sql.close();
        }
    }

    /**
     * Fills data from the cache with at most 20 rows, newest orderbytime first. List 4 selects by
     * weibotype=4 and the other lists by zhaduiid. Each row gets its original through getOriginal,
     * and WeiBoType 2 rows are dropped. dataTime ends as the last row's OrderByTime, so a footer
     * pull made before the server answers continues after the cached rows.
     */
    void getDB() {
        synchronized (DataBase.lockDataBase) {
            SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking", MODE_PRIVATE, null);
            boolean isOne = true;
            Cursor c;
            if (zhaDuiID == 4) {
                c = DataBase.Select(sql, WeiBoListActivity.this, null, "select * from t_weibo where weibotype=4 order by orderbytime desc limit 0,20");
            } else {
                c = DataBase.Select(sql, WeiBoListActivity.this, new String[]{zhaDuiID + ""}, "select * from t_weibo where zhaduiid=? order by orderbytime desc limit 0,20");
            }
            while (c.moveToNext()) {
                isOne = false;
                WeiBoInfo weiBoinfo = new WeiBoInfo().BindData(c);
                // getOriginal opens its own connection and takes the same lock while this cursor
                // is still open. Java monitors are reentrant, so the nested synchronized block on
                // the same thread does not block.
                getOriginal(weiBoinfo);
                if (weiBoinfo.WeiBoType != 2) {
                    data.add(weiBoinfo);
                }
                // Set even for skipped type 2 rows, so the cursor follows the last row read, not
                // the last row shown.
                dataTime = weiBoinfo.OrderByTime;
            }
            c.close();
            sql.close();
            // isOne stays true only when the query returned no rows at all. Rows of type 2 count
            // as found, even though they are not shown.
            if (isOne) {
                dialog.show();
            }
        }
    }

    /**
     * Rebinds the adapter to data and redraws. Used when nothing needs to be fetched.
     */
    void flushUI() {
        myAdapter.setData(data);
    }

    /**
     * Requests the first page with time 0 from the endpoint that matches zhaDuiID. On success it
     * replaces data, the cache and the empty-state view. Playback is stopped first, because the
     * posts that hold the play markers are about to be replaced.
     */
    void flushData() {
        if (speakPlay != null) {
            speakPlay.EndPlay();
        }
        HashMap<String, Object> pam = new HashMap<String, Object>();
        pam.put("time", 0L);
        // On success the handler stops playback again, then clears and refills data. It stamps
        // each post with this list's id and advances dataTime. For example, posts with OrderByTime
        // 900, 850 and 800 leave dataTime at 800 for the next addData.
        HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
            @Override
            public void handleMessage(HttpResult<WeiBoInfo[]> result) {
                if (result.Result == 0) {
                    if (speakPlay != null) {
                        speakPlay.EndPlay();
                    }
                    data.clear();
                    for (WeiBoInfo info : result.Data) {
                        // A repost whose original is marked deleted gets the original's WeiBoType
                        // reset to 0, so getView does not apply the type 4 handling to it.
                        // OriginalWeiBo must be present whenever OriginalWeiBoID is non-zero.
                        if (info.OriginalWeiBoID != 0) {
                            if (info.OriginalWeiBo.IsDelete == 1) {
                                info.OriginalWeiBo.WeiBoType = 0;
                            }
                        }
                        // Stamped so that the detail and share screens opened from this row
                        // receive this list's id.
                        info.ZhaDuiID = zhaDuiID;
                        dataTime = info.OrderByTime;
                        if (info.WeiBoType != 2) {
                            data.add(info);
                        }
                    }
                    // The empty-state view replaces the list when no post survives the type 2
                    // filter.
                    if (data.size() == 0) {
                        listView.setVisibility(View.GONE);
                        find.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        find.setVisibility(View.GONE);
                    }
                    // Delete, then save: the cached set for this list becomes exactly the filtered
                    // first page, with reposted originals saved alongside.
                    deleteDB();
                    saveDB(data);
                    myAdapter.setData(data);
                    listView.onRefreshComplete();
                } else {
                    // On failure, onRefreshComplete is posted as a Runnable instead of called
                    // directly, so it runs after the current message is handled. Result 101 shows
                    // no toast; every other non-zero result shows the network error.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 0);
                    if (result.Result != 101) {
                        Toast.makeText(WeiBoListActivity.this, getText(R.string.网络连接失败请检查您的网络), Toast.LENGTH_SHORT).show();
                    }
                }
                // Any exception from dismiss is ignored, so super.handleMessage is still reached.
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                super.handleMessage(result);
            }
        };
        // Endpoint choice: -1 calls ListMyFollowed with only time, 4 calls RecommendList with type
        // 4, and the others call List with ZhaDuiID.
        if (zhaDuiID == -1) {
            HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ListMyFollowed", pam, handler, WeiBoInfo[].class);
        } else if (zhaDuiID == 4) {
            pam.put("type", 4);
            HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/RecommendList", pam, handler, WeiBoInfo[].class);
        } else {
            pam.put("ZhaDuiID", zhaDuiID);
            HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/List", pam, handler, WeiBoInfo[].class);
        }
    }

    /**
     * Paging cursor: the OrderByTime of the last post received from the server or read from the
     * cache. addData sends it as time, and each flushData response sets it again.
     */
    long dataTime;
    /**
     * Passed to every cell and to the forwarded-content render in getView.
     */
    boolean isScroll;
    boolean isScrollFlush;

    /**
     * Appends the next page. The request sends the field dataTime as time; the argument is not
     * read. Posts that are not type 2 are added to data, only the new ones are cached, and the
     * list is redrawn. An empty page switches the list to PULL_FROM_START, so the footer can no
     * longer be pulled, and shows the end-of-list toast.
     */
    void addData(long time) {
        HashMap<String, Object> pam = new HashMap<String, Object>();
        pam.put("time", dataTime);
        HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
            @Override
            public void handleMessage(HttpResult<WeiBoInfo[]> result) {
                if (result.Result == 0) {
                    ArrayList<WeiBoInfo> infoList = new ArrayList<WeiBoInfo>();
                    for (WeiBoInfo info : result.Data) {
                        info.ZhaDuiID = zhaDuiID;
                        // Advanced for every post, skipped ones included, so the next request
                        // continues after the last post the server sent.
                        dataTime = info.OrderByTime;
                        if (info.WeiBoType != 2) {
                            infoList.add(info);
                            data.add(info);
                        }
                    }
                    if (data.size() == 0) {
                        listView.setVisibility(View.GONE);
                        find.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        find.setVisibility(View.GONE);
                    }
                    // Only this page is saved, and nothing is deleted first. Earlier pages stay
                    // cached, but getDB reads back only the newest 20 rows.
                    saveDB(infoList);
                    myAdapter.setData(data);
                    listView.onRefreshComplete();
                    if (result.Data.length == 0) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        Toast.makeText(WeiBoListActivity.this, getText(R.string.到最底啦).toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Same failure handling as flushData: the refresh is completed on a later loop
                    // pass, and only results other than 101 show a toast.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 0);
                    if (result.Result != 101) {
                        Toast.makeText(WeiBoListActivity.this, getText(R.string.网络连接失败请检查您的网络).toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                super.handleMessage(result);
            }
        };
        if (zhaDuiID == -1) {
            HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ListMyFollowed", pam, handler, WeiBoInfo[].class);
        } else if (zhaDuiID == 4) {
            // List 4 also sends ZhaDuiID 0 here, a field that flushData does not send for this
            // list.
            pam.put("ZhaDuiID", 0);
            pam.put("type", 4);
            HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/RecommendList", pam, handler, WeiBoInfo[].class);
        } else {
            pam.put("ZhaDuiID", zhaDuiID);
            HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/WeiBo/List", pam, handler, WeiBoInfo[].class);
        }
    }

    /**
     * Writes the posts and any attached originals into t_weibo in one transaction. replace inserts
     * each row or overwrites the one it conflicts with on a unique key, so saving the same post
     * twice keeps a single row. Saving the originals lets getOriginal find them by _id on the next
     * cache load.
     */
    void saveDB(ArrayList<WeiBoInfo> weiBoInfo) {
        SQLiteDatabase database = openOrCreateDatabase("EnglishSpeaking", MODE_PRIVATE, null);
        // The database is opened before the lock is taken, but the transaction and every write
        // happen inside it.
        synchronized (DataBase.lockDataBase) {
            database.beginTransaction();
            for (WeiBoInfo w : weiBoInfo) {
                database.replace("t_weibo", null, w.getCursor());
                if (w.OriginalWeiBo != null) {
                    database.replace("t_weibo", null, w.OriginalWeiBo.getCursor());
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Looks up the reposted original by _id in the cache and attaches it as OriginalWeiBo. A post
     * with OriginalWeiBoID 0, or whose original is not cached, is left unchanged.
     */
    void getOriginal(WeiBoInfo weiBoInfo) {
        if (weiBoInfo.OriginalWeiBoID != 0) {
            synchronized (DataBase.lockDataBase) {
                SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking", MODE_PRIVATE, null);
                Cursor c = DataBase.Select(sql, WeiBoListActivity.this, new String[]{weiBoInfo.OriginalWeiBoID + ""}, "select * from t_weibo where _id=?");
                if (c.moveToFirst()) {
                    WeiBoInfo original = new WeiBoInfo();
                    original.BindData(c);
                    weiBoInfo.OriginalWeiBo = original;
                }
                c.close();
                sql.close();
            }
        }
    }

    /**
     * Rebinds or reloads the list, then installs a playback listener on the shared player. For
     * list -1, a change of registered user since the last load triggers flushData. Otherwise the
     * data already in memory is just redrawn.
     */
    @Override
    protected void onResume() {
        if (zhaDuiID == -1) {
            if (USERID.equals(Static.getRegister(getApplicationContext())._id)) {
                flushUI();
            } else {
                USERID = Static.getRegister(getApplicationContext())._id;
                flushData();
            }
        } else {
            flushUI();
        }
        // Handler bound to the main thread. The player callback only sends it a message, and the
        // reset and redraw run here: the selected post's isPlay goes from 1 to 0, its soundplay
        // link becomes sound again, and the selection is cleared.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (weiBoSound != null) {
                    if (weiBoSound.isPlay == 1) {
                        weiBoSound.isPlay = 0;
                    }
                    weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
                    weiBoSound = null;
                    soundKey = null;
                    myAdapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
        // The player is fetched again and given this activity's listener on every resume. Only
        // flag 1 is acted on; the volume and record-time callbacks do nothing.
        speakPlay = Static.getSpeakPlay(getApplicationContext());
        speakPlay.setEvent(new SpeakPlayEvent() {
            @Override
            public void VolumeEvent(int volume) {

            }

            @Override
            public void Event(int flag, byte[] data) {
                if (flag == 1) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void RecordTime(int flag, int time) {

            }
        });
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 监听物理按钮点击事件
    @Override
    public void onBackPressed() {
        // For list -1 the back press is consumed without finishing, because super is not called.
        // Other lists finish with the back animation.
        if (zhaDuiID != -1) {
            finish();
            overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
        }
    }

    /**
     * Screens started for result, such as the composer, the forward screen and the detail page,
     * cause a full reload when they return an Intent whose OK extra is 1. A null Intent or any
     * other value leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (data.getIntExtra("OK", 0) == 1) {
                flushData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    };

    @Override
    protected void onDestroy() {
        // Keys mirror onEventBegin in onCreate. Only list -1 ends sns_1.
        switch ((int) zhaDuiID) {
            case 0:
                MobclickAgent.onEventEnd(getApplicationContext(), "zgn_3");
                break;
            case 1:
                MobclickAgent.onEventEnd(getApplicationContext(), "sns_4");
                break;
            case 2:
                MobclickAgent.onEventEnd(getApplicationContext(), "sns_3");
                break;
            case -1:
                MobclickAgent.onEventEnd(getApplicationContext(), "sns_1");
                break;
        }
        super.onDestroy();
    };

    /**
     * Adapter over the activity's post list. It turns each WeiBoInfo into a WeiBoListCell and
     * wires the cell's sound, detail, profile, forward and praise actions. getItem returns null
     * and getItemId returns 0, so a cell reaches its post through the captured weiBoInfo or the
     * cell's tag.
     */
    class MyAdapter extends BaseAdapter {
        ArrayList<WeiBoInfo> dataList = new ArrayList<WeiBoInfo>();

        /**
         * Keeps the given list itself, not a copy, so later changes to that list appear after the
         * next notify.
         */
        public void setData(ArrayList<WeiBoInfo> data) {
            this.dataList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Recycled views are cast straight to WeiBoListCell. This holds because getView only
            // ever returns WeiBoListCell instances.
            final WeiBoInfo weiBoInfo = dataList.get(position);
            WeiBoListCell cell;
            if (view == null) {
                cell = new WeiBoListCell(WeiBoListActivity.this, null);
            } else {
                cell = (WeiBoListCell) view;
            }
            if (weiBoInfo != null) {
                // 说的自己
                WeiBoTool.WeiBoToolEvent playEvent = new WeiBoTool.WeiBoToolEvent() {
                    @Override
                    public void PlayEvent(Object sender) {
                        String key = (String) sender;
                        String head = key.split(":")[0];
                        String url = key.split("://")[1];
                        final WeiBoInfo _weiBoInfo = weiBoInfo;
                        // Nothing happens if the tapped link is no longer in Content. Taps on a
                        // sounddownload link are also ignored while the fetch runs.
                        if (_weiBoInfo.Content.contains(key)) {
                            if (!head.equals("sounddownload")) {
                                if (head.equals("sound")) {
                                    // Before a new clip starts, the player is stopped and the
                                    // previously selected post's link and isPlay are reset, so
                                    // only one post shows as playing.
                                    if (speakPlay != null) {
                                        speakPlay.EndPlay(false);
                                    }
                                    if (weiBoSound != null) {
                                        weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
                                        if (weiBoSound.isPlay == 1) {
                                            weiBoSound.isPlay = 0;
                                        }
                                    }
                                    weiBoSound = _weiBoInfo;
                                    soundKey = url;
                                    final String fileName = WeiBoTool.getMD5String(url);
                                    if (FileHelper.existFile(Static.recordPath + fileName)) {
                                        _weiBoInfo.Content = _weiBoInfo.Content.replace(key, "soundplay://" + url);
                                        byte[] data = FileHelper.getData(Static.recordPath + fileName);
                                        if (speakPlay != null) {
                                            speakPlay.Play(data);
                                        }
                                    } else {
                                        _weiBoInfo.Content = _weiBoInfo.Content.replace(key, "sounddownload://" + url);
                                        // Created during the click on the main thread to receive
                                        // the download result. what -1 (no data) turns the link
                                        // back to sound. what 0 plays the bytes only if this post
                                        // and url are still the selection; if another clip was
                                        // chosen meanwhile, the link reverts to sound.
                                        final Handler handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                if (msg.what == -1) {
                                                    weiBoInfo.Content = weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
                                                    myAdapter.notifyDataSetChanged();
                                                }
                                                if (msg.what == 0) {
                                                    // url is the same String object that was stored into
                                                    // soundKey above, so this reference comparison holds
                                                    // until another tap replaces soundKey.
                                                    if (weiBoInfo == weiBoSound && url == soundKey) {
                                                        byte[] data = msg.getData().getByteArray("Data");
                                                        if (speakPlay != null) {
                                                            speakPlay.Play(data);
                                                        }
                                                        weiBoInfo.Content = weiBoInfo.Content.replace("sounddownload://" + url, "soundplay://" + url);
                                                        myAdapter.notifyDataSetChanged();
                                                    } else {
                                                        weiBoInfo.Content = weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
                                                        myAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                                super.handleMessage(msg);
                                            }
                                        };
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs off the main thread. The file is saved before
                                                // the message is sent, so a later tap finds it in
                                                // the cache.
                                                byte[] data = SendPost.getPropelPicByte("http://" + url);
                                                if (data == null) {
                                                    handler.sendEmptyMessage(-1);
                                                } else {
                                                    FileHelper.saveData(Static.recordPath + fileName, data);
                                                    Bundle b = new Bundle();
                                                    b.putByteArray("Data", data);
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.setData(b);
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        }).start();
                                    }
                                    myAdapter.notifyDataSetChanged();
                                } else if (head.equals("soundplay")) {
                                    if (weiBoSound != null) {
                                        if (url.equals(soundKey)) {
                                            weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + url, "sound://" + url);
                                            if (weiBoSound.isPlay == 1) {
                                                weiBoSound.isPlay = 0;
                                            }
                                            weiBoSound = null;
                                            soundKey = null;
                                        }
                                        if (speakPlay != null) {
                                            speakPlay.EndPlay();
                                        }
                                        myAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                };
                // 转发的人
                WeiBoTool.WeiBoToolEvent playEventForwarded = new WeiBoTool.WeiBoToolEvent() {
                    @Override
                    public void PlayEvent(Object sender) {
                        String key = (String) sender;
                        String head = key.split(":")[0];
                        String url = key.split("://")[1];
                        // Same flow as playEvent, but the links and the selection belong to the
                        // reposted original attached to this post, so weiBoSound may point at an
                        // OriginalWeiBo object.
                        final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
                        if (_weiBoInfo.Content.contains(key)) {
                            if (!head.equals("sounddownload")) {
                                if (head.equals("sound")) {
                                    if (speakPlay != null) {
                                        speakPlay.EndPlay(false);
                                    }
                                    if (weiBoSound != null) {
                                        weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
                                        if (weiBoSound.isPlay == 1) {
                                            weiBoSound.isPlay = 0;
                                        }
                                    }
                                    weiBoSound = _weiBoInfo;
                                    soundKey = url;
                                    final String fileName = WeiBoTool.getMD5String(url);
                                    if (FileHelper.existFile(Static.recordPath + fileName)) {
                                        _weiBoInfo.Content = _weiBoInfo.Content.replace(key, "soundplay://" + url);
                                        byte[] data = FileHelper.getData(Static.recordPath + fileName);
                                        if (speakPlay != null) {
                                            speakPlay.Play(data);
                                        }
                                    } else {
                                        _weiBoInfo.Content = _weiBoInfo.Content.replace(key, "sounddownload://" + url);
                                        final Handler handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                if (msg.what == -1) {
                                                    _weiBoInfo.Content = _weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
                                                    myAdapter.notifyDataSetChanged();
                                                }
                                                if (msg.what == 0) {
                                                    if (_weiBoInfo == weiBoSound && url == soundKey) {
                                                        byte[] data = msg.getData().getByteArray("Data");
                                                        if (speakPlay != null) {
                                                            speakPlay.Play(data);
                                                        }
                                                        _weiBoInfo.Content = _weiBoInfo.Content.replace("sounddownload://" + url, "soundplay://" + url);
                                                        myAdapter.notifyDataSetChanged();
                                                    } else {
                                                        _weiBoInfo.Content = _weiBoInfo.Content.replace("sounddownload://" + url, "sound://" + url);
                                                        myAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                                super.handleMessage(msg);
                                            }
                                        };
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                byte[] data = SendPost.getPropelPicByte("http://" + url);
                                                if (data == null) {
                                                    handler.sendEmptyMessage(-1);
                                                } else {
                                                    FileHelper.saveData(Static.recordPath + fileName, data);
                                                    Bundle b = new Bundle();
                                                    b.putByteArray("Data", data);
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.setData(b);
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        }).start();
                                    }
                                    myAdapter.notifyDataSetChanged();
                                } else if (head.equals("soundplay")) {
                                    if (weiBoSound != null) {
                                        if (url.equals(soundKey)) {
                                            weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + url, "sound://" + url);
                                            if (weiBoSound.isPlay == 1) {
                                                weiBoSound.isPlay = 0;
                                            }
                                            weiBoSound = null;
                                            soundKey = null;
                                        }
                                        if (speakPlay != null) {
                                            speakPlay.EndPlay();
                                        }
                                        myAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                };
                // 点击自己声音
                View.OnClickListener soundClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handles the post's attached clip in Sound rather than links in Content,
                        // and tracks its state in isPlay: 0 idle, 2 downloading, 1 playing. A tap
                        // while isPlay is 2 matches neither branch and is ignored.
                        final WeiBoInfo _weiBoInfo = weiBoInfo;
                        final String url = _weiBoInfo.Sound;
                        if (_weiBoInfo.isPlay == 0) {
                            if (speakPlay != null) {
                                speakPlay.EndPlay(false);
                            }
                            if (weiBoSound != null) {
                                weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
                                if (weiBoSound.isPlay == 1) {
                                    weiBoSound.isPlay = 0;
                                }
                            }
                            weiBoSound = _weiBoInfo;
                            // soundKey takes the full Sound value, and url was read from the same
                            // field, so the soundKey == url checks compare the same String object.
                            soundKey = _weiBoInfo.Sound;
                            final String fileName = WeiBoTool.getMD5String(url);
                            if (FileHelper.existFile(Static.recordPath + fileName)) {
                                _weiBoInfo.isPlay = 1;
                                byte[] data = FileHelper.getData(Static.recordPath + fileName);
                                if (speakPlay != null) {
                                    speakPlay.Play(data);
                                }
                            } else {
                                _weiBoInfo.isPlay = 2;
                                final Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == -1) {
                                            weiBoInfo.isPlay = 0;
                                            myAdapter.notifyDataSetChanged();
                                        }
                                        if (msg.what == 0) {
                                            if (weiBoInfo == weiBoSound && url == soundKey) {
                                                byte[] data = msg.getData().getByteArray("Data");
                                                if (speakPlay != null) {
                                                    speakPlay.Play(data);
                                                }
                                                weiBoInfo.isPlay = 1;
                                                myAdapter.notifyDataSetChanged();
                                            } else {
                                                weiBoInfo.isPlay = 0;
                                                myAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        super.handleMessage(msg);
                                    }
                                };
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        byte[] data = SendPost.getPropelPicByte(url);
                                        if (data == null) {
                                            handler.sendEmptyMessage(-1);
                                        } else {
                                            FileHelper.saveData(Static.recordPath + fileName, data);
                                            Bundle b = new Bundle();
                                            b.putByteArray("Data", data);
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.setData(b);
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }).start();
                            }
                            myAdapter.notifyDataSetChanged();
                        } else if (_weiBoInfo.isPlay == 1) {
                            if (weiBoSound != null) {
                                if (soundKey == url) {
                                    if (weiBoSound.isPlay == 1) {
                                        weiBoSound.isPlay = 0;
                                    }
                                    weiBoSound = null;
                                    soundKey = null;
                                }
                                if (speakPlay != null) {
                                    speakPlay.EndPlay();
                                }
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                };
                // 点击转发人声音
                View.OnClickListener soundForwardedClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of soundClick for the reposted original's clip. OriginalWeiBo is
                        // non-null here, because getView registers this listener only when an
                        // original is attached.
                        final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
                        final String url = _weiBoInfo.Sound;
                        if (_weiBoInfo.isPlay == 0) {
                            if (speakPlay != null) {
                                speakPlay.EndPlay(false);
                            }
                            if (weiBoSound != null) {
                                weiBoSound.Content = weiBoSound.Content.replace("soundplay://" + soundKey, "sound://" + soundKey);
                                if (weiBoSound.isPlay == 1) {
                                    weiBoSound.isPlay = 0;
                                }
                            }
                            weiBoSound = _weiBoInfo;
                            soundKey = _weiBoInfo.Sound;
                            final String fileName = WeiBoTool.getMD5String(url);
                            if (FileHelper.existFile(Static.recordPath + fileName)) {
                                _weiBoInfo.isPlay = 1;
                                byte[] data = FileHelper.getData(Static.recordPath + fileName);
                                if (speakPlay != null) {
                                    speakPlay.Play(data);
                                }
                            } else {
                                _weiBoInfo.isPlay = 2;
                                final Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == -1) {
                                            _weiBoInfo.isPlay = 0;
                                            myAdapter.notifyDataSetChanged();
                                        }
                                        if (msg.what == 0) {
                                            if (_weiBoInfo == weiBoSound && url == soundKey) {
                                                byte[] data = msg.getData().getByteArray("Data");
                                                if (speakPlay != null) {
                                                    speakPlay.Play(data);
                                                }
                                                _weiBoInfo.isPlay = 1;
                                                myAdapter.notifyDataSetChanged();
                                            } else {
                                                _weiBoInfo.isPlay = 0;
                                                myAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        super.handleMessage(msg);
                                    }
                                };
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        byte[] data = SendPost.getPropelPicByte(url);
                                        if (data == null) {
                                            handler.sendEmptyMessage(-1);
                                        } else {
                                            FileHelper.saveData(Static.recordPath + fileName, data);
                                            Bundle b = new Bundle();
                                            b.putByteArray("Data", data);
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.setData(b);
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }).start();
                            }
                            myAdapter.notifyDataSetChanged();
                        } else if (_weiBoInfo.isPlay == 1) {
                            if (weiBoSound != null) {
                                if (soundKey == url) {
                                    if (weiBoSound.isPlay == 1) {
                                        weiBoSound.isPlay = 0;
                                    }
                                    weiBoSound = null;
                                    soundKey = null;
                                }
                                if (speakPlay != null) {
                                    speakPlay.EndPlay();
                                }
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                };
                // 点击转发议论
                View.OnClickListener forwardedNumClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires login, then opens the composer in forward mode with extras that
                        // describe the repost chain.
                        if (HttpClient.showLogin(getApplicationContext())) {
                            MobclickAgent.onEvent(WeiBoListActivity.this, "dt_3");
                            Intent intent = new Intent(WeiBoListActivity.this, ActNewShare.class);
                            intent.putExtra("isForwarded", true);
                            // 需要判断当前转发的人是否为二次转发
                            // 如果是二次转发要做以下处理
                            if (weiBoInfo.OriginalWeiBoID != 0) {
                                intent.putExtra("zhaduiiidtypeee", weiBoInfo.ZhaDuiID);
                                intent.putExtra("weiBoContent", weiBoInfo.Content);
                                intent.putExtra("weiBoSound", weiBoInfo.Sound.equals("") ? "" : "　" + weiBoInfo.Sound.replace("http://", "sound://") + "　");
                                // The quoted line is //@ plus the reposter's NickName plus a
                                // full-width colon. The forwarded extras below describe the
                                // original post, while forwardedID is this post's own ID.
                                intent.putExtra("weiBoNickName", "//@" + weiBoInfo.NickName + " ：");
                                // 前一个人的ID
                                intent.putExtra("forwardedID", weiBoInfo.ID);
                                intent.putExtra("forwardedSex", weiBoInfo.OriginalWeiBo.Sex);
                                intent.putExtra("forwardedPhoto", weiBoInfo.OriginalWeiBo.Photo);
                                intent.putExtra("forwardedNickName", weiBoInfo.OriginalWeiBo.NickName);
                                intent.putExtra("forwardedContent", weiBoInfo.OriginalWeiBo.Content);
                            }
                            // 如果为第一次转发就这么处理
                            else {
                                intent.putExtra("zhaduiiidtypeee", weiBoInfo.ZhaDuiID);
                                intent.putExtra("weiBoContent", "");
                                intent.putExtra("weiBoSound", "");
                                intent.putExtra("weiBoNickName", "");
                                // 前一个人的ID
                                intent.putExtra("forwardedID", weiBoInfo.ID);
                                intent.putExtra("forwardedPhoto", weiBoInfo.Photo);
                                intent.putExtra("forwardedSex", weiBoInfo.Sex);
                                intent.putExtra("forwardedNickName", weiBoInfo.NickName);
                                intent.putExtra("forwardedContent", weiBoInfo.Content);
                            }
                            startActivityForResult(intent, 0);
                            // For list -1 the transition is applied on the parent activity, as
                            // with the publish button.
                            if (zhaDuiID == -1) {
                                getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                            } else {
                                overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                            }
                        }
                    }
                };
                // The post is kept as the cell's tag, since getItem does not return it.
                cell.setTag(weiBoInfo);
                cell.init(ImageTarget, weiBoInfo.ID);
                cell.setType(weiBoInfo.Type);
                if (weiBoInfo.WeiBoType == 2) {
                    cell.setHuHuanBan(weiBoInfo.Comment);
                }
                // Content is rendered by WeiBoTool.Analyze with two callbacks: playEvent for sound
                // links and the one below for other taps. The praise count shown is Zan plus
                // ZanWai. Uri.parse receives Sound as is, so Sound must not be null.
                cell.setData(weiBoInfo.Photo, weiBoInfo.NickName, weiBoInfo.Sex, weiBoInfo.CreateTime, weiBoInfo.Images, weiBoInfo.SoundSize, Uri.parse(weiBoInfo.Sound), weiBoInfo.isPlay, WeiBoTool.Analyze(weiBoInfo.Content, WeiBoListActivity.this, playEvent, new WeiBoTool.WeiBoToolEvent() {
                    @Override
                    public void PlayEvent(Object sender) {
                        // An empty sender means a tap on the text itself. That tap opens the
                        // detail page unless the post is type 2, and every nested type check leads
                        // to the same intent. Any other sender is stored in word and passed back
                        // into Analyze on the next redraw.
                        if (sender.toString().equals("")) {
                            if (weiBoInfo.WeiBoType != 2) {
                                if (weiBoInfo.WeiBoType != 4) {
                                    if (weiBoInfo.OriginalWeiBo == null || weiBoInfo.OriginalWeiBo.WeiBoType != 4) {
                                        startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                        if (zhaDuiID == -1) {
                                            getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        } else {
                                            overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        }
                                    } else {
                                        startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                        if (zhaDuiID == -1) {
                                            getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        } else {
                                            overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        }
                                    }
                                } else {
                                    startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                    if (zhaDuiID == -1) {
                                        getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    } else {
                                        overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    }
                                }
                            }
                        } else {
                            word = sender.toString();
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                }, word), weiBoInfo.ZhuanFa, weiBoInfo.Comment, weiBoInfo.Zan + weiBoInfo.ZanWai, weiBoInfo.IsZan, isScroll, weiBoInfo.AddressNameSimple, weiBoInfo.Lat, weiBoInfo.Lng);
                // Type 4 posts get a header built from the first comma-separated image and the
                // first CRLF line of Content. For example, Images "a.jpg,b.jpg" gives "a.jpg". An
                // empty Images gives an empty string, because split returns one empty element.
                if (weiBoInfo.WeiBoType == 4) {
                    cell.setDaRen(weiBoInfo.Images.split(",")[0], weiBoInfo.Content.split("\r\n")[0]);
                }
                cell.setOnClickSound(soundClick);
                // A body tap opens the detail page for every post except WeiBoType 2, with the
                // same extras whichever nested branch is taken.
                cell.setOnClickMain(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (weiBoInfo.WeiBoType != 2) {
                            if (weiBoInfo.WeiBoType != 4) {
                                if (weiBoInfo.OriginalWeiBo == null || weiBoInfo.OriginalWeiBo.WeiBoType != 4) {
                                    // 点击该动态的时候进入详情
                                    startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                    if (zhaDuiID == -1) {
                                        getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    } else {
                                        overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    }
                                } else {
                                    startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                    if (zhaDuiID == -1) {
                                        getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    } else {
                                        overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    }
                                }
                            } else {
                                startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                if (zhaDuiID == -1) {
                                    getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                } else {
                                    overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                }
                            }
                        }
                    }
                });
                cell.setOnClickPhoto(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the author's page. For list -1 the slide transition is applied on
                        // the parent activity; other lists apply no transition.
                        if (zhaDuiID == -1) {
                            Static.jumpToMainPage(WeiBoListActivity.this, weiBoInfo.UserID, weiBoInfo.NickName, weiBoInfo.Photo, weiBoInfo.Sex);
                            if (zhaDuiID == -1) {
                                getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                            } else {
                                overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                            }
                        } else {
                            Static.jumpToMainPage(WeiBoListActivity.this, weiBoInfo.UserID, weiBoInfo.NickName, weiBoInfo.Photo, weiBoInfo.Sex);
                        }
                    }
                });
                // Repost block, drawn only when an original is attached. Its content uses
                // playEventForwarded and its clip uses soundForwardedClick. Taps open the
                // original's detail page but pass this post's ZhaDuiID.
                if (weiBoInfo.OriginalWeiBo != null) {
                    cell.setForwardedData("@" + weiBoInfo.OriginalWeiBo.NickName, weiBoInfo.OriginalWeiBo.Images, weiBoInfo.OriginalWeiBo.SoundSize, Uri.parse(weiBoInfo.OriginalWeiBo.Sound), weiBoInfo.OriginalWeiBo.isPlay, WeiBoTool.Analyze(weiBoInfo.OriginalWeiBo.Content, WeiBoListActivity.this, playEventForwarded, new WeiBoTool.WeiBoToolEvent() {
                        @Override
                        public void PlayEvent(Object sender) {
                            // An empty sender opens the original's detail page unless the original
                            // is marked deleted; both type branches open the same page. Other
                            // senders update word as in the main content.
                            if (sender.toString().equals("")) {
                                if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
                                    if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
                                        startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.OriginalWeiBo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                        if (zhaDuiID == -1) {
                                            getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        } else {
                                            overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        }
                                    } else {
                                        startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.OriginalWeiBo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                        if (zhaDuiID == -1) {
                                            getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        } else {
                                            overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                        }
                                    }
                                }
                            } else {
                                word = sender.toString();
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    }, word), weiBoInfo.OriginalWeiBo.ID, isScroll);
                    cell.setOnClickForwardedSound(soundForwardedClick);
                    // A deleted original gets a null click listener, so tapping its block opens
                    // nothing.
                    if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
                        cell.setOnClickForwardedLL(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 此处代表有转发的对象且没有被删除
                                if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
                                    startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.OriginalWeiBo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                    if (zhaDuiID == -1) {
                                        getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    } else {
                                        overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    }
                                } else {
                                    startActivityForResult(new Intent(WeiBoListActivity.this, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", weiBoInfo.OriginalWeiBo.ID).putExtra("ZhaDuiID", weiBoInfo.ZhaDuiID), 0);
                                    if (zhaDuiID == -1) {
                                        getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    } else {
                                        overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                    }
                                }
                            }
                        });
                    } else {
                        // 此处代表有转发的对象但是对象已删除
                        cell.setOnClickForwardedLL(null);
                    }
                    // Same header extraction as for type 4 posts, applied to the original's images
                    // and content.
                    if (weiBoInfo.OriginalWeiBo.WeiBoType == 4) {
                        cell.setForwardedDaRen(weiBoInfo.OriginalWeiBo.Images.split(",")[0], weiBoInfo.OriginalWeiBo.Content.split("\r\n")[0]);
                    }
                }
                // showTop is called when OrderByTime differs from CreateTime. List 4 never calls
                // it.
                if (weiBoInfo.CreateTime != weiBoInfo.OrderByTime && zhaDuiID != 4) {
                    cell.showTop();
                }
                // Praise callback from the cell. object is the new IsZan as an Integer: 1 adds one
                // to Zan, and any other value subtracts one. Only the post in memory changes; the
                // cache is not rewritten here.
                cell.setOnEventPraise(new WeiBoListCell.WeiBoListCellEvent() {
                    @Override
                    public void Break(Object object) {
                        weiBoInfo.IsZan = (Integer) object;
                        if ((Integer) object == 1) {
                            weiBoInfo.Zan += 1;
                        } else {
                            weiBoInfo.Zan -= 1;
                        }
                    }
                });
                cell.setOnClickForwarded(forwardedNumClick);
            }
            return cell;
        }
    }
}
