/*
 * Builds and maintains the message-list view inside a host activity. It shows one row per
 * conversation partner, taken from the local SQLite message table. createView must run first to
 * create the list, adapter and flushHandler. onNewResume registers flushHandler with MessageHelper
 * so outside code can trigger a reload, and onNewPause unregisters it. Each reload runs getDB
 * under DataBase.lockDataBase and replaces the adapter's whole list. Rows support tap-to-open and
 * long-press-to-delete. Deletion passes through two dialogs and then clears both the database rows
 * and MessageHelper's in-memory counters.
 */
package com.taldevo.table;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.common.DataBase;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.im.UserIMList;
import com.taldevo.im.UserIMUserList;
import com.taldevo.im.UserIMUserListCell;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.weibo.activity.GeRenKongJianActivity;

import java.util.ArrayList;
import java.util.HashMap;

import lky.activity.ActAt;
import lky.activity.ActReply;

public class ZActMessageMove extends ZuniActivity{
	myAdapter adapter;
	/**
	 * Set by the confirm dialog's buttons and read in its dismiss listener to decide whether the
	 * delete runs.
	 */
	boolean isDelete;
	/**
	 * Set only when the long-press menu item is chosen; the menu's dismiss listener reads it to
	 * decide whether to open the delete confirmation.
	 */
	boolean isOK;
	ListView listView;
	Activity activityNew;
	ProgressDialog dialog;
	boolean isError;
	public static boolean Flush;
	public static Handler UpdateNum;
	public void createView(Activity activityA,View main){
		activityNew=activityA;
		// Any message sent to this handler reloads the whole list from the database. It is created
		// without a Looper argument, so it runs on the thread that called createView.
		flushHandler=new Handler(){
			public void handleMessage(Message msg) {
				try{
					adapter.itemList=getDB();
					adapter.notifyDataSetChanged();
				}catch(Exception e){}
			}
		};
		
		listView=(ListView)main.findViewById(R.id.message_listView_move);
		adapter=new myAdapter(activityNew,new ArrayList<HashMap<String,Object>>());
		// An empty footer view appended to the list.
		listView.addFooterView(new View(activityNew));
		listView.setAdapter(adapter);
	}
	
	public View getNewHead(){
		return LayoutInflater.from(activityNew).inflate(R.layout.user_im_user_list_head, null);
	}
	
	/**
	 * Returns one map per partner, newest conversation first. When no user is registered it
	 * returns an empty list without opening the database.
	 */
	public  ArrayList<HashMap<String,Object>> getDB(){
		synchronized(DataBase.lockDataBase){
			if(Static.getRegister(activityNew)._id==null) return new ArrayList<HashMap<String,Object>>();
			ArrayList<HashMap<String,Object>> itemList;
			SQLiteDatabase _sql=activityNew.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE,null);
			// The query keeps, for each userid, only the row with the highest id among types 0, 2,
			// 3 and -1 for this login user. The joined friend row supplies nickname, photo and
			// sex. num counts that partner's rows of those types with sendtype 0. A row survives
			// only if a friend row matched or its userid is one of the listed literals. Both
			// placeholders receive the login id.
			Cursor _c=DataBase.Select(_sql,activityNew,new String[]{Static.getRegister(activityNew)._id,Static.getRegister(activityNew)._id},
					" select message.message,friend.nickname,message.type,friend.photo,message.userid,message.createon,friend.sex,num,message.id,message.sendtype,friend.type as usertype" +
					" from message left join friend on message.userid=friend.userid and message.loginuserid=friend.loginuserid and friend.ismyfriend=1" +
					" left join (select userid,count(*) as num from message where (type=0 or type=2 or type=3 or type=-1) and loginuserid=? and sendtype=0 group by userid ) as t on t.userid=message.userid" +
					" where id in (select max(id) from message where  (type=0 or type=2 or type=3 or type=-1)  and loginuserid=? group by userid)" +
					" and (friend.userid is not null or message.userid='pingfen' or message.userid='aite' or message.userid='reply' or message.userid='yuliao' or message.userid='moshengren' )" +
					" order by id desc");
			itemList=new ArrayList<HashMap<String,Object>>();
			while(_c.moveToNext()){
				final HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("message", _c.getString(_c.getColumnIndex("message")));
				map.put("nickName", _c.getString(_c.getColumnIndex("nickname")));
				map.put("type", _c.getInt(_c.getColumnIndex("type")));
				map.put("photo", _c.getString(_c.getColumnIndex("photo")));
				map.put("userID", _c.getString(_c.getColumnIndex("userid")));
				map.put("createon", _c.getLong(_c.getColumnIndex("createon")));
				map.put("sex", _c.getInt(_c.getColumnIndex("sex")));
				map.put("num", _c.getInt(_c.getColumnIndex("num")));
				map.put("id", _c.getLong(_c.getColumnIndex("id")));
				map.put("sendtype", _c.getInt(_c.getColumnIndex("sendtype")));
				map.put("usertype", _c.getInt(_c.getColumnIndex("usertype")));
				// For "moshengren" the count comes from MessageHelper.getMoShengRen rather than
				// from the query.
				if(((String)map.get("userID")).equals("moshengren")) map.put("num", MessageHelper.getMoShengRen(activityNew));
				// Rows for "pingfen" and "yuliao" pass the SQL filter but are dropped here, so
				// they never appear in the list.
				if(((String)map.get("userID")).equals("pingfen") || ((String)map.get("userID")).equals("yuliao")) continue;
				itemList.add(map);
			}
			_c.close();
			_sql.close();
			return itemList;
		}
	}
	
	/**
	 * Runs the query on the caller's thread and redraws synchronously.
	 */
	public void flush(){
		adapter.itemList=getDB();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * flushHandler is registered before the first reload, so MessageHelper can trigger later
	 * refreshes while the screen is active.
	 */
	public void onNewResume(){
		MessageHelper.messageInit(activityNew);
		MessageHelper.messageListHandler=flushHandler;
		flush();
	}
	
	public void onNewPause(){
		MessageHelper.messageListHandler=null;
	}
	Handler flushHandler;
	public void flushUI(){
		flush();
	}

    /**
     * getItem and getItemId return fixed values, so rows are read only through itemList by
     * position.
     */
    private class myAdapter extends BaseAdapter{
    	Context context;
    	ArrayList<HashMap<String,Object>> itemList;
    	public myAdapter(Context _context,ArrayList<HashMap<String,Object>> _itemList){
    		this.context=_context;
    		this.itemList=_itemList;
    	}
		@Override
		public int getCount() {
			return itemList.size();
		}
	
		@Override
		public Object getItem(int i) {
			return null;
		}
	
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			UserIMUserListCell _view;
			// Recycled cells are reused, and setOK and init below run on every bind before the row
			// is filled.
			if(convertView==null){
				 _view=new UserIMUserListCell(activityNew,null);
			}else{
				_view=(UserIMUserListCell)convertView;
			}
			HashMap<String,Object> _data=itemList.get(i);
			_view.setOK();
			final String _userID=(String)_data.get("userID");
			final String _nickName=(String)_data.get("nickName");
			final String _photo=(String)_data.get("photo");
			Long _createon=(Long)_data.get("createon");
			int _type=(Integer)_data.get("type");
			final int _sex=(Integer)_data.get("sex");
			String _message=(String)_data.get("message");
			int _num=(Integer)_data.get("num");
			long _id=(Long)_data.get("id");
			int _sendtype=(Integer)_data.get("sendtype");
			int _usertype=(Integer)_data.get("usertype");
			
			_view.init();
			// The "aite" and "reply" rows receive num-1, and "moshengren" receives num unchanged.
			// For example, a query count of 3 gives 2 on an "aite" row.
			if(_userID.equals("aite")){
				_view.setAiTe(_num-1, new View.OnClickListener(){
					@Override
					public void onClick(View viewb) {
						activityNew.startActivity(new Intent(activityNew, ActAt.class));
						activityNew.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}});
			}else if(_userID.equals("reply")){
				_view.setReply(_num-1, new View.OnClickListener(){
					@Override
					public void onClick(View viewb) {
						activityNew.startActivity(new Intent(activityNew, ActReply.class));
						activityNew.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}});
			}else if(_userID.equals("moshengren")){
				_view.setMoShengRen(_num, new View.OnClickListener(){
					@Override
					public void onClick(View viewb) {
						activityNew.startActivity(new Intent(activityNew, UserIMUserList.class));
						activityNew.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}});
			}else{
				_view.setType(_usertype);
				_view.setPhotoClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activityNew.getParent().startActivity(new Intent(context,GeRenKongJianActivity.class).putExtra("USER", _userID).putExtra("NAMENAME", _nickName).putExtra("PHOTOPHOTO", _photo).putExtra("SEXSEXSE", _sex));
					}});
				// Type 0 shows the stored message text. Types 2, 3 and -1 show fixed resource
				// strings, and any other type shows empty text.
				if(_type==0){
					_view.setText(_message);
				}else if(_type==2){
					_view.setText(activityNew.getResources().getString(R.string.im_word30));
				}else if(_type==3){
					_view.setText(activityNew.getResources().getString(R.string.im_word31));
				}else if(_type==-1){
					_view.setText(activityNew.getResources().getString(R.string.im_word32));
				}else{
					_view.setText("");
				}
				// sendtype 1 or 11 shows a progress indicator, and 3 or 13 shows an error mark;
				// other values change neither.
				if(_sendtype==1 || _sendtype==11){
					_view.setPB();
				}else if(_sendtype==3 || _sendtype==13){
					_view.setError();
				}
				// The badge is cleared at 0 and capped at 99. For example, 42 shows "42" and 150
				// shows "...". A negative count leaves the badge as init set it.
				if(_num==0){
					_view.setNum(null);
				}else if(_num>0){
					_view.setNum(_num>99?"...":String.valueOf(_num));
				}
				_view.setDate(CommonFunctions.getTimetext(_createon));
				// The placeholder head image depends on sex: 1 selects default_head, and any other
				// value selects default_head_w.
				ImageHelper.downImageFullView(_view.getPhotoImageView(), _photo, _sex==1?R.drawable.default_head:R.drawable.default_head_w,ImageTarget);
				_view.setNickName(_nickName);
				
				// The position is stored as a tag, so the click listeners look up the row in the
				// current itemList when they fire rather than holding the data from bind time.
				_view.setLayViewTag(i);
				_view.setLayViewClick(new View.OnClickListener(){
					@Override
	    			public void onClick(View view) {
						int _i=(Integer)view.getTag();
						HashMap<String,Object> _data=adapter.itemList.get(_i);
						activityNew.startActivity(new Intent(activityNew, UserIMList.class).putExtra("UserID", (String)_data.get("userID")));
						activityNew.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	    			}});
				_view.setLayViewLongClick(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(final View v) {
						int ii=(Integer)v.getTag();
						final HashMap<String,Object> _data=adapter.itemList.get(ii);
						
						final Mydialog mydialog=new Mydialog(activityNew.getParent());
		
						// isOK is reset before the menu opens, so closing the menu any other way
						// leaves the row untouched.
						isOK=false;
						mydialog.setMyTitle((String)_data.get("nickName"));
						mydialog.setMyItem(new String[]{activityNew.getResources().getString(R.string.nla_word2)},new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position,long arg3) {
								switch(position){
								case 0:
									isOK=true;
									mydialog.dismiss();
									break;
								}
							}});
						mydialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialogA) {
								if(isOK){
									// The position is read again from the tag at dismiss time and
									// passed to delete, which opens a second confirmation.
									delete((Integer)v.getTag());
								}
							}});
						return true;
					}});
			}
			return _view;
		}
    }

	/**
	 * Asks for confirmation, with a message built from two resource strings around the nickname.
	 * The userid is captured before the dialog opens, so the delete targets that row's partner.
	 */
	public void delete(int _ii){
		final HashMap<String,Object> _data=adapter.itemList.get(_ii);
    	final String _id=(String)_data.get("userID");
    	String _nickName=(String)_data.get("nickName");
    	
    	final Mydialog mydialog=new Mydialog(activityNew);
    	mydialog.setMyTitle(null);
    	mydialog.setMyMessage(activityNew.getResources().getString(R.string.im_word11)
    			+_nickName+activityNew.getResources().getString(R.string.im_word29));
		mydialog.setPositiveButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isDelete=true;
				mydialog.dismiss();
			}
		});
		mydialog.setNegativeButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isDelete=false;
				mydialog.dismiss();
			}
		});
		
		// Back-cancel counts as a refusal, like the negative button.
		mydialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialogA) {
				isDelete=false;
				dialogA.dismiss();
			}});
		mydialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Only rows with type other than 1 are removed, and only for this partner and
				// login user; the write holds the same lock as getDB.
				if(isDelete){
					synchronized(DataBase.lockDataBase){
						SQLiteDatabase _sql=activityNew.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE,null);
						_sql.execSQL("delete from message where type<>1 and userid=? and loginuserid=?",
								new String[]{_id,Static.getRegister(activityNew)._id});
						_sql.close();
					}
					if(MessageHelper.messageList.containsKey(_id)){
						int _num=MessageHelper.messageList.get(_id);
						MessageHelper.messageList.remove(_id);
						MessageHelper.messageNumList.remove(_id);
						// The stored count plus 100 is passed on. For example, a stored value of 5
						// calls RemoveTop(105).
						MessageHelper.RemoveTop(_num+100);
					}
					// The reload goes through flushHandler rather than a direct flush, so it runs
					// on that handler's thread. The tab indicator is then refreshed through
					// sendTabHandler.
					flushHandler.sendEmptyMessage(0);
					MessageHelper.sendTabHandler();
				}
			}});
	}
}
