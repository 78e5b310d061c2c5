/*
 * Shows an invite screen with three tabs: phone contacts, Weibo friends and WeChat sharing. On
 * create it starts an asynchronous query of phone rows from the contacts provider, and
 * MyAsyncQueryHandler fills list, refreshes YaoQingAdapter and dismisses the progress dialog.
 * Tapping a row toggles its check state and recounts the selection, which labels the tab's invite
 * button and gates yaoqing and weibo. yaoqing opens an SMS composer addressed to the checked
 * numbers. The Weibo tab first binds an account through Auto_weibo_friend, then lists the returned
 * friends and posts a share mentioning the checked ones, while the WeChat buttons post share
 * content and onActivityResult passes SSO results to whichever service mController last held.
 */
package com.taldevo.callboard.activity;

import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.bean.TongXunLu;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Auto_weibo_friend;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.InputStream;
import java.util.ArrayList;

public class YaoQingActivity extends ZuniActivity{
	private LinearLayout llWb;
	private LinearLayout llWx;
	private ImageView ivTxl;
	private ImageView ivWb;
	private ImageView ivWx;
	private TextView tvTxl;
	private TextView tvWb;
	private TextView tvWx;
	private View vTxl;
	private View vWb;
	private View vWx;
	private ListView lvTxl;
	private ListView lvWeibo;
	private Button btTxl;
	private Button btWeibo;
	/**
	 * Contact rows in cursor order, appended by onQueryComplete; a position in the contacts
	 * ListView indexes straight into this list.
	 */
	private ArrayList<TongXunLu> list;
	private ProgressDialog pDialog;
	private AsyncQueryHandler asyncQuery;
	
	private YaoQingAdapter adapter;
	private ContentResolver resolver;

	/**
	 * Column order must match the four index constants below, because onQueryComplete reads the
	 * cursor by position, not by column name.
	 */
	private final String[] PHONE_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	private final int PHONES_DISPLAY_NAME_INDEX = 0;
	private final int PHONES_NUMBER_INDEX = 1;
	private final int PHONES_PHOTO_ID_INDEX = 2;
	private final int CONTACT_ID_INDEX = 3;
	/**
	 * Counts of checked rows, rebuilt from scratch on every row tap; yaoqing and weibo return at
	 * once while their count is zero.
	 */
	private int yaoqingNum = 0;
	private int WeibiNum = 0;
	
	/**
	 * Reassigned by the WeChat share and bind paths, and read by onActivityResult to find the SSO
	 * handler, so it reflects the last of those flows started.
	 */
	private UMSocialService mController;
	/**
	 * Stays true until a friend list arrives from a bind; while true the Weibo tab shows the bind
	 * panel instead of the friend list.
	 */
	boolean isFirst = true;
	
	int currentTab = -1;//  用于保存当前显示的整个linearlayout的tag
	  
	ArrayList<Friend> weiboLists = new ArrayList<Friend>();// 新浪微博好友列表，由每个对象组成

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isCancelTranslation = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoqing);
		resolver = this.getContentResolver();
		// Order matters: initUI binds the views that initResource attaches the adapter to, and
		// query needs list and adapter to exist before its results arrive.
		initUI();
		initResource();
		query();
	}	
	
	private void initResource() {
		list = new ArrayList<TongXunLu>();
		adapter = new YaoQingAdapter();
		lvTxl.setAdapter(adapter);
		lvTxl.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a position inside the list is toggled, but the count below is rebuilt from
				// the whole list either way.
				if (position >= 0 && position < list.size()) {
					list.get(position).setChecked(!list.get(position).isChecked());
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// Recounting the whole list keeps yaoqingNum exact without tracking each toggle;
				// with three rows checked the button reads the 邀请 string followed by "(3)".
				yaoqingNum = 0;
				for (TongXunLu t : list) {
					if (t.isChecked())
						yaoqingNum++;
				}
				if (yaoqingNum > 0) {
					btTxl.setText(getResources().getString(R.string.邀请)+"("+yaoqingNum+")");
				} else {
					btTxl.setText(getResources().getString(R.string.邀请));
				}
			}
		});
	}

	private void initUI() {
		ivTxl = (ImageView) findViewById(R.id.iv_yq_txl);
		ivWb = (ImageView) findViewById(R.id.iv_yq_xlwb);
		ivWx = (ImageView) findViewById(R.id.iv_yq_wx);
		
		tvTxl = (TextView) findViewById(R.id.tv_yq_txl);
		tvWb = (TextView) findViewById(R.id.tv_yq_xlwb);
		tvWx = (TextView) findViewById(R.id.tv_yq_wx);
		
		vTxl = findViewById(R.id.v_yq_txl);
		vWb = findViewById(R.id.v_yq_xlwb);
		vWx = findViewById(R.id.v_yq_wx);
		

		lvTxl = (ListView) findViewById(R.id.lv_yq_listview);
		lvWeibo = (ListView) findViewById(R.id.lv_weibo_listview);
		btTxl = (Button) findViewById(R.id.btn_yq_yaoqing);
		btWeibo = (Button) findViewById(R.id.btn_wb_yaoqing);
		llWx = (LinearLayout) findViewById(R.id.ll_yq_weixin);
		llWb = (LinearLayout) findViewById(R.id.ll_yq_sina);
		
		// The contacts list starts visible while currentTab is still -1, so the first tap on any
		// tab, contacts included, runs the full switch.
		lvTxl.setVisibility(View.VISIBLE);
		lvWeibo.setVisibility(View.GONE);
	}

	private void query() {
		// 通过AsyncQueryHandler异步查询联系人数据
		asyncQuery = new MyAsyncQueryHandler(resolver);
		// Token and cookie are not read back in onQueryComplete; with no selection or sort order
		// every phone row is returned, one per number, so a contact with two numbers appears
		// twice.
		asyncQuery.startQuery(0, null, Phone.CONTENT_URI, PHONE_PROJECTION,
				null, null, null);
		// The query result is posted back to this main thread, so onQueryComplete cannot dismiss
		// the dialog before it is shown here.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.努力加载中));
		pDialog.setCancelable(true);
		pDialog.setIndeterminate(true);
		pDialog.show();
	}
	
	/**
	 * Resets all three tabs to their unselected icons and colours and hides every tab's content
	 * and buttons; qiehuan then turns on only the chosen tab's pieces.
	 */
	void AllViewGone(){//邀请界面初始化
		ivTxl.setImageResource(R.drawable.umeng_socialize_phone_gray);
		ivWb.setImageResource(R.drawable.umeng_socialize_sina_gray);
		ivWx.setImageResource(R.drawable.umeng_socialize_wechat_gray);
		
		tvTxl.setTextColor(getResources().getColor(R.color.color_table_bottom_text_normal));
		tvWb.setTextColor(getResources().getColor(R.color.color_table_bottom_text_normal));
		tvWx.setTextColor(getResources().getColor(R.color.color_table_bottom_text_normal));
		
		vTxl.setVisibility(View.GONE);
		vWb.setVisibility(View.GONE);
		vWx.setVisibility(View.GONE);
		
		btTxl.setVisibility(View.GONE);
		btWeibo.setVisibility(View.GONE);
		
		
		lvTxl.setVisibility(View.GONE);// 通讯录列表
		lvWeibo.setVisibility(View.GONE);// 新浪微博好友列表
		llWx.setVisibility(View.GONE);//微信好友
		llWb.setVisibility(View.GONE);//绑定
	}

	/**
	 * 切换bar，根据被点击控件的tag切换显示内容。
	 * 101 显示通讯录 
	 * 102 显示新浪微博（未绑定时显示绑定界面，否则显示好友列表）
	 * 103 显示微信 
	 * @param v
	 */
	public void qiehuan(View v){
		
		// The tag must be a String holding an integer (101, 102 or 103). Since currentTab starts at
		// -1, the first tap always switches; tapping the shown tab again does nothing.
		if (Integer.valueOf((String)v.getTag())!=currentTab) {//点击的tag与当前显示的不同，进行切换
			AllViewGone();//隐藏当前 并 重置tag
			currentTab = Integer.valueOf((String)v.getTag());
			
			// A tag other than 101, 102 or 103 leaves everything hidden while still being recorded
			// as currentTab.
			switch (Integer.valueOf((String)v.getTag())) {//显示被点击的
			case 101:
				ivTxl.setImageResource(R.drawable.umeng_socialize_phone_blue);
				tvTxl.setTextColor(getResources().getColor(R.color.color_table_bottom_text_select));
				vTxl.setVisibility(View.VISIBLE);
				lvTxl.setVisibility(View.VISIBLE);// 通讯录列表
				btTxl.setVisibility(View.VISIBLE);
				break;
			case 102:
				ivWb.setImageResource(R.drawable.umeng_socialize_sina_blue);
				tvWb.setTextColor(getResources().getColor(R.color.color_table_bottom_text_select));
				vWb.setVisibility(View.VISIBLE);
				// 新浪微博邀请
				if(isFirst)
				llWb.setVisibility(View.VISIBLE);
				else{
				lvWeibo.setVisibility(View.VISIBLE);// 新浪微博好友列表
				btWeibo.setVisibility(View.VISIBLE);
				}
				
				break;
			case 103:
				ivWx.setImageResource(R.drawable.umeng_socialize_wechat_blue);
				tvWx.setTextColor(getResources().getColor(R.color.color_table_bottom_text_select));
				vWx.setVisibility(View.VISIBLE);
				// 微信邀请界面
				llWx.setVisibility(View.VISIBLE);//微信好友
				break;
			}
		}
	}
	
	/**
	 * 友盟分享到微信好友
	 * @param v
	 */
	public void toHaoYou(View v) {
		// Each tap rebuilds the share service and its WeChat configuration; both listener
		// callbacks are empty, so nothing here reacts to the share's outcome.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this, "YOUR_WX_APP_ID", "http://www.share.example/app/invite");
		wxHandler.setWXTitle(getResources().getString(R.string.来自陪我练口语的分享));
		
		UMImage mUMImgBitmap = new UMImage(this,"http://www.share.example/images/share.png");
		mController.setShareContent(getResources().getString(R.string.来陪我聊英语));//分享内容
		mController.setShareMedia(mUMImgBitmap);//分享 图片
		
		mController.postShare(this, SHARE_MEDIA.WEIXIN,new SnsPostListener() {   
		
		@Override
		public void onStart() {   
		}   

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {   
		}
		});

	}
	
	/**
	 * 友盟分享到微信朋友圈
	 * @param v	
	 */
	public void toPengYouQuan(View v) {//分享到朋友圈
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

		// 支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform(this, "YOUR_WX_APP_ID", "http://www.share.example/images/share.png");
		
		// The circle content carries the image, the invite page as target URL, the invite text and
		// the title, and replaces any media set earlier on the service.
		CircleShareContent circleMedia = new CircleShareContent(new UMImage(this,"http://www.share.example/images/share.png"));
		circleMedia.setTargetUrl("http://www.share.example/app/invite");//分享网址
		circleMedia.setShareContent(getResources().getString(R.string.来陪我聊英语));//分享内容
		
		circleMedia.setShareImage(new UMImage(this,"http://www.share.example/images/share.png"));//分享 图片地址
		circleMedia.setTitle(getResources().getString(R.string.来自陪我练口语的分享));//分享 标题
		mController.setShareMedia(circleMedia);
		
		mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,new SnsPostListener() {   
		@Override
		public void onStart() {   
		}   

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {   
		}
		});
	}
	
	/**
	 * 友盟 绑定新浪微博
	 * @param v 
	 */
	public void toBangDing(View v) {
		toWeiBo();
	}
	
	/**
	 * 绑定自己的新浪微博，获取好友列表后显示在新浪微博好友列表中
	 */
	private void toWeiBo() {//绑定新浪微博
		// Uses a different service descriptor from the share paths; the Sina SSO handler
		// registered here is the one onActivityResult looks up after authorization.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
		// 添加新浪sso授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// The dialog is dismissed in the handler on any message, whether or not friends arrive.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.努力加载中));
		pDialog.setCancelable(true);
		pDialog.setIndeterminate(true);
		pDialog.show();
		// Auto_weibo_friend receives the handler and the service; the handler expects a non-zero
		// what to carry a Bundle holding a parcelable list of UMFriend under "friendlist".
		new Auto_weibo_friend(YaoQingActivity.this,new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(pDialog!=null&&pDialog.isShowing())
					pDialog.dismiss();
				// A what of 0 leaves the bind panel showing and isFirst true, so the bind can be
				// tapped again.
				if(msg.what!=0){
					Bundle data = msg.getData();
					// Each UMFriend becomes an unchecked Friend appended to weiboLists; entries
					// from an earlier result are not cleared.
					for(int i = 0 ; i < data.getParcelableArrayList("friendlist").size() ; i++){
						UMFriend uMFriend = (UMFriend) data.getParcelableArrayList("friendlist").get(i);
						Friend fri = new Friend();
						fri.name = uMFriend.getName();
						fri.url = uMFriend.getIcon();
						fri.uid = uMFriend.getUsid();
						fri.isChek = false;
						weiboLists.add(fri);
					}
					lvWeibo.setVisibility(View.VISIBLE);
					llWb.setVisibility(View.GONE);
					btWeibo.setVisibility(View.VISIBLE);
					isFirst = false;
					// The adapter and click listener are created only once friends arrive; before
					// that lvWeibo has no adapter.
					final WeiboAdapter weiAdapter = new WeiboAdapter();
					lvWeibo.setAdapter(weiAdapter);
					isFirst = false;
					lvWeibo.setOnItemClickListener(new OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							if (position >= 0 && position < weiboLists.size()) {
								weiboLists.get(position).isChek =!weiboLists.get(position).isChek;
							}
							if (weiAdapter != null)
								weiAdapter.notifyDataSetChanged();
							// Same full recount as the contacts list; with two friends checked
							// btWeibo reads the 邀请 string followed by "(2)".
							WeibiNum = 0;
							for (Friend f : weiboLists) {
								if (f.isChek)
									WeibiNum++;
							}
							if (WeibiNum > 0) {
								btWeibo.setText(getResources().getString(R.string.邀请)+"("+WeibiNum+")");
							} else {
								btWeibo.setText(getResources().getString(R.string.邀请));
							}
						}
					});
				}
			}
			
		}, mController);
	}
	
	public void yaoqing(View v) {
		if (yaoqingNum == 0)
			return;
		// Each checked number is followed by ";", so numbers a and b give the data URI
		// "smsto:a;b;".
		StringBuffer sb = new StringBuffer();
		for(TongXunLu t : list){
			if(t.isChecked()){
				sb.append(t.getPhone());
				sb.append(";");
			}
		}
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"+sb.toString()));
		// The body is the invite text with the invite link appended directly, with no separator.
		sendIntent.putExtra("sms_body", getResources().getString(R.string.来陪我聊英语)+"http://www.share.example/app/invite");//发送内容
		startActivity(sendIntent);

	}
	
	public void weibo(View v){
		if (WeibiNum == 0)
			return;
		// Builds mentions from the checked friends in list order, e.g. "@A @B " for friends A and
		// B.
		String sh = "";
		for (Friend f : weiboLists) {
			if (f.isChek)
				sh += "@"+f.name+" ";
		}
		sendaWeiBo(sh);
	}
	
	void sendaWeiBo(String sharePeople){
		// This local service is separate from the mController field, which keeps whatever the last
		// share or bind path assigned.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// The mentions come first, then a space, the invite text and the link, e.g. "@A  "
		// followed by the text.
		mController.setShareContent(sharePeople+" "+getResources().getString(R.string.来陪我聊英语)+"http://www.share.example/app/invite");
		UMImage mUMImgBitmap = new UMImage(this,"http://www.share.example/images/share.png");
		mController.setShareMedia(mUMImgBitmap);
		mController.postShare(this, SHARE_MEDIA.SINA,new SnsPostListener() {   
		@Override
		public void onStart() {   
		}   

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {   
		}
		});
	}
	
	/**
	 * Finishes with the horizontal back animation; onBackPressed routes here, so the hardware back
	 * key gets the same transition.
	 */
	public void back(View v) {
		this.finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
	@Override
	public void onBackPressed() {
		back(null);
		
	};

	class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// On a null or empty cursor list stays empty and the adapter is not notified, but the
			// close and dismiss below still run.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					TongXunLu t = new TongXunLu();
					t.setName(cursor.getString(PHONES_DISPLAY_NAME_INDEX));// 得到联系人名称
					t.setPhone(cursor.getString(PHONES_NUMBER_INDEX));// 得到手机号码

					// Only a positive photo id loads a bitmap, and getView uses the same test to
					// decide whether to pass it on.
					t.setPhotoId(cursor.getLong(PHONES_PHOTO_ID_INDEX)); // 得到联系人头像ID
					if (cursor.getLong(PHONES_PHOTO_ID_INDEX) > 0) {
						// The photo is opened by contact id, not by photo id, and decoded on this
						// thread for each row that has one.
						Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(CONTACT_ID_INDEX));
						InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
						Bitmap photo = BitmapFactory.decodeStream(input); // 得到联系人头像Bitamp
						t.setImage(photo);
					}
					list.add(t);
				} while (cursor.moveToNext());
				// The adapter is notified once, after the whole cursor has been read.
				if (list.size() > 0&&adapter!=null) {
					adapter.notifyDataSetChanged();
				}

			}
			if (cursor != null)
				cursor.close();
			if (pDialog!=null&&pDialog.isShowing())
				pDialog.dismiss();
		}
	}

	/**
	 * Reads the activity's list directly, so changes to list show after notifyDataSetChanged; an
	 * item's id is its position.
	 */
	class YaoQingAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled; the holder caches the child views, so findViewById runs once
			// per inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(YaoQingActivity.this).inflate(R.layout.yaoqing_listview_item, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_yq_item_photo);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_yq_item_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_yq_item_phone);
				holder.cb_yaoqing = (CheckBox) convertView.findViewById(R.id.cb_yq_item_choose);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(list.get(position).getName()==null?"":list.get(position).getName());
			holder.tv_phone.setText(list.get(position).getPhone()==null?"":list.get(position).getPhone());
			// The check box is set on every bind, because a recycled row would otherwise keep the
			// previous row's state.
			if(list.get(position).isChecked())
				holder.cb_yaoqing.setChecked(true);
			else
				holder.cb_yaoqing.setChecked(false);
			// A positive photo id passes the decoded bitmap; otherwise the image view is loaded
			// with neither a URL nor a bitmap.
			if(list.get(position).getPhotoId()>0)//如果有头像则显示头像
				ImageHelper.downImageFullView(holder.iv_photo, null, list.get(position).getImage(), ImageTarget);
			else
				ImageHelper.downImageFullView(holder.iv_photo, null, null, ImageTarget);
			return convertView;
		}
		
	}
	
	class ViewHolder{//简单视图 控件ID 的缓存
		ImageView iv_photo;
		TextView tv_name;
		TextView tv_phone;
		CheckBox cb_yaoqing;
	}
	
	// 授权或分享页面返回后，把结果交给对应的SSO处理器

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a handler registered on mController for this request code gets the result.
		super.onActivityResult(requestCode, resultCode, data);
		
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * One Weibo friend from the bind result: url is the icon address shown in the row, and isChek
	 * is its selection state.
	 */
	class Friend{
		String name = "";
		String url = "";
		String uid = "";
		boolean isChek = false;
	}
	class WeiboAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return weiboLists.size();
		}

		@Override
		public Object getItem(int position) {
			return weiboLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The friend is fetched once by position and used for every field of the row.
			Friend friend = weiboLists.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(YaoQingActivity.this).inflate(R.layout.z_weibo_listview_item, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_yq_item_photo);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_yq_item_name);
				holder.cbC = (CheckBox) convertView.findViewById(R.id.cb_yq_item_choose);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(friend.name + "");
			holder.cbC.setChecked(friend.isChek);
			// The row image is loaded from the friend's icon URL with no bitmap supplied.
			ImageHelper.downImageFullView(holder.iv_photo, friend.url, null, ImageTarget);
			return convertView;
		}
		/**
		 * This inner holder shadows the activity's ViewHolder, so this adapter's row tags hold its
		 * own type with the cbC check box.
		 */
		class ViewHolder {
			ImageView iv_photo;
			TextView tv_name;
			CheckBox cbC;
		}
		
	}
	
	
}
