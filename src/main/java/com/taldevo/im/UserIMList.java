/*
 * Shows one chat conversation with the partner in userID and lets the user send text with emoji,
 * photos, voice clips and speaking-practice invitations. Every send first writes a row to the
 * local message table with sendtype 1, then posts to the server, and the HTTP callback rewrites
 * that row as 2 on success or 3 on failure. After each change, updateList reloads the newest
 * rowLimit rows through loadDB into myAdapter. Scrolling to the top raises rowLimit and loads the
 * larger window on a worker thread, which hands the list back through flushHandler. Recording runs
 * from recordSendBtn touches through the shared speakPlay to speakSend and sendSound; playback
 * marks a voice row by adding 10 to its sendtype, and cleSpeak takes that marker off again.
 */
package com.taldevo.im;

import SelmeTra.HashTableXml;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.common.DataBase;
import com.taldevo.common.MyMediaPlayer;
import com.taldevo.face.FaceConversionUtil;
import com.taldevo.face.InitFaceView;
import com.taldevo.gallery.ActPhptoGallery;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.weibo.activity.ActPhoto;
import com.taldevo.weibo.activity.GeRenKongJianActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import weibo.ImageUtils;

/**
 * Chat screen for a single partner. It is static-free except for isRun and userID, which other
 * code can read to tell whether this screen is in front and which conversation it shows.
 */
public class UserIMList extends ZuniActivity{

	myAdapter adapter;// 消息列表

	/**
	 * Text of the visible "load earlier" header. It switches to a loading string while a page is
	 * fetched and back to im_word16 when the page arrives.
	 */
	TextView listHeadTextView;
	/**
	 * Visible list header, hidden whenever fewer than 40 entries are loaded, because then there is
	 * nothing older to page in.
	 */
	View listHeadView;
	/**
	 * One-pixel spacer header added before listHeadView. Because of it the list always has two
	 * header rows, and the scroll and selection arithmetic adds or subtracts 2 for them.
	 */
	View listHeadNullView;
	// 界面控件
	ImageView cameraBtn, photoBtn, yuliaoBtn;

	View faceView;
	ListView listView;
	EditText textEditText;// 输入框
	RelativeLayout faceBtn;

	Button recordBtn, recordSendBtn;
	ImageButton moreBtn;
	View moreLay;
	View btSend;
	Vibrator vibrator;

	/**
	 * Set on the first touch-scroll of a gesture so the keyboard and panels are closed only once;
	 * cleared again when scrolling goes idle.
	 */
	boolean isScrollList;

	TextView timeTv;

	/**
	 * True between onResume and onPause. messageDetailHandler drops incoming messages while it is
	 * false.
	 */
	public static boolean isRun;
	boolean isInfo;
	/**
	 * Empty when nothing plays, the messageid of the clip being played, or "1" after the user
	 * stopped playback by hand. The "1" value keeps the play-finished event from resetting rows a
	 * second time.
	 */
	String speakID = "";

	/**
	 * Size of the query window in loadDB: the number of newest database rows read. It starts at
	 * 40, grows by 40 per page, and goes back to 40 after every new outgoing message.
	 */
	int rowLimit = 40;
	/**
	 * itemList size after the last load, time-separator rows included. The page handler compares
	 * the new size with it to find how many rows were added.
	 */
	int loadedRows = 0;
	/**
	 * Paging trigger state driven by onScroll. A positive value means the list was last seen
	 * scrolled down, 0 means the top was reached, and -1 means a page was already requested for
	 * this visit to the top. The initial 2 lets the first arrival at the top load a page.
	 */
	int isScroll = 2;
	/**
	 * 0录音中 1松开发送 2取消发送
	 */
	int isOK;
	boolean isSoundDelete = false;
	/**
	 * Timestamp used as the camera file name. It is kept in a field so onActivityResult can
	 * rebuild the same path after the camera returns.
	 */
	long cameraTime;

	/**
	 * Partner id of the conversation shown. It is static and is overwritten by onCreate and
	 * onNewIntent.
	 */
	public static String userID;
	int userType;
	int userSex;
	String userPhoto;
	String nickName;

	/**
	 * Screen width and height in pixels, despite the names. Cells use xdpi to cap image width at
	 * 40% of the screen.
	 */
	int xdpi, ydpi;

	ImageButton recordImageButton;

	boolean isClose;
	ProgressDialog dialog;
	/**
	 * Result code of the last friend request: -1 while waiting, otherwise the Result value from
	 * the server reply, which the dismiss listener turns into a dialog.
	 */
	int isType;
	String cmd;
	boolean isSendFriend;
	/**
	 * Set to 1 by the invitation callbacks before they dismiss their progress dialog, so the
	 * dismiss listener knows to show the network-error dialog.
	 */
	int error = 0;
	Handler handler;

	View vZhe;

	Handler soundErrorHandler;
	Handler speakBreak;
	LinearLayout soundErrorLL;
	TextView soundErrorTV;
	Timer soundErrorTimer;

	// 录音动画
	FrameLayout soundAnimFL;
	RelativeLayout soundAnimRL;
	LinearLayout soundDeleteIV;
	RelativeLayout soundRL;
	/**
	 * Full height of the volume meter, read from the layout in createView before showSoundLay
	 * shrinks it to 0. setSoundHeight scales this value by the volume percentage.
	 */
	int soundRLHeight;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isInfo = false;
		userID = intent.getStringExtra("UserID");
		cmd = intent.getStringExtra("CMD");
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// When messageList holds an entry for this partner, the entries are removed from
		// messageList and messageNumList, and RemoveTop is called with the stored id plus 100.
		if (MessageHelper.messageList.containsKey(userID)) {
			int _id = MessageHelper.messageList.get(userID);
			MessageHelper.messageList.remove(userID);
			MessageHelper.messageNumList.remove(userID);
			MessageHelper.RemoveTop(_id + 100);
		}
		getFriend();
		setError();
		cleSpeak();
		updateList();
		command();

		if (userType == 4) {
			findViewById(R.id.righthehe_im).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.righthehe_im).setVisibility(View.INVISIBLE);
		}
	}

	void command() {
		// Only the "yuliao N" command is acted on. N must be a second space-separated integer
		// token; for example "yuliao 1" sends an invitation of type 1, which picks the im_word21
		// wording.
		if (cmd != null) {
			if (cmd.split(" ")[0].equals("yuliao")) {
				sendYuLiao(Integer.valueOf(cmd.split(" ")[1]));
			}
		}
	}

	// 界面开始创建
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRun = true;

		// The intent supplies UserID, which must be set before createView because every database
		// query in it filters on userID, plus the optional CMD and the Info flag.
		Intent _intent = getIntent();
		userID = _intent.getStringExtra("UserID");
		cmd = _intent.getStringExtra("CMD");
		isInfo = _intent.getBooleanExtra("Info", false);
		setContentView(R.layout.user_im_list);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		xdpi = dm.widthPixels;
		ydpi = dm.heightPixels;

		vZhe = findViewById(R.id.v_user);
		createView(this);
		// Runs on the main thread when the one-second error timer fires. It puts the default error
		// text back, because showSoundRecordError overwrites it, and then hides the overlay.
		soundErrorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				soundErrorTV.setText(R.string.uil_word3);
				hideSoundError();
				super.handleMessage(msg);
			}
		};

		// Receives recordings from the SpeakPlay callback. A null byte array means recording
		// failed and shows the microphone error; otherwise sendSound decides between sending and
		// discarding.
		speakSend = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				byte[] _data = msg.getData().getByteArray("Data");
				if (_data != null) {
					hideSoundLay();
					sendSound(_data, null);
				}
				else {
					showSoundRecordError();
				}
				super.handleMessage(msg);
			}
		};

		// Message codes: 0 reloads the list, 1 reloads and jumps to the newest row, and 2 carries
		// a larger page loaded on a worker thread in msg.obj.
		flushHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0 || msg.what == 1) {
					updateList();
				}
				if (msg.what == 1) {
					listView.setSelection(adapter.getCount());
				}
				if (msg.what == 2) {
					adapter.itemList = (ArrayList<HashMap<String, Object>>) msg.obj;
					adapter.notifyDataSetChanged();
					listHeadTextView.setText(getResources().getString(R.string.im_word16));
					// Keeps the reading position after older rows are prepended. itemList.size() -
					// loadedRows is the number of rows just added, and +2 skips the two header
					// views. For example, going from 45 to 88 rows selects position 45, offset
					// 47dp from the top.
					listView.setSelectionFromTop(adapter.itemList.size() - loadedRows + 2, dip2px(getApplicationContext(), 47f));
					// If the page brought no new entries, the history is exhausted, so both
					// headers are hidden and paging stops showing.
					if (loadedRows == adapter.itemList.size()) {
						listHeadView.setVisibility(View.GONE);
						listHeadNullView.setVisibility(View.GONE);
					}
					loadedRows = adapter.itemList.size();
				}
			}
		};

		// When this runs in onCreate, userType has already been filled by getFriend inside
		// createView.
		if (userType == 4) {
			findViewById(R.id.righthehe_im).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.righthehe_im).setVisibility(View.INVISIBLE);
		}
		KeyBoardCancle();
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		faceView.setVisibility(View.GONE);
		moreLay.setVisibility(View.GONE);
		btSend.setVisibility(View.GONE);
		// Flips the input bar to the opposite of its layout default, so with the record button
		// visible in the layout the screen opens in text mode.
		if (recordBtn.getVisibility() == View.VISIBLE) {
			textEditText.setVisibility(View.VISIBLE);
			recordImageButton.setBackgroundResource(R.drawable.z_new_record_select);
			recordBtn.setVisibility(View.GONE);
		} else {
			textEditText.setVisibility(View.GONE);
			recordImageButton.setBackgroundResource(R.drawable.z_new_keyboard_select);
			recordBtn.setVisibility(View.VISIBLE);
		}

	}

	// 更新内容方法
	public void updateList() {
		// Rebuilds the whole list from the database on the calling thread. With fewer than 40
		// entries, separators included, the headers are hidden because no earlier page exists.
		adapter.itemList = loadDB();
		if (adapter.itemList.size() < 40) {
			listHeadView.setVisibility(View.GONE);
			listHeadNullView.setVisibility(View.GONE);
		} else {
			listHeadView.setVisibility(View.VISIBLE);
			listHeadNullView.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	// 更新内容方法
	public void updateNoDataList() {

		adapter.notifyDataSetChanged();
	}

	// 回调函数
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 is the camera started from cameraBtn and 6 is the in-app gallery started
		// from photoBtn. Both send the picture with isType true, so it is re-encoded at reduced
		// size before upload.
		switch (requestCode) {
		case 5:
			// The camera result code is not checked; the existence of the file named after
			// cameraTime decides whether a photo was taken.
			if (FileHelper.existFile(Static.photoPath + cameraTime + ".jpg")) {
				// The media-scanner broadcast makes the new camera file visible to other apps
				// before it is sent.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(Static.photoPath + cameraTime + ".jpg"));
				intent.setData(uri);
				sendBroadcast(intent);
				sendPhoto(Static.photoPath + cameraTime + ".jpg", true, null);
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				String fileName = data.getStringExtra("imagePath");
				if (fileName != null)
					sendPhoto(fileName, true, null);

			}
			break;
		}

	}

	// 创建控件方法
	public void createView(final Activity activity) {
		// Order matters: stale sending rows are marked failed and voice-playing markers are
		// cleared before getFriend loads the partner and the first loadDB reads the rows.
		setError();
		cleSpeak();
		getFriend();
		if (MessageHelper.messageList.containsKey(userID)) {
			int _id = MessageHelper.messageList.get(userID);
			MessageHelper.messageList.remove(userID);
			MessageHelper.messageNumList.remove(userID);
			MessageHelper.RemoveTop(_id + 100);
		}
		moreLay = (View) activity.findViewById(R.id.more_lay);

		// The emoji panel is built by InitFaceView inside this activity's layout before
		// ll_facechoose is looked up.
		new InitFaceView().createFaceView(activity);

		faceView = (View) activity.findViewById(R.id.ll_facechoose);
		// The emoji button opens or closes the emoji panel in place of the more panel.
		faceBtn = (RelativeLayout) findViewById(R.id.rl_face);
		faceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardCancle();
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				recordImageButton.setBackgroundResource(R.drawable.z_new_record_select);
				recordBtn.setVisibility(View.GONE);
				textEditText.setVisibility(View.VISIBLE);
				moreLay.setVisibility(View.GONE);
				faceView.setVisibility(faceView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		cameraBtn = (ImageView) findViewById(R.id.tb_photo);
		cameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception while creating the directory or starting the capture intent, such
				// as no camera app, ends in the "no camera" toast.
				try {
					File file = new File(Static.photoPath);
					file.mkdirs();
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					cameraTime = System.currentTimeMillis();
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Static.photoPath + cameraTime + ".jpg")));
					startActivityForResult(getImageByCamera, 5);
				} catch (Exception e) {
					Toast.makeText(UserIMList.this, "没有可用的相机", Toast.LENGTH_SHORT).show();
				}
			}
		});

		photoBtn = (ImageView) findViewById(R.id.iv_new_tupian);
		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserIMList.this, ActPhptoGallery.class);
				intent.putExtra("isFromSelectImage", true);
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});

		// ========================== 更多=======================
		moreBtn = (ImageButton) findViewById(R.id.ib_move);
		moreBtn.setTag(null);
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while vZhe, the overlay shown during recording, is visible.
				if (vZhe != null && vZhe.isShown()) {

				} else {
					KeyBoardCancle();
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					recordImageButton.setBackgroundResource(R.drawable.z_new_record_select);
					recordBtn.setVisibility(View.GONE);
					textEditText.setVisibility(View.VISIBLE);
					// With the emoji panel open, a tap swaps it for the more panel; otherwise the
					// tap toggles the more panel.
					if (faceView.getVisibility() == View.VISIBLE) {
						moreLay.setVisibility(View.VISIBLE);
						faceView.setVisibility(View.GONE);
					} else if (moreLay.getVisibility() == View.VISIBLE) {
						moreLay.setVisibility(View.GONE);
					} else {
						moreLay.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		// ======================返回=====================
		recordBtn = (Button) findViewById(R.id.btn_record);
		findViewById(R.id.leftbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View args0) {
				if (isInfo) {
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				} else {
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				}
			}
		});
		// ========================发布=======================
		// 文本录音按钮
		recordImageButton = (ImageButton) findViewById(R.id.ib_record);
		recordImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored during recording. Otherwise it toggles between text mode, which shows
				// the field and keyboard, and voice mode, which shows the hold-to-talk button; the
				// send button reappears only when the field already holds text.
				if (vZhe != null && vZhe.isShown()) {

				} else {
					KeyBoardCancle();
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					faceView.setVisibility(View.GONE);
					moreLay.setVisibility(View.GONE);
					if (recordBtn.getVisibility() == View.VISIBLE) {
						textEditText.setVisibility(View.VISIBLE);
						recordImageButton.setBackgroundResource(R.drawable.z_new_record_select);
						recordBtn.setVisibility(View.GONE);
						textEditText.setFocusable(true);
						textEditText.setFocusableInTouchMode(true);
						textEditText.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) textEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(textEditText, 0);
						if (textEditText.getText() != null && !textEditText.getText().toString().equals("")) {
							btSend.setVisibility(View.VISIBLE);
						}
					} else {
						btSend.setVisibility(View.GONE);
						textEditText.setVisibility(View.GONE);
						recordImageButton.setBackgroundResource(R.drawable.z_new_keyboard_select);
						recordBtn.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		textEditText = (EditText) findViewById(R.id.et_text);

		faceView.setVisibility(View.GONE);

		textEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field closes both panels and opens the keyboard. Returning false
				// lets the EditText still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					faceView.setVisibility(View.GONE);
					moreLay.setVisibility(View.GONE);
					textEditText.setFocusable(true);
					textEditText.setFocusableInTouchMode(true);
					textEditText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) textEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(textEditText, 0);
					if (moreBtn.getTag() != null) {
						moreBtn.setTag(null);
					}
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				return false;
			}
		});
		textEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The send button is shown only while the field holds at least one character.
				if (arg0.toString().length() > 0) {
					btSend.setVisibility(View.VISIBLE);
				} else {
					btSend.setVisibility(View.GONE);
				}
			}
		});
		// 发送按钮监听
		btSend = (View) findViewById(R.id.btn_send);
		btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is cleared even when nothing is sent. Only plain spaces are stripped
				// for the emptiness check, so "   " sends nothing while a lone tab or newline is
				// sent.
				String _text = textEditText.getText().toString();
				textEditText.setText("");
				if (_text.replace(" ", "").length() != 0) {
					sendMessage(_text, null);
				}
			}
		});
		// 录音按钮
		recordSendBtn = (Button) findViewById(R.id.btn_record);
		// Press starts recording, release stops it, and the finger's y position relative to the
		// button decides the outcome. A release above the top edge (y <= 0) cancels, anything else
		// sends. The result arrives later through the SpeakPlay event, speakSend and sendSound.
		recordSendBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					recordSendBtn.setText(getString(R.string.松开结束));
					showSoundLay();
					KeyBoardCancle();
					faceView.setVisibility(View.GONE);
					moreLay.setVisibility(View.GONE);
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					isOK = 0;
					// speakPlay is created lazily here in case onResume has not created it yet.
					if (speakPlay == null)
						createSpeakPlay();
					try {
						speakPlay.Record();
					} catch (Exception e) {
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					recordSendBtn.setText(getString(R.string.按住说话));
					if (event.getY()>0) {
						isOK = 1;
					}
					else{
						isOK = 2;
					}
					try {
						// EndRecord triggers the recording-finished event; isOK must already be
						// set, because sendSound reads it to drop a cancelled clip.
						speakPlay.EndRecord();
					} catch (Exception e) {
					}
				}
				// 检查是否可以弹出提示
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// isSoundDelete keeps the overlay from being redrawn on every move event; it
					// changes only when the finger crosses y = 0 in either direction.
					if (event.getY() > 0 && isSoundDelete) {
						isOK = 1;
						hideSoundDelete();
						isSoundDelete = false;
					} else if (event.getY() <= 0 && !isSoundDelete) {
						isOK = 2;
						showSoundDelete();
						isSoundDelete = true;
					}
				}
				// Returning false lets the Button still see the touch.
				return false;
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		View _head1 = getNewHead();
		listHeadView = _head1.findViewById(R.id.lay);
		listHeadTextView = (TextView) listHeadView.findViewById(R.id.tv_title);
		View _head2 = getNewHead();
		listHeadNullView = _head2.findViewById(R.id.lay);
		// The spacer header is squeezed to 1 pixel and emptied so it takes no visible space.
		listHeadNullView.getLayoutParams().height = 1;
		((TextView) listHeadNullView.findViewById(R.id.tv_title)).setText("");

		adapter = new myAdapter(this, loadDB());
		loadedRows = adapter.itemList.size();

		if (adapter.itemList.size() < 40) {
			listHeadView.setVisibility(View.GONE);
			listHeadNullView.setVisibility(View.GONE);
		}
		// The spacer is added first and the loading header second; both count as list positions 0
		// and 1 ahead of the adapter rows.
		listView.addHeaderView(_head2);
		listView.addHeaderView(_head1);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {
			int _scrollState = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				_scrollState = scrollState;
				// Fetches the next page once the user lets the list settle at the top. isScroll is
				// set to -1 first so one visit to the top requests only one page.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isScroll == 0) {
					isScroll = -1;
					// rowLimit can drop below 40 through deleteMessage, and then no further page is
					// fetched.
					if (rowLimit < 40) {
						return;
					}
					// The window grows before the thread starts, so the worker's loadDB call reads
					// the new limit, for example 40 to 80.
					rowLimit += 40;
					listHeadTextView.setText(getResources().getString(R.string.正在加载));
					// 创建线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The list is handed to the main thread as what=2, where it replaces
							// itemList and restores the reading position.
							flushHandler.obtainMessage(2, loadDB()).sendToTarget();
						}
					}).start();
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&isScrollList==false) {
					isScrollList=true;
					KeyBoardCancle();
					faceView.setVisibility(View.GONE);
					moreLay.setVisibility(View.GONE);
				}
				if (scrollState==OnScrollListener.SCROLL_STATE_IDLE) {
					isScrollList=false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reaching the top moves isScroll to 0, and only from a positive value, so the -1
				// left by a request stays until the user scrolls down again.
				if (isScroll > 0 && firstVisibleItem == 0) {
					isScroll = 0;
				}
				if (firstVisibleItem > 0) {
					isScroll = firstVisibleItem;
				}
				// Auto-scroll stays on only while the last row is on screen. For example, with 2
				// headers and 50 rows, firstVisibleItem 40 and visibleItemCount 12 gives 40 + 12 -
				// 2 = 50, which is at least 50, so new rows scroll into view; otherwise the
				// position is left alone.
				if (firstVisibleItem+visibleItemCount-2 >= adapter.itemList.size()) {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				else {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyBoardCancle();
				faceView.setVisibility(View.GONE);
				moreLay.setVisibility(View.GONE);
			}
		});

		yuliaoBtn = (ImageView) findViewById(R.id.iv_new_yaoqing);
		yuliaoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View args0) {
				invateToSpeaking();
			}

			private void invateToSpeaking() {

				// Static.recordTime holds the time of the last invitation; a new one is handled
				// only when more than 60000 ms have passed, otherwise the interval toast is shown.
				if (System.currentTimeMillis() - Static.recordTime > 60000) {
					Static.recordTime = System.currentTimeMillis();
					final Mydialog mydialog = new Mydialog(UserIMList.this);
					mydialog.setMyTitle(null);
					mydialog.setMyMessage(getResources().getString(R.string.当前正在_练口语_中_无法邀请));
					mydialog.setPositiveButton(null, new OnClickListener() {

						@Override
						public void onClick(View v) {
							mydialog.dismiss();
						}
					});
					mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
				}
				else{
					Toast.makeText(UserIMList.this, getText(R.string.距上次邀请好友_练口语_的时间间隔不得少于60秒), Toast.LENGTH_SHORT).show();
				}
			}

		});

		command();

		// An empty byte array is posted through MessageHelper.sendMessageHandler each time the
		// local message table changes.
		MessageHelper.sendMessageHandler(new byte[0]);

		soundAnimRL = (RelativeLayout) findViewById(R.id.rl_sound_anim);
		soundAnimFL = (FrameLayout) findViewById(R.id.fl_sound_anim);
		soundDeleteIV = (LinearLayout) findViewById(R.id.iv_sound_delete);
		soundErrorLL = (LinearLayout) findViewById(R.id.iv_sound_error);
		soundErrorTV = (TextView) findViewById(R.id.tv_error);
		timeTv = (TextView) findViewById(R.id.tv_time_time);
		soundRL = (RelativeLayout) findViewById(R.id.rl_sound);

		// Captured before showSoundLay sets the height to 0, so it keeps the full layout height.
		soundRLHeight = soundAnimFL.getLayoutParams().height;

		// Volume messages carry the percentage in msg.what, posted from the SpeakPlay volume
		// callback.
		soundAnim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setSoundHeight(msg.what);
				super.handleMessage(msg);
			}
		};
	}

	public void zuobiaoji2(View v) {
		// Writes an incoming (ismy 0), already-sent (sendtype 2) row of type 221 for this partner
		// and reloads the list.
		ContentValues _cv = new ContentValues();
		_cv.put("messageid", UUID.randomUUID().toString());
		_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
		_cv.put("userid", userID);
		_cv.put("type", 221);
		_cv.put("message", "mark");
		_cv.put("createon", System.currentTimeMillis());
		_cv.put("ismy", 0);
		_cv.put("sendtype", 2);
		DataBase.Replace(UserIMList.this, "message", _cv);
		updateList();
	}

	// 关闭对话框
	void close() {
		if (dialog != null)
			dialog.dismiss();
	}

	// 发送消息
	void sendMessage(String text, final ContentValues cv) {
		// The analytics event name depends on whether the partner is a stranger or a friend.
		if (isMos(userID)) {
			// 陌生人
			MobclickAgent.onEvent(getApplicationContext(), "xx_5");
		} else {
			// 普通好友
			MobclickAgent.onEvent(getApplicationContext(), "xx_2");
		}
		final ContentValues _cv;
		if (cv == null)
			_cv = new ContentValues();
		else
			_cv = cv;
		if (cv == null) {
			_cv.put("messageid", UUID.randomUUID().toString());
			_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
			_cv.put("userid", userID);
			_cv.put("type", 0);
			_cv.put("message", text);
			_cv.put("createon", System.currentTimeMillis());
			_cv.put("ismy", 1);
			_cv.put("sendtype", 1);
		}
		// The value returned by Replace is stored under "id", so the Replace calls in the callback
		// carry it too.
		_cv.put("id", DataBase.Replace(UserIMList.this, "message", _cv));
		if (cv == null) {
			MessageHelper.sendMessageHandler(new byte[0]);
			// A new outgoing message resets the window to the newest 40 rows. loadedRows then
			// becomes the baseline that the next page load is measured against.
			rowLimit = 40;
		}
		updateList();
		// loadedRows is reset after the reload so the next page load measures only the rows it
		// adds.
		if (cv == null) {
			loadedRows = adapter.itemList.size();
			listView.setSelection(adapter.getCount());
		}
		// 数据
		final HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("UserID", userID);
		pam.put("Type", 0);
		pam.put("Message", text);
		// 处理
		HandlerEvent<Object> handler = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				if (result.Result == 0) {
					_cv.put("sendtype", 2);
					DataBase.Replace(UserIMList.this, "message", _cv);
					MessageHelper.sendMessageHandler(new byte[0]);
					updateList();
				} else {
					// A failure marks the row 3 only while it still reads 1.
					if (((Integer) _cv.get("sendtype")) == 1) {
						_cv.put("sendtype", 3);
						DataBase.Replace(UserIMList.this, "message", _cv);
						MessageHelper.sendMessageHandler(new byte[0]);
						updateList();
					}
				}
				super.handleMessage(result);
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/Message/Send", pam, handler, Object.class);

	}

	// 判断是否是陌生人
	boolean isMos(String _userid) {
		// Counts rows in friend with ismyfriend=1 for the logged-in user and this id; a count of 0
		// means a stranger. The shared database lock serializes the open, query and close.
		boolean isMoShengRen = true;
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sql = openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor c = sql.rawQuery("select count(*) from friend where loginuserid=? and ismyfriend=1 and userid=?", new String[] { Static.getRegister(getApplicationContext())._id, _userid });
			c.moveToFirst();
			if (c.getInt(0) != 0) {
				// 为好友
				isMoShengRen = false;
			}
			c.close();
			sql.close();
		}
		return isMoShengRen;
	}

	// 发送语音
	void sendSound(final byte[] data, final ContentValues cv) {
		// Called from speakSend after recording and from the resend menu. A cancelled clip (isOK
		// 2) is dropped, and a clip of 1000 or less by SpeakPlay.GetTime shows the too-short error
		// instead of sending.
		hideSoundLay();
		if (isOK == 2) {
			return;
		}
		if (SpeakPlay.GetTime(data) <= 1000) {
			showSoundError();
		} else {
			if (isMos(userID)) {
				// 陌生人
				MobclickAgent.onEvent(getApplicationContext(), "xx_4");
			} else {
				// 普通好友
				MobclickAgent.onEvent(getApplicationContext(), "xx_1");
			}
			final ContentValues _cv;
			if (cv == null)
				_cv = new ContentValues();
			else
				_cv = cv;
			if (cv == null) {
				_cv.put("messageid", UUID.randomUUID().toString());
				_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
				_cv.put("userid", userID);
				// A voice row stores "messageid,duration", for example "abc,3200"; the cell splits
				// it to find the file name and shows 3200 / 1000 = 3 seconds.
				_cv.put("message", _cv.getAsString("messageid") + "," + SpeakPlay.GetTime(data));
				_cv.put("createon", System.currentTimeMillis());
				_cv.put("type", 3);
				_cv.put("ismy", 1);
				_cv.put("sendtype", 1);
			}
			_cv.put("id", DataBase.Replace(UserIMList.this, "message", _cv));
			// 存入文件
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileHelper.saveData(Static.recordPath + _cv.getAsString("messageid"), data);
				}
			}).start();

			if (cv == null) {
				MessageHelper.sendMessageHandler(new byte[0]);
				rowLimit = 40;
			}
			updateList();
			if (cv == null) {
				loadedRows = adapter.itemList.size();
				listView.setSelection(adapter.getCount());
			}
			// 数据
			HashMap<String, Object> pam = new HashMap<String, Object>();
			pam.put("UserID", userID);
			pam.put("Type", 3);
			pam.put("Sound", data);
			// 处理
			HandlerEvent<Object> handler = new HandlerEvent<Object>() {
				@Override
				public void handleMessage(HttpResult<Object> result) {
					if (result.Result == 0) {
						_cv.put("sendtype", 2);
						DataBase.Replace(UserIMList.this, "message", _cv);
						MessageHelper.sendMessageHandler(new byte[0]);
						updateList();
					} else {
						if (((Integer) _cv.get("sendtype")) == 1) {
							_cv.put("sendtype", 3);
							DataBase.Replace(UserIMList.this, "message", _cv);
							MessageHelper.sendMessageHandler(new byte[0]);
							updateList();
						}
						super.handleMessage(result);
					}
				}
			};
			HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/Message/Send", pam, handler, Object.class);
		}
	}

	// 发送图片
	void sendPhoto(String fileNameX, boolean isType, ContentValues cv) {
		// Every send, resends included, works on a fresh copy under a new random name in
		// photoPath, so the stored row points at this copy rather than the caller's file. A
		// missing source file makes the method return before anything is stored.
		final String fileName = Static.photoPath + UUID.randomUUID().toString();
		if (!FileHelper.existFile(fileNameX))
			return;
		if (isMos(userID)) {
			// 陌生人
			MobclickAgent.onEvent(getApplicationContext(), "xx_6");
		} else {
			// 普通好友
			MobclickAgent.onEvent(getApplicationContext(), "xx_3");
		}
		// isType true (camera and gallery) re-encodes through ImageUtils.getLimitedBitmap and
		// returns without sending if decoding fails or runs out of memory; false (resend) copies
		// the file byte for byte.
		if (isType) {
			Bitmap bitmap = null;
			try {
				bitmap = ImageUtils.getLimitedBitmap(fileNameX, 1000000);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (bitmap == null)
				return;
			FileHelper.saveBitmap(fileName, bitmap);
			bitmap.recycle();
		} else {
			FileHelper.copyFile(fileNameX, fileName);
		}
		// inJustDecodeBounds reads only the width and height of the saved copy, which are sent as
		// Width and Height.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, op);

		final ContentValues _cv;
		if (cv == null)
			_cv = new ContentValues();
		else
			_cv = cv;
		if (cv == null) {
			_cv.put("messageid", UUID.randomUUID().toString());
			_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
			_cv.put("userid", userID);
			_cv.put("message", fileName);
			_cv.put("createon", System.currentTimeMillis());
			_cv.put("type", 2);
			_cv.put("ismy", 1);
			_cv.put("sendtype", 1);
		}
		_cv.put("id", DataBase.Replace(UserIMList.this, "message", _cv));
		if (cv == null) {
			MessageHelper.sendMessageHandler(new byte[0]);
			rowLimit = 40;
		}
		updateList();
		if (cv == null) {
			loadedRows = adapter.itemList.size();
			listView.setSelection(adapter.getCount());
		}
		// 数据
		final HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("UserID", userID);
		pam.put("Type", 2);
		pam.put("Width", op.outWidth);
		pam.put("Height", op.outHeight);
		// 处理
		final HandlerEvent<Object> handler = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				if (result.Result == 0) {
					_cv.put("sendtype", 2);
					DataBase.Replace(UserIMList.this, "message", _cv);
					MessageHelper.sendMessageHandler(new byte[0]);
					updateList();
				} else {
					if (((Integer) _cv.get("sendtype")) == 1) {
						_cv.put("sendtype", 3);
						DataBase.Replace(UserIMList.this, "message", _cv);
						MessageHelper.sendMessageHandler(new byte[0]);
						updateList();
					}
					super.handleMessage(result);
				}
			}
		};
		ImageHelper.removeAllBitmap();
		// The file is read and uploaded on a worker thread; the callback then updates the row as
		// for text.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = FileHelper.getData(fileName);
				pam.put("Image", bytes);
				HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/Message/Send", pam, handler, Object.class);
			}
		}).start();

	}

	/**
	 * Deletes by messageid and shrinks rowLimit and loadedRows by one, so the window still ends at
	 * the same older row after the reload. Several deletes can push rowLimit under 40, which stops
	 * paging.
	 */
	void deleteMessage(String id) {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase = openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor _c = DataBase.Select(_sqlDatabase, getApplicationContext(), new String[] { id }, "delete from message where messageid=?");
			_c.moveToFirst();
			_c.close();
			_sqlDatabase.close();
			rowLimit--;
			loadedRows--;
		}
		updateList();
	}

	/**
	 * Sends a speaking-practice invitation. A local text row is written first, then a TakingInvite
	 * HashTableXml goes to the server. Unlike sendMessage, any non-zero result marks the row
	 * failed.
	 */
	void sendYuLiao(final int type) {
		MobclickAgent.onEvent(getApplicationContext(), "yq_1");
		final ContentValues _cv;

		_cv = new ContentValues();
		_cv.put("messageid", UUID.randomUUID().toString());
		_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
		_cv.put("userid", userID);
		_cv.put("type", 0);
		_cv.put("message", getResources().getString(R.string.im_word19) + (type == 0 ? getResources().getString(R.string.im_word20) : getResources().getString(R.string.im_word21)));
		_cv.put("createon", System.currentTimeMillis());
		_cv.put("ismy", 1);
		_cv.put("sendtype", 1);
		_cv.put("id", DataBase.Replace(UserIMList.this, "message", _cv));
		MessageHelper.sendMessageHandler(new byte[0]);
		rowLimit = 40;
		updateList();
		listView.setSelection(adapter.getCount());
		HashTableXml _xml = new HashTableXml();
		_xml.setItem("CMD", "TakingInvite");
		_xml.setItem("UserID", Static.getRegister(getApplicationContext())._id);
		_xml.setItem("Topic", type);
		_xml.setItem("Photo", Static.getRegister(getApplicationContext()).photo);
		_xml.setItem("UserType", Static.getRegister(getApplicationContext()).Type);
		_xml.setItem("Sex", Static.getRegister(getApplicationContext()).sex);
		_xml.setItem("NickName", Static.getRegister(getApplicationContext()).nickname);
		// CreateTime is the current time plus 60 * 60 * 8 * 1000 = 28 800 000 ms, that is eight
		// hours ahead.
		_xml.setItem("CreateTime", System.currentTimeMillis() + 60 * 60 * 8 * 1000);
		_xml.setItem("Result", 0);
		HashMap<String, Object> pam1 = new HashMap<String, Object>();
		pam1.put("userids", userID);
		pam1.put("Data", _xml.GetByte());
		HandlerEvent<Object> _handler = new HandlerEvent<Object>() {
			public void handleMessage(HttpResult<Object> result) {
				if (result.Result == 0) {
					_cv.put("sendtype", 2);
					DataBase.Replace(UserIMList.this, "message", _cv);
					MessageHelper.sendMessageHandler(new byte[0]);
					updateList();
				} else {
					_cv.put("sendtype", 3);
					DataBase.Replace(UserIMList.this, "message", _cv);
					MessageHelper.sendMessageHandler(new byte[0]);
					updateList();

					super.handleMessage(result);
				}
			}

		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/Message/SendMessage", pam1, _handler, Object.class);
	}

	// 更新消息
	public ArrayList<HashMap<String, Object>> loadDB() {
		// Returns entries newest first; getView reverses the order for display. Besides the
		// message rows, it inserts type -2 entries that render as time separators.
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase = openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			long _createon = 0;
			int _count = 0;
			HashMap<String, Object> _data;
			ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
			// Loads only the newest rowLimit rows for this conversation, newest first, so rowLimit is
			// the paging window. The userid is matched against both the partner's id and the
			// logged-in id. Only types -3, -1, 0, 2 and 3 are read, so rows of any other type
			// never reach the list.
			Cursor _c = DataBase.Select(_sqlDatabase, UserIMList.this, new String[] { Static.getRegister(getApplicationContext())._id, userID, Static.getRegister(getApplicationContext())._id }, "select * from message where" + " (type=-3 or type=-1 or type=0 or type=2 or type=3 ) and loginuserid=? and" + " (userid=? or userid=?) order by id" + " desc limit " + rowLimit);
			// 遍历数据
			SpannableString spannableString;
			while (_c.moveToNext()) {
				_count++;
				// Rows arrive newest first, so _createon holds the previous, newer row's time.
				// When the gap exceeds 5 minutes, a separator stamped with the newer time goes in
				// between. For example, 10:20 then 10:10 yields a 10:20 row, a 10:20 separator and
				// then the 10:10 row. The first row never gets one, because 0 minus a time is
				// negative.
				if (_createon - _c.getLong(_c.getColumnIndex("createon")) > 60 * 5 * 1000) {
					_data = new HashMap<String, Object>();
					_data.put("userid", "");
					_data.put("createon", _createon);
					_data.put("type", -2);
					_data.put("message", "");
					_data.put("ismy", 0);
					_data.put("sendtype", 0);
					_data.put("data", new byte[0]);
					_data.put("messageid", "");
					_data.put("id", 0l);
					_data.put("read", 0);
					_list.add(_data);
				}
				_createon = _c.getLong(_c.getColumnIndex("createon"));
				_data = new HashMap<String, Object>();
				// 表情转换
				spannableString = FaceConversionUtil.getInstace(UserIMList.this).getExpressionString(UserIMList.this, _c.getString(_c.getColumnIndex("message")));
				_data.put("userid", _c.getString(_c.getColumnIndex("userid")));
				_data.put("createon", _c.getLong(_c.getColumnIndex("createon")));
				_data.put("type", _c.getInt(_c.getColumnIndex("type")));
				_data.put("message", _c.getString(_c.getColumnIndex("message")));
				_data.put("ismy", _c.getInt(_c.getColumnIndex("ismy")));
				_data.put("sendtype", _c.getInt(_c.getColumnIndex("sendtype")));
				_data.put("data", new byte[0]);
				_data.put("messageid", _c.getString(_c.getColumnIndex("messageid")));
				_data.put("id", _c.getLong(_c.getColumnIndex("id")));
				_data.put("read", _c.getInt(_c.getColumnIndex("read")));
				_data.put("messageSpannable", spannableString);
				_list.add(_data);
			}
			// A page of 1 to 39 rows reaches the start of the history, so a separator stamped with
			// the oldest time is appended; it shows at the top.
			if (_count < 40 && _count > 0) {
				_data = new HashMap<String, Object>();
				_data.put("userid", "");
				_data.put("createon", _createon);
				_data.put("type", -2);
				_data.put("message", "");
				_data.put("ismy", 0);
				_data.put("sendtype", 0);
				_data.put("data", new byte[0]);
				_data.put("messageid", "");
				_data.put("id", 0l);
				_data.put("read", 0);
				_list.add(_data);
			}
			if (maxTime == 0) {
				maxTime = System.currentTimeMillis();
			}
			_c.close();
			_sqlDatabase.close();
			// 设置已读
			ContentValues _cv = new ContentValues();
			_cv.put("sendtype", 2);
			DataBase.Update(UserIMList.this, "message", _cv, "(type=-1 or type=0 or type=2 or type=3) and" + " sendtype<10 and userid='" + String.valueOf(userID).replace("'", "''") + "' and loginuserid='" + Static.getRegister(getApplicationContext())._id + "' and ismy=0");
			return _list;
		}
	}

	// 设置错误标志
	void setError() {
		// Own rows left in 1 or 11 (sending) when the screen opens are marked 3, so they show as
		// failed and offer a resend.
		ContentValues _cv = new ContentValues();
		_cv.put("sendtype", 3);
		DataBase.Update(UserIMList.this, "message", _cv, "(type=-1 or type=0 or type=2 or type=3) and" + " (sendtype=1 or sendtype=11) and userid='" + String.valueOf(userID).replace("'", "''") + "' and loginuserid='" + Static.getRegister(getApplicationContext())._id + "' and ismy=1");
	}

	// 朋友信息
	void getFriend() {
		// Fills the nickname view and partner fields from friend. If no row is found it falls back
		// to friendinfo, which supplies no type, so userType keeps its previous value.
		synchronized (DataBase.lockDataBase) {
			boolean isok = false;
			SQLiteDatabase _sqlDatabase = openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			// 初始化
			Cursor c = DataBase.Select(_sqlDatabase, UserIMList.this, new String[] { userID, Static.getRegister(getApplicationContext())._id }, "select nickname,type,sex,photo from friend where userid=? and loginuserid=?");
			if (c.moveToFirst()) {
				isok = true;
				TextView _viewTextView = (TextView) findViewById(R.id.tv_nickname);
				_viewTextView.setText(c.getString(0));
				nickName = c.getString(0);
				userType = c.getInt(1);
				userSex = c.getInt(2);
				userPhoto = c.getString(3);
			}
			c.close();
			// 初始化
			if (!isok) {
				_sqlDatabase.close();
				_sqlDatabase = openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
				c = DataBase.Select(_sqlDatabase, UserIMList.this, new String[] { userID, Static.getRegister(getApplicationContext())._id }, "select nickname,sex,photo from friendinfo where userid=? and loginuserid=?");
				if (c.moveToFirst()) {
					TextView _viewTextView = (TextView) findViewById(R.id.tv_nickname);
					_viewTextView.setText(c.getString(0));
					nickName = c.getString(0);
					userSex = c.getInt(1);
					userPhoto = c.getString(2);
				}
				c.close();
			}
			_sqlDatabase.close();
		}
	}

	// 序号
	long maxTime;

	Handler flushHandler;
	// 语音
	Handler speakSend;
	Handler speakAnim;

	// 重置语音播放状态
	void cleSpeak() {
		// Voice rows move to 10 to 13 while playing; this maps each back to 0 to 3. It runs before
		// every play, when playback ends and in onPause, so at most the clip being started keeps
		// the marker. Exceptions are swallowed.
		try {
			ContentValues _cv = new ContentValues();
			_cv.put("sendtype", 0);
			DataBase.Update(UserIMList.this, "message", _cv, "type=3 and sendtype=10 and userid='" + String.valueOf(userID).replace("'", "''") + "' and loginuserid='" + Static.getRegister(getApplicationContext())._id + "'");
			ContentValues _cv1 = new ContentValues();
			_cv1.put("sendtype", 1);
			DataBase.Update(UserIMList.this, "message", _cv1, "type=3 and sendtype=11 and userid='" + String.valueOf(userID).replace("'", "''") + "' and loginuserid='" + Static.getRegister(getApplicationContext())._id + "'");
			ContentValues _cv2 = new ContentValues();
			_cv2.put("sendtype", 2);
			DataBase.Update(UserIMList.this, "message", _cv2, "type=3 and sendtype=12 and userid='" + String.valueOf(userID).replace("'", "''") + "' and loginuserid='" + Static.getRegister(getApplicationContext())._id + "'");
			ContentValues _cv3 = new ContentValues();
			_cv3.put("sendtype", 3);
			DataBase.Update(UserIMList.this, "message", _cv3, "type=3 and sendtype=13 and userid='" + String.valueOf(userID).replace("'", "''") + "' and loginuserid='" + Static.getRegister(getApplicationContext())._id + "'");
		} catch (Exception e) {

		}
	}

	// 取消键盘
	public void KeyBoardCancle() {
		// Transcript mode is switched off here; the callers that want auto-scrolling set it back
		// after this call.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 创建语音类
	void createSpeakPlay() {
		// Static.getSpeakPlay supplies the player, and the event listener is attached to it each
		// time this method runs, so this screen receives its events.
		speakPlay = Static.getSpeakPlay(getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent() {

			@Override
			public void VolumeEvent(int volume) {
				// The volume is scaled by 1.3 and used as a percent of the meter height; for
				// example, 50 becomes 65.
				soundAnim.sendEmptyMessage((int) (volume * 1.3));
			}

			@Override
			public void Event(int eventType, byte[] eventData) {
				// Play-finished clears the playing state unless the user stopped playback (speakID
				// "1"). Recording events are forwarded to speakSend, with data for success (0) and
				// null for failure (2).
				if (eventType == 1 && !speakID.equals("1")) {
					// 播放完毕
					speakID = "";
					cleSpeak();
					flushHandler.sendEmptyMessage(0);
				} else if (eventType == 0) {
					// 录音完成
					Bundle _b = new Bundle();
					_b.putByteArray("Data", eventData);
					Message _m = new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}
				else if (eventType==2) {
					// 录音失败
					Bundle _b = new Bundle();
					_b.putByteArray("Data", null);
					Message _m = new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}
			}

			@Override
			public void RecordTime(int time, int remainTime) {
				// The elapsed time is sent as whole units of a thousand in msg.what; for example,
				// 4500 shows "4".
				handler_Time.sendEmptyMessage(time / 1000);
			}
		});
		// 音量大小检测方法
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
	}

	// 关闭语音类
	void closeSpeakPlay() {
		// Stops both recording and playback, and drops the reference so the next record press
		// creates a new player.
		if (speakPlay != null) {
			speakPlay.EndRecord();
			speakPlay.EndPlay();
		}
		speakPlay = null;
	}

	// 活动运行结束
	protected void onPause() {
		isRun = false;
		// Playing markers are cleared on leaving, so no row keeps showing as playing.
		cleSpeak();
		super.onPause();
	}

	// 活动运行开始
	protected void onResume() {
		isRun = true;
		// The stored entries for this partner in messageList and messageNumList are dropped again,
		// and RemoveTop is called, for messages that arrived while the screen was paused.
		if (MessageHelper.messageList.containsKey(userID)) {
			int _id = MessageHelper.messageList.get(userID);
			MessageHelper.messageList.remove(userID);
			MessageHelper.messageNumList.remove(userID);
			MessageHelper.RemoveTop(_id + 100);
		}
		// 设置消息返回
		MessageHelper.messageDetailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					// 处理消息
					byte[] _data = msg.getData().getByteArray("Data");
					if (_data.length == 0) {
						return;
					}
					HashTableXml _xml = new HashTableXml(_data);
					if (!isRun) {
						return;
					}
					// 判断是否为正确的信息
					if (((UUID) _xml.getItem("UserID")).toString().equals(userID)) {
						Static.getMatchInfo(UserIMList.this);
						Static.MatchInfo.getInt("zhendong", 0);
						// 下标越界
						if (rowLimit <= adapter.itemList.size()) {
							rowLimit++;
							loadedRows++;
						}
						updateList();
						MessageHelper.sendMessageHandler(new byte[0]);
					}
				} catch (Exception e) {
				}
			}
		};
		recordSendBtn.setText(getResources().getString(R.string.按住说话));
		recordSendBtn.setEnabled(true);
		// The player is created on every resume so its events reach this screen's handlers.
		createSpeakPlay();
		updateList();
		super.onResume();
	}

	// 创建聊天的头
	public View getNewHead() {
		return LayoutInflater.from(this).inflate(R.layout.user_im_list_head, null);
	}

	// 创建聊天的尾巴
	public View getNewFoot() {
		return LayoutInflater.from(this).inflate(R.layout.user_im_list_cell_foot, null);
	}

	// 界面适配器
	class myAdapter extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, Object>> itemList;

		// 构造函数
		public myAdapter(Context context, ArrayList<HashMap<String, Object>> itemList) {
			this.context = context;
			this.itemList = itemList;
		}

		/**
		 * Counts itemList entries, time separators included; the two list headers are not counted
		 * here.
		 */
		public int getCount() {
			return itemList.size();
		}

		/**
		 * Returns null and 0; row data is read from itemList directly in getView.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 成员
			final UserIMListCell _cell;
			// Cells are reused through convertView; new ones get the partner's type and id once.
			if (convertView == null) {
				_cell = new UserIMListCell(UserIMList.this, userType);
				_cell.setUserid(userID);
			} else {
				_cell = (UserIMListCell) convertView;
			}
			// 数据
			HashMap<String, Object> _data = itemList.get(itemList.size() - 1 - position);
			final String _userid = (String) _data.get("userid");
			final long _createon = (Long) _data.get("createon");
			final int _type = (Integer) _data.get("type");
			final String _message = (String) _data.get("message");
			final int _ismy = (Integer) _data.get("ismy");
			final int _sendtype = (Integer) _data.get("sendtype");
			final byte[] bs = (byte[]) _data.get("data");
			final String _messageid = (String) _data.get("messageid");
			final long _id = (Long) _data.get("id");
			final int _read = (Integer) _data.get("read");
			final SpannableString _messageSpannable = (SpannableString) _data.get("messageSpannable");
			// 特殊属性
			final View.OnLongClickListener _longClick = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final Mydialog mydialog = new Mydialog(UserIMList.this);
					// ========================标题部分設置
					mydialog.setMyTitle(nickName);
					// ============================控件部分设置
					AdapterView.OnItemClickListener _click = new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
							// The item index depends on the menu built below: text offers copy
							// (0), resend (1) and delete (2), while image and voice offer resend
							// (0) and delete (1).
							if (_type == 0) {
								if (which == 0) {
									// 复制
									ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									clip.setText(_message);
								} else if (which == 1) {
									// 重发
									if (_sendtype == 3) {
										final ContentValues _cv = new ContentValues();
										_cv.put("id", _id);
										_cv.put("messageid", _messageid);
										_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
										_cv.put("userid", userID);
										_cv.put("type", _type);
										_cv.put("message", _message);
										_cv.put("createon", _createon);
										_cv.put("ismy", _ismy);
										_cv.put("read", 1);
										_cv.put("sendtype", 1);
										sendMessage(_message, _cv);
									} else {
										sendMessage(_message, null);
									}
								} else if (which == 2) {
									// 删除
									deleteMessage(_messageid);
								}
							} else if (_type == 2) {
								if (which == 0) {
									if (_sendtype == 3) {
										final ContentValues _cv = new ContentValues();
										_cv.put("id", _id);
										_cv.put("messageid", _messageid);
										_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
										_cv.put("userid", userID);
										_cv.put("type", _type);
										_cv.put("message", _message);
										_cv.put("createon", _createon);
										_cv.put("ismy", _ismy);
										_cv.put("read", 1);
										// A sendtype above 10 maps to 11, otherwise to 1;
										// sendPhoto then overwrites the stored row.
										_cv.put("sendtype", _sendtype > 10 ? 11 : 1);
										// For own images the stored path is used; for received
										// ones the cached file, named by the MD5 of the download
										// address built from the first "@" field, is sent.
										if (_ismy == 1) {
											sendPhoto(_message, false, _cv);
										} else {
											sendPhoto(Static.photoPath + ImageHelper.getMD5String("http://image.chatserver.example/image.ashx?type=weibo&width=300&height=300&key=".replace("type=weibo&", "") + _message.split("@")[0]), false, _cv);
										}
									} else {
										// 重发
										if (_ismy == 1) {
											sendPhoto(_message, false, null);
										} else {
											sendPhoto(Static.photoPath + ImageHelper.getMD5String("http://image.chatserver.example/image.ashx?type=weibo&width=300&height=300&key=".replace("type=weibo&", "") + _message.split("@")[0]), false, null);
										}
									}
								} else if (which == 1) {
									// 删除
									deleteMessage(_messageid);
								}
							} else if (_type == 3) {
								if (which == 0) {
									// 重发
									byte[] _data = FileHelper.getData(Static.recordPath + _message.split(",")[0]);
									isOK = 1;
									if (_sendtype == 3 || _sendtype == 13) {
										final ContentValues _cv = new ContentValues();
										_cv.put("id", _id);
										_cv.put("messageid", _messageid);
										_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
										_cv.put("userid", userID);
										_cv.put("type", _type);
										_cv.put("message", _message);
										_cv.put("createon", _createon);
										_cv.put("ismy", _ismy);
										_cv.put("read", 1);
										_cv.put("sendtype", _sendtype > 10 ? 11 : 1);
										sendSound(_data, _cv);
									} else {
										sendSound(_data, null);
									}
								} else if (which == 1) {
									// 删除
									deleteMessage(_messageid);
								}
							}
							mydialog.dismiss();
						}
					};
					if (_type == 0) {
						mydialog.setMyItem(new String[] { getResources().getString(R.string.复制消息), getResources().getString(R.string.重发), getResources().getString(R.string.删除消息) }, _click);
					} else if (_type == 2) {
						mydialog.setMyItem(new String[] { getResources().getString(R.string.重发), getResources().getString(R.string.删除消息) }, _click);
					} else if (_type == 3) {
						mydialog.setMyItem(new String[] { getResources().getString(R.string.重发), getResources().getString(R.string.删除消息) }, _click);
					}

					return true;
				}
			};
			_cell.setXYDpi(xdpi, ydpi);
			// Type -3 rows render as a notice with a clickable link that sends a friend request;
			// the rest render as chat bubbles.
			if (_type == -3) {

				_cell.setHtml();
				_cell.setHtmlText(getResources().getString(R.string.你还不是TA的好友));
				_cell.setHtmlClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// isSendFriend blocks further requests until the result dialog is closed
						// or cancelled.
						if (!isSendFriend) {
							isSendFriend = true;
							dialog = ProgressDialog.show(UserIMList.this, getResources().getString(R.string.请稍候), getResources().getString(R.string.处理中), true);
							// The result is shown only after the progress dialog closes. isType 0
							// means sent, 2 already a friend, 3 yourself, and any other value,
							// including -1 after a socket failure, shows the network error.
							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									if (isType == 0) {
										final Mydialog mydialog = new Mydialog(UserIMList.this);
										mydialog.setMyTitle(getResources().getString(R.string.成功));
										mydialog.setMyMessage(getResources().getString(R.string.好友请求已发送));
										mydialog.setPositiveButton(null, new OnClickListener() {
											@Override
											public void onClick(View view) {
												isSendFriend = false;
												mydialog.dismiss();
											}
										});
										mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface arg0) {
												isSendFriend = false;
											}
										});
									}
									else if (isType == 2) {
										final Mydialog mydialog = new Mydialog(UserIMList.this);
										mydialog.setMyTitle(null);
										mydialog.setMyMessage(getResources().getString(R.string.该用户已是你的好友));
										mydialog.setPositiveButton(null, new OnClickListener() {
											@Override
											public void onClick(View view) {
												isSendFriend = false;
												mydialog.dismiss();
											}
										});
										mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface arg0) {
												isSendFriend = false;
											}
										});
									} else if (isType == 3) {
										final Mydialog mydialog = new Mydialog(UserIMList.this);
										mydialog.setMyTitle(null);
										mydialog.setMyMessage(getResources().getString(R.string.该用户是你自己));
										mydialog.setPositiveButton(null, new OnClickListener() {
											@Override
											public void onClick(View view) {
												isSendFriend = false;
												mydialog.dismiss();
											}
										});
										mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface arg0) {
												isSendFriend = false;
											}
										});
									} else {
										final Mydialog mydialog = new Mydialog(UserIMList.this);
										mydialog.setMyTitle(getResources().getString(R.string.错误));
										mydialog.setMyMessage(getResources().getString(R.string.网络连接失败请检查您的网络));
										mydialog.setPositiveButton(null, new OnClickListener() {
											@Override
											public void onClick(View view) {
												isSendFriend = false;
												mydialog.dismiss();
											}
										});
										mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface arg0) {
												isSendFriend = false;
											}
										});
									}
								}
							});
							isClose = false;
							// Reset before sending so a dismissal without a reply falls into the
							// error dialog.
							isType = -1;
							final HashTableXml _xml = new HashTableXml();
							_xml.setItem("CMD", "AddFirendRequest");
							_xml.setItem("UserID", userID);
							HandlerEvent _handler = new HandlerEvent() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// 处理消息
									Bundle _b = msg.getData();
									byte[] _data = _b.getByteArray("Data");
									int _type = _b.getInt("Type");
									// A reply of Type 4 carries the Result, stored in isType
									// before dismissing. Type 100 resends the same request with
									// this handler. Any other type closes the dialog.
									if (_type == 4) {
										try {
											HashTableXml _xml = new HashTableXml(_data);
											isType = (Integer) _xml.getItem("Result");
											dialog.dismiss();
										} catch (Exception e) {
											isClose = true;
											close();
										}
									} else if (_type == 100) {
										SocketTcpClient.SendData(_xml.GetByte(), this);
									} else {
										isClose = true;
										close();
									}
								}
							};
							SocketTcpClient.SendData(_xml.GetByte(), _handler);
						}

					}

				});
			} else {
				// 点击空白处
				_cell.setMain(new OnClickListener() {
					@Override
					public void onClick(View v) {
						KeyBoardCancle();
						faceView.setVisibility(View.GONE);
						moreLay.setVisibility(View.GONE);
					}
				});
				if (_ismy == 1) {
					_cell.setRight();
				} else {
					_cell.setLeft();
				}
				// 头像
				if (_ismy == 1) {
					ImageHelper.downImageFullView(_cell.getPhotoImageView(), Static.getRegister(getApplicationContext()).photo, Static.getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head : R.drawable.default_head_w, ImageTarget);
				} else {
					ImageHelper.downImageFullView(_cell.getPhotoImageView(), userPhoto, userSex == 1 ? R.drawable.default_head : R.drawable.default_head_w, ImageTarget);
				}
				_cell.setPhotoClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_type != 4) {
							Intent intent = new Intent(UserIMList.this, GeRenKongJianActivity.class);
							intent.putExtra("USER", _userid);
							intent.putExtra("NAMENAME", nickName);
							intent.putExtra("PHOTOPHOTO", userPhoto);
							intent.putExtra("SEXSEXSE", userSex);
							startActivity(intent);
							overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
						}
					}
				}, null);

				if (_type == 0) {
					// 文本
					_cell.setText(_messageSpannable, _longClick);
				} else if (_type == 2) {
					// 图片
					_cell.setImage(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserIMList.this, ActPhoto.class);
							if (_ismy == 1) {
								intent.putExtra("photoPath", _message);
								intent.putExtra("photoUrl", "");
								intent.putExtra("photoBigPath", "");
								intent.putExtra("isPhoto", 1);
								intent.putExtra("userSex", 0);
							} else {
								String _url = _message.split("@")[0];
								intent.putExtra("photoPath", Static.photoPath + ImageHelper.getMD5String("http://image.chatserver.example/image.ashx?type=weibo&width=300&height=300&key=".replace("type=weibo&", "") + _url));
								intent.putExtra("photoUrl", "http://image.chatserver.example/image.ashx?type=weibo&width=300&height=300&key=".replace("type=weibo&", "").replace("300", "100000") + _url);
								intent.putExtra("photoBigPath", Static.photoPath + ImageHelper.getMD5String(_url));
								intent.putExtra("isPhoto", 1);
								intent.putExtra("userSex", 0);
							}
							startActivity(intent);
						}
					}, _longClick);
					if (_ismy == 1) {
						if (FileHelper.existFile(_message)) {
							BitmapFactory.Options op = new BitmapFactory.Options();
							op.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(_message, op);
							// Sampling factor for a preview near 300 pixels: a 1200 x 1600 image
							// gives (1600 / 300 + 1200 / 300) / 2 = (5 + 4) / 2 = 4.
							// inJustDecodeBounds stays true, so the second decode fills in only
							// the sampled size.
							op.inSampleSize = (op.outHeight / 300 + op.outWidth / 300) / 2;
							// 仅按采样率重新读取尺寸
							BitmapFactory.decodeFile(_message, op);
							int _height;
							int _width;
							// The bubble is capped at 40% of the screen width, keeping the aspect
							// ratio; with a width of 1080 the cap is 432, so 800 x 600 becomes 432
							// x 324, while 300 x 400 stays as is.
							int maxWidth = (int) (xdpi * 0.4);
							if (op.outWidth > maxWidth) {
								_width = maxWidth;
								_height = _width * op.outHeight / op.outWidth;
							} else {
								_width = op.outWidth;
								_height = op.outHeight;
							}
							_cell.getImage().getLayoutParams().width = _width;
							_cell.getImage().getLayoutParams().height = _height;
							ImageHelper.fileImageFullView(_cell.getImage(), _message, 300, 300, false, R.drawable.album_default, ImageTarget);
						} else {
							_cell.getImage().setImageResource(R.drawable.album_default);
						}
					} else {
						// Received images store "key@width@height"; the size fields set the bubble
						// before the download, and the key is appended to the image address.
						String _url = _message.split("@")[0];
						int width = Integer.valueOf(_message.split("@")[1]);
						int height = Integer.valueOf(_message.split("@")[2]);
						int _height;
						int _width;
						int maxWidth = (int) (xdpi * 0.4);
						if (width > maxWidth) {
							_width = maxWidth;
							_height = _width * height / width;
						} else {
							_width = width;
							_height = height;
						}

						_cell.getImage().getLayoutParams().width = _width;
						_cell.getImage().getLayoutParams().height = _height;
						ImageHelper.downImageFullView(_cell.getImage(), "http://image.chatserver.example/image.ashx?type=weibo&width=300&height=300&key=".replace("type=weibo&", "") + _url, R.drawable.album_default, ImageTarget);
					}
				} else if (_type == 3) {
					// 语音
					if (_read == 0 && _ismy == 0) {
						_cell.setSoundRead();
					}
					// Tapping the playing clip stops it; tapping another clip marks its row as
					// read and playing (sendtype + 10) and plays it on a worker thread.
					// flushHandler redraws so the marker shows.
					_cell.setSound(Integer.valueOf(_message.split(",")[1]) / 1000, new OnClickListener() {
						@Override
						public void onClick(View v) {
							cleSpeak();
							if (speakID.equals(_messageid)) {
								// 取消
								speakID = "1";
								speakPlay.EndPlay();
								flushHandler.sendEmptyMessage(0);
							} else {
								// 播放
								speakID = _messageid;
								final ContentValues _cv = new ContentValues();
								_cv.put("id", _id);
								_cv.put("messageid", _messageid);
								_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
								_cv.put("userid", userID);
								_cv.put("type", _type);
								_cv.put("message", _message);
								_cv.put("createon", _createon);
								_cv.put("ismy", _ismy);
								_cv.put("read", 1);
								_cv.put("sendtype", _sendtype >= 10 ? _sendtype : _sendtype + 10);
								DataBase.Replace(UserIMList.this, "message", _cv);

								// 创建线程
								new Thread(new Runnable() {
									@Override
									public void run() {
										byte[] _data = FileHelper.getData(Static.recordPath + _message.split(",")[0]);
										createSpeakPlay();
										speakPlay.Play(_data);
									}
								}).start();
								flushHandler.sendEmptyMessage(0);
							}
						}
					}, _longClick);
				} else if (_type == -1) {
					// Invitation rows store "topic,time": topic "0" selects the random-topic
					// wording. The time falls back to createon when there is no comma and is
					// passed with 60 * 1000 as the following argument.
					_cell.setYuLiao(getResources().getString(R.string.我发起了对讲模式的练口语邀请__话题) + (_message.split(",")[0].equals("0") ? getResources().getString(R.string.随机) : getResources().getString(R.string.不需要)), new OnClickListener() {
						public void onClick(View view) {
							MobclickAgent.onEvent(getApplicationContext(), "yq_2");
							if (_type == 5) {
								final Mydialog mydialog = new Mydialog(UserIMList.this);
								mydialog.setMyTitle(null);
								mydialog.setMyMessage(getResources().getString(R.string.当前正在_练口语_中_无法接受邀请));
								mydialog.setPositiveButton(null, new OnClickListener() {

									@Override
									public void onClick(View v) {
										mydialog.dismiss();
									}
								});
							} else {
								final ProgressDialog dialog = ProgressDialog.show(UserIMList.this, getResources().getString(R.string.请稍候), getResources().getString(R.string.处理中), true);
								dialog.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface arg0) {
										if (error == 1) {
											final Mydialog mydialog = new Mydialog(UserIMList.this);
											mydialog.setMyTitle(getResources().getString(R.string.错误));
											mydialog.setMyMessage(getResources().getString(R.string.网络连接失败请检查您的网络));
											mydialog.setPositiveButton(null, new OnClickListener() {
												@Override
												public void onClick(View view) {
													mydialog.dismiss();
												}
											});
											mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface arg0) {
												}
											});
										}
									}
								});

								HashMap<String, Object> pam = new HashMap<String, Object>();
								pam.put("userid", userID);
								pam.put("talktype", 0);
								// Accepting posts AffirmTakingInvite. Result 0 rewrites the
								// invitation as a sent text row, adds an "accepted" row and sets
								// the practice preferences from the reply. A positive result adds
								// a "busy" row. Anything else sets error before dismissing, so the
								// dismiss listener shows the failure.
								HandlerEvent<PairModel> _handler = new HandlerEvent<PairModel>() {
									public void handleMessage(HttpResult<PairModel> result) {
										ContentValues _cv = new ContentValues();
										_cv.put("id", _id);
										_cv.put("messageid", _messageid);
										_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
										_cv.put("userid", userID);
										_cv.put("type", 0);
										if (result.Result == 0) {
											// 成功
											_cv.put("message", getResources().getString(R.string.我发起了对讲模式的练口语邀请__话题) + (_message.split(",")[0].equals("0") ? getResources().getString(R.string.随机) : getResources().getString(R.string.不需要)));
											ContentValues _cva = new ContentValues();
											_cva.put("messageid", UUID.randomUUID().toString());
											_cva.put("loginuserid", Static.getRegister(getApplicationContext())._id);
											_cva.put("userid", _userid);
											_cva.put("type", 0);
											_cva.put("message", getResources().getString(R.string.我接受了此次邀请));
											_cva.put("createon", System.currentTimeMillis());
											_cva.put("ismy", 1);
											_cva.put("sendtype", 2);
											DataBase.Replace(UserIMList.this, "message", _cva);

											_cv.put("createon", _createon);
											_cv.put("ismy", _ismy);
											_cv.put("sendtype", 2);
											DataBase.Replace(UserIMList.this, "message", _cv);
											MessageHelper.sendMessageHandler(new byte[0]);
											updateList();
											error = 0;
											dialog.dismiss();
											HashTableXml _yuliaoXml = new HashTableXml(result.Data);
											MyMediaPlayer.remindByType(UserIMList.this);
											Static.initMatchOptionSP(UserIMList.this);
											Static.matcherOptionSP.edit().putInt("speaktime", 0).commit();
											Static.matcherOptionSP.edit().putBoolean("IsInvete", true).commit();
											Static.matcherOptionSP.edit().putBoolean("IsHuHuan", false).commit();
											Static.matcherOptionSP.edit().putBoolean("IsModel", false).commit();
											Static.matcherOptionSP.edit().putBoolean("IsTopicModel", true).commit();
											Static.setSharedPreferences(_yuliaoXml, getApplicationContext());
										} else if (result.Result > 0) {
											// 对方正在练口语中
											_cv.put("message", getResources().getString(R.string.我发起了对讲模式的练口语邀请__话题) + (_message.split(",")[0].equals("0") ? getResources().getString(R.string.随机) : getResources().getString(R.string.不需要)));
											ContentValues _cva = new ContentValues();
											_cva.put("messageid", UUID.randomUUID().toString());
											_cva.put("loginuserid", Static.getRegister(getApplicationContext())._id);
											_cva.put("userid", _userid);
											_cva.put("type", 0);
											_cva.put("message", getResources().getString(R.string.TA正在_练口语_中));
											_cva.put("createon", System.currentTimeMillis());
											_cva.put("ismy", 1);
											_cva.put("sendtype", 2);
											DataBase.Replace(UserIMList.this, "message", _cva);

											_cv.put("createon", _createon);
											_cv.put("ismy", _ismy);
											_cv.put("sendtype", 2);
											DataBase.Replace(UserIMList.this, "message", _cv);
											MessageHelper.sendMessageHandler(new byte[0]);
											updateList();
											error = 0;
											dialog.dismiss();
											super.handleMessage(result);
										} else {
											error = 1;
											dialog.dismiss();
											super.handleMessage(result);
										}
									}
								};
								HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/Message/AffirmTakingInvite", pam, _handler, PairModel.class);
							}
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(getApplicationContext(), "yq_3");
							final ProgressDialog dialog = ProgressDialog.show(UserIMList.this, getResources().getString(R.string.请稍候), getResources().getString(R.string.处理中), true);
							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									if (error == 1) {
										final Mydialog mydialog = new Mydialog(UserIMList.this);
										mydialog.setMyTitle(getResources().getString(R.string.错误));
										mydialog.setMyMessage(getResources().getString(R.string.网络连接失败请检查您的网络));
										mydialog.setPositiveButton(null, new OnClickListener() {
											@Override
											public void onClick(View view) {
												mydialog.dismiss();
											}
										});
										mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface arg0) {
											}
										});
									}
								}
							});

							// Declining sends an AffirmTakingInvite HashTableXml with Result 1
							// through SendMessage. On success the invitation turns into a text row
							// and a "declined" row is added.
							HashTableXml _xml = new HashTableXml();
							_xml.setItem("CMD", "AffirmTakingInvite");
							_xml.setItem("UserID", UUID.fromString(Static.getRegister(getApplicationContext())._id));
							_xml.setItem("NickName", Static.getRegister(getApplicationContext()).nickname);
							_xml.setItem("CreateTime", System.currentTimeMillis() + 60 * 60 * 8 * 1000);
							_xml.setItem("Result", 1);
							_xml.setItem("Photo", Static.getRegister(getApplicationContext()).photo);
							_xml.setItem("UserType", 0);
							_xml.setItem("Sex", Static.getRegister(getApplicationContext()).sex);
							HashMap<String, Object> pam1 = new HashMap<String, Object>();
							pam1.put("userids", userID);
							pam1.put("Data", _xml.GetByte());
							HandlerEvent<Object> _handler = new HandlerEvent<Object>() {
								public void handleMessage(HttpResult<Object> result) {
									if (result.Result == 0) {
										// 成功
										ContentValues _cv = new ContentValues();
										_cv.put("id", _id);
										_cv.put("messageid", _messageid);
										_cv.put("loginuserid", Static.getRegister(getApplicationContext())._id);
										_cv.put("userid", userID);
										_cv.put("type", 0);
										_cv.put("message", getResources().getString(R.string.我发起了对讲模式的练口语邀请__话题) + (_message.split(",")[0].equals("0") ? getResources().getString(R.string.随机) : getResources().getString(R.string.不需要)));
										_cv.put("createon", _createon);
										_cv.put("ismy", _ismy);
										_cv.put("sendtype", 2);
										DataBase.Replace(UserIMList.this, "message", _cv);

										ContentValues _cva = new ContentValues();
										_cva.put("messageid", UUID.randomUUID().toString());
										_cva.put("loginuserid", Static.getRegister(getApplicationContext())._id);
										_cva.put("userid", _userid);
										_cva.put("type", 0);
										_cva.put("message", getResources().getString(R.string.我拒绝了此次邀请));
										_cva.put("createon", System.currentTimeMillis());
										_cva.put("ismy", 1);
										_cva.put("sendtype", 2);
										DataBase.Replace(UserIMList.this, "message", _cva);
										error = 0;
										dialog.dismiss();
										MessageHelper.sendMessageHandler(new byte[0]);
										updateList();
									} else {
										error = 1;
										dialog.dismiss();
										super.handleMessage(result);
									}
								}
							};
							HttpClient.PostData(getApplicationContext(), HttpAddress.SERVER_ADDRESS + "Api/Message/SendMessage", pam1, _handler, Object.class);
						}
					}, Long.valueOf(_message.split(",").length == 1 ? _createon + "" : _message.split(",")[1]), 60 * 1000, getResources().getString(R.string.我发起了对讲模式的练口语邀请__话题) + (_message.split(",")[0].equals("0") ? getResources().getString(R.string.随机) : getResources().getString(R.string.不需要)));

				} else if (_type == -2) {
					// 时间
					_cell.setTime(CommonFunctions.getTimetext(_createon));
				}
				// 状态
				_cell.setSendType(_sendtype);
			}
			// 返回
			return _cell;
		}
	}

	/**
	 * Runs on the main thread, so the record-time callback can update the counter through it.
	 */
	Handler handler_Time = new Handler() {
		public void handleMessage(Message msg) {
			timeTv.setText(msg.what + "");
		}
	};

	// 录音动画
	void showSoundLay() {
		// Any pending error timer is cancelled so it cannot hide the overlay of a new recording.
		if (soundErrorTimer != null) {
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		timeTv.setText("0");
		soundRL.setVisibility(View.VISIBLE);
		vZhe.setVisibility(View.VISIBLE);
		soundDeleteIV.setVisibility(View.GONE);
		// The meter starts empty; setSoundHeight grows it from the volume events.
		soundAnimFL.getLayoutParams().height = 0;
		soundAnimRL.setVisibility(View.VISIBLE);
		soundErrorLL.setVisibility(View.GONE);
	}

	// 隐藏
	void hideSoundLay() {
		soundRL.setVisibility(View.GONE);
		vZhe.setVisibility(View.GONE);
	}

	// 设置高度
	void setSoundHeight(int height) {
		RelativeLayout.LayoutParams _lpLayoutParams = (RelativeLayout.LayoutParams) soundAnimFL.getLayoutParams();
		// Height is a percent of the full meter height; 65 on a 200-pixel meter gives 130.
		_lpLayoutParams.height = soundRLHeight * height / 100;
		soundAnimFL.setLayoutParams(_lpLayoutParams);
	}

	// 录音音量动画
	Handler soundAnim;

	// 删除
	void showSoundDelete() {
		soundDeleteIV.setVisibility(View.VISIBLE);
		soundAnimRL.setVisibility(View.GONE);
	}

	void hideSoundDelete() {
		soundDeleteIV.setVisibility(View.GONE);
		soundAnimRL.setVisibility(View.VISIBLE);
	}

	void showSoundError() {

		// Reuses the recording overlay to show the too-short message, then closes it after 1000
		// ms. The timer thread posts to soundErrorHandler because views must be changed on the
		// main thread.
		showSoundLay();
		soundAnimRL.setVisibility(View.GONE);
		soundErrorLL.setVisibility(View.VISIBLE);
		if (soundErrorTimer != null) {
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		soundErrorTimer = new Timer();
		soundErrorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 错误
				soundErrorHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	/**
	 * 显示麦克风故障
	 */
	void showSoundRecordError(){
		showSoundLay();
		soundAnimRL.setVisibility(View.GONE);
		soundErrorLL.setVisibility(View.VISIBLE);
		// Overwrites the error text; soundErrorHandler restores the default text when it hides the
		// overlay.
		soundErrorTV.setText(R.string.你的录音设备被占用或没有权限);
		if (soundErrorTimer != null) {
			soundErrorTimer.cancel();
			soundErrorTimer = null;
		}
		soundErrorTimer = new Timer();
		soundErrorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 错误
				soundErrorHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}

	void hideSoundError() {
		soundErrorLL.setVisibility(View.GONE);
		hideSoundLay();
	}

	public static int dip2px(Context context, float dpValue) {
		// Multiplies by the display density and truncates; 47 dp at density 2.0 gives 94 pixels.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale);
	}

	public static int px2dip(Context context, float pxValue) {
		// Divides by the display density and truncates; 95 pixels at density 2.0 gives 47.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale);
	}

	public void onBackPressed() {
		try {
			// The first back press only closes an open emoji or more panel; the next one leaves
			// the screen.
			if (faceView.getVisibility() == View.VISIBLE || moreLay.getVisibility() == View.VISIBLE) {
				faceView.setVisibility(View.GONE);
				moreLay.setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {
		}
		if (isInfo) {
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		} else {
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		}
	}

}
