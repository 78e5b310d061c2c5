/*
 * Activity that lists the logged-in user's friends under pinyin letter headings, read from the
 * local EnglishSpeaking SQLite database. getDB rebuilds the list rows and the side index bar
 * together, and every refresh (onResume, flush and both handlers) assigns its result to the
 * adapter and then notifies it. In select mode a tap toggles a row's check and the right button
 * returns the checked nicknames. Otherwise a long press offers to unfollow: a DeleteFirend command
 * goes over the TCP socket and, on success, the friend and their messages are deleted locally.
 * onResume installs MessageHelper.friendListHandler and onPause clears it.
 */
package com.taldevo.im;

import SelmeTra.HashTableXml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.DataBase;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFriendList extends ZuniActivity {
	/**
	 * When this extra is 0 or absent the result code is RESULT_OK; any other value makes the
	 * result code 1.
	 */
	public static final String INTENT_KEY_TYPE="typepepep";
	myAdapter adapter;
	Activity activityNew;
	ListView listView;
	View selectLeftView,selectRightView,selectTitleView;
	/**
	 * Read from the "Select" extra; it switches rows between check mode and long-press unfollow.
	 */
	boolean isSelect=false;
	ProgressDialog dialog;
	/**
	 * Each flag is set by a dialog callback and read later in that dialog's dismiss listener: isOK
	 * by the unfollow menu, isDelete by the confirmation, isError by the server reply.
	 */
	boolean isOK,isDelete,isError;
	/**
	 * Lets the socket callback in delete trigger a reload through the Handler built in createView.
	 */
	Handler flushHandler;
	public static Handler UpdateNum;
	LinearLayout friendPinYin;
	/**
	 * Maps the 1-based heading number in the index bar to the 1-based list position of that
	 * heading row; getDB refills it on every call.
	 */
	public HashMap<Integer, Integer> pinYinIndex=new HashMap<Integer, Integer>();
	/**
	 * The index-bar slot last jumped to; it is set to -100 when the finger lifts, so the next
	 * touch always jumps.
	 */
	int oldIndex;
	int pinYinHeight;
	public static boolean Flush=false;
	int num;
	int userType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation=true;
		setContentView(R.layout.user_friend_list);
		isSelect = getIntent().getBooleanExtra("Select",
				false);
		createView(findViewById(R.id.root),this);
	}


public void createView(View view,Activity getActivity)
{
   activityNew=getActivity;
	selectLeftView=view.findViewById(R.id.select_leftbtn);
	friendPinYin=(LinearLayout) view.findViewById(R.id.friend_pinyin);
	friendPinYin.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The bar is split into equal slots, one per heading, to match the weight-1 letters
			// that getDB adds.
			pinYinHeight=v.getHeight();
			// With no headings this is Infinity, so index works out to 0 and then -1, and the
			// index>=0 check below skips the jump.
			float eachPinYinHeight=(float)pinYinHeight/pinYinIndex.size();
			if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
				friendPinYin.setBackgroundColor(Color.argb(136,
						0x88, 0x88, 0x88));
				int y=(int) event.getY();
				// MOVE events can leave the view, so y is clamped into 0..height-1.
				if(y>pinYinHeight) y=pinYinHeight-1;
				if(y<0) y=0;
				// Example: a 520px bar with 26 headings gives 20px slots, so y=95 selects slot 4,
				// the fifth heading.
				int index=(int) (y/eachPinYinHeight);
				if (index>=pinYinIndex.size()) {
					index=pinYinIndex.size()-1;
				}
				if(oldIndex!=index&&index>=0){
					oldIndex=index;
					// Map keys start at 1, hence index+1, and the stored 1-based position becomes
					// 0-based for setSelection.
					listView.setSelection(pinYinIndex.get(index+1)-1);
				}
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				oldIndex=-100;
				friendPinYin.setBackgroundColor(Color.argb(34,
						0x22, 0x22, 0x22));
			}
			// Consuming DOWN is what makes MOVE and UP reach this listener.
			return true;
		}
	});
	selectLeftView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			activityNew.setResult(Activity.RESULT_CANCELED);
			activityNew.finish();
		}
	});

	selectRightView=view.findViewById(R.id.select_rightbtn);
	selectRightView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nicknames, not user ids, are what the caller receives under "Data".
			ArrayList<String> getList = new ArrayList<String>();
			for (Model nTempModel : adapter.itemList) {
				if (nTempModel.select) {
					getList.add(nTempModel.nickName);
				}
			}
			// The incoming intent is reused as the result carrier.
			Intent intent = activityNew.getIntent();
			intent.putStringArrayListExtra("Data", getList);
			// This reads this activity's own intent while the result goes to activityNew; they are
			// the same when createView is called from onCreate.
			if(getIntent().getIntExtra(INTENT_KEY_TYPE, 0)==0){
				activityNew.setResult(Activity.RESULT_OK, intent);
			}else{
			activityNew.setResult(1, intent);
			}
			activityNew.finish();
			activityNew.overridePendingTransition(R.anim.hor_back_in,
					R.anim.hor_back_out);
		}
	});

	selectTitleView=view.findViewById(R.id.select);
	selectTitleView.setVisibility(View.VISIBLE);

	
	
	flushHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Exceptions are swallowed, so a failed reload keeps the previous list.
			try {
				adapter.itemList=getDB();
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
		
	};
	listView=(ListView) view.findViewById(R.id.friend_listView);
	// The adapter starts empty; onResume fills it.
	adapter =new myAdapter(activityNew, new ArrayList<Model>());
	listView.setAdapter(adapter);
}
public View getNewHead() {
	View v = LayoutInflater.from(activityNew).inflate(
			R.layout.user_im_list_head, null);
	return v;
}
/**
 * Changes views, so it must run on the UI thread. It clears the index bar and map first because
 * both are rebuilt from the rows read below.
 */
public ArrayList<Model> getDB() {
	friendPinYin.removeAllViews();
	pinYinIndex.clear();
	Cursor cur = null;
	SQLiteDatabase db = null;
	// Both queries run while holding DataBase.lockDataBase, so other holders of the lock cannot
	// interleave.
	synchronized (DataBase.lockDataBase) {
		
		db = activityNew.openOrCreateDatabase(
				"EnglishSpeaking", Context.MODE_PRIVATE, null);
		// With no registered user or id, an empty list is returned and the index bar stays empty.
		if (Static.getRegister(getApplicationContext()) == null
				|| Static.getRegister(getApplicationContext())._id == null) {
			db.close();
			return new ArrayList<Model>();
		}
		
		// Counts incoming (ismy=0) type-1 messages for this user into num.
		String sql = "select count(*) as num from message where type=1 and ismy=0 and loginuserid=?";
	    cur=DataBase.Select(db, activityNew, new String[]{Static.getRegister(getApplicationContext())._id}, sql);
	    // count(*) always yields exactly one row, so moveToFirst needs no check.
	    cur.moveToFirst();
		num= cur.getInt(0);
		cur.close();
		db.close();
		
		
		db = activityNew.openOrCreateDatabase(
				"EnglishSpeaking", Context.MODE_PRIVATE, null);
		// The left join keeps friendpinyin rows that have no friend row, where ismyfriend is null.
		// The index bar and list follow the num order.
		sql="select *  from friendpinyin  left join friend on (friendpinyin.userid=friend.userid and friendpinyin.loginuserid=friend.loginuserid)"
					+ " where (ismyfriend=1 or ismyfriend is null) and friendpinyin.loginuserid=? order by num asc";
		
		cur=DataBase.Select(db, activityNew, new String[]{
		Static.getRegister(getApplicationContext())._id}, sql);
		ArrayList<Model> getList = new ArrayList<Model>();
		Model nTempModel;
		// index is 1-based and counts every row added to the list.
		int index=0;
		int pinYinIndexPre=0;
		while (cur.moveToNext()) {
			nTempModel = new Model();
			nTempModel.issina = cur.getInt(cur
					.getColumnIndex("issina"));
			nTempModel.nickName = cur.getString(cur
					.getColumnIndex("nickname"));
			nTempModel.isqq = cur.getInt(cur
					.getColumnIndex("isqq"));
			nTempModel.photo = cur.getString(cur
					.getColumnIndex("photo"));
			nTempModel.userID = cur.getString(cur
					.getColumnIndex("userid"));
			nTempModel.sex = cur.getInt(cur
					.getColumnIndex("sex"));
			nTempModel.type = cur.getInt(cur
					.getColumnIndex("type"));
			nTempModel.num = cur.getInt(cur
					.getColumnIndex("num"));
			nTempModel.key = cur.getString(cur
					.getColumnIndex("key"));
			nTempModel.pinyintype = cur.getInt(cur
					.getColumnIndex("pinyintype"));
			nTempModel.select = false;
			//0 数据 1:key
			if((nTempModel.userID!=null&&!nTempModel.userID.equals(""))||nTempModel.pinyintype!=0){
				index++;
				if(nTempModel.pinyintype==1){
					pinYinIndexPre++;
					TextView view=new TextView(activityNew);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					// Equal weights give each letter the same height, which the equal slots in
					// onTouch rely on.
					params.weight=1f;
					params.gravity=Gravity.CENTER;
					view.setLayoutParams(params);
					view.setText(nTempModel.key);
					view.setTextColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
					view.setGravity(Gravity.CENTER);
					view.setTextSize(10);
				friendPinYin.addView(view);
				pinYinIndex.put(pinYinIndexPre, index);
				}
				getList.add(nTempModel);
			}
		}
		cur.close();
		db.close();
		return getList;
	} 
}

/**
 * Same reload as the handlers, but on the calling thread.
 */
public void flush() {
	adapter.itemList=getDB();
	adapter.notifyDataSetChanged();
}

public void flushUI() {
	flush();
}
/**
 * getIndex is a position in adapter.itemList. The id and nickname are copied now because the list
 * can be replaced while the dialogs are open.
 */
public void delete(final int getIndex) {
	Model nTempModel = adapter.itemList.get(getIndex);
	final String getID = nTempModel.userID;
	final String nickName = nTempModel.nickName;
	
	final Mydialog mydialog=new Mydialog(activityNew);
	 mydialog.setMyTitle(null);
	 mydialog.setMyMessage(activityNew.getResources().getString(R.string.确认删除)+nickName+"?");
	 mydialog.setPositiveButton(null, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The flag is set before dismiss because the dismiss listener reads it.
			isDelete=true;
			mydialog.dismiss();
		}
	}); 
	 mydialog.setNegativeButton(null, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isDelete=false;
			mydialog.dismiss();
		}
	});
	 mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			isDelete=false;
			dialog.dismiss();
		}
	});
	 mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			// Dismiss fires for confirm, negative and cancel alike, so only isDelete decides
			// whether to send.
			if(isDelete){
				// The progress dialog stays up until the socket reply dismisses it; its own
				// dismiss listener then reports an error only if isError is set.
				dialog = ProgressDialog.show(activityNew, activityNew.getResources().getString(R.string.请稍候), activityNew.getResources().getString(R.string.处理中), true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (isError) {
							final Mydialog nTempMydialog = new Mydialog(
									activityNew);
							nTempMydialog
									.setMyTitle(
											activityNew.getResources().getString(
													R.string.错误));
							nTempMydialog
									.setMyMessage(getResources().getText(R.string.网络连接失败请检查您的网络));
							nTempMydialog.setPositiveButton(null, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									nTempMydialog.dismiss();
								}
							});
					
							nTempMydialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface arg0) {
										}
									});
						}
					}
				});
				// Reset before sending so an earlier failure is not reported again.
				isError=false;
			
				HashTableXml sendXML = new HashTableXml();
				sendXML.setItem("CMD", "DeleteFirend");
				sendXML.setItem("UserID", getID);
				HandlerEvent nSocketEvent = new HandlerEvent() {
					
					@Override
					public void handleMessage(Message msg) {
						Bundle ndata = msg.getData();
						int nType = ndata.getInt("Type");
						byte[] nXmlByte = ndata.getByteArray("Data");
						// On Type 4 the Data bytes are parsed as XML, and Result 0 or 1 counts as
						// success.
						if (nType == 4) {
							HashTableXml revXML = new HashTableXml(nXmlByte);
							if (((Integer) revXML.getItem("Result")) == 0
									|| ((Integer) revXML.getItem("Result")) == 1) {
								
								SQLiteDatabase db=null;
								synchronized (DataBase.lockDataBase) {
									db = activityNew.openOrCreateDatabase(
											"EnglishSpeaking",
											Context.MODE_PRIVATE, null);
									// Only the friend row marked ismyfriend=1 is removed, along
									// with every message exchanged with that user.
									db.execSQL(
											"delete from friend where userid=? and loginuserid=? and ismyfriend=1",
											new Object[]{
													getID,
													Static.getRegister(getApplicationContext())._id });
									db.execSQL(
											"delete from message where userid=? and loginuserid=? ",
											new Object[]{
													getID,
													Static.getRegister(getApplicationContext())._id });
									db.close();
								}
								// The user's entries are dropped from MessageHelper's maps before
								// the tab is told to update.
								if (MessageHelper.messageList.containsKey(getID)) {
									int oldPos = MessageHelper.messageList
											.get(getID);

									MessageHelper.messageList.remove(getID);
									MessageHelper.messageNumList.remove(getID);
									MessageHelper.RemoveTop(oldPos + 100);
								}
								MessageHelper.sendTabHandler();
								// The reload goes through flushHandler rather than calling flush
								// directly, so it runs on that handler's thread.
								flushHandler.sendEmptyMessage(0);
								dialog.dismiss();
							} else {
								isError = true;
								dialog.dismiss();
							}

						} else if (nType == 100) {
							// 连接好了，发送
							SocketTcpClient.SendData(sendXML.GetByte(),
									this);
						} else {
							// Any Type other than 4 or 100 counts as failure.
							isError = true;
							dialog.dismiss();
						}

					}
				};
				// If the socket is not yet connected, the same event later receives Type 100 and
				// sends again.
				SocketTcpClient.SendData(sendXML.GetByte(),
						nSocketEvent);
				
			}
		}
	});
}
@Override
public void onBackPressed() {
	// Sets the back slide animation before the default back handling runs.
	finish();
	overridePendingTransition(R.anim.hor_back_in,
			R.anim.hor_back_out);
	super.onBackPressed();
}

/**
 * itemList is replaced wholesale by every refresh; getItem and getItemId are placeholders, and
 * rows are looked up in itemList directly.
 */
private class myAdapter extends BaseAdapter{

	Context context;
	ArrayList<Model> itemList;
	
	
	public myAdapter(Context context, ArrayList<Model> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
	}
	
	@Override
	public int getCount() {
		return itemList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserFriendListCell view;
		// Recycled cells are reused; Init resets one before it is set up as either a heading or a
		// friend row.
		if(convertView==null){
			view=new UserFriendListCell(activityNew, null);
		}else{
			view=(UserFriendListCell) convertView;
		}
		final Model nTempModel = itemList.get(position);
		final String userId = nTempModel.userID;
		String nickName = nTempModel.nickName;
		String photo = nTempModel.photo;
		int sex = nTempModel.sex;
		int isSina = nTempModel.issina;
		int isQq = 1;// 默认关闭
		int type = nTempModel.type;
		boolean select = nTempModel.select;
		int pinYinType=nTempModel.pinyintype;
		String key=nTempModel.key;
		view.Init();
		// Heading rows only get their letter. Photo, name, click and long-press handling apply to
		// friend rows.
		if(pinYinType==1){
			view.setGroup(key);
		}else{
		// The default head follows sex: 1 gives default_head, any other value default_head_w.
		ImageHelper
		.downImageFullView(view
				.getPhotoImageView(),
				photo,
				sex == 1 ? R.drawable.default_head
						: R.drawable.default_head_w,
				ImageTarget);

		view.setNickName(nickName);
		view.setSina(isSina == 0);
		view.setQQ(isQq == 0);
		// The tag stores the position so the long press can look the row up in the current list.
		view.setLayViewTag(position);
		view.setType(type);
		if (isSelect) {
			view.setSelect(select);
			view.setLayViewClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isChecked = nTempModel.select;
					if (isChecked) {
						nTempModel.select =false;
					} else {
						nTempModel.select = true;
					}
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			view.setLayViewClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		// Type-4 rows never get a long press, and in select mode no row does.
		if (type == 4) {

			view.setLayViewLongClick(null);
		} else {
			if (!isSelect) {

				view.setLayViewLongClick(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// isOK is reset on each long press, so closing the menu without choosing
						// the item does nothing.
						final Model nTempModel = adapter.itemList.get((Integer)v.getTag());
						final Mydialog mydialog = new Mydialog(activityNew);
						isOK = false;
						mydialog.setMyTitle(nTempModel.nickName);
						mydialog.setMyItem(new String[]{
								activityNew
								.getResources()
								.getString(R.string.取消关注)},
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> p,
											View v, int pos, long lo) {
										isOK = true;
										mydialog.dismiss();
									}
								});
						final View view = v;
						mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (isOK) {
									// delete is given the position from the tag, not the Model
									// captured here.
									delete((Integer) view
											.getTag());
								}
							}
						});

						return true;
					}
				});

			} else {

				view.setLayViewLongClick(null);
				
			}
		}}
		return view;
	}
	
}

@Override
protected void onResume() {
	// The handler is installed before the first reload and before MessageHelper.getFriendList is
	// called, and onPause clears it again.
	MessageHelper.friendListHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				adapter.itemList=getDB();
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
		
	};
	adapter.itemList=getDB();
	adapter.notifyDataSetChanged();
	MessageHelper.getFriendList();
	
	
	super.onResume();
}
@Override
protected void onPause() {
	MessageHelper.friendListHandler=null;
	super.onPause();
}

}
