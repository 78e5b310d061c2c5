/*
 * A list row for a post-detail screen that shows a post with its author, images, voice clip, text
 * and location, an optional shared (forwarded) post, counters for comments, shares and likes, and
 * a single comment, a "no comments" row or a loading/empty message. The host calls init first to
 * hide every region and record the post id and image target, then calls only the setters it needs.
 * The setters only make regions visible and never hide them, so skipping init on a reused row
 * leaves stale regions showing. Tapping the like icon posts a toggle request and reports the new
 * state through the registered WeiBoDetailListCellEvent. Both image grids share one adapter class
 * that builds square thumbnails sized from the screen width.
 */
package com.taldevo.weibo.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.taldevo.weibo.activity.WeiBoDetailListWebActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 微博详情的Cell
 *
 */
public class WeiBoDetailListCell extends FrameLayout {
	/**
	 * Kept so the click handlers can start activities. The image-grid and nickname handlers cast
	 * it to Activity, so the cell must be inflated with an Activity context.
	 */
	Context context;
	
	View myInfo;
	View noData;
	TextView noDataTV;
	ProgressBar noDataPB;
	ImageView photo;
	TextView nickName;
	ImageView top;
	TextView sendTime;
	
	GridView imageList;
	VoiceBubble sound;
	TextView content;
	LinearLayout forwarded;
	TextView forwardedNickName;
	GridView forwardedImageList;
	VoiceBubble forwardedSound;
	TextView forwardedContent;
	TextView replyTV, forwardedTV, pariseTV;
	ImageView replyIV, forwardedIV, pariseIV;
	/**
	 * Post id set by init. It is the id the like request sends, and the response handler compares
	 * it to the id captured at send time.
	 */
	long weiBoID;
	ImageView isPariseIV;
	LinearLayout replyList;
	ImageView replyListPhoto;
	TextView replyListNickName;
	TextView replyListContent;
	VoiceBubble replyListSound;
	TextView replyListTime;
	LinearLayout noReplyList;
	ImageView noReplyListPhoto;
	TextView noReplyListNickName;
	TextView noReplyListTime;
	/**
	 * Passed unchanged to every ImageHelper download call, for avatars and thumbnails.
	 */
	String Target;
	/**
	 * Set only by setForwardedData and read by both grid adapters, so the last call decides the
	 * flag for the main grid as well.
	 */
	boolean isScroll;
	ImageView addressIV;
	TextView addressTV;
	LinearLayout daRenWV;
	LinearLayout forwardedDaRenWV;
	/** 分享微博的样式  */
	LinearLayout llFenxiang; 
	
	View daRenView, daRenReplyView, daRenNoReplyView;
	/**
	 * Screen density and width in pixels are read once in the constructor and drive all grid
	 * sizing.
	 */
	float density;
	int width;
	/**
	 * Shared layout params for every thumbnail, a square of 0.8 of the screen width divided by
	 * three.
	 */
	AbsListView.LayoutParams imagePara;

	/**
	 * Copies the adapter's URL array into an ArrayList so it can go into an Intent as a
	 * string-array-list extra.
	 */
	public ArrayList<String> getArrayListImage(String[] image){
		ArrayList<String> s = new ArrayList<String>();
		for (String i: image) {
			s.add(i);
		}
		return s;
	}

	/**
	 * Inflates the row layout into this FrameLayout and looks up every child view. It then wires
	 * the behaviour that does not depend on data: grid adapters, counter tags, link handling,
	 * thumbnail taps and the like toggle.
	 */
	public WeiBoDetailListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widgit_weibo_detail_listcell, this, true);
		this.context = context;
		myInfo = findViewById(R.id.weibodetaillistcell_myinfo);
		noData = findViewById(R.id.weibodetaillistcell_nodata);
		noDataTV = (TextView) findViewById(R.id.weibodetaillistcell_nodatatv);
		noDataPB = (ProgressBar) findViewById(R.id.weibodetaillistcell_nodatapb);
		photo = (ImageView) findViewById(R.id.weibodetaillistcell_photo);
		nickName = (TextView) findViewById(R.id.weibodetaillistcell_nickname);
		top = (ImageView) findViewById(R.id.weibodetaillistcell_top);
		sendTime = (TextView) findViewById(R.id.weibodetaillistcell_sendtime);
		
		imageList = (GridView) findViewById(R.id.weibodetaillistcell_imagelist);
		sound = (VoiceBubble) findViewById(R.id.weibodetaillistcell_sound);
		content = (TextView) findViewById(R.id.weibodetaillistcell_content);
		forwarded = (LinearLayout) findViewById(R.id.weibodetaillistcell_forwarded);
		forwardedNickName = (TextView) findViewById(R.id.weibodetaillistcell_forwarded_nickname);
		forwardedImageList = (GridView) findViewById(R.id.weibodetaillistcell_forwarded_imagelist);
		forwardedSound = (VoiceBubble) findViewById(R.id.weibodetaillistcell_forwarded_sound);
		forwardedContent = (TextView) findViewById(R.id.weibodetaillistcell_forwarded_content);
		replyTV = (TextView) findViewById(R.id.weibodetaillistcell_reply_tv);
		replyIV = (ImageView) findViewById(R.id.weibodetaillistcell_reply_iv);
		forwardedTV = (TextView) findViewById(R.id.weibodetaillistcell_forwarded_tv);
		forwardedIV = (ImageView) findViewById(R.id.weibodetaillistcell_forwarded_iv);
		pariseTV = (TextView) findViewById(R.id.weibodetaillistcell_parise_tv);
		pariseIV = (ImageView) findViewById(R.id.weibodetaillistcell_parise_iv);
		isPariseIV = (ImageView) findViewById(R.id.weibodetaillistcell_isparise);
		replyList = (LinearLayout) findViewById(R.id.weibodetaillistcell_reply_list);
		replyListPhoto = (ImageView) findViewById(R.id.weibodetaillistcell_reply_list_photo);
		replyListNickName = (TextView) findViewById(R.id.weibodetaillistcell_reply_list_nickname);
		replyListContent = (TextView) findViewById(R.id.weibodetaillistcell_reply_list_content);
		replyListSound = (VoiceBubble) findViewById(R.id.weibodetaillistcell_reply_list_sound);
		replyListTime = (TextView) findViewById(R.id.weibodetaillistcell_reply_list_time);
		noReplyList = (LinearLayout) findViewById(R.id.weibodetaillistcell_noreply_list);
		noReplyListPhoto = (ImageView) findViewById(R.id.weibodetaillistcell_noreply_list_photo);
		noReplyListNickName = (TextView) findViewById(R.id.weibodetaillistcell_noreply_list_nickname);
		noReplyListTime = (TextView) findViewById(R.id.weibodetaillistcell_noreply_list_time);
		addressIV = (ImageView) findViewById(R.id.weibodetaillistcell_address_iv);
		addressTV = (TextView) findViewById(R.id.weibodetaillistcell_address);
		daRenWV = (LinearLayout) findViewById(R.id.weibodetaillistcell_webview_mian);
		forwardedDaRenWV = (LinearLayout) findViewById(R.id.weibodetaillistcell_forwarded_webview_mian);
		llFenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
		
		daRenView =  findViewById(R.id.tv_daren);
		daRenReplyView =  findViewById(R.id.tv_reply_daren);
		daRenNoReplyView =  findViewById(R.id.tv_noreply_daren);
		
		// Each grid gets its own adapter instance. The click handlers cast getAdapter() back to
		// ImageListAdapter to read its URL array.
		imageList.setAdapter(new ImageListAdapter());
		forwardedImageList.setAdapter(new ImageListAdapter());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		width = dm.widthPixels;
		// Tags 0, 1 and 2 let one shared listener from setOnClickNum tell the three counters
		// apart. setType uses the same numbering to pick which arrow to show.
		replyTV.setTag(0);
		forwardedTV.setTag(1);
		pariseTV.setTag(2);
		// LinkMovementMethod makes clickable spans in the CharSequence passed to setData,
		// setForwardedData and setReplyData respond to taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		forwardedContent.setMovementMethod(LinkMovementMethod.getInstance());
		replyListContent.setMovementMethod(LinkMovementMethod.getInstance());
		// Thumbnail side example: with a 1080 px wide screen, 1080 × 0.8 / 3 = 288 px.
		imagePara = new AbsListView.LayoutParams((int) (width * 0.8 / 3), (int) (width * 0.8 / 3));
		// Opens the photo viewer with all of this grid's URLs under "a" and the tapped index under
		// "b". The second grid does the same with the shared post's URLs.
		imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), ActPhoto.class);
				intent.putStringArrayListExtra("a", getArrayListImage(((ImageListAdapter)imageList.getAdapter()).dataList));
				intent.putExtra("b", position);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});
		forwardedImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), ActPhoto.class);
				intent.putStringArrayListExtra("a", getArrayListImage(((ImageListAdapter)forwardedImageList.getAdapter()).dataList));
				intent.putExtra("b", position);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});
		// Like toggle. It does nothing unless HttpClient.showLogin passes, and the view's tag acts
		// as an in-flight flag so repeated taps are ignored until the response arrives.
		isPariseIV.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				if (!HttpClient.showLogin(context))
					return;
				// A non-null tag means a request is still pending. The handler clears the tag on
				// every response, success or failure.
				if (v.getTag() != null)
					return;
				v.setTag(new Object());
				MobclickAgent.onEvent(context, "dt_4");
				v.setTag(new Object());
				
				HashMap<String, Object> pam = new HashMap<String, Object>();
				pam.put("weiboid", weiBoID);
				// The post id is captured at send time. If the row has been re-bound to another
				// post by init before the reply comes back, the success branch is skipped.
				final long sentID = weiBoID;
				// The current state goes to the server as "Type": 0 before the first like and 1
				// after. The server's reply decides whether the local flip happens.
				pam.put("Type", isPraise);
				HandlerEvent<Object> handler = new HandlerEvent<Object>() {
					@Override
					public void handleMessage(HttpResult<Object> result) {
						// Success (Result 0) updates the icon only if the row still shows the same
						// post. Errors always show the server message in a toast.
						if (result.Result == 0 && sentID == weiBoID) {
							// Flips 0↔1 (1 − 0 = 1, 1 − 1 = 0) and swaps the red/gray icon to
							// match. The new value is passed to the host through eventPraise.
							isPraise = 1 - isPraise;
							if (isPraise == 0) 
								isPariseIV.setImageResource(R.drawable.bt_praise_gray);
							else 
								isPariseIV.setImageResource(R.drawable.bt_praise_red);
							eventPraise.Break(isPraise);
						} else if (result.Result != 0)
							Toast.makeText(context, result.Message, Toast.LENGTH_SHORT).show();
						// Clears the in-flight flag so the next tap can send again.
						v.setTag(null);
						super.handleMessage(result);
					}
				};
				HttpClient.PostData(context, HttpAddress.SERVER_ADDRESS + "Api/WeiBo/Zan", pam, handler, Object.class);
			}
		});
	}
	
	/**
	 * Current like state (0 or 1), seeded by setData and flipped by the like handler.
	 */
	int isPraise;
	/**
	 * Resets the row before binding, because rows are reused. It stores the id and target, hides
	 * every optional region, clears the arrows and voice players, removes any WebView left in the
	 * two embed containers and hides the share style.
	 */
	public void init(String Target, long weiBoID) {
		this.weiBoID = weiBoID;
		this.Target = Target;
		myInfo.setVisibility(GONE);
		noData.setVisibility(GONE);
		imageList.setVisibility(GONE);
		sound.setVisibility(GONE);
		content.setVisibility(GONE);
		forwarded.setVisibility(GONE);
		forwardedImageList.setVisibility(GONE);
		forwardedSound.setVisibility(GONE);
		forwardedContent.setVisibility(GONE);
		replyIV.setImageBitmap(null);
		forwardedIV.setImageBitmap(null);
		pariseIV.setImageBitmap(null);
		replyList.setVisibility(GONE);
		replyListContent.setVisibility(GONE);
		replyListSound.setVisibility(GONE);
		noReplyList.setVisibility(GONE);
		sound.init();
		forwardedSound.init();
		replyListSound.init();
		
		daRenView.setVisibility(View.GONE);
		daRenReplyView.setVisibility(View.GONE);
		daRenNoReplyView.setVisibility(View.GONE);
		
		// Removing children here keeps a WebView that was attached by setDaRen on an earlier
		// binding from staying in this row.
		daRenWV.removeAllViews();
		daRenWV.setVisibility(View.GONE);
		forwardedDaRenWV.setVisibility(View.GONE);
		/**分享微博区域的样式*/
		llFenxiang.setVisibility(View.GONE);
		forwardedDaRenWV.removeAllViews();
	}
	
	/**
	 * Binds the main post. The location shows only if lat or lon is non-zero. The comma-separated
	 * image string fills the grid. A non-zero soundTime shows the voice bubble in the state chosen
	 * by isPlay. Non-empty content shows the text.
	 */
	public void setData(String photo, String nickName, int sex, long time, String image, long soundTime, Uri soundUrl, int isPlay, CharSequence content, int isPraise, String address, double lat, double lon) {
		// Coordinates 0,0 are treated as "no location", so both the pin and the address text are
		// hidden.
		if (lat == 0 && lon == 0) {
			addressIV.setVisibility(View.GONE);
			addressTV.setVisibility(View.GONE);
		} else {
			addressIV.setVisibility(View.VISIBLE);
			addressTV.setVisibility(View.VISIBLE);
			addressTV.setText(address);
		}
		// "".split(",") gives one empty element, so an empty first entry becomes an empty array
		// and the grid stays hidden. "a,b" gives two URLs.
		String[] imageList = image.split(",");
		if (imageList[0].equals(""))
			imageList = new String[0];
		this.isPraise = isPraise;
		myInfo.setVisibility(VISIBLE);
		// A null avatar URL becomes "" so the helper falls back to the placeholder. Sex 1 picks
		// default_head, and any other value picks default_head_w.
		if (photo == null)
			ImageHelper.downImageFullView(this.photo, "", sex == 1 ? R.drawable.default_head : R.drawable.default_head_w, Target);
		else
			ImageHelper.downImageFullView(this.photo, photo, sex == 1 ? R.drawable.default_head : R.drawable.default_head_w, Target);
		this.nickName.setText(nickName);
		// 减去8小时的时差
		sendTime.setText(CommonFunctions.getTimetext(time - 28800000));
		if (imageList != null && imageList.length != 0) {
			this.imageList.setVisibility(VISIBLE);
			((ImageListAdapter)this.imageList.getAdapter()).setData(imageList);
			int i;
			// Columns are capped at 3, so 1 or 2 images form a single narrower row.
			if (imageList.length > 3)
				i = 3;
			else
				i = imageList.length;
			this.imageList.setNumColumns(i);
			// Grid width is the columns times the thumbnail side plus 2 dp per gap. Example with
			// width 1080 and density 3: for five images, 3 × 288 + 2 × 6 = 876 px.
			int imageWidth = (int) (width * 0.8 / 3 * i + (i - 1) * density * 2);
			// Rows are rounded up: for five images, (5 − 1) / 3 + 1 = 2. The height is then 1080 ×
			// 2 × 0.8 / 3 + 1 × 6 = 582 px.
			int j = (imageList.length - 1) / 3 + 1;
			int imageHeight = (int) (width * j * 0.8 / 3 + (j - 1) * density * 2);
			// The cast requires the grid's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.imageList.getLayoutParams();
			lp.width = imageWidth;
			lp.height = imageHeight;
			this.imageList.setLayoutParams(lp);
		}
		// soundTime 0 means no voice clip. For other values, isPlay 1, 0 and 2 choose the play,
		// closed and download looks, and any other value keeps the state set by init(soundUrl).
		if (soundTime != 0) {
			sound.init(soundUrl);
			sound.setVisibility(VISIBLE);
			sound.setTime((int)soundTime, 180);
			if (isPlay == 1)
				sound.showPlay();
			else if (isPlay == 0)
				sound.showClose();
			else if (isPlay == 2)
				sound.showDownload();
		}
		if (content != null && !content.toString().equals("")) {
			this.content.setVisibility(VISIBLE);
			this.content.setText(content);
		}
	}
	/**
	 * Type ==1 显示标签
	 * @param Type
	 */
	public void setWeiBoType(int Type) {
		// Only Type 1 shows the badge. Other values leave the badge as init left it, which is
		// hidden.
		if (Type == 1) {
			daRenView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Type ==1 显示标签
	 * @param Type
	 */
	public void setReplyType(int Type) {
		if(Type==1){
			daRenReplyView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 暂无评论的样式
	 * Type ==1 显示标签
	 * @param Type
	 */
	public void setNoReplyType(int Type) {
		if(Type == 1){
			daRenNoReplyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds the shared post with the same image, voice and text rules as setData. It also makes
	 * the nickname open a profile by the name with "@" removed, and makes the whole block open the
	 * detail screen for forwardedID.
	 */
	public void setForwardedData(final String nickName, String image, long soundTime, Uri soundUrl, int isPlay, CharSequence content, final long forwardedID, boolean isScroll) {
		String[] imageList = image.split(",");
		if (imageList[0].equals(""))
			imageList = new String[0];
		// Stored for both grid adapters, which pass it to every thumbnail download.
		this.isScroll = isScroll;
		forwarded.setVisibility(VISIBLE);
		forwardedNickName.setText(nickName);
		forwardedNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(context, GeRenKongJianActivity.class)
				   .putExtra("NAMENAME", nickName.replace("@", ""));
				context.startActivity(i);
				((Activity) context)
						.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});
		if (imageList != null && imageList.length != 0) {
			forwardedImageList.setVisibility(VISIBLE);
			((ImageListAdapter)forwardedImageList.getAdapter()).setData(imageList);
			int i;
			if (imageList.length > 3)
				i = 3;
			else
				i = imageList.length;
			forwardedImageList.setNumColumns(i);
			int imageWidth = (int) (width * 0.8 / 3 * i + (i - 1) * density * 2);
			int j = (imageList.length - 1) / 3 + 1;
			int imageHeight = (int) (width * j * 0.8 / 3 + (j - 1) * density * 2);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) forwardedImageList.getLayoutParams();
			lp.width = imageWidth;
			lp.height = imageHeight;
			forwardedImageList.setLayoutParams(lp);
		}
		if (soundTime != 0) {
			forwardedSound.init(soundUrl);
			forwardedSound.setVisibility(VISIBLE);
			forwardedSound.setTime((int)soundTime, 180);
			if (isPlay == 1)
				forwardedSound.showPlay();
			else if (isPlay == 0)
				forwardedSound.showClose();
			else if (isPlay == 2)
				forwardedSound.showDownload();
		}
		if (content != null && !content.toString().equals("")) {
			forwardedContent.setVisibility(VISIBLE);
			forwardedContent.setText(content);
		}
		// This replaces any listener set earlier through setOnClickForwarded or
		// setOnClickForwardedLL, so those must be called after this method to take effect.
		forwarded.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context, WeiBoDetailListWebActivity.class).putExtra("WeiBoID", forwardedID));
			}
		});
	}
	@SuppressLint("NewApi")
	public void setDaRen(WebView webView){
		// A WebView can have only one parent, so it is detached from its current row first. The
		// cast assumes that parent is a LinearLayout.
		if(webView.getParent()!=null){
			((LinearLayout)webView.getParent()).removeView(webView);
		}
		// Embedded web content takes the place of the main post's images, voice, text and shared
		// block.
		imageList.setVisibility(GONE);
		sound.setVisibility(GONE);
		content.setVisibility(GONE);
		forwarded.setVisibility(GONE);
		daRenWV.setVisibility(View.VISIBLE);
		daRenWV.addView(webView);
	}
	
	@SuppressLint("NewApi")
	public void setForwardedDaRen(WebView webView){
		// Same detach-then-attach step as setDaRen, but for the shared post's container.
		if(webView.getParent()!=null){
			((LinearLayout)webView.getParent()).removeView(webView);
		}
		forwardedImageList.setVisibility(GONE);
		forwardedContent.setVisibility(GONE);
		forwardedSound.setVisibility(GONE);
		forwardedDaRenWV.setVisibility(View.VISIBLE);
		forwardedDaRenWV.addView(webView);
	}
	
	/**
	 * -1 shows the empty-data text without a spinner. Any other value shows the loading text with
	 * the spinner.
	 */
	public void setNoData(int type) {
		if (type == -1) {
			noDataTV.setText(context.getText(R.string.暂无数据));
			noDataPB.setVisibility(View.GONE);
		} else {
			noDataTV.setText(context.getResources().getString(R.string.数据下载中));
			noDataPB.setVisibility(View.VISIBLE);
		}
		noData.setVisibility(VISIBLE);
	}

	/**
	 * Fills the three counters as label and count; likes also show a second visitor count in
	 * brackets. The icon is set from isParise but does not change the isPraise field.
	 */
	public void setNumData(int reply, int forwarded, int parise, int pariseWai, boolean isParise) {
		replyTV.setText(context.getText(R.string.评论) + " : " + reply);
		forwardedTV.setText(context.getText(R.string.分享) + " : " + forwarded);
		pariseTV.setText(context.getText(R.string.赞) + " : " + parise + " (" + context.getText(R.string.游客) + ":" + pariseWai + ")");
		isPariseIV.setImageResource(isParise ? R.drawable.bt_praise_red : R.drawable.bt_praise_gray);
	}

	/**
	 * One listener serves all three counters; it can read each view's tag (0, 1 or 2) to know
	 * which was tapped.
	 */
	public void setOnClickNum(View.OnClickListener click) {
		replyTV.setOnClickListener(click);
		forwardedTV.setOnClickListener(click);
		pariseTV.setOnClickListener(click);
	}
	
	/**
	 * Shows the white arrow under the counter with the same index as the constructor's tags. Other
	 * values change nothing, and init clears all three arrows.
	 */
	public void setType(int type) {
		switch (type) {
		case 0:
			replyIV.setImageResource(R.drawable.arrow_white);
			break;
		case 1:
			forwardedIV.setImageResource(R.drawable.arrow_white);
			break;
		case 2:
			pariseIV.setImageResource(R.drawable.arrow_white);
			break;
		}
	}

	/**
	 * 分享微博的样式
	 */
	public void setWeiboType() {
		llFenxiang.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds one comment with the same avatar, text and voice rules as the main post. The time is
	 * always shown.
	 */
	public void setReplyData(String photo, String nickName, int sex, long time, CharSequence content, int soundTime, Uri soundUrl, int isPlay) {
		int i = R.drawable.default_head;
		replyList.setVisibility(VISIBLE);
		if (photo == null)
			ImageHelper.downImageFullView(replyListPhoto, "", sex == 1 ? i : R.drawable.default_head_w, Target);
		else
			ImageHelper.downImageFullView(replyListPhoto, photo, sex == 1 ? i : R.drawable.default_head_w, Target);
		replyListNickName.setText(nickName);
		if (content != null && !content.toString().equals("")) {
			replyListContent.setVisibility(VISIBLE);
			replyListContent.setText(content);
		}
		if (soundTime != 0) {
			replyListSound.init(soundUrl);
			replyListSound.setVisibility(VISIBLE);
			replyListSound.setTime(soundTime, 180);
			if (isPlay == 1)
				replyListSound.showPlay();
			else if (isPlay == 0)
				replyListSound.showClose();
			else if (isPlay == 2)
				replyListSound.showDownload();
		}
		// Subtracts 28,800,000 ms, the same 8-hour offset applied to the post time.
		replyListTime.setText(CommonFunctions.getTimetext(time - 28800000));
	}
	
	/**
	 * The like handler calls Break on this listener after each successful toggle, so it should be
	 * set before the icon can be tapped.
	 */
	public void setOnEventPraise(WeiBoDetailListCellEvent event) {
		this.eventPraise = event;
	}
	
	WeiBoDetailListCellEvent eventPraise;
	
	/**
	 * Callback for the host; Break receives the new like state as an Integer 0 or 1.
	 */
	public interface WeiBoDetailListCellEvent {
		public void Break(Object obj);
	}

	/**
	 * Shows the "no comments" row with an avatar, name and time. It uses the same default-avatar
	 * and 8-hour time rules as setReplyData.
	 */
	public void setNoReplyList(String photo, String nickName, int sex, long time) {
		int i = R.drawable.default_head;
		noReplyList.setVisibility(VISIBLE);
		if (photo == null)
			ImageHelper.downImageFullView(noReplyListPhoto, "", sex == 1 ? i : R.drawable.default_head_w, Target);
		else
			ImageHelper.downImageFullView(noReplyListPhoto, photo, sex == 1 ? i : R.drawable.default_head_w, Target);
		noReplyListNickName.setText(nickName);
		noReplyListTime.setText(CommonFunctions.getTimetext(time - 28800000));
	}

	public void setOnClickSound(OnClickListener click) {
		sound.setClick(click);
	}
	
	public void setOnClickForwardedSound(OnClickListener click) {
		forwardedSound.setClick(click);
	}
	
	public void setOnClickReplySound(OnClickListener click) {
		replyListSound.setClick(click);
	}
	
	public void setOnClickReply(OnClickListener click) {
		replyList.setOnClickListener(click);
	}

	public void setOnClickNoReply(OnClickListener click) {
		noReplyList.setOnClickListener(click);
	}
	
	/**
	 * Both this method and setOnClickForwardedLL set the same view's listener; whichever runs last
	 * wins.
	 */
	public void setOnClickForwarded(OnClickListener click) {
		forwarded.setOnClickListener(click);
	}

	public void setOnClickTop(OnClickListener click) {
		top.setOnClickListener(click);
	}
	public void setOnClickPhoto(OnClickListener click) {
		photo.setOnClickListener(click);
	}
	
	public void setOnClickReplyPhoto(OnClickListener click) {
		replyListPhoto.setOnClickListener(click);
	}

	public void setOnClickNoReplyPhoto(OnClickListener click) {
		noReplyListPhoto.setOnClickListener(click);
	}

	public void setOnClickForwardedLL(OnClickListener click) {
		forwarded.setOnClickListener(click);
	}
	
	/**
	 * Adapter for a thumbnail grid. It holds the URL keys and returns only views; getItem and
	 * getItemId return fixed values.
	 */
	class ImageListAdapter extends BaseAdapter {
		/**
		 * Starts empty, so a grid never filled by a setter shows no cells.
		 */
		String[] dataList = new String[0];

		/**
		 * Stores the array as given and refreshes the grid.
		 */
		public void setData(String[] data) {
			dataList = data; 
			this.notifyDataSetChanged();
		}
		
		public int getCount() {
			return dataList != null ? dataList.length : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the recycled ImageView when there is one, otherwise creates a square
		 * center-cropped one with a white background. It then starts the download for this
		 * position's key.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(getContext());
				imageView.setLayoutParams(imagePara);
				imageView.setBackgroundColor(0xFFFFFFFF);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			try {
				String url = dataList[position];
				ImageHelper.downImageFullView(imageView, "http://image.app.example/image.ashx?type=weibo&width=300&height=300&key=" + url, isScroll, R.drawable.album_default, Static.photoPath + url + "A", Target);
			} catch (Exception e) {
				// On any exception from the lookup or download call, the placeholder image is
				// shown instead.
				ImageHelper.downImageFullView(imageView, "", R.drawable.album_default, Target);
			}
			return imageView;
		}
	}
}
