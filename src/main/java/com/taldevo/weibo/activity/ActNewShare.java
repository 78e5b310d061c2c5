/*
 * Activity for composing and posting a new share: text with @mentions and emoticons, up to nine
 * images from the gallery or camera, an optional voice recording and a location. Selected images
 * live both in imagesShare, which GridAdapter shows, and in a string set under "imagelist" in
 * shared preferences, each entry being a path joined to an ordering number by a separator.
 * onCreate empties that set, and leaving through isFinish or a successful send empties it again.
 * Recording runs through the SpeakPlay fetched in onResume, whose callbacks reach the UI thread
 * through Handlers and end in setSpeaking or hideSoundLay; onClick validates the input and
 * sendNewShare encodes the images on a worker thread before posting everything with
 * HttpClient.PostData.
 */
package com.taldevo.weibo.activity;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.gallery.ActPhptoGallery;
import com.taldevo.gallery.SharedPreferencesHandler;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.UserFriendList;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.common.WeiBoTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import weibo.Device;
import weibo.EmotionHelper;
import weibo.ImageUtils;

/**
 * Also the click handler for its own buttons: onClick switches on the view id for bt_back,
 * bt_send, rl_emotion and iv_at.
 */
public class ActNewShare extends ZuniActivity implements OnClickListener {

	public static final String INTENT_KEY_FROM = "isfromInvaluate";
	/**
	 * Same literal that onCreate reads directly; when that extra is true, the content hint is
	 * replaced.
	 */
	public static final String INTENT_KEY_FROM2 = "hfdhdfhfddkjkjdf";
	public static final String INTENT_KEY_AT_NAME_LIST = "ID_LIST";
	public static final String INTENT_KEY_ID = "KEY_ID";
	/**
	 * Read as a long: sendNewShare sends it as ZhaduiID (default -1), and a value of -5 makes
	 * onClick require both text and a recording of at least six seconds.
	 */
	public static final String INTENT_KEY_ZHADUIID = "zhaduiiidtypeee";
	EditText etContent;
	private View emotionView;
	Button btSend, btRecord;
	boolean isForwarded;
	long forwardedID;
	int forwardedSex;
	String forwardedPhotoText, forwardedNickNameText, forwardedContentText,
			weiBoSound, weiBoNickName, weiBoContent;
	ImageView addressIV, forwardedPhoto;
	TextView addressTV, forwardedContent, timeTv, forwardedNickName, titleTV;
	GridView grid;
	GridAdapter gridAdapter;
	View forwardedLL, mainLL, addressLL;
	FrameLayout soundAnimFL;
	RelativeLayout soundRL, re_play;
	RelativeLayout yuliaoRL;
	RelativeLayout yuliaoBtn;
	View moreLay;
	long cameraTime;
	/**
	 * Accepted voice recording; null means none. Set only by speakSend after the length check,
	 * cleared when the user deletes the recording.
	 */
	byte[] bytes;
	Handler soundAnim, speakSend;
	LinearLayout llPai, llTu;
	private TextView tv_newshare_count;
	PopupWindow popup;

	ImageButton moreBtn;
	View popupView;
	/**
	 * Image paths in display and upload order; chooseImage refuses a tenth image and the upload
	 * loop stops after nine.
	 */
	private ArrayList<String> imagesShare = new ArrayList<String>();
	/**
	 * Request codes for onActivityResult; the location picker uses the literal 10000 instead.
	 */
	private static final int REQUEST_CODE_CHOOSE_EXISTING_IMAGE = 3;
	private static final int REQUEST_CODE_CHOOSE_FRIEND = 4;
	private static final int REQUEST_CODE_CHOOSE_IMAGE_FROM_CAMARA = 5;
	String strLuyin = "再次按下,结束录音";
	/**
	 * True between the first and second press of btRecord; while it is set, back, emoticon and
	 * more-panel actions are ignored.
	 */
	boolean IsSpeak = false;
	/**
	 * Decides whether the data delivered by SpeakPlay's finish event is kept: false when recording
	 * starts, true when the user stops it with the button or when the 180000 ms limit is reached.
	 */
	boolean isNeedSend = false;
	String strRecord = "";
	TextView tvPlay;
	ImageView ivPlay;
	AnimationDrawable animationDrawable = new AnimationDrawable();
	/**
	 * Full height of soundAnimFL captured in onCreate; setSoundHeight treats it as 100 percent.
	 */
	int soundRLHeight;
	// 定位
	String addressText = "", locationText = "";
	double lng, lat;
	/**
	 * In-memory copy of the preference set; every change is written back so it stays in step with
	 * imagesShare.
	 */
	Set<String> shareSets;
	/**
	 * Highest ordering number seen so far.
	 */
	int maxPosition = 0;

	/**
	 * Sent an empty message by speakSend once a recording is accepted, so setSpeaking runs as a
	 * separate UI-thread message.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			setSpeaking();
		};
	};

	/**
	 * Tag 2 opens the camera and tag 1 the gallery picker; both are posted 150 ms later, after
	 * KeyBoardCancle.
	 */
	public void chooseImage(View v) {
		if (imagesShare.size() >= 9) {
			Toast.makeText(
					ActNewShare.this,
					getText(R.string.你选择图片已有九张_请点击图片删除几张哟_).toString(),
					Toast.LENGTH_SHORT).show();
		} else {
			KeyBoardCancle();
			int type = Integer.valueOf(v.getTag().toString());
			// 相机
			if (type == 2) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// cameraTime is kept in a field so onActivityResult can rebuild the
							// same file path when the camera returns.
							cameraTime = System.currentTimeMillis();
							getImageByCamera
									.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													Static.photoPath
															+ cameraTime
															+ ".jpg")));
							startActivityForResult(
									getImageByCamera,
									REQUEST_CODE_CHOOSE_IMAGE_FROM_CAMARA);
						} catch (Exception e) {
							Toast.makeText(ActNewShare.this, "没有可用的相机",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, 150);
			}// 相册
			else if (type == 1) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(ActNewShare.this,
								ActPhptoGallery.class);
						startActivityForResult(intent,
								REQUEST_CODE_CHOOSE_EXISTING_IMAGE);
						overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}
				}, 150);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result updates both imagesShare and shareSets, then refreshes the grid.
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_EXISTING_IMAGE:
			if (resultCode == RESULT_OK) {
				// The set read back from preferences replaces shareSets; if none is stored, an
				// empty set is used.
				shareSets = new HashSet<String>();
				if (SharedPreferencesHandler.getStringSet(
						getSharedPreferences("imagelist", 0),
						"imagelistimagepath", null) != null) {
					shareSets = SharedPreferencesHandler.getStringSet(
							getSharedPreferences("imagelist", 0),
							"imagelistimagepath", null);
				}
				imagesShare.clear();
				List<ImagePaixu> paxus = new ArrayList<ActNewShare.ImagePaixu>();
				for (Iterator<String> it = shareSets.iterator(); it.hasNext();) {
					ImagePaixu pai = new ImagePaixu();
					String st = it.next().toString();
					// The text after the separator is parsed as the position; the substring starts
					// 3 past the index because the separator is three characters long. An entry
					// built as path + separator + "3" gives position 3.
					int separatorIndex = st.indexOf("李@@");
					if (separatorIndex == -1) {
						break;
					}
					pai.path = st.substring(0, separatorIndex);
					pai.postion = Integer.valueOf(st.substring(separatorIndex + 3));
					// maxPosition only grows; a camera photo takes the next value above it.
					if (pai.postion > maxPosition) {
						maxPosition = pai.postion;
					}
					paxus.add(pai);
				}
				// Sorting by position keeps the grid in the order the images were chosen, since a
				// HashSet has no order.
				Collections.sort(paxus, new MyComparator());
				for (int i = 0; i < paxus.size(); i++) {
					imagesShare.add(paxus.get(i).path);
				}
				gridAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CODE_CHOOSE_FRIEND:
			if (resultCode == RESULT_OK) {
				ArrayList<String> friendSelected = data
						.getStringArrayListExtra("Data");
				// Each chosen name becomes "@name " and all are inserted at the cursor; for
				// ["Ann","Bo"] the inserted text is "@Ann @Bo " and the cursor moves 9 characters
				// right.
				int start = etContent.getSelectionStart();
				String s = "";
				for (int i = 0; i < friendSelected.size(); i++) {
					s += "@" + friendSelected.get(i) + " ";
				}
				etContent.getText().insert(start, s);
				start += s.length();
				s = etContent.getText().toString();
				try {
					// The whole text is re-spanned after insertion; if that throws, the cursor
					// goes to the end and a toast reports the text is too long.
					WeiBoTool.AnalyzeEditSpan(etContent.getText(), s,
							ActNewShare.this);
					etContent.setSelection(start);
				} catch (IndexOutOfBoundsException e) {
					etContent.setSelection(etContent.getText().length());
					Toast.makeText(ActNewShare.this,
							getText(R.string.字数过多_评论要简短哦_亲).toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_CODE_CHOOSE_IMAGE_FROM_CAMARA:
			// The camera result is judged by whether the output file exists rather than by
			// resultCode.
			String photoPath = Static.photoPath + cameraTime + ".jpg";
			if (!FileHelper
					.existFile(Static.photoPath + cameraTime + ".jpg")) {
				break;
			}
			// The media scanner broadcast makes the new photo visible to other gallery apps.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(photoPath));
			intent.setData(uri);
			sendBroadcast(intent);
			// The photo takes the next ordering number, e.g. 5 when maxPosition is 4, so it sorts
			// after earlier choices when the gallery result is rebuilt.
			shareSets.add(photoPath + "李@@" + (++maxPosition));
			imagesShare.add(photoPath);
			gridAdapter.notifyDataSetChanged();
			Editor editor = SharedPreferencesHandler.putStringSet(
					getSharedPreferences("imagelist", 0).edit(),
					"imagelistimagepath", shareSets);
			editor.commit();
			break;
		// Location picker result: a non-empty Province fills the address display, the coordinates,
		// and locationText as Province followed by City.
		case 10000:
			if (resultCode == RESULT_OK) {
				int type = data.getIntExtra("Type", 0);
				// Type -1, or a result with an empty or missing province, clears the location back to
				// the placeholder with coordinates 0,0.
				if (type == -1) {
					addressIV.setImageResource(R.drawable.location_g);
					addressTV.setTextColor(Color.argb(255, 136, 136, 136));
					addressTV.setText(R.string.插入位置);
					addressText = "";
					locationText = "";
					lng = 0;
					lat = 0;
				} else {
					if (data.getStringExtra("Province") != null
							&& !data.getStringExtra("Province").equals("")) {
						addressIV.setImageResource(R.drawable.location);
						addressTV.setTextColor(Color.argb(255, 28, 170, 231));
						addressText = data.getStringExtra("Address");
						locationText = data.getStringExtra("Province")
								+ data.getStringExtra("City");
						lng = data.getDoubleExtra("Lng", 0);
						lat = data.getDoubleExtra("Lat", 0);
						addressTV.setText(addressText);
					} else {
						addressIV.setImageResource(R.drawable.location_g);
						addressTV.setTextColor(Color.argb(255, 136, 136, 136));
						addressTV.setText(R.string.插入位置);
						addressText = "";
						locationText = "";
						lng = 0;
						lat = 0;
					}
				}
			}
			break;
		}
	}

	/**
	 * Grid of thumbnails for imagesShare; tapping a thumbnail removes that image.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return imagesShare.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesShare.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;

			final String imagePath = imagesShare.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Thumbnails are decoded at a tenth of the device width in each dimension.
			ImageHelper.fileImageFullView(holder.image, imagePath,
					Device.getWidth() / 10, Device.getWidth() / 10, false,
					R.drawable.album_default, ImageTarget);

			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the list item, then the first set entry whose text contains the
					// path, and persists the set, keeping the two stores matched.
					imagesShare.remove(position);
					for (Iterator<String> it = shareSets.iterator(); it
							.hasNext();) {
						String st = it.next().toString();
						if (st.contains(imagePath)) {
							shareSets.remove(st);
							break;
						}
					}

					Editor editor = SharedPreferencesHandler.putStringSet(
							getSharedPreferences("imagelist", 0).edit(),
							"imagelistimagepath", shareSets);
					editor.commit();

					gridAdapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	}

	// 检测返回按钮
	public void onBackPressed() {

		// Back does nothing while recording or while the sound panel shows; otherwise it first
		// closes the emoticon panel, and only a second press reaches isFinish.
		if (!IsSpeak && !soundRL.isShown()) {
			if (emotionView.getVisibility() == View.VISIBLE) {
				emotionView.setVisibility(View.GONE);
			} else {
				this.isFinish();
			}
		}
	}

	/**
	 * With no images, no recording and only whitespace text, it clears the stored image set and
	 * closes at once; otherwise a dialog asks first, and only its confirm button clears and
	 * closes.
	 */
	void isFinish() {
		if (imagesShare.size() == 0
				&& bytes == null
				&& etContent.getText().toString().trim().equals("")) {
			Editor editor = SharedPreferencesHandler.putStringSet(
					getSharedPreferences("imagelist", 0).edit(),
					"imagelistimagepath", new HashSet<String>());
			editor.commit();
			ActNewShare.this.finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		} else {
			final Mydialog dialog = new Mydialog(ActNewShare.this);
			dialog.setTitle(getText(R.string.放弃).toString());
			dialog.setMyTitle(getText(R.string.是否放弃发布动态).toString());
			dialog.setPositiveButton(getText(R.string.确定).toString(),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Editor editor = SharedPreferencesHandler
									.putStringSet(
											getSharedPreferences("imagelist", 0)
													.edit(),
											"imagelistimagepath",
											new HashSet<String>());
							editor.commit();
							ActNewShare.this.finish();
							overridePendingTransition(R.anim.hor_back_in,
									R.anim.hor_back_out);
						}
					});
			dialog.setNegativeButton(getText(R.string.取消).toString(),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	private void setSpeaking() {
		// Duration in whole seconds by integer division: a 7400 ms recording gives 7, shown as
		// 7''.
		time = SpeakPlay.GetTime(bytes) / 1000;
		ivPlay.setImageResource(R.drawable.record_voice3);
		tvPlay.setText(time + "''");
		re_play.setVisibility(View.VISIBLE);
		// Tapping the play row toggles playback using the play flag; handler_endplay resets the
		// icon when playback ends by itself.
		re_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bytes == null) {
					return;
				}
				if (!play) {
					speakPlay.Play(bytes);
					ivPlay.setImageDrawable(animationDrawable);
					animationDrawable.start();
					play = true;
				} else {
					speakPlay.EndPlay();
					ivPlay.setImageResource(R.drawable.record_voice3);
					animationDrawable.stop();
					play = false;
				}
			}
		});
		strRecord = getText(R.string.重新录制).toString();
		btRecord.setText(strRecord);
		// Long press offers deletion; confirming stops playback, drops bytes and resets time to 0
		// so the send checks see no recording.
		re_play.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final Mydialog mydialog = new Mydialog(ActNewShare.this);
				mydialog.setMyTitle(getText(R.string.删除).toString());
				mydialog.setMyMessage(getText(R.string.删除的语音不可恢复_确认删除_)
						.toString());

				mydialog.setPositiveButton(getResources().getString(
						R.string.确定), new OnClickListener() {

					@Override
					public void onClick(View v) {
						re_play.setVisibility(View.GONE);
						speakPlay.EndPlay();
						bytes = null;
						time = 0;
						strRecord = getText(R.string.按住说话).toString();
						btRecord.setText(strRecord);
						mydialog.dismiss();
					}
				});

				mydialog.setNegativeButton(getText(R.string.取消).toString(),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								mydialog.dismiss();
							}
						});
				mydialog.show();
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stored image set is cleared before anything else, so a selection left from an
		// earlier session is not shown.
		super.onCreate(savedInstanceState);
		strRecord = getResources().getString(R.string.按住说话);
		setContentView(R.layout.activity_new_share);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		tv_newshare_count = (TextView) findViewById(R.id.tv_newshare_count);
		Editor editor = SharedPreferencesHandler.putStringSet(
				getSharedPreferences("imagelist", 0).edit(),
				"imagelistimagepath", new HashSet<String>());
		editor.commit();
		shareSets = new HashSet<String>();
		imagesShare.clear();
		grid = (GridView) findViewById(R.id.noScrollgridview);
		gridAdapter = new GridAdapter(this);
		grid.setAdapter(gridAdapter);

		isForwarded = getIntent().getBooleanExtra("isForwarded", false);

		llPai = (LinearLayout) findViewById(R.id.ll_pai);
		llTu = (LinearLayout) findViewById(R.id.ll_tu);

		// 转发
		forwardedContent = (TextView) findViewById(R.id.forwarded_content);
		forwardedLL = findViewById(R.id.forwarded_ll);
		forwardedNickName = (TextView) findViewById(R.id.forwarded_nickname);
		forwardedPhoto = (ImageView) findViewById(R.id.forwarded_photo);
		titleTV = (TextView) findViewById(R.id.tv_title);
		mainLL = findViewById(R.id.ll_main);
		btSend = (Button) findViewById(R.id.bt_send);

		ll_more = (LinearLayout) findViewById(R.id.ll_more);

		animationDrawable.addFrame(getResources().getDrawable(
				R.drawable.record_voice1), 500);
		animationDrawable.addFrame(getResources().getDrawable(
				R.drawable.record_voice2), 500);
		animationDrawable.addFrame(getResources().getDrawable(
				R.drawable.record_voice3), 500);
		animationDrawable.setOneShot(false);

		soundAnimFL = (FrameLayout) findViewById(R.id.fl_sound_anim);
		timeTv = (TextView) findViewById(R.id.tv_time_time);

		soundRL = (RelativeLayout) findViewById(R.id.rl_sound);
		// Read before any volume update shrinks the view, so it holds the layout height.
		soundRLHeight = soundAnimFL.getLayoutParams().height;

		addressLL = findViewById(R.id.ll_address);
		addressLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageHelper.removeAllBitmap();
				startActivityForResult(new Intent(ActNewShare.this,
						BaiduLocationActivity.class)
						.putExtra("Lat", lat).putExtra("Lng", lng),
						10000);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});
		addressTV = (TextView) findViewById(R.id.tv_address);
		addressIV = (ImageView) findViewById(R.id.iv_address);
		if (!Static.getIsAddress(getApplicationContext())) {
			addressTV.setText(R.string.插入位置);
		}
		// The location fields are always filled from the result, but the address text is only
		// shown when Static.getIsAddress is true.
		BaiduLocation.getLocation(getApplicationContext(), new HandlerEvent<BaiDuLocationModel>() {

			@Override
			public void handleMessage(BaiDuLocationModel result) {
				if (Static.getIsAddress(getApplicationContext())) {
					// An empty address shows the placeholder; addressText stays empty.
					if (result.Address.equals(""))
						addressTV.setText(R.string.插入位置);
					else {
						addressIV.setImageResource(R.drawable.location);
						addressTV.setTextColor(Color
								.argb(255, 28, 170, 231));
						addressTV.setText(result.Address);
					}
				}
				addressText = result.Address;
				locationText = result.Province + result.City;
				lng = result.Lng;
				lat = result.Lat;
			}
		});

		// msg.what carries the volume from SpeakPlay's VolumeEvent, used as a percentage of the
		// bar height.
		soundAnim = new Handler() {

			public void handleMessage(android.os.Message msg) {
				setSoundHeight(msg.what);
				super.handleMessage(msg);
			}

		};
		// Receives finished recordings from the SpeakPlay callback. The sound panel is always
		// hidden first; recordings of 1000 ms or less are rejected with a toast, and null data
		// shows an error toast.
		speakSend = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle _b = msg.getData();
				byte[] _data = _b.getByteArray("Data");
				hideSoundLay();
				if (_data != null) {
					if (SpeakPlay.GetTime(_data) <= 1000) {
						Toast.makeText(
								ActNewShare.this,
								getResources().getString(R.string.说话时间太短)
										.toString(), 1000).show();
						return;
					}
					bytes = _data;
					hander.sendEmptyMessage(0);
				} else
					Toast.makeText(
							ActNewShare.this,
							getResources().getString(
									R.string.你的录音设备被占用或没有权限)
									.toString(), 1000).show();
			};
		};
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_more.isShown()) {
					ll_more.setVisibility(View.GONE);
				}
				if (emotionView.getVisibility() == View.VISIBLE) {
					emotionView.setVisibility(View.GONE);
				}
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

				// Shows 300 minus the length, e.g. 280 characters leaves 20; it goes negative past
				// the limit, which the send button checks.
				int length = s.length();
				tv_newshare_count.setText(getResources().getString(
						R.string.还可以输入)
						+ (300 - length)
						+ getResources().getString(R.string.字));

			}
		});
		if (getIntent().getBooleanExtra("hfdhdfhfddkjkjdf", false)) {
			etContent.setHint(getText(R.string.必须文字_语音_语音不能短于6秒).toString());
		}

		// Forward mode hides the image buttons, shows the forwarded post and pre-fills the editor
		// with weiBoNickName, weiBoSound and weiBoContent joined in that order.
		if (isForwarded) {
			titleTV.setText(getText(R.string.分享).toString());
			Intent intent = getIntent();
			forwardedSex = intent.getIntExtra("forwardedSex", 0);
			forwardedID = intent.getLongExtra("forwardedID", 0);
			forwardedPhotoText = intent.getStringExtra("forwardedPhoto");
			forwardedNickNameText = intent.getStringExtra("forwardedNickName");
			forwardedContentText = intent.getStringExtra("forwardedContent");

			weiBoContent = intent.getStringExtra("weiBoContent");
			weiBoSound = intent.getStringExtra("weiBoSound");
			weiBoNickName = intent.getStringExtra("weiBoNickName");

			forwardedLL.setVisibility(View.VISIBLE);
			llTu.setVisibility(View.GONE);
			llPai.setVisibility(View.GONE);

			ImageHelper.downImageFullView(forwardedPhoto, forwardedPhotoText,
					forwardedSex == 1 ? R.drawable.default_head
							: R.drawable.default_head_w, ImageTarget);

			forwardedNickName.setText("@" + forwardedNickNameText);
			forwardedContent.setText(WeiBoTool.Analyze(forwardedContentText,
					ActNewShare.this, null, null, null, false));
			WeiBoTool.AnalyzeEditSpan(etContent.getText(), weiBoNickName
					+ weiBoSound + weiBoContent, ActNewShare.this);
		} else {
			forwardedLL.setVisibility(View.GONE);
			llTu.setVisibility(View.VISIBLE);
			llPai.setVisibility(View.VISIBLE);
		}

		emotionView = findViewById(R.id.emotionView);

		mainLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) etContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etContent, 0);
			}
		});

		re_play = (RelativeLayout) findViewById(R.id.re_play);
		EmotionHelper.getInstance().bindView(etContent, emotionView, this);

		btRecord = (Button) findViewById(R.id.bt_record);
		ivPlay = (ImageView) findViewById(R.id.re_play_img);
		tvPlay = (TextView) findViewById(R.id.re_play_text);

		// First press starts a recording capped at 180000 ms; second press sets isNeedSend and
		// ends it, and the result arrives later through SpeakPlay's Event callback.
		btRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!HttpClient.showLogin(getApplicationContext())) {
					return;
				}
				if (!IsSpeak) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					KeyBoardCancle();
					if (emotionView.getVisibility() == View.VISIBLE) {
						emotionView.setVisibility(View.GONE);
					}
					if (ll_more.getVisibility() == View.VISIBLE) {
						ll_more.setVisibility(View.GONE);
					}
					play = false;
					ivPlay.setImageResource(R.drawable.record_voice3);
					animationDrawable.stop();

					IsSpeak = true;
					isNeedSend = false;
					btRecord.setText(strLuyin);
					showSoundLay();
					speakPlay.EndPlay();
					try {
						speakPlay.Record(180000);
					} catch (Exception e) {
					}
				} else {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
							WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					IsSpeak = false;
					isNeedSend = true;
					btRecord.setText(strRecord);
					try {
						speakPlay.EndRecord();
					} catch (Exception e) {
					}
				}
			}
		});

		// Moves the cursor to the start 500 ms after creation, after any forwarded text has been
		// inserted.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				etContent.setSelection(0);
			}
		}, 500);
	}

	/**
	 * Shows the recording panel with the timer at 0 and the level bar collapsed; closeYi runs 500
	 * ms later.
	 */
	void showSoundLay() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				closeYi();

			}
		}, 500);
		timeTv.setText("0");
		soundRL.setVisibility(View.VISIBLE);
		soundAnimFL.getLayoutParams().height = 0;
	}

	/**
	 * Restores the record button label from whether a recording is held, and clears both recording
	 * flags.
	 */
	void hideSoundLay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showYi();
			}
		}, 500);
		soundRL.setVisibility(View.GONE);

		if (bytes != null) {
			btRecord.setText(getText(R.string.重新录制).toString());
		} else {
			btRecord.setText(getText(R.string.按住说话).toString());
		}
		isNeedSend = false;
		IsSpeak = false;
	}

	void setSoundHeight(int height) {
		RelativeLayout.LayoutParams _lpLayoutParams = (android.widget.RelativeLayout.LayoutParams) soundAnimFL
				.getLayoutParams();
		// For soundRLHeight 200 and volume 40 the bar becomes 200 * 40 / 100 = 80 pixels.
		_lpLayoutParams.height = soundRLHeight * height / 100;
		soundAnimFL.setLayoutParams(_lpLayoutParams);
	}

	/**
	 * The SpeakPlay instance and its event listener are set on every resume, so callbacks always
	 * reach this activity's handlers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (null != gridAdapter) {
			gridAdapter.notifyDataSetChanged();
		}
		if (isForwarded) {
			ImageHelper.downImageFullView(forwardedPhoto, forwardedPhotoText,
					forwardedSex == 1 ? R.drawable.default_head
							: R.drawable.default_head_w, ImageTarget);
		}

		speakPlay = Static.getSpeakPlay(getApplicationContext());
		speakPlay.setEvent(new SpeakPlayEvent() {

			@Override
			public void VolumeEvent(int volume) {
				soundAnim.sendEmptyMessage(volume);

			}

			@Override
			public void Event(int type, byte[] data) {
				// Type 0 delivers finished data: it is kept if the user stopped it or the length
				// equals the 180000 ms cap, otherwise the panel is just hidden. Type 2 sends null
				// data so speakSend shows the error toast; type 1 ends playback.
				if (type == 0) {
					if (SpeakPlay.GetTime(data) == 180000) {
						isNeedSend = true;
					}
					if (isNeedSend) {
						Bundle _b = new Bundle();
						_b.putByteArray("Data", data);
						Message _m = new Message();
						_m.setData(_b);
						speakSend.sendMessage(_m);
					} else {
						handlerHide.sendEmptyMessage(0);
					}
				} else if (type == 2) {
					Bundle _b = new Bundle();
					_b.putByteArray("Data", null);
					Message _m = new Message();
					_m.setData(_b);
					speakSend.sendMessage(_m);
				}
				if (type == 1) {
					handler_endplay.sendEmptyMessage(0);
				}
			}

			@Override
			public void RecordTime(int time, int remainTime) {
				// Elapsed recording time is passed in whole seconds as the message code.
				handler_Time.sendEmptyMessage(time / 1000);
			}
		});
		speakPlay.setVolume(true);
		speakPlay.setVolumeTime(33);
		// isFocus makes the delayed focus request happen only on the first resume.
		if (isFocus) {
			isFocus = false;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					etContent.setFocusable(true);
					etContent.setFocusableInTouchMode(true);
					etContent.requestFocus();
				}
			}, 300);
		}
	}

	/**
	 * True while the held recording is playing.
	 */
	boolean play;
	Handler handler_Time = new Handler() {

		public void handleMessage(android.os.Message msg) {
			timeTv.setText(msg.what + "");
		};
	};
	/**
	 * Length of the held recording in whole seconds; sent as SoundSize and checked against 6 for
	 * the ZhaduiID -5 rule.
	 */
	int time = 0;
	private Handler handler_endplay = new Handler() {
		public void handleMessage(Message msg) {
			play = false;
			ivPlay.setImageResource(R.drawable.record_voice3);
			animationDrawable.stop();
		}
	};
	private LinearLayout ll_more;
	Handler handlerHide = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideSoundLay();
		};
	};
	boolean isFocus = true;
	/**
	 * Hides the emoticon panel and the keyboard.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideEmotion();
			KeyBoardCancle();
		}
	};

	/**
	 * Shows a non-cancelable progress dialog, builds the request map, then encodes images and
	 * posts on a worker thread; the response handler closes or keeps the screen.
	 */
	private void sendNewShare(String text) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getText(R.string.发送中).toString());
		dialog.show();
		dialog.setCancelable(false);
		final HashMap<String, Object> pam = new HashMap<String, Object>();
		// Forward mode overrides ZhaduiID to -1 and sets ZhuanFaWeiBoID to the forwarded post; a
		// normal post sends 0.
		pam.put("ZhaduiID", getIntent().getLongExtra(INTENT_KEY_ZHADUIID, -1));
		if (isForwarded) {
			pam.put("ZhaduiID", -1L);
			pam.put("ZhuanFaWeiBoID", forwardedID);
			if (text.trim().equals(""))
				text = getText(R.string.分享).toString();
		} else {
			pam.put("ZhuanFaWeiBoID", (long) 0);
		}
		pam.put("ImageCount", imagesShare.size());

		// Blank text is sent as an empty string; otherwise a space is appended before
		// WeiBoTool.AnalyzeEditText converts it.
		if (text.trim().equals(""))
			pam.put("content", "");
		else
			pam.put("content",
					WeiBoTool.AnalyzeEditText(text + " "));
		if (null != bytes) {
			pam.put("Sound", bytes);
			pam.put("SoundSize", time);
		}
		// 发送定位
		if (Static.getIsAddress(getApplicationContext())) {
			pam.put("addressname", addressText);
			// Province and city suffixes are removed, so a locationText of 广东省深圳市 is sent as 广东深圳.
			pam.put(
					"AddressNameSimple",
					locationText.replace("省", "").replace("市", "")
							.replace("特别行政区", ""));
			pam.put("lng", lng);
			pam.put("lat", lat);
		} else {
			pam.put("addressname", "");
			pam.put("AddressNameSimple", "");
			pam.put("lng", 0.0);
			pam.put("lat", 0.0);
		}

		final HandlerEvent<Object> handler = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.cancel();
				}
				// Result 0 is success: an analytics event, a result intent with OK set to 1, the
				// stored image set cleared and the activity closed. Any other result re-enables
				// the send button and shows the server message.
				if (result.Result == 0) {
					MobclickAgent.onEvent(getApplicationContext(), "dt_1");
					setResult(RESULT_OK);
					etContent.setText("");
					Toast.makeText(ActNewShare.this, result.Message, 0).show();
					Intent intent = new Intent();
					intent.putExtra("OK", 1);
					setResult(RESULT_OK, intent);
					Editor editor = SharedPreferencesHandler.putStringSet(
							getSharedPreferences("imagelist", 0).edit(),
							"imagelistimagepath", new HashSet<String>());
					editor.commit();
					ActNewShare.this.finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					if (gridAdapter != null && imagesShare.size() > 0) {
						gridAdapter.notifyDataSetChanged();
					}
					btSend.setClickable(true);
					Toast.makeText(ActNewShare.this, result.Message, 0).show();
				}
				super.handleMessage(result);
			}

		};

		if (imagesShare.size() > 0) {
			ImageHelper.removeAllBitmap();
		}
		// Images are decoded and compressed off the UI thread; any image that fails to decode
		// stops the loop and skips the post entirely.
		new Thread(new Runnable() {

			public void run() {
				boolean isFailed = false;
				for (int i = 0; i < imagesShare.size() && i < 9; i++) {
					Bitmap bitmap = null;
					try {
						// The local bytes below holds image data and shadows the recording field,
						// whose value is already in the map.
						bitmap = ImageUtils.getLimitedBitmap(imagesShare.get(i),
								1000000);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					if (null != bitmap) {
						byte[] bytes = ImageUtils.getBytes(bitmap);
						bitmap.recycle();
						// Keys are numbered from 1, so the first image is image1 and the ninth
						// image9.
						pam.put("image" + (i + 1), bytes);
					} else {
						isFailed = true;
						dialog.setOnCancelListener(null);
						dialog.cancel();
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								btSend.setClickable(true);
								Toast.makeText(
										ActNewShare.this,
										getText(R.string.你选择的部分图片文件已损坏_请取消无法显示的图片_)
												.toString(), Toast.LENGTH_LONG).show();
							}
						});
						break;
					}
				}
				if (!isFailed) {
					HttpClient.PostData(getApplicationContext(),
							HttpAddress.SERVER_ADDRESS + "Api/WeiBo/Create",
							pam, handler, Object.class);
				}
			}
		}).start();

	}

	private void hideEmotion() {
		if (emotionView.getVisibility() == View.VISIBLE) {
			emotionView.setVisibility(View.GONE);
		}
	}

	private void toggleEmotion() {
		if (emotionView.getVisibility() == View.VISIBLE) {
			emotionView.setVisibility(View.GONE);
		} else {
			emotionView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Full-screen popup shown when the text exceeds 300 characters; part of its message is colored
	 * and its image is sized to the screen.
	 */
	void showPopup(View parent) {
		popupView = getLayoutInflater().inflate(R.layout.z_popup_300, null);
		popup = new PopupWindow(popupView, -1, -1, false);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		TextView tv = (TextView) popupView.findViewById(R.id.tv_zi_300);
		SpannableString sp = new SpannableString(getResources().getString(
				R.string.字_300));
		sp.setSpan(
				new ForegroundColorSpan(Color.parseColor("#1caae7")),
				3,
				22,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(sp);
		ImageView iv = (ImageView) popupView.findViewById(R.id.iv_zi_300);
		// Image width is screen width minus 40 dp and height is 0.234375 of that: a 960 px width
		// gives 225 px.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Device.getWidth()
				- Device.dip2px(40), (int) (0.234375F * (Device.getWidth() - Device
				.dip2px(40))));
		iv.setLayoutParams(param);

		Button btOk = (Button) popupView.findViewById(R.id.bt_zi_300);
		btOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Every handled click hides the keyboard and stops any playback first.
		KeyBoardCancle();
		speakPlay.EndPlay();
		switch (v.getId()) {
		case R.id.bt_back:
			isFinish();
			break;
		case R.id.bt_send:
			// Send is disabled at once to block repeated taps; every early return below and every
			// failed send re-enables it.
			btSend.setClickable(false);
			if (etContent.getText() != null
					&& !etContent.getText().toString().equals("")
					&& etContent.getText().toString().length() > 300) {
				showPopup(ll_more);
				btSend.setClickable(true);
				return;
			}
			// For ZhaduiID -5 only text together with a recording of at least six seconds passes;
			// each other combination gets its own toast.
			if (getIntent().getLongExtra(INTENT_KEY_ZHADUIID, 0l) == -5l) {
				if (etContent.getText() != null
						&& !etContent.getText().toString().equals("")
						&& time < 6) {
					Toast.makeText(
							ActNewShare.this,
							getText(R.string.在这个版块发表内容_必须上传6秒以上的录音)
									.toString(), 0).show();
					btSend.setClickable(true);
					return;

				} else if ((etContent.getText() == null || etContent.getText()
						.toString().equals("")) && time >= 6) {
					Toast.makeText(
							ActNewShare.this,
							getText(R.string.必须填写些文字来描述讨论的东西噢).toString(),
							0).show();
					btSend.setClickable(true);
					return;
				} else if ((etContent.getText() == null || etContent.getText()
						.toString().equals("")) && time < 6) {
					Toast.makeText(ActNewShare.this,
							getText(R.string.请输入文字和超过6秒的录音哟).toString(), 0)
							.show();
					btSend.setClickable(true);
					return;
				}
			} else if ((etContent.getText() == null || etContent.getText()
					.toString().equals(""))
					&& imagesShare.size() == 0
					&& bytes == null
					&& !isForwarded) {
				Toast.makeText(ActNewShare.this,
						getText(R.string.你还没有输入任何东西哟_).toString(), 0).show();
				btSend.setClickable(true);
				return;
			}
			hideEmotion();
			sendNewShare(etContent.getText().toString());
			break;
		case R.id.rl_emotion:
			if (!IsSpeak && !soundRL.isShown()) {
				toggleEmotion();
				ll_more.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_at:
			hideEmotion();
			Intent intent = new Intent(this, UserFriendList.class);
			intent.putExtra("Select", true);
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_FRIEND);
			overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the more panel; if the emoticon panel is open it is swapped for the more panel.
	 * Ignored while recording.
	 */
	public void more(View v) {
		if (!IsSpeak && !soundRL.isShown()) {
			KeyBoardCancle();
			if (emotionView.getVisibility() == View.VISIBLE) {
				emotionView.setVisibility(View.GONE);
				ll_more.setVisibility(View.VISIBLE);
			} else {
				if (ll_more.getVisibility() == View.VISIBLE) {
					ll_more.setVisibility(View.GONE);

				} else {
					ll_more.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Image path paired with the ordering number parsed from its preference entry.
	 */
	class ImagePaixu {
		String path;
		int postion;
	}

	/**
	 * Orders entries by ascending postion for the sort in onActivityResult.
	 */
	class MyComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			ImagePaixu c1 = (ImagePaixu) o1;
			ImagePaixu c2 = (ImagePaixu) o2;
			return c1.postion > c2.postion ? 1 : -1;
		}
	}
}
