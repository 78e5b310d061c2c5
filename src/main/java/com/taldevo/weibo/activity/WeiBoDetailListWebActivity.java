/*
 * Shows one post with its comments, forwards or likes below it, and lets the user add text or
 * voice comments. getDB first reads the post from the local t_weibo table and seeds each of the
 * three lists (dataReply, dataForwarded, dataPraise) with the post followed by an empty-state
 * placeholder. It then always calls flushWeiBoData, which fetches the post from the server, caches
 * it with saveDB and calls flushData to load the first page of whichever list Type selects.
 * addData appends older pages using dataTime as the cursor, and MyAdapter renders whichever list
 * setData last handed it. Posts of WeiBoType 4 keep a page address on the second content line,
 * which is shown in a WebView paired with a loading WebView. Recording and playback events from
 * speakPlay are relayed through Handlers, and weiBoSound with soundKey track the single item that
 * is playing.
 */
package com.taldevo.weibo.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.DataBase;
import com.taldevo.common.SendPost;
import com.taldevo.face.FaceConversionUtil;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.im.UserFriendList;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.table.ZBaseTabActivity;
import com.taldevo.weibo.bean.WeiBoInfo;
import com.taldevo.weibo.common.WeiBoTool;
import com.taldevo.weibo.common.WeiBoTool.WeiBoToolEvent;
import com.taldevo.weibo.widget.VoiceBubble;
import com.taldevo.weibo.widget.WeiBoDetailListCell;
import com.taldevo.weibo.widget.WeiBoDetailListCell.WeiBoDetailListCellEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import weibo.Device;
import weibo.EmotionHelper;

/**
 * State is shared across many anonymous listeners and Handlers. The three lists, headInfo, Type
 * and dataTime must stay consistent with each other, because the adapter holds a reference to one
 * of the lists rather than a copy.
 */
public class WeiBoDetailListWebActivity extends ZuniActivity {

	/**
	 * Pulling from the head reloads the post and restores both pull directions. Pulling from the
	 * foot loads an older page, or reloads everything when headInfo is still null.
	 */
	PullToRefreshListView listView;
	/** 当前显示的微博 */
	WeiBoInfo headInfo;
	/** 点赞的数据源 */
	ArrayList<WeiBoInfo> dataPraise = new ArrayList<WeiBoInfo>();
	/** 转发的数据源 */
	ArrayList<WeiBoInfo> dataForwarded = new ArrayList<WeiBoInfo>();
	/** 评论的数据源 */
	ArrayList<WeiBoInfo> dataReply = new ArrayList<WeiBoInfo>();
	/** 接收到的WeiBoID */
	long weiBoID;
	/**
	 * getDB sets this to true and clears it only when the cached post is complete. While it stays
	 * true, the progress dialog is shown, and a failed server fetch hides the list instead of
	 * showing stale rows.
	 */
	boolean isOne;
	/** Type 评论(0)，转发(1)，点赞(2)的标识 */
	int Type;
	/** 上拉加载更多时使用的时间 */
	long dataTime;
	/**
	 * These placeholder rows have a negative TempType, which getView passes to cell.setNoData.
	 * Their object identity matters, because the tab switch uses dataX.contains(noXData) to tell
	 * whether a list has never loaded or came back empty.
	 */
	WeiBoInfo noPraiseData;
	WeiBoInfo noForwardedData;
	WeiBoInfo noReplyData;
	/**
	 * Holds the header post's page when WeiBoType is 4. It stays GONE until its own onPageFinished
	 * makes it visible and hides webViewLoad.
	 */
	WebView webView;
	/**
	 * Loading page that stands in for webView at a fixed 300 px height. onPause shows it again and
	 * onResume keeps it shown while the page reloads.
	 */
	WebView webViewLoad;
	//带转发的
	WebView forwardedWebView;
	WebView forwardedWebViewLoad;
	/**
	 * Address currently loaded into webView. An empty string means there is no page, so onResume
	 * skips the reload, and flushWeiBoData compares against it to avoid reloading the same
	 * address.
	 */
	String url = "";
	/**
	 * Address loaded into forwardedWebView, handled by the same empty-string and compare rules as
	 * url.
	 */
	String forwardedUrl = "";

	/** 播放相关 start */
	Handler soundAnim;
	/**
	 * This frame's height follows the recording volume. setSoundHeight scales it as a percentage
	 * of soundRLHeight.
	 */
	FrameLayout soundAnimFL;
	/**
	 * Recording overlay. While it is visible, the mode toggle, the emotion button, the more panel
	 * and back navigation all ignore input.
	 */
	RelativeLayout soundRL;
	/**
	 * Layout height of soundAnimFL, read once in onCreate and treated as the 100 percent volume
	 * height.
	 */
	int soundRLHeight;
	/** 播放相关 end */

	/** 评论框相关 start */
	LinearLayout llMore;
	/**
	 * Comment input bar. The tab switch shows it only on the comments tab (Type 0).
	 */
	View textLL;
	ImageView ivEmotion;
	ImageView iv_play;
	TextView tv_play;
	RelativeLayout re_play;
	/**
	 * Text comment input. In voice mode, mentions are copied into it only when it is empty.
	 */
	private EditText etContent;
	/** 评论框相关 end */

	/** 录音相关 start */
	Handler speakSend;
	/**
	 * True between the first and second presses of btRecord. The mode toggle, the emotion panel
	 * and the back key check it and do nothing while it is set.
	 */
	boolean IsSpeak = false;
	/**
	 * Decides what happens when speakPlay reports a finished recording. When true the data goes to
	 * speakSend for sending; when false handlerHide discards it.
	 */
	boolean isNeedSend = false;
	ImageButton ibRecord;
	ImageButton ibMove;
	String strLuyin = "再次按下,结束录音";
	/**
	 * Bubble inside the voice send popup. onPause and the playback-finished handler reset it to
	 * its closed state.
	 */
	VoiceBubble vb;
	/** 录音相关 end */

	/** 弹出框和按钮相关 start */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showSend(btRecord);
		}
	};
	/**
	 * Clears the voice-comment mentions (see RecordAt).
	 */
	ImageView btDelete;
	TextView tvPeople;
	TextView tvNum;
	/**
	 * Sized by RecordAt to fit the mention text, within bounds.
	 */
	LinearLayout llPopup;
	/**
	 * Container for the mention tip. It is visible only in voice mode and only when strRecord is
	 * not empty.
	 */
	LinearLayout llPopupOut;
	/** 弹出框和按钮相关 end */

	/** 正在播放录音的微博 */
	WeiBoInfo weiBoSound;

	/** 翻译结束后清空选中的文字 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getView passes word into WeiBoTool.AnalyzeWord for every row, so clearing it and
			// notifying the adapter redraws all rows without the selected word.
			word = "";
			myAdapter.notifyDataSetChanged();
		}
	};

	String soundKey;
	/**
	 * isDelete and isSend guard against overlapping requests. A second deleteComment or
	 * sendNewComment call is ignored until the response handler clears the flag.
	 */
	boolean isDelete;
	boolean isSend;

	TextView timeTv;
	/**
	 * Shows whole elapsed seconds. RecordTime sends time/1000 as msg.what, so 4500 ms displays as
	 * 4.
	 */
	Handler handler_Time = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			timeTv.setText(msg.what + "");
		}
	};
	/**
	 * Shared progress dialog for the initial load and for post deletion. Cancelling it finishes
	 * the activity.
	 */
	ProgressDialog dialog;
	private View emotionView;
	View popupView;
	/**
	 * Used only in onActivityResult, to hand SSO results to the Sina handler configured in
	 * onCreate.
	 */
	UMSocialService mController;
	/** 语音评论时at的好友 */
	String strRecord = "";
	/** 语音评论时at的好友个数 */
	int countRecord = 0;
	int IsZaned = 0;
	int isAite;
	/** 录音数据 */
	byte[] bytes;
	public boolean isFinished = false;
	public boolean isZhu = false;

	boolean isScroll;

	/**
	 * The WebViews are built before getDB runs, because getDB may already load a page address into
	 * them. createView runs before the listeners that use emotionView and etContent, and getDB
	 * comes last because it starts the server fetch.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail_list_web);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The WebViews are created with ZBaseTabActivity.activity_now when that is set, and with
		// the application context otherwise.
		Context c=null ;
		if (ZBaseTabActivity.activity_now==null){
			c=getApplicationContext();
		}else{
			c=ZBaseTabActivity.activity_now;
		}
		
		webView = new WebView(c);
		LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webView.setLayoutParams(lp);
		//最初不显示视频的webview
		webView.setVisibility(View.GONE);
		forwardedWebView=new WebView(c);
		LinearLayout.LayoutParams lp1 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		forwardedWebView.setLayoutParams(lp1);
		//最初不显示视频的webview
		forwardedWebView.setVisibility(View.GONE);
		//加载中页面的webview
		webViewLoad = new WebView(c);
		// The loading views get a fixed 300 px height in layout parameters, in pixels and not dp.
		LinearLayout.LayoutParams lp2 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
		webViewLoad.setLayoutParams(lp2);
		forwardedWebViewLoad=new WebView(c);
		LinearLayout.LayoutParams lp3 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
		forwardedWebViewLoad.setLayoutParams(lp3);
		// Both loading views show the same bundled asset page until the real page finishes.
		webViewLoad.loadUrl("file:///android_asset/loading/loading.html");
		forwardedWebViewLoad.loadUrl("file:///android_asset/loading/loading.html");
		webViewLoad.setVerticalScrollBarEnabled(false);
        webViewLoad.setHorizontalScrollBarEnabled(false);
		webViewLoad.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Redraws the list 500 ms after the loading page finishes, so the row that holds
				// this view is rebuilt once the page has loaded.
				new Handler().postDelayed(new Runnable(){public void run() {myAdapter.notifyDataSetChanged();}},500);
				super.onPageFinished(view, url);
			}
			
		});
		forwardedWebViewLoad.setVerticalScrollBarEnabled(false);
		forwardedWebViewLoad.setHorizontalScrollBarEnabled(false);
		forwardedWebViewLoad.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				new Handler().postDelayed(new Runnable(){public void run() {myAdapter.notifyDataSetChanged();}},500);
				super.onPageFinished(view, url);
			}
			
		});
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
					} 
			    });
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					//页面加载完毕后显示网页, 隐藏加载中页面
					@Override
					public void onPageFinished(WebView view, String url) {
						
						super.onPageFinished(view, url);
						// Swaps the real page in for the loading view, then redraws the list half
						// a second later so the header row is laid out again.
						webView.setVisibility(View.VISIBLE);
						webViewLoad.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable(){public void run() {myAdapter.notifyDataSetChanged();}},500);
					}
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
					}
					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						// WebViewClient's default handling cancels the load on an SSL error, so
						// such pages stay on the loading view.
						super.onReceivedSslError(view, handler, error);
					}
				});
				
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				//带转发的
				forwardedWebView.getSettings().setJavaScriptEnabled(true);
				forwardedWebView.getSettings().setBuiltInZoomControls(true);
				forwardedWebView.getSettings().setLoadWithOverviewMode(true);
				forwardedWebView.getSettings().setDomStorageEnabled(true);
				forwardedWebView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
					} 
			    });
				forwardedWebView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					//页面加载完毕后显示网页, 隐藏加载中页面
					@Override
					public void onPageFinished(WebView view, String url) {
						
						super.onPageFinished(view, url);
						forwardedWebView.setVisibility(View.VISIBLE);
						forwardedWebViewLoad.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable(){public void run() {myAdapter.notifyDataSetChanged();}},500);
					}
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
					}
					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);
					}
				});
		forwardedWebView.setVerticalScrollBarEnabled(false);
		forwardedWebView.setHorizontalScrollBarEnabled(false);			
				
				//创建umeng相关变量
				mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL); 
						
				// The Sina SSO handler registered here is the one onActivityResult fetches by
				// request code.
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				textLL = (View) findViewById(R.id.text_lay);
				// Share stays disabled until the post data is known. getDB enables it for a
				// complete cached post, and flushWeiBoData enables it after a successful fetch.
				findViewById(R.id.bt_share).setEnabled(false);

				/** 播放相关 start */
				soundAnimFL = (FrameLayout) findViewById(R.id.fl_sound_anim);
				soundRL = (RelativeLayout) findViewById(R.id.rl_sound);
				// Read once here, so the 100 percent volume height is the frame's layout height at
				// creation.
				soundRLHeight = soundAnimFL.getLayoutParams().height;
				// VolumeEvent sends the volume as msg.what, and this Handler turns it into a bar
				// height.
				soundAnim = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						setSoundHeight(msg.what);
						super.handleMessage(msg);
					}
				};
				/** 播放相关 end */

				/** 录音相关 start */
				// 录音结束后处理录音数据
				speakSend = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// hideSoundLay runs first in every case, so the overlay closes and the
						// recording flags reset before the data is judged. Null data comes from an
						// Event of type 2.
						byte[] _data = msg.getData().getByteArray("Data");
						hideSoundLay();
						if (_data != null) {
							// GetTime reports milliseconds. For example, 800 ms is rejected as too
							// short, while 2500 ms is kept in bytes and opens the send popup.
							if (SpeakPlay.GetTime(_data) <= 1000) {
								Toast.makeText(
										WeiBoDetailListWebActivity.this,
										getResources()
												.getString(
														R.string.说话时间太短)
												.toString(), 1000).show();
							} else {
								bytes = _data;
								hander.sendEmptyMessage(0);
							}
						} else {
							Toast.makeText(
									WeiBoDetailListWebActivity.this,
									getResources().getString(R.string.你的录音设备被占用或没有权限)
											.toString(), 1000).show();
						}
					}
				};
				/** 录音相关 end */
				llPopup = (LinearLayout) findViewById(R.id.ll_popup);
				llPopupOut = (LinearLayout) findViewById(R.id.ll_popup_popup);
				btDelete = (ImageView) findViewById(R.id.bt_delete);
				timeTv = (TextView) findViewById(R.id.tv_time_time);
				tvPeople = (TextView) findViewById(R.id.tv_people);
				tvNum = (TextView) findViewById(R.id.tv_num);
				ibMove = (ImageButton) findViewById(R.id.ib_move);
				ibRecord = (ImageButton) findViewById(R.id.ib_record);
				llMore = (LinearLayout) findViewById(R.id.more_lay);
				btRecord = (Button) findViewById(R.id.btn_record);
				ivEmotion = (ImageView) findViewById(R.id.ib_emotion);
				btSend = (Button) findViewById(R.id.btn_send);
				ivEmotion.setVisibility(View.GONE);
				// Binds etContent and emotionView, which the listeners below read.
				createView();
				// Toggles the more panel, hiding the emotion panel when opening it. It does
				// nothing while recording or while the overlay is shown.
				ibMove.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!IsSpeak && !soundRL.isShown()) {
							KeyBoardCancle();
							if (llMore.isShown()) {
								llMore.setVisibility(View.GONE);
							} else {
								emotionView.setVisibility(View.GONE);
								llMore.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				// An Intent extra "Type" equal to 3 hides the voice toggle, leaving text input
				// only. It does not set the Type field.
				if (getIntent().getLongExtra("Type", 0) == 3)
					ibRecord.setVisibility(View.GONE);
				else
					ibRecord.setVisibility(View.VISIBLE);
				// The current mode is read from btRecord's visibility. A visible record button
				// means voice mode, so the press switches to text, and otherwise it switches to
				// voice.
				ibRecord.setOnClickListener(new OnClickListener() {//在文字输入和录音之间切换
					@Override
					public void onClick(View v) {
						if (!IsSpeak && !soundRL.isShown()) {
						KeyBoardCancle();
								llMore.setVisibility(View.GONE);
								emotionView.setVisibility(View.GONE);
								// Switching to text shows the keyboard and focuses the input. The
								// send button reappears only if there is already text, matching
								// the rule in afterTextChanged.
								if (btRecord.getVisibility() == View.VISIBLE) {
									etContent.setVisibility(View.VISIBLE);
									ivEmotion.setVisibility(View.VISIBLE);
									ibRecord
											.setBackgroundResource(R.drawable.z_new_record_select);
									llPopupOut.setVisibility(View.GONE);
									btRecord.setVisibility(View.GONE);
									etContent.setFocusable(true);
									etContent.setFocusableInTouchMode(true);
									etContent.requestFocus();
									InputMethodManager inputManager = (InputMethodManager) etContent
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.showSoftInput(etContent, 0);
									if (etContent.getText() != null && !etContent.getText().toString().equals("")) {
										btSend.setVisibility(View.VISIBLE);
									}
								} else {
									btSend.setVisibility(View.GONE);
									etContent.setVisibility(View.GONE);
									ivEmotion.setVisibility(View.GONE);
									ibRecord
											.setBackgroundResource(R.drawable.z_new_keyboard_select);
									btRecord.setVisibility(View.VISIBLE);
									// Back in voice mode, the mention tip returns only when
									// mentions were collected earlier.
									if (!strRecord.equals(""))
										llPopupOut.setVisibility(View.VISIBLE);
								}
						
						}
					}
				});
				/** 按下开始录音, 再次按下结束录音 */
				btRecord.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Nothing happens unless HttpClient.showLogin returns true. A first press
						// starts recording and a second press stops it and marks the result for
						// sending.
						if (HttpClient
								.showLogin(getApplicationContext())) {
							if (!IsSpeak) {

								getWindow()
										.setFlags(
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								if (llMore.isShown())
									llMore.setVisibility(View.GONE);
								KeyBoardCancle();
								IsSpeak = true;
								// isNeedSend is cleared at the start, so a recording that ends
								// without a second press is discarded through handlerHide. The one
								// exception is a recording that reaches the full limit.
								isNeedSend = false;
								btRecord.setText(strLuyin);
								showSoundLay();
								speakPlay.EndPlay();
								try {
									// Recording is limited to 180000 ms. Event treats a result of
									// exactly that length as finished and sends it without a
									// second press.
									speakPlay.Record(180000);
								} catch (Exception e) {
								}
							} else {
								getWindow()
										.setFlags(
												WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
												WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
								IsSpeak = false;
								// isNeedSend must be set before EndRecord, because the type 0
								// event reads it to choose between speakSend and handlerHide.
								isNeedSend = true;
								btRecord.setText(R.string.按住说话);
								try {
									speakPlay.EndRecord();
								} catch (Exception e) {
								}
							}
						}
					}
				});

				noReplyData = new WeiBoInfo();
				noForwardedData = new WeiBoInfo();
				noPraiseData = new WeiBoInfo();
				// The reply placeholder starts at -2 and the others at -1. flushData later sets -1
				// after an empty response, and a tab switch sets -2 before loading.
				noReplyData.TempType = -2;
				noForwardedData.TempType = -1;
				noPraiseData.TempType = -1;

				dialog = new ProgressDialog(this);
				// Cancelling the loading dialog abandons the screen entirely instead of leaving an
				// empty detail view.
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.hor_back_in,
								R.anim.hor_back_out);
					}
				});

				dialog.setTitle(getText(R.string.请稍候).toString());
				dialog.setMessage(getText(R.string.努力加载中).toString());

				// Defaults to 0 when the extra is missing, and that 0 is used as the lookup and
				// request id.
				weiBoID = getIntent().getLongExtra("WeiBoID", 0);
				listView = (PullToRefreshListView) findViewById(R.id.wb_listView);
				listView.setShowIndicator(false);
				myAdapter = new MyAdapter();
				listView.setAdapter(myAdapter);
				// The last-updated label is refreshed on every pull before the branch on which
				// edge was pulled.
				listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						SimpleDateFormat format = new SimpleDateFormat(
								getTextById(R.string.yyyy年MM月dd日HHmm));
						String date = format.format(new Date());
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getTextById(R.string.上次刷新) + date);

						if (listView.isHeadShown()) {
							// Restores foot pulling, which addData turns off with PULL_FROM_START
							// once a page comes back empty.
							listView.setMode(Mode.BOTH);
							flushWeiBoData();
						}
						// With no post loaded yet, a foot pull reloads everything, because addData
						// needs headInfo and dataTime.
						if (listView.isFootShown()) {
							if (headInfo == null) {
								flushWeiBoData();
							} else {
								addData();
							}
						}
					}
				});
				// Loads the cache, then always triggers the server fetch.
				getDB();
				
				findViewById(R.id.bt_share).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	/** 删除微博 */
	private void deleteBbsPost(long weiBoID) {
		// Posts the id to Api/WeiBo/Delete. On Result 0 it returns RESULT_OK with extra OK=1 to
		// the caller and closes; otherwise it shows a toast and stays.
		dialog.show();
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("id", weiBoID);
		HandlerEvent<Object> handler = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				dialog.dismiss();
				if (result.Result == 0) {
					Toast.makeText(WeiBoDetailListWebActivity.this,
							R.string.删除成功, 0).show();
					Intent intent = new Intent();
					intent.putExtra("OK", 1);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					Toast.makeText(WeiBoDetailListWebActivity.this,
							R.string.删除失败, 0).show();
				}
				super.handleMessage(result);
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS
				+ "Api/WeiBo/Delete", pam, handler, Object.class);
	}

	/** 录音完成后弹出试听和发送框 */
	void showSend(View v) {
		// A new full-screen popup (-1 is MATCH_PARENT) is inflated on every call. It is neither
		// focusable nor closed by outside touches, so only its buttons dismiss it.
		popupView = getLayoutInflater().inflate(R.layout.z_topic, null);
		popup = new PopupWindow(popupView, -1, -1, false);
		popup.setOutsideTouchable(false);
		popup.setFocusable(false);
		// Length is given in whole seconds out of a 180 second maximum. For example, 7400 ms gives
		// 7.
		int time = SpeakPlay.GetTime(bytes) / 1000;
		vb = (VoiceBubble) popupView.findViewById(R.id.vb_sound_z);
		vb.setTime(time, 180);
		vb.showClose();
		vb.setClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vb.isPlaying()) {
					vb.showClose();
					speakPlay.EndPlay();
				} else {
					vb.showPlay();
					speakPlay.Play(bytes);
				}
			}
		});

		popupView.findViewById(R.id.bt_giveup_z).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						vb.showClose();
						speakPlay.EndPlay();
						popup.dismiss();
						// Giving up drops the recording, so a later send cannot reuse it.
						bytes = null;
					}
				});
		popupView.findViewById(R.id.ll_check).setVisibility(View.GONE);
		((TextView) popupView.findViewById(R.id.tv_fabiao)).setText("发表评论");
		Button ib = (Button) popupView.findViewById(R.id.bt_send_z);
		ib.setText("发送");
		ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
				vb.showClose();
				speakPlay.EndPlay();
				// speakSend accepts only recordings longer than 1000 ms, so time is at least 1
				// here (1001/1000 = 1), and sendNewComment takes its voice branch.
				int time = SpeakPlay.GetTime(bytes) / 1000;
				sendNewComment("yys", time);
			}
		});
		popup.showAtLocation(v,Gravity.CENTER, 0, 0);
	}

	void showSoundLay() {
		// Posting with a 0 ms delay runs closeYi after the current message finishes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				closeYi();
			}
		}, 0);
		timeTv.setText(0 + "");
		soundRL.setVisibility(View.VISIBLE);
		// The volume bar starts at zero height until the first VolumeEvent arrives.
		soundAnimFL.getLayoutParams().height = 0;
	}
	
	void hideSoundLay() {
		// Called from speakSend and handlerHide. It resets IsSpeak and isNeedSend so the next
		// btRecord press starts a new recording.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showYi();
			}
		}, 0);
		soundRL.setVisibility(View.GONE);
		btRecord.setText(R.string.按住说话);
		isNeedSend = false;
		IsSpeak = false;
		soundRL.setVisibility(View.GONE);
	}

	/** 按音量(百分比)设置录音动画的高度 */
	void setSoundHeight(int height) {
		RelativeLayout.LayoutParams _lpLayoutParams = (RelativeLayout.LayoutParams) soundAnimFL
				.getLayoutParams();
		// Multiplying before dividing keeps integer precision. For example, a 200 px frame at
		// volume 35 becomes 200*35/100 = 70 px.
		_lpLayoutParams.height = soundRLHeight * height / 100;
		soundAnimFL.setLayoutParams(_lpLayoutParams);
	}

	/** 从数据库得到数据 */
	public void getDB() {
		// Reads under DataBase.lockDataBase. getOriginal takes the same lock again, which Java
		// monitors allow from the same thread.
		synchronized (DataBase.lockDataBase) {
			isOne = true;
			SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking",
					MODE_PRIVATE, null);
			Cursor c = DataBase
					.Select(sql, this, new String[] { weiBoID + "" },
							"select * from t_weibo where _id=? ");
			// A missing row leaves isOne true and headInfo untouched, so the dialog shows and the
			// server fetch fills everything.
			if (c.moveToFirst()) {
				WeiBoInfo weiBoinfo = new WeiBoInfo().BindData(c);
				getOriginal(weiBoinfo);
				// The cached post counts as complete when it is not a forward, or when its
				// original was also found in the cache.
				if (weiBoinfo.OriginalWeiBoID == 0
						|| (weiBoinfo.OriginalWeiBoID != 0 && weiBoinfo.OriginalWeiBo != null)) {
					isOne = false;
					listView.setVisibility(View.VISIBLE);
				}
				headInfo = weiBoinfo;

				// Every list starts as [post, placeholder] with the same post object.
				// flushWeiBoData later swaps index 0 and flushData rebuilds the rest. The lists
				// are appended to, so onNewIntent empties them before calling here.
				dataReply.add(headInfo);
				dataForwarded.add(headInfo);
				dataPraise.add(headInfo);
				dataReply.add(noReplyData);
				dataForwarded.add(noForwardedData);
				dataPraise.add(noPraiseData);
				myAdapter.setData(dataReply);
			}
			c.close();
			sql.close();
			// When isOne is false, a row was found, so headInfo is non-null in the branch below.
			if (isOne) {
				dialog.show();
			} else {
				findViewById(R.id.bt_share).setEnabled(true);
				// WeiBoType 4 的内容第二行是网页地址
				if (headInfo.WeiBoType == 4) {
					url = headInfo.Content.split("\r\n")[1].replace("　", "");
					webView.stopLoading();
					webView.loadUrl(url);
				} else if (Build.VERSION.SDK_INT >= 11) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				}
				// Completeness guarantees OriginalWeiBo is loaded whenever OriginalWeiBoID is
				// nonzero here.
				if (headInfo.OriginalWeiBoID != 0) {
					if(headInfo.OriginalWeiBo.WeiBoType == 4){
						forwardedUrl = headInfo.OriginalWeiBo.Content.split("\r\n")[1].replace("　", "");
						forwardedWebView.stopLoading();
						forwardedWebView.loadUrl(forwardedUrl);
					}else if (Build.VERSION.SDK_INT >= 11) {
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
								WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
					}
				}
				
			}
		}
		// Runs whether or not the cache had the post. Its response replaces index 0 of each list
		// and reloads the current tab.
		flushWeiBoData();
	}

	/**
	 * Fills OriginalWeiBo from the cache when the post is a forward. It is left null when the
	 * original's row is missing, which getDB treats as an incomplete cache.
	 */
	void getOriginal(WeiBoInfo weiBoInfo) {
		if (weiBoInfo.OriginalWeiBoID != 0) {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase sql = openOrCreateDatabase(
						"EnglishSpeaking", MODE_PRIVATE, null);
				Cursor c = DataBase
						.Select(sql, this,
								new String[] { weiBoInfo.OriginalWeiBoID + "" },
								"select * from t_weibo where _id=?");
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

	public void flushUI() {
	}

	/** 从服务器获取微博详情 */
	public void flushWeiBoData() {
		// Posts weiboid to Api/WeiBo/Detail. A null Data, IsDelete 1 or Result 1 shows a not-found
		// toast and closes the screen. Other failures show the server message and end the refresh
		// animation.
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("weiboid", weiBoID);

		HandlerEvent<WeiBoInfo> handler = new HandlerEvent<WeiBoInfo>() {
			@Override
			public void handleMessage(HttpResult<WeiBoInfo> result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				listView.setVisibility(View.VISIBLE);
				if (result.Result == 0) {
					isOne = false;
					// A success with no post behaves like a deleted post.
					if(result.Data==null){
						Toast.makeText(WeiBoDetailListWebActivity.this, R.string.该动态不存在, Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.hor_back_in,
								R.anim.hor_back_out);
						return ;
					}
					WeiBoInfo weiBoInfo = result.Data;
					if (weiBoInfo.IsDelete == 1) {
						Toast.makeText(
								WeiBoDetailListWebActivity.this,
								R.string.该动态不存在,
								Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.hor_back_in,
								R.anim.hor_back_out);
					} else {

						// Pages reload only when the derived address differs from url, so a
						// refresh does not restart a page that is already showing.
						headInfo = weiBoInfo;
						//地址与已加载的相同时不重新加载
						if(headInfo.WeiBoType == 4
								&& !url.equals(headInfo.Content.split("\r\n")[1].replace("　", ""))){
							url = headInfo.Content.split("\r\n")[1].replace("　", "");
							webView.stopLoading();
							webView.loadUrl(url);
						}else if(Build.VERSION.SDK_INT >= 11){
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
									WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
						}
							
						if (headInfo.OriginalWeiBoID != 0) {
							//已删除的原微博不按网页显示
							if (headInfo.OriginalWeiBoID != 0&&headInfo.OriginalWeiBo.IsDelete == 1) {
								headInfo.OriginalWeiBo.WeiBoType = 0;
							}
							if (headInfo.OriginalWeiBo.WeiBoType == 4
									&& !forwardedUrl.equals(headInfo.OriginalWeiBo.Content.split("\r\n")[1].replace("　", ""))) {
								forwardedUrl = headInfo.OriginalWeiBo.Content.split("\r\n")[1].replace("　", "");
								forwardedWebView.stopLoading();
								forwardedWebView.loadUrl(forwardedUrl);
							}else if(Build.VERSION.SDK_INT >= 11){
								getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
										WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
							}
						}
						findViewById(R.id.bt_share).setEnabled(true);
						// Empty lists, as after onNewIntent with no cache, get [post,
						// placeholder]. Otherwise only index 0 changes, so [old, c1, c2] becomes
						// [new, c1, c2] until flushData rebuilds the list.
						if (dataReply.size() == 0) {
							dataReply.clear();
							dataReply.add(weiBoInfo);
							dataReply.add(noReplyData);
						} else {
							dataReply.set(0, weiBoInfo);
						}
						if (dataForwarded.size() == 0) {
							dataForwarded.clear();
							dataForwarded.add(weiBoInfo);
							dataForwarded.add(noForwardedData);
						} else {
							dataForwarded.set(0, weiBoInfo);
						}
						if (dataPraise.size() == 0) {
							dataPraise.clear();
							dataPraise.add(weiBoInfo);
							dataPraise.add(noPraiseData);
						} else {
							dataPraise.set(0, weiBoInfo);
						}
						if (Type == 0) {
							myAdapter.setData(dataReply);
						} else if (Type == 1) {
							myAdapter.setData(dataForwarded);
						} else if (Type == 2) {
							myAdapter.setData(dataPraise);
						}
						// Every successful detail fetch also caches the post and reloads the
						// current tab's first page. Comment send and delete rely on this by
						// calling flushWeiBoData.
						saveDB(weiBoInfo);
						flushData();
					}
				} else if (result.Result == 1) {
					Toast.makeText(
							WeiBoDetailListWebActivity.this,
							R.string.该动态不存在,
							Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					if (isOne) {
						listView.setVisibility(View.GONE);
					}
					Toast.makeText(WeiBoDetailListWebActivity.this,
							result.Message, Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
						}
					}, 0);
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS
				+ "Api/WeiBo/Detail", pam, handler, WeiBoInfo.class);
	}

	/**
	 * Writes the post and its original into t_weibo with DataBase.Replace, so the next getDB finds
	 * a complete cached post.
	 */
	void saveDB(WeiBoInfo weiBoInfo) {
		DataBase.Replace(this, "t_weibo", weiBoInfo.getCursor());
		if (weiBoInfo.OriginalWeiBo != null)
			DataBase.Replace(this, "t_weibo",
					weiBoInfo.OriginalWeiBo.getCursor());
	}

	/** 下拉刷新的数据 */
	public void flushData() {
		// Stops playback because the lists are about to be rebuilt, which can drop the item
		// tracked in weiBoSound. A time of 0 requests the first page.
		if(speakPlay!=null)
			speakPlay.EndPlay();
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("weiboid", weiBoID);
		pam.put("time", 0L);

		HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
			// Captures the tab at request time. The response fills the list it was asked for, and
			// it replaces the adapter's data only if Type has not changed meanwhile.
			int type = Type;
			@Override
			public void handleMessage(HttpResult<WeiBoInfo[]> result) {
				if (result.Result == 0) {
					// The list is rebuilt as the post plus either a -1 placeholder for an empty
					// response or the returned entries. The isDown flag is cleared so a later tab
					// switch may request again.
					if (type == 0) {
						isDownReply = false;
						dataReply.clear();
						dataReply.add(headInfo);
						if (result.Data.length == 0) {
							noReplyData.TempType = -1;
							dataReply.add(noReplyData);
						}
					} else if (type == 1) {
						isDownForwarded = false;
						dataForwarded.clear();
						dataForwarded.add(headInfo);
						if (result.Data.length == 0) {
							noForwardedData.TempType = -1;
							dataForwarded.add(noForwardedData);
						}
					} else if (type == 2) {
						isDownPraise = false;
						dataPraise.clear();
						dataPraise.add(headInfo);
						if (result.Data.length == 0) {
							noPraiseData.TempType = -1;
							dataPraise.add(noPraiseData);
						}
					}
					// Tags each entry with the row kind getView draws: 1 for comment, 2 for
					// forward, 3 for like.
					for (WeiBoInfo info : result.Data) {
						if (type == 0) {
							info.TempType = 1;
							dataReply.add(info);
						} else if (type == 1) {
							info.TempType = 2;
							dataForwarded.add(info);
						} else if (type == 2) {
							info.TempType = 3;
							dataPraise.add(info);
						}
					}
					// The last row's CreateTime becomes the cursor for addData. For example,
					// [post, a(1000), b(900)] sets dataTime to 900.
					if (type == 0 && type == Type) {
						myAdapter.setData(dataReply);
						if (dataReply.size() > 1) {
							dataTime = dataReply.get(dataReply.size() - 1).CreateTime;
						}
					} else if (type == 1 && type == Type) {
						myAdapter.setData(dataForwarded);
						if (dataForwarded.size() > 1) {
							dataTime = dataForwarded.get(dataForwarded.size() - 1).CreateTime;
						}
					} else if (type == 2 && type == Type) {
						myAdapter.setData(dataPraise);
						if (dataPraise.size() > 1) {
							dataTime = dataPraise.get(dataPraise.size() - 1).CreateTime;
						}
					}
					listView.onRefreshComplete();
				} else {
					// On failure the refresh animation ends a second later and the list becomes
					// post plus a -1 placeholder, which is shown even if the user has switched
					// tabs.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					Toast.makeText(WeiBoDetailListWebActivity.this,
							result.Message, Toast.LENGTH_SHORT).show();
					if (type == 0) {
						isDownReply = false;
						dataReply.clear();
						dataReply.add(headInfo);
						noReplyData.TempType = -1;
						dataReply.add(noReplyData);
						myAdapter.setData(dataReply);
					} else if (type == 1) {
						isDownForwarded = false;
						dataForwarded.clear();
						dataForwarded.add(headInfo);
						noForwardedData.TempType = -1;
						dataForwarded.add(noForwardedData);
						myAdapter.setData(dataForwarded);
					} else if (type == 2) {
						isDownPraise = false;
						dataPraise.clear();
						dataPraise.add(headInfo);
						noPraiseData.TempType = -1;
						dataPraise.add(noPraiseData);
						myAdapter.setData(dataPraise);
					}
				}
				super.handleMessage(result);
			}
		};
		// The endpoint follows Type at call time, and a Type outside 0 to 2 sends no request.
		if (Type == 0)
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/CommentList", pam,
					handler, WeiBoInfo[].class);
		else if (Type == 1)
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ListZhuanFa", pam,
					handler, WeiBoInfo[].class);
		else if (Type == 2)
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ZanList", pam,
					handler, WeiBoInfo[].class);
	}

	/** 上拉加载更多 */
	public void addData() {
		// Sends time=dataTime to the same endpoint as flushData. The new entries are appended to
		// the list that was current when the request was made.
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("weiboid", weiBoID);
		pam.put("time", dataTime);

		HandlerEvent<WeiBoInfo[]> handler = new HandlerEvent<WeiBoInfo[]>() {
			// Captured for the same reason as in flushData: a tab switch during the request must
			// not send these rows into another list.
			int type = Type;
			@Override
			public void handleMessage(HttpResult<WeiBoInfo[]> result) {
				if (result.Result == 0) {
					for (WeiBoInfo info : result.Data) {
						if (type == 0) {
							info.TempType = 1;
							dataReply.add(info);
						} else if (type == 1) {
							info.TempType = 2;
							dataForwarded.add(info);
						} else if (type == 2) {
							info.TempType = 3;
							dataPraise.add(info);
						}
					}
					// Moves the cursor to the new last row. For example, appending c(800) and
					// d(700) after b(900) sets dataTime to 700.
					if (type == 0 && type == Type) {
						myAdapter.setData(dataReply);
						if (dataReply.size() > 0) {
							dataTime = dataReply.get(dataReply.size() - 1).CreateTime;
						}
					} else if (type == 1 && type == Type) {
						myAdapter.setData(dataForwarded);
						if (dataForwarded.size() > 0) {
							dataTime = dataForwarded.get(dataForwarded.size() - 1).CreateTime;
						}
					} else if (type == 2 && type == Type) {
						myAdapter.setData(dataPraise);
						if (dataPraise.size() > 0) {
							dataTime = dataPraise.get(dataPraise.size() - 1).CreateTime;
						}
					}
					listView.onRefreshComplete();
					// An empty page means the end of the list. Foot pulling stays off until a head
					// pull sets Mode.BOTH again.
					if (result.Data.length == 0) {
						listView.setMode(Mode.PULL_FROM_START);
						Toast.makeText(WeiBoDetailListWebActivity.this,
								R.string.到最底啦, Toast.LENGTH_SHORT).show();
					}
				} else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					// Result 101 ends the refresh without the network-failure toast.
					if (result.Result != 101)
					{	
						Toast.makeText(WeiBoDetailListWebActivity.this,
								R.string.网络连接失败请检查您的网络, Toast.LENGTH_SHORT).show();
					}
				}
				super.handleMessage(result);
			}
		};
		if (Type == 0)
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/CommentList", pam,
					handler, WeiBoInfo[].class);
		else if (Type == 1)
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ListZhuanFa", pam,
					handler, WeiBoInfo[].class);
		else if (Type == 2)
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/ZanList", pam,
					handler, WeiBoInfo[].class);
	}

	@Override
	protected void onResume() {
			// Both pages were blanked in onPause with loadUrl(""), so they are reloaded here
			// behind their loading views. An empty address means there is no page to restore.
			webView.resumeTimers();
			//重新加载网页
			if(!url.equals("")){
				webViewLoad.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				webView.stopLoading();
				webView.loadUrl(url);
			}
			if(!forwardedUrl.equals("")){
				forwardedWebViewLoad.setVisibility(View.VISIBLE);
				forwardedWebView.setVisibility(View.GONE);
				forwardedWebView.stopLoading();
				forwardedWebView.loadUrl(forwardedUrl);
			}

		// These MessageHelper calls use this post's id cast to int, followed by notifications to
		// the tab and message-list handlers.
		MessageHelper.RemoveTop("1", (int) weiBoID);
		MessageHelper.RemoveTop("2", (int) weiBoID);
		MessageHelper.RemoveTop("8", (int) weiBoID);
		MessageHelper.subAiTeNum(this, weiBoID);
		MessageHelper.subReplyNum(this, weiBoID);
		MessageHelper.sendTabHandler();
		MessageHelper.deleteZan((int) weiBoID);
		if (MessageHelper.messageListHandler != null)
			MessageHelper.messageListHandler.sendEmptyMessage(0);
		// 播放结束后恢复播放状态
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs when playback ends (Event type 1). It closes the popup bubble and returns
				// the playing item to its idle sound link with isPlay 0, then clears the tracking
				// fields.
				if (vb != null)
					vb.showClose();
				if (weiBoSound != null) {
					if (weiBoSound.isPlay == 1)
						weiBoSound.isPlay = 0;
					weiBoSound.Content = weiBoSound.Content.replace(
							"soundplay://" + soundKey, "sound://" + soundKey);
					weiBoSound = null;
					soundKey = null;
					myAdapter.notifyDataSetChanged();
				}

				super.handleMessage(msg);
			}
		};
		// The event listener is set again on every resume, so recording and playback callbacks
		// reach this activity's Handlers.
		speakPlay = Static.getSpeakPlay(getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent() {
			@Override
			public void VolumeEvent(int volume) {
				soundAnim.sendEmptyMessage(volume);
			}

			@Override
			public void Event(int type, byte[] Data) {
				if (type == 0) {
					// Type 0 is a finished recording. Reaching exactly the 180000 ms limit forces
					// a send even without the second press.
					if (SpeakPlay.GetTime(Data) == 180000)
						isNeedSend = true;
					if (isNeedSend) {
						Bundle _b = new Bundle();
						_b.putByteArray("Data", Data);
						Message _m = new Message();
						_m.setData(_b);
						speakSend.sendMessage(_m);
					} else {
						// A recording that was not marked for sending is dropped, and only the
						// overlay is hidden.
						handlerHide.sendEmptyMessage(0);
					}
				} else if (type == 2) {
					// Type 2 reports failure as null data, which speakSend turns into the
					// recording-device toast.
					Bundle _b = new Bundle();
					_b.putByteArray("Data", null);
					Message _m = new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}
				if (type == 1) {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void RecordTime(int time, int remainTime) {
				// Converts milliseconds to whole seconds for handler_Time.
				handler_Time.sendEmptyMessage(time / 1000);
			}
		});
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
		myAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
		protected void onPause() {
			super.onPause();
			if(vb != null)
				vb.showClose();
			// Both pages are blanked and hidden behind their loading views, and onResume reloads
			// them from url and forwardedUrl.
			webViewLoad.setVisibility(View.VISIBLE);
			forwardedWebViewLoad.setVisibility(View.VISIBLE);
			webView.stopLoading();
			webView.loadUrl("");
			forwardedWebView.stopLoading();
			forwardedWebView.loadUrl("");
			webView.setVisibility(View.GONE);
			forwardedWebView.setVisibility(View.GONE);
			myAdapter.notifyDataSetChanged();
		}
	
	/**
	 * Connects the input to the emotion panel through EmotionHelper and keeps the send button in
	 * step with the text.
	 */
	public void createView() {
		emotionView = findViewById(R.id.emotionView);

		etContent = (EditText) findViewById(R.id.et_text);
		EmotionHelper.getInstance().bindView(etContent, emotionView, this);
		etContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					emotionView.setVisibility(View.GONE);
				}
				// Returning false lets the EditText still handle the touch after the emotion panel
				// is hidden.
				return false;
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is visible only while the input holds at least one character.
				if (s.toString().length() > 0) {
					btSend.setVisibility(View.VISIBLE);
				} else {
					btSend.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 发表评论, time 为 0 时发送文字, 否则发送录音 */
	private void sendNewComment(final String text, final int time) {
		// When time is 0, the text goes through WeiBoTool.AnalyzeEditText. Otherwise bytes goes as
		// Sound with the length in seconds, and the collected mentions go as content.
		if (!isSend) {
			MobclickAgent.onEvent(WeiBoDetailListWebActivity.this, "dt_2");
			isSend = true;
			// This local dialog shadows the field, so cancelling it neither finishes the activity
			// nor stops the request.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.setProgressStyle(0);
			dialog.setMessage(getText(R.string.发送中));
			dialog.show();
			HashMap<String, Object> pam = new HashMap<String, Object>();

			pam.put("weiboid", weiBoID);
			if (time == 0) {
				pam.put("content",
						WeiBoTool.AnalyzeEditText(text));
			} else {
				pam.put("Sound", bytes);
				pam.put("SoundSize", time);
				pam.put("content", strRecord);
			}

			HandlerEvent<Object> handler = new HandlerEvent<Object>() {
				@Override
				public void handleMessage(HttpResult<Object> result) {
					isSend = false;
					dialog.dismiss();
					if (result.Result == 0) {
						isZhu = false;
						etContent.setText("");
						// Switching to the comments tab before flushWeiBoData makes the reload
						// show the comments list, where the new comment appears.
						Type = 0;
						llPopupOut.setVisibility(View.GONE);
						strRecord = "";
						countRecord = 0;
						Toast.makeText(
								WeiBoDetailListWebActivity.this,
								getText(R.string.评论成功),
								Toast.LENGTH_SHORT).show();
						flushWeiBoData();
					} else if (result.Result == -100) {
						Toast.makeText(
								WeiBoDetailListWebActivity.this,
								getText(R.string.网络忙_请稍候重试),
								Toast.LENGTH_SHORT).show();
					} else {
						String message = result.Message;
						Toast.makeText(WeiBoDetailListWebActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				super.handleMessage(result);
				}
			};

			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/CommentAdd", pam,
					handler, Object.class);
		}
	}

	/**
	 * Posts the comment id to Api/WeiBo/CommentDelete, with isDelete blocking overlapping calls.
	 */
	private void deleteComment(long commentId) {
		if (!isDelete) {
			isDelete = true;
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.setMessage(getText(R.string.删除中));
			dialog.show();
			HashMap<String, Object> pam = new HashMap<String, Object>();
			pam.put("id", commentId);
			HandlerEvent<Object> handler = new HandlerEvent<Object>() {
				@Override
				public void handleMessage(HttpResult<Object> result) {
					isDelete = false;
					dialog.dismiss();
					// On success, switches to the comments tab and reloads the post and comments,
					// so the deleted comment leaves the list.
					if (result.Result == 0) {
						Type = 0;
						flushWeiBoData();
						Toast.makeText(WeiBoDetailListWebActivity.this,
								getText(R.string.评论删除成功), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(WeiBoDetailListWebActivity.this,
								getText(R.string.评论删除失败), Toast.LENGTH_SHORT)
								.show();
					}
					super.handleMessage(result);
				}
			};
			HttpClient.PostData(getApplicationContext(),
					HttpAddress.SERVER_ADDRESS + "Api/WeiBo/CommentDelete",
					pam, handler, Object.class);
		}
	}

	/** 刷新录音评论时at好友的提示框 */
	private void RecordAt() {
		// Width is the text width plus dip2px(23), bounded to between a fifth and three fifths of
		// Device.getWidth(). For example, with a width of 1080, a text of 100 px and dip2px(23) of
		// 69, the result 169 is raised to 216.
		TextPaint paint = tvPeople.getPaint();
		int textWidth = (int) paint.measureText(strRecord);
		LinearLayout.LayoutParams popupParam = new LinearLayout.LayoutParams(0,
				0);
		popupParam.height = Device.dip2px(29);
		popupParam.width = Device.dip2px(23) + textWidth;
		popupParam.leftMargin = Device.dip2px(50);
		if (popupParam.width < Device.getWidth() / 5) {
			popupParam.width = Device.getWidth() / 5;
		} else if (popupParam.width > Device.getWidth() * 3 / 5) {
			popupParam.width = Device.getWidth() * 3 / 5;
		}
		llPopup.setLayoutParams(popupParam);
		tvPeople.setText(strRecord);
		// When the names are wider than the widest tip can show, a count label is added beside the
		// truncated text.
		if (textWidth > Device.getWidth() * 3 / 5 - Device.dip2px(25)) {
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(getText(R.string.等) + "" + countRecord + getText(R.string.人));
		} else
			tvNum.setVisibility(View.GONE);
		if (strRecord != null && strRecord.length() > 0)
			llPopupOut.setVisibility(View.VISIBLE);

		// Clearing the mentions also resets the count that RecordAt shows.
		btDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llPopupOut.setVisibility(View.GONE);
				strRecord = "";
				countRecord = 0;
			}
		});
	}

	/**
	 * peekDecorView is null before the window has a decor view, and in that case nothing is
	 * hidden.
	 */
	@Override
	public void KeyBoardCancle() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Handles the back arrow, text send, emotion panel and mention buttons by view id, hiding the
	 * keyboard first for every one of them.
	 */
	public void onClick(View view) {
		KeyBoardCancle();
		switch (view.getId()) {
		case R.id.leftbtn:
			emotionView.setVisibility(View.GONE);
			finish();

			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			break;
		case R.id.btn_send:
			// Sending text requires a login and a non-empty input. Voice comments go through
			// showSend instead.
			if (HttpClient
					.showLogin(getApplicationContext())) {
				emotionView.setVisibility(View.GONE);
				if (etContent.getText().toString().equals("")) {
					Toast.makeText(
							this,
							getText(R.string.不能发送空评论),
							Toast.LENGTH_SHORT).show();
				} else {
					emotionView.setVisibility(View.GONE);
					sendNewComment(etContent.getText().toString(), 0);
				}
			}
			break;
		case R.id.ib_emotion:
			if (!IsSpeak && !soundRL.isShown()) {
				emotionView.setVisibility(View.VISIBLE);
				llMore.setVisibility(View.GONE);
			}
			break;
		case R.id.ib_at:
			if (HttpClient
					.showLogin(getApplicationContext())) {
				emotionView.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				Intent intent = new Intent(this, UserFriendList.class);
				intent.putExtra("Select", true);
				// Tells the friend picker whether the user is in text mode (0) or voice mode (1).
				// The picker answers RESULT_OK or result code 1, which onActivityResult handles.
				if (!btRecord.isShown())
				{
					intent.putExtra("typepepep", 0);
				}
				else if (btRecord.isShown())
				{
					intent.putExtra("typepepep", 1);
				}
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The SSO handler gets the result first. Then request 1 returns picked friends, either for the
	 * text input or for the voice mention list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				ArrayList<String> friendSelected = data
						.getStringArrayListExtra("Data");
				if (friendSelected != null) {
					// Mentions are inserted at the cursor as "@name ", skipping repeats within
					// this pick. For example, [a, b, a] inserts "@a @b ".
					int start = etContent.getSelectionStart();
					String s = "";
					for (int i = 0; i < friendSelected.size(); i++) {
						if (!s.contains("@" + friendSelected.get(i) + " ")) {
							s += ("@" + friendSelected.get(i) + " ");
						}
					}
					etContent.getText().insert(start, s);
					start += s.length();
					s = etContent.getText().toString();
					try {
						// If the span analysis runs past the allowed length, the cursor moves to
						// the end and a too-long toast is shown.
						WeiBoTool.AnalyzeEditSpan(
								etContent.getText(), s,
								this);
						etContent.setSelection(start);
					} catch (IndexOutOfBoundsException e) {
						etContent.setSelection(etContent.getText().length());
						Toast.makeText(
								this,
								getText(R.string.字数过多_评论要简短哦_亲),
								Toast.LENGTH_SHORT).show();
					}

				}
			} else if (resultCode == 1) { // 语音留言
				ArrayList<String> friendSelected = data
						.getStringArrayListExtra("Data");
				// In voice mode, names already in strRecord are skipped. Each new name adds one to
				// countRecord, so picking [a, b] after "@a " gives "@a @b " with the count up by
				// 1.
				for (int i = 0; i < friendSelected.size(); i++) {
					if (!strRecord.contains("@" + friendSelected.get(i) + " ")) {
						strRecord += ("@" + friendSelected.get(i) + " ");
						countRecord++;
					}
				}
				// The mentions are copied into the input only when it is empty, so typed text is
				// never overwritten.
				if (etContent.getText().toString().equals("")) {
					etContent.setText(FaceConversionUtil.getInstace(this)
							.getExpressionString(this, strRecord));
					etContent.setSelection(etContent.getText().toString()
							.length());
				}
				RecordAt();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the voice send popup is up.
		if (popup != null && popup.isShowing()) {
			
		} else{
			if(!IsSpeak && !soundRL.isShown()) {
				try{
					// Back first closes an open emotion or more panel. Only when neither is
					// showing does it leave the screen.
					if (emotionView.isShown() || llMore.isShown()) {
						emotionView.setVisibility(View.GONE);
						llMore.setVisibility(View.GONE);
						return;
					} else{
						finish();
						overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
					}
				}catch(Exception e){
					
				}
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		forwardedWebView.destroyDrawingCache();
		webViewLoad.destroyDrawingCache();
		forwardedWebViewLoad.destroyDrawingCache();
		// The WebViews are destroyed after super.onDestroy.
		webView.destroy();
		forwardedWebView.destroy();
		webViewLoad.destroy();
		forwardedWebViewLoad.destroy();
	}

	private String getTextById(int resId) {
		return getText(resId).toString();
	}
	
	MyAdapter myAdapter;
	/**
	 * Receives Event type 0 results that were not marked for sending, and only hides the recording
	 * overlay.
	 */
	Handler handlerHide = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideSoundLay();
		}
	};
	
	
	/**
	 * Voice send popup built by showSend. While it is showing, onBackPressed does nothing.
	 */
	PopupWindow popup;
	Button btSend;
	Button btRecord;
	/**
	 * Each isDown flag is true while a first-page request started by a tab switch is pending for
	 * that list. It prevents repeated taps from sending duplicate requests and is cleared when the
	 * response arrives.
	 */
	boolean isDownPraise;
	boolean isDownForwarded;
	boolean isDownReply;
	
	@Override
	protected void onNewIntent(Intent intent) {
		// These calls run before weiBoID changes, so they use the id of the post being left.
		MessageHelper.RemoveTop("1", (int) weiBoID);
		MessageHelper.RemoveTop("2", (int) weiBoID);
		MessageHelper.RemoveTop("8", (int) weiBoID);
		MessageHelper.subAiTeNum(this, weiBoID);
		MessageHelper.subReplyNum(this, weiBoID);
		MessageHelper.sendTabHandler();
		MessageHelper.deleteZan((int) weiBoID);
		weiBoID = intent.getLongExtra("WeiBoID", 0);
		// All three tab lists are emptied, including the one the adapter holds.
		myAdapter.dataList.clear();
		dataReply.clear();
		dataForwarded.clear();
		dataPraise.clear();
		myAdapter.notifyDataSetChanged();
		// New placeholder objects replace the old ones, so the contains checks used by the tab
		// switch refer to rows in the fresh lists.
		noReplyData = new WeiBoInfo();
		noForwardedData = new WeiBoInfo();
		noPraiseData = new WeiBoInfo();
		noReplyData.TempType = -2;
		noForwardedData.TempType = -1;
		noPraiseData.TempType = -1;
		getDB();
		super.onNewIntent(intent);
	}
	
	/**
	 * Holds a reference to one of the three activity lists, not a copy. Changes made to that list
	 * show up after notifyDataSetChanged, and setData switches which list is shown.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<WeiBoInfo> dataList = new ArrayList<WeiBoInfo>();

		/**
		 * Replaces the list reference and redraws, which is how a tab change swaps the visible
		 * rows.
		 */
		public void setData(ArrayList<WeiBoInfo> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds every listener for each row, capturing that row's WeiBoInfo. The row kind in
		 * TempType picks which cell setters are used.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WeiBoDetailListCell cell;
			// Every row uses the same cell class, so a recycled view can be cast and refilled for
			// any row kind.
			if (convertView == null)
				cell = new WeiBoDetailListCell(WeiBoDetailListWebActivity.this, null);
			else
				cell = (WeiBoDetailListCell) convertView;
			final WeiBoInfo weiBoInfo = dataList.get(position);
			if (weiBoInfo != null) {
				WeiBoToolEvent playEvent = new WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object o) {
						// sound:// soundplay:// sounddownload://
						String key = ((String) o);
						final String head = key.split(":")[0];
						final String url = key.split("://")[1];
						// Ignores taps on links that are no longer in Content, and taps while a
						// download is running.
						if (!weiBoInfo.Content.contains(key)
								|| head.equals("sounddownload"))
							return;
						if (head.equals("sound")) {
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content.replace(
										"soundplay://" + soundKey, "sound://"
												+ soundKey);
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
							}
							// The newly tapped item becomes the tracked one before the cache is
							// checked, so a late download for an older item does not play.
							weiBoSound = weiBoInfo;
							soundKey = url;
							final String fileName = WeiBoTool
									.getMD5String(url);
							// Cached sounds are stored under Static.recordPath using the MD5 of
							// the address as the file name, and they play immediately without a
							// download.
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								weiBoInfo.Content = weiBoInfo.Content.replace(
										key, "soundplay://" + url);
								byte[] data = FileHelper
										.getData(Static.recordPath
												+ fileName);
								if (speakPlay != null) 
									speakPlay.Play(data);
							} else {
								weiBoInfo.Content = weiBoInfo.Content.replace(
										key, "sounddownload://" + url);
								final Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (msg.what == -1) {
											weiBoInfo.Content = weiBoInfo.Content
													.replace("sounddownload://"
																+ url,
															"sound://" + url);
											myAdapter.notifyDataSetChanged();
										}
										if (msg.what == 0) {
											// Plays the download only if this item is still the
											// selected one. If another sound was started
											// meanwhile, the link goes back to idle.
											if (weiBoInfo == weiBoSound
													&& url == soundKey) {
												byte[] data = msg.getData()
														.getByteArray(
																"Data");
												if (speakPlay != null)
													speakPlay.Play(data);
												weiBoInfo.Content = weiBoInfo.Content
														.replace(
																"sounddownload://"
																		+ url,
																"soundplay://"
																		+ url);
												myAdapter
														.notifyDataSetChanged();
											} else {
												weiBoInfo.Content = weiBoInfo.Content
														.replace(
																"sounddownload://"
																		+ url,
																"sound://" + url);
												myAdapter
														.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}
								};
								// The network read and file write run off the main thread, and the
								// results return through the Handler above.
								new Thread(new Runnable() {
									@Override
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte("http://" + url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper
													.saveData(Static.recordPath
															+ fileName, data);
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
							// Tapping a playing link stops playback and clears tracking when it is
							// the tracked sound.
							if (weiBoSound != null) {
								if (url.equals(soundKey)) {
									weiBoSound.Content = weiBoSound.Content
											.replace("soundplay://" + url,
													"sound://" + url);
									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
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
				// Same link-driven playback as playEvent, applied to the forwarded original's
				// Content.
				WeiBoToolEvent playEventForwarded = new WeiBoToolEvent() {
					@Override
					public void PlayEvent(Object o) {
						// sound:// soundplay:// sounddownload://
						String key = ((String) o);
						final String head = key.split(":")[0];
						final String url = key.split("://")[1];
						// Works on the original nested in this row, so its link states change
						// independently of the forwarding post.
						final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
						if (!_weiBoInfo.Content.contains(key)
								|| head.equals("sounddownload"))
							return;
						if (head.equals("sound")) {
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content.replace(
										"soundplay://" + soundKey, "sound://"
												+ soundKey);
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
							}
							weiBoSound = _weiBoInfo;
							soundKey = url;
							final String fileName = WeiBoTool
									.getMD5String(url);
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								_weiBoInfo.Content = _weiBoInfo.Content
										.replace(key, "soundplay://" + url);
								byte[] data = FileHelper
										.getData(Static.recordPath
												+ fileName);
								if (speakPlay != null)
									speakPlay.Play(data);
							} else {
								_weiBoInfo.Content = _weiBoInfo.Content
										.replace(key, "sounddownload://" + url);
								final Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (msg.what == -1) {
											_weiBoInfo.Content = _weiBoInfo.Content
													.replace("sounddownload://"
																+ url,
															"sound://" + url);
											myAdapter.notifyDataSetChanged();
										}
										if (msg.what == 0) {
											if (_weiBoInfo == weiBoSound
													&& url == soundKey) {
												byte[] data = msg.getData()
														.getByteArray(
																"Data");
												if (speakPlay != null) 
													speakPlay.Play(data);
												_weiBoInfo.Content = _weiBoInfo.Content
														.replace(
																"sounddownload://"
																		+ url,
																"soundplay://"
																		+ url);
												myAdapter
														.notifyDataSetChanged();
											} else {
												_weiBoInfo.Content = _weiBoInfo.Content
														.replace(
																"sounddownload://"
																		+ url,
																"sound://" + url);
												myAdapter
														.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}
								};
								new Thread(new Runnable() {
									@Override
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte("http://" + url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper
													.saveData(Static.recordPath
															+ fileName, data);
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
									weiBoSound.Content = weiBoSound.Content
											.replace("soundplay://" + url,
													"sound://" + url);
									if (weiBoSound.isPlay == 1)
										weiBoSound.isPlay = 0;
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
				// Plays the item's separate Sound attachment, tracking state in isPlay (0 idle, 2
				// downloading, 1 playing) rather than in Content links.
				OnClickListener soundClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						final WeiBoInfo _weiBoInfo = weiBoInfo;
						final String url = _weiBoInfo.Sound;
						// A tap while isPlay is 2 falls through both branches, so a download in
						// progress cannot be restarted.
						if (_weiBoInfo.isPlay == 0) {
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content.replace(
										"soundplay://" + soundKey, "sound://"
												+ soundKey);
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
							}
							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;
							final String fileName = WeiBoTool
									.getMD5String(url);
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper
										.getData(Static.recordPath
												+ fileName);
								if (speakPlay != null)
									speakPlay.Play(data);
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
											// After the download, plays only if this item is still
											// the tracked one; otherwise it returns to isPlay 0.
											if (_weiBoInfo == weiBoSound
													&& url == soundKey) {
												byte[] data = msg.getData()
														.getByteArray(
																"Data");
												if (speakPlay != null)
													speakPlay.Play(data);
												_weiBoInfo.isPlay = 1;
												myAdapter
														.notifyDataSetChanged();
											} else {
												_weiBoInfo.isPlay = 0;
												myAdapter
														.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}
								};
								new Thread(new Runnable() {
									@Override
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte(url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper
													.saveData(Static.recordPath
															+ fileName, data);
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
						} else if (_weiBoInfo.isPlay == 1
								&& weiBoSound != null) {
							// Stopping clears tracking only for the tracked sound, then stops
							// playback either way.
							if (soundKey == url) {
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
								weiBoSound = null;
								soundKey = null;
							}
							if (speakPlay != null) {
								speakPlay.EndPlay();
							}
							myAdapter.notifyDataSetChanged();
						}
					}
				};
				// Same attachment playback as soundClick, applied to the forwarded original's
				// Sound.
				OnClickListener soundForwardedClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						final WeiBoInfo _weiBoInfo = weiBoInfo.OriginalWeiBo;
						final String url = _weiBoInfo.Sound;
						if (_weiBoInfo.isPlay == 0) {
							if (speakPlay != null) {
								speakPlay.EndPlay(false);
							}
							if (weiBoSound != null) {
								weiBoSound.Content = weiBoSound.Content.replace(
										"soundplay://" + soundKey, "sound://"
												+ soundKey);
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
							}
							weiBoSound = _weiBoInfo;
							soundKey = _weiBoInfo.Sound;
							final String fileName = WeiBoTool
									.getMD5String(url);
							if (FileHelper.existFile(Static.recordPath
									+ fileName)) {
								_weiBoInfo.isPlay = 1;
								byte[] data = FileHelper
										.getData(Static.recordPath
												+ fileName);
								if (speakPlay != null)
									speakPlay.Play(data);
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
											if (_weiBoInfo == weiBoSound
													&& url == soundKey) {
												byte[] data = msg.getData()
														.getByteArray(
																"Data");
												if (speakPlay != null)
													speakPlay.Play(data);
												_weiBoInfo.isPlay = 1;
												myAdapter
														.notifyDataSetChanged();
											} else {
												_weiBoInfo.isPlay = 0;
												myAdapter
														.notifyDataSetChanged();
											}
										}
										super.handleMessage(msg);
									}
								};
								new Thread(new Runnable() {
									@Override
									public void run() {
										byte[] data = SendPost
												.getPropelPicByte(url);
										if (data == null) {
											handler.sendEmptyMessage(-1);
										} else {
											FileHelper
													.saveData(Static.recordPath
															+ fileName, data);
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
						} else if (_weiBoInfo.isPlay == 1
								&& weiBoSound != null) {
							if (soundKey == url) {
								if (weiBoSound.isPlay == 1)
									weiBoSound.isPlay = 0;
								weiBoSound = null;
								soundKey = null;
							}
							if (speakPlay != null) {
								speakPlay.EndPlay();
							}
							myAdapter.notifyDataSetChanged();
						}
					}
				};
				cell.init(ImageTarget, weiBoID);
				if(weiBoInfo.WeiBoType==4){
					cell.setWeiboType();
				}
				cell.setType(Type);
				// Count-tab taps carry the tab index in the view tag. The comment bar and the
				// mention tip are shown only on the comments tab.
				cell.setOnClickNum(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int type = (Integer) v.getTag();
						textLL.setVisibility(View.GONE);
						llPopupOut.setVisibility(View.GONE);
						Type = type;
						if (Type == 0) {
							if (strRecord != null && strRecord.length() > 0)
								llPopupOut.setVisibility(View.VISIBLE);
							textLL.setVisibility(View.VISIBLE);
							listView.onRefreshComplete();
							// A list that still contains its placeholder has no entries yet. It is
							// marked -2 and asks the server once, guarded by isDownReply.
							if (dataReply.contains(noReplyData)) {
								noReplyData.TempType = -2;
								if (!isDownReply) {
									isDownReply = true;
									flushData();
								}
							} else {
								// A loaded list resumes paging from its own last row, so addData
								// continues the tab that is now visible.
								dataTime = dataReply.get(dataReply.size() - 1).CreateTime;
							}
							myAdapter.setData(dataReply);
						} else if (Type == 1) {
							KeyBoardCancle();
							listView.onRefreshComplete();
							if (dataForwarded.contains(noForwardedData)) {
								noForwardedData.TempType = -2;
								if (!isDownForwarded) {
									isDownForwarded = true;
									flushData();
								}
							} else {
								dataTime = dataForwarded
										.get(dataForwarded.size() - 1).CreateTime;
							}
							myAdapter.setData(dataForwarded);
						} else if (Type == 2) {
							KeyBoardCancle();
							listView.onRefreshComplete();
							if (dataPraise.contains(noPraiseData)) {
								noPraiseData.TempType = -2;
								if (!isDownPraise) {
									isDownPraise = true;
									flushData();
								}
							} else {
								dataTime = dataPraise.get(dataPraise.size() - 1).CreateTime;
							}
							myAdapter.setData(dataPraise);
						}
					}
				});
				// Comment menu. Deletion is offered when the current user wrote this comment or
				// owns the post, and a mention is always offered.
				final OnClickListener click = new OnClickListener() {
					@Override
					public void onClick(View v) {
						speakPlay.EndPlay();
						boolean canDelete = false;
						// Compares both user ids with Static.getRegister's _id.
						if (weiBoInfo.UserID.equals(Static
								.getRegister(getApplicationContext())._id)
								|| headInfo.UserID
										.equals(Static
												.getRegister(getApplicationContext())._id)) {
							canDelete = true;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(WeiBoDetailListWebActivity.this);
						// With delete allowed, item 0 is delete after a confirm dialog and item 1
						// is mention. Otherwise item 0 is mention.
						if (canDelete) {
							builder.setItems(new String[] {
									getTextById(R.string.删除评论),
									getTextById(R.string.评论at) + weiBoInfo.NickName},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											switch (which) {
											case 0: {
												if (HttpClient
														.showLogin(getApplicationContext())) {
													final Mydialog _mydialog = new Mydialog(WeiBoDetailListWebActivity.this);
													_mydialog.setMyTitle(getTextById(R.string.提示));
													_mydialog.setMyMessage(getTextById(R.string.确定要删除吗));
													_mydialog.setPositiveButton(getTextById(R.string.确定),
															new View.OnClickListener() {
																public void onClick(View v) {
																	deleteComment(weiBoInfo.ID);
																	_mydialog.dismiss();
																}
															});
													_mydialog.setNegativeButton(getTextById(R.string.取消),
															new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	_mydialog.dismiss();
																}
															});
												}
												break;
											}
											case 1: {
												if (HttpClient
														.showLogin(getApplicationContext())) {
													String text = "";
													// In text mode the mention is placed before the
													// current input and the cursor moves to the end. A
													// name that is already mentioned only shows a toast.
													if (!btRecord
															.isShown()) {
														if (etContent
																.getText()
																.toString()
																.contains("@"
																		+ weiBoInfo.NickName
																		+ " ")) {
															Toast.makeText(
																	WeiBoDetailListWebActivity.this,
																	R.string.已at过此好友,
																	1000).show();
															break;
														}
														text = "@"
																+ weiBoInfo.NickName
																+ " "
																+ etContent
																		.getText()
																		.toString();
														SpannableString sp = FaceConversionUtil
																.getInstace(WeiBoDetailListWebActivity.this)
																.getExpressionString(
																		WeiBoDetailListWebActivity.this,
																		text);
														etContent
																.setText(sp);
														etContent
																.setSelection(etContent
																		.getText()
																		.toString()
																		.length());
													} else {
														// In voice mode the mention is added to strRecord,
														// counted and shown in the tip, and copied into the
														// input only when the input is empty.
														if (strRecord
																.contains("@"
																		+ weiBoInfo.NickName
																		+ " ")) {
															Toast.makeText(
																	WeiBoDetailListWebActivity.this,
																	R.string.已at过此好友,
																	1000).show();
															break;
														}
														strRecord += ("@"
																+ weiBoInfo.NickName + " ");
														if (etContent
																.getText()
																.toString()
																.equals("")) {
															etContent
																	.setText(FaceConversionUtil
																			.getInstace(WeiBoDetailListWebActivity.this)
																			.getExpressionString(
																					WeiBoDetailListWebActivity.this,
																					strRecord));
															etContent
																	.setSelection(etContent
																			.getText()
																			.toString()
																			.length());
														}
														countRecord++;
														RecordAt();
													}
												}
												break;
											}
											}
										}
									});
						} else {
							// Same mention handling as the case-1 branch above, for users who may
							// not delete this comment.
							builder.setItems(new String[] {getResources()
									.getString(R.string.评论at) + weiBoInfo.NickName },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											switch (which) {
											case 0: {
												if (HttpClient
														.showLogin(getApplicationContext())) {
													String text = "";
													if (!btRecord
															.isShown()) {
														if (etContent
																.getText()
																.toString()
																.contains("@"
																		+ weiBoInfo.NickName
																		+ " ")) {
															Toast.makeText(
																	WeiBoDetailListWebActivity.this,
																	R.string.已at过此好友,
																	1000).show();
															break;
														}
														text = "@"
																+ weiBoInfo.NickName
																+ " "
																+ etContent
																		.getText()
																		.toString();
														SpannableString sp = FaceConversionUtil
																.getInstace(WeiBoDetailListWebActivity.this)
																.getExpressionString(
																		WeiBoDetailListWebActivity.this,
																		text);
														etContent
																.setText(sp);
														etContent
																.setSelection(etContent
																		.getText()
																		.toString()
																		.length());
													} else {
														if (strRecord
																.contains("@"
																		+ weiBoInfo.NickName
																		+ " ")) {
															Toast.makeText(
																	WeiBoDetailListWebActivity.this,
																	R.string.已at过此好友,
																	1000).show();
															break;
														}
														strRecord += ("@"
																+ weiBoInfo.NickName + " ");
														if (etContent
																.getText()
																.toString()
																.equals("")) {
															etContent
																	.setText(FaceConversionUtil
																			.getInstace(WeiBoDetailListWebActivity.this)
																			.getExpressionString(
																					WeiBoDetailListWebActivity.this,
																					strRecord));
															etContent
																	.setSelection(etContent
																			.getText()
																			.toString()
																			.length());
														}
														countRecord++;
														RecordAt();
													}
												}
												break;
											}
											}
										}
									});
						}
						builder.create().show();
					}
				};
				// Opens the tapped user's page with their id, nickname, photo and sex.
				final OnClickListener photoClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						Static.jumpToMainPage(
								WeiBoDetailListWebActivity.this, weiBoInfo.UserID,
								weiBoInfo.NickName, weiBoInfo.Photo,
								weiBoInfo.Sex);

					}
				};

				// TempType: 0 微博本身, 1 评论, 2 转发, 3 点赞, 小于0 无数据
				if (weiBoInfo.TempType == 0) {
					// The header row gets full post data. Tapping a word in the content sets word,
					// calls showFanyi with the handler that later clears word, and redraws.
					cell.setWeiBoType(weiBoInfo.Type);
					cell.setData(
							weiBoInfo.Photo,
							weiBoInfo.NickName,
							weiBoInfo.Sex,
							weiBoInfo.CreateTime,
							weiBoInfo.Images,
							weiBoInfo.SoundSize,
							Uri.parse(weiBoInfo.Sound),
							weiBoInfo.isPlay,
							WeiBoTool.AnalyzeWord(
									weiBoInfo.Content,
									WeiBoDetailListWebActivity.this,
									playEvent,
									new WeiBoToolEvent() {
										@Override
										public void PlayEvent(Object o) {
											//点击文字时翻译
											if(!o.toString().equals("")){
												MobclickAgent.onEvent(WeiBoDetailListWebActivity.this,"cc_6");
												word = o.toString();
												showFanyi(word, handler);
												myAdapter.notifyDataSetChanged();
											}
										}
									}, word, true), weiBoInfo.IsZan, weiBoInfo.AddressName, weiBoInfo.Lat, weiBoInfo.Lng);
					// Web posts attach both the page view and its loading view to the header cell.
					if(weiBoInfo.WeiBoType == 4) {
						cell.setDaRen(webView);
						cell.setDaRen(webViewLoad);
					}
					cell.setNumData(weiBoInfo.Comment, weiBoInfo.ZhuanFa,
							weiBoInfo.Zan, weiBoInfo.ZanWai,
							weiBoInfo.IsZan == 1);
					
					// The more menu offers copy, delete and report to the post owner, and copy and
					// report to everyone else.
					cell.setOnClickTop(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final Mydialog dialog = new Mydialog(
									WeiBoDetailListWebActivity.this);
							dialog.setMyTitle(getText(R.string.更多).toString());
							if (headInfo.UserID.equals(Static
									.getRegister(getApplicationContext())._id)) {
								dialog.setMyItem(new String[] { "复制正文",
										getTextById(R.string.删除动态),
										getText(R.string.举报动态).toString() },
										new OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												dialog.dismiss();
												if(position ==0){
													ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

													// Copies the result of WeiBoTool.AnalyzeCopy on the
													// content, not the raw content string.
													clip.setText(WeiBoTool.AnalyzeCopy(weiBoInfo.Content));

													Toast.makeText(WeiBoDetailListWebActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
												}else if (position == 1) {
													deleteBbsPost(weiBoID);
												} else {
													// 举报动态
													HashMap<String, Object> map = new HashMap<String, Object>();
													// Reporting posts targetType 1 and this post's id to
													// HttpAddress.WEIBO_JUBAO and shows the server's
													// message whatever the result.
													map.put("targetType", 1);
													map.put("targetID", weiBoID);
													HandlerEvent<Object> handev = new HandlerEvent<Object>() {
														@Override
														public void handleMessage(
																HttpResult<Object> result) {
															super.handleMessage(result);
															if (result.Result == 0) {
																Toast.makeText(WeiBoDetailListWebActivity.this, result.Message, Toast.LENGTH_LONG).show();
															} else {
																Toast.makeText(WeiBoDetailListWebActivity.this, result.Message, Toast.LENGTH_LONG).show();
																
															}
														}
													};
													HttpClient.PostData(getApplicationContext(), HttpAddress.WEIBO_JUBAO, map, handev, Object.class);
												}
											}

										}

								);
							}else{
								// For non-owners, position 0 copies and any other position
								// reports.
								dialog.setMyItem(
										new String[] {"复制正文", getTextById(R.string.举报动态) },
										new OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												dialog.dismiss();
												if(position ==0){
													
													ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

													clip.setText(WeiBoTool.AnalyzeCopy(weiBoInfo.Content));
													
													Toast.makeText(WeiBoDetailListWebActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
												}else{
													// 举报动态
													HashMap<String, Object> map = new HashMap<String, Object>();
													map.put("targetType", 1);
													map.put("targetID", weiBoID);
													HandlerEvent<Object> handev = new HandlerEvent<Object>() {
														@Override
														public void handleMessage(
																HttpResult<Object> result) {
															super.handleMessage(result);
															if (result.Result == 0) {
																Toast.makeText(WeiBoDetailListWebActivity.this, result.Message, Toast.LENGTH_LONG).show();
															} else {
																Toast.makeText(WeiBoDetailListWebActivity.this, result.Message, Toast.LENGTH_LONG).show();
																
															}
														}
													};
													HttpClient.PostData(getApplicationContext(), HttpAddress.WEIBO_JUBAO, map, handev, Object.class);
												}
											}
										});
							}
						}
					});
					cell.setOnClickPhoto(photoClick);
					// Forwards show the original's nickname, media and content inside the header
					// cell.
					if (weiBoInfo.OriginalWeiBo != null) {
						cell.setForwardedData(
								"@" + weiBoInfo.OriginalWeiBo.NickName,
								weiBoInfo.OriginalWeiBo.Images,
								weiBoInfo.OriginalWeiBo.SoundSize,
								Uri.parse(weiBoInfo.OriginalWeiBo.Sound),
								weiBoInfo.OriginalWeiBo.isPlay,
								WeiBoTool
										.Analyze(
												weiBoInfo.OriginalWeiBo.Content,
												WeiBoDetailListWebActivity.this,
												playEventForwarded,
												new WeiBoToolEvent() {
													@Override
													public void PlayEvent(
															Object o) {
														// An empty event value means the content was tapped
														// outside a word, which opens the original's own
														// detail screen unless it was deleted.
														if(o.toString().equals("")) {
															if (weiBoInfo.OriginalWeiBo.IsDelete != 1) {
																startActivity(new Intent(
																		WeiBoDetailListWebActivity.this,
																		WeiBoDetailListWebActivity.class)
																		.putExtra(
																				"WeiBoID",
																				weiBoInfo.OriginalWeiBo.ID)
																		.putExtra(
																				"ZhaDuiID",
																				weiBoInfo.OriginalWeiBo.ZhaDuiID));
																overridePendingTransition(
																		R.anim.hor_in,
																		R.anim.hor_out);
															}
														}else{
															MobclickAgent.onEvent(WeiBoDetailListWebActivity.this,"cc_6");
															word = o.toString();
															showFanyi(word, handler);
															myAdapter.notifyDataSetChanged();
														}
													}
												}, word), weiBoInfo.OriginalWeiBo.ID, isScroll);
						// A deleted original gets no click listener, so its block cannot be
						// opened.
						if (weiBoInfo.OriginalWeiBo.IsDelete == 1) {
							cell.setOnClickForwardedLL(null);
						} else {
							cell.setOnClickForwardedLL(new OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(
											WeiBoDetailListWebActivity.this,
											WeiBoDetailListWebActivity.class)
											.putExtra("WeiBoID",
													weiBoInfo.OriginalWeiBo.ID)
											.putExtra(
													"ZhaDuiID",
													weiBoInfo.OriginalWeiBo.ZhaDuiID));
									overridePendingTransition(R.anim.hor_in,
											R.anim.hor_out);
								}
							});
						}
						// An original of type 4 gets the forwarded page view and its loading view.
						if(weiBoInfo.OriginalWeiBo.WeiBoType == 4){
							cell.setForwardedDaRen(forwardedWebView);
							cell.setForwardedDaRen(forwardedWebViewLoad);
						}
					}
					// The cell reports the new like state, and the count changes locally without a
					// reload. For example, Zan 5 becomes 6 on a like and 4 on an unlike.
					cell.setOnEventPraise(new WeiBoDetailListCellEvent() {
						@Override
						public void Break(Object o) {
							weiBoInfo.IsZan = ((Integer) o).intValue();
							if (((Integer) o).intValue() == 1)
								weiBoInfo.Zan++;
							else
								weiBoInfo.Zan--;
						}
					});
					cell.setOnClickSound(soundClick);
					cell.setOnClickForwardedSound(soundForwardedClick);
				} else if (weiBoInfo.TempType == 1) {
					// Comment rows. Tapping outside a word opens the comment menu through
					// click.onClick(null).
					cell.setReplyType(weiBoInfo.Type);
					cell.setReplyData(weiBoInfo.Photo, weiBoInfo.NickName,
							weiBoInfo.Sex, weiBoInfo.CreateTime,
							WeiBoTool.AnalyzeWord(weiBoInfo.Content,
									WeiBoDetailListWebActivity.this, playEvent,
									new WeiBoToolEvent() {
										@Override
										public void PlayEvent(Object o) {
											if(o.toString().equals("")){
												click.onClick(null);
											}else{
												MobclickAgent.onEvent(WeiBoDetailListWebActivity.this,"cc_6");
												word = o.toString();
												showFanyi(word, handler);
												myAdapter.notifyDataSetChanged();
											}
										}
									}, word, true), weiBoInfo.SoundSize,
							Uri.parse(weiBoInfo.Sound), weiBoInfo.isPlay);
					cell.setOnClickReplySound(soundClick);
					cell.setOnClickReply(click);
					cell.setOnClickReplyPhoto(photoClick);
				} else if (weiBoInfo.TempType == 2) {
					// Forward rows. Tapping the text or the row opens that forward's own detail
					// screen unless it was deleted.
					cell.setReplyType(weiBoInfo.Type);
					cell.setReplyData(weiBoInfo.Photo, weiBoInfo.NickName,
							weiBoInfo.Sex, weiBoInfo.CreateTime,
							WeiBoTool.AnalyzeWord(weiBoInfo.Content,
									WeiBoDetailListWebActivity.this, playEvent,
									new WeiBoToolEvent() {
										@Override
										public void PlayEvent(Object o) {
											if(o.toString().equals(""))
											{
												if (weiBoInfo.IsDelete != 1) {
													startActivity(new Intent(
															WeiBoDetailListWebActivity.this,
															WeiBoDetailListWebActivity.class)
															.putExtra(
																	"WeiBoID",
																	weiBoInfo.ID)
															.putExtra(
																	"ZhaDuiID",
																	weiBoInfo.ZhaDuiID));
													overridePendingTransition(
															R.anim.hor_in,
															R.anim.hor_out);
												}
											}else{
												MobclickAgent.onEvent(WeiBoDetailListWebActivity.this,"cc_6");
												word = o.toString();
												showFanyi(word, handler);
												myAdapter.notifyDataSetChanged();
											}
										}
									}, word, true), weiBoInfo.SoundSize,
							Uri.parse(weiBoInfo.Sound), weiBoInfo.isPlay);
					cell.setOnClickReplySound(soundClick);
					cell.setOnClickReply(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (weiBoInfo.IsDelete != 1) {
								startActivity(new Intent(
										WeiBoDetailListWebActivity.this,
										WeiBoDetailListWebActivity.class)
										.putExtra("WeiBoID", weiBoInfo.ID)
										.putExtra("ZhaDuiID",
												weiBoInfo.ZhaDuiID));
								overridePendingTransition(R.anim.hor_in,
										R.anim.hor_out);
							}
						}
					});
					cell.setOnClickReplyPhoto(photoClick);
				} else if (weiBoInfo.TempType == 3) {
					// Like rows show only the liker's photo, name, sex and time, with a fallback
					// label for an empty nickname. They have no row click.
					cell.setNoReplyType(weiBoInfo.Type);
					cell.setNoReplyList(
							weiBoInfo.Photo,
							weiBoInfo.NickName.equals("") ? getTextById(R.string.来自外部游客)
									: weiBoInfo.NickName, weiBoInfo.Sex,
							weiBoInfo.CreateTime);
					cell.setOnClickNoReply(null);

					cell.setOnClickNoReplyPhoto(photoClick);
				} else if (weiBoInfo.TempType < 0) {
					// Placeholder rows pass their negative TempType so the cell can draw the empty
					// or loading state.
					cell.setNoData(weiBoInfo.TempType);
				}
			}
			return cell;
		}
	}
}
