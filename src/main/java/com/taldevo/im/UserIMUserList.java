/*
 * Shows the signed-in user's conversations with people who are not friends, one row per other user
 * carrying that user's newest message. getDB reads the rows from the local SQLite database under
 * DataBase.lockDataBase, and the private adapter binds each row map to a UserIMUserListCell.
 * onResume reloads the list and registers flushHandler with MessageHelper so that incoming
 * messages trigger a reload; onPause unregisters it. A long press sets up a menu whose choice
 * leads to delete, which removes that user's stored messages, drops MessageHelper's entries for
 * them and reloads.
 */
package com.taldevo.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.weibo.activity.GeRenKongJianActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UserIMUserList extends ZuniActivity {
	
	/**
	 * Activity passed to createView; it is used for database access, inflation, resources and
	 * starting activities.
	 */
	Activity activityNew;
	
	View leftBtn;
	ListView listView;
	
	/**
	 * Replaced in onResume; every version reloads the rows from getDB and redraws, silently
	 * ignoring any exception.
	 */
	Handler flushHandler;
	myAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_im_user_list);
		View mainView = findViewById(R.id.root);
		createView(mainView,this);
	}
	
	/**
	 * Wires the back button, the list and an empty adapter; rows are loaded only later, by
	 * onResume, flush or a message to flushHandler. leftBtn is looked up on the activity, while
	 * the list is looked up on the passed view.
	 */
	public void createView(View view,Activity activity){
		activityNew = activity;
		
		leftBtn = findViewById(R.id.leftbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing first and then overriding the transition plays the backward slide
				// animation instead of the default one.
				UserIMUserList.this.finish();
				UserIMUserList.this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
		flushHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					adapter.itemList = getDB();
					adapter.notifyDataSetChanged();
				}
				catch(Exception e){}
			}
		};
		listView = (ListView)view.findViewById(R.id.listView);
		adapter = new myAdapter(activityNew,new ArrayList<HashMap<String,Object>>());
		// The empty footer is added before setAdapter, which older Android versions require for
		// footers to work.
		listView.addFooterView(new View(activityNew));
		listView.setAdapter(adapter);
	}
	/**
	 * Inflates the header layout with no parent, so the caller must attach it.
	 */
	public View getNewHead(){
		return LayoutInflater.from(activityNew).inflate(R.layout.user_im_user_list_head, null);
	}
	
	/**
	 * Runs under DataBase.lockDataBase, so any other database code that locks the same object
	 * cannot interleave with it. Every map gets all eleven keys, which getView unboxes without
	 * null checks.
	 */
	public ArrayList<HashMap<String,Object>> getDB(){
		synchronized(DataBase.lockDataBase){
			ArrayList<HashMap<String, Object>> _itemList;
			// Without a registered user id there is no login user to filter by, so an empty list
			// is returned before the database is opened.
			if(Static.getRegister(getApplicationContext())._id == null)
			{
				_itemList = new ArrayList<HashMap<String, Object>>();
				return _itemList;
			}
			// The database is opened per call and closed after reading. Both query parameters are
			// the login user id: the first fills the count subquery and the second the max(id)
			// subquery. The left join on friend with ismyfriend=1, combined with friend.userid is
			// null, keeps only users who are not friends. The listed special userid values are
			// excluded, and rows come newest first by id.
			SQLiteDatabase _sql = activityNew.openOrCreateDatabase("EnglishSpeaking",SQLiteDatabase.OPEN_READWRITE,null);
			// latest message of each non-friend user, with the count of received messages
			Cursor _c = DataBase.Select(_sql, activityNew, new String[]{Static.getRegister(getApplicationContext())._id,Static.getRegister(getApplicationContext())._id},
					" select message.message,friendinfo.nickname,message.type,friendinfo.photo,message.userid,message.createon,friendinfo.sex,friend.type as usertype,num,message.id,message.sendtype  from message " 
					+" left join friend on message.userid=friend.userid and message.loginuserid=friend.loginuserid and ismyfriend=1 "
					+" left join friendinfo on message.userid=friendinfo.userid and message.loginuserid=friendinfo.loginuserid "
					+" left join (select userid,count(*) as num from message where (type=0 or type=2 or type=3 or type=-1) and loginuserid=? and sendtype=0 group by userid ) as t on t.userid=message.userid where id in (select max(id) from message where " 
					+" (type=0 or type=2 or type=3 or type=-1) " 
					+" and loginuserid=? group by userid) and friend.userid is null and message.userid<>'pingfen' and message.userid<>'aite' and message.userid<>'reply' and message.userid<>'yuliao' and message.userid<>'moshengren'  order by id desc");
			_itemList = new ArrayList<HashMap<String,Object>>();
			// Columns are looked up by the names the query gives them, so friend.type is read as
			// usertype.
			while(_c.moveToNext()){
				HashMap<String,Object> map = new HashMap<String, Object>();
	    		map.put("message", _c.getString(_c.getColumnIndex("message")));
	    		map.put("nickName", _c.getString(_c.getColumnIndex("nickname")));
	    		map.put("type", _c.getInt(_c.getColumnIndex("type")));
	    		map.put("usertype", _c.getInt(_c.getColumnIndex("usertype")));
	    		map.put("photo", _c.getString(_c.getColumnIndex("photo")));
	    		map.put("userID", _c.getString(_c.getColumnIndex("userid")));
	    		map.put("createon", _c.getLong(_c.getColumnIndex("createon")));
	    		map.put("sex", _c.getInt(_c.getColumnIndex("sex")));
	    		map.put("num", _c.getInt(_c.getColumnIndex("num")));
	    		map.put("id", _c.getLong(_c.getColumnIndex("id")));
	    		map.put("sendtype", _c.getInt(_c.getColumnIndex("sendtype")));
	    		
				_itemList.add(map);
			}
			_c.close();
			_sql.close();
			return _itemList;
		}
	}
	
	/**
	 * Reloads on the calling thread; because getDB synchronizes on the database lock, this waits
	 * while another thread holds it.
	 */
	public void flush(){
		adapter.itemList = getDB();
		adapter.notifyDataSetChanged();
	}
	
	public void flushUI() { 
		flush();
	};
	public static boolean Flush = false;
	public static Handler UpdateNum ;
	
	/**
	 * Builds a confirmation dialog for the row at position. The buttons and cancel only record the
	 * choice in isDelete and dismiss, and the dismiss listener acts on that flag, so every way of
	 * closing the dialog ends in one place.
	 */
	@SuppressWarnings("deprecation")
	public void delete(final int position){

		// The user id and nickname are captured now, so the later deletion targets this user even
		// if the list is reloaded in the meantime.
		HashMap<String,Object> _data = adapter.itemList.get(position);
		final String _id = (String) _data.get("userID");
		final String _nickName = (String) _data.get("nickName");
		final Mydialog mydialog = new Mydialog(activityNew);
		mydialog.setMyTitle(null);
		mydialog.setMyMessage(activityNew.getResources().getString(R.string.确认删除)+_nickName+activityNew.getResources().getString(R.string.聊天记录));
		mydialog.setPositiveButton(null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isDelete = true;
				mydialog.dismiss();
			}
		});
		mydialog.setNegativeButton(null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isDelete = false;
				mydialog.dismiss();
			}
		});
		mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isDelete = false;
				dialog.dismiss();
			}
		});
		mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(isDelete){
					synchronized(DataBase.lockDataBase){
					SQLiteDatabase _sql = activityNew.openOrCreateDatabase("EnglishSpeaking",SQLiteDatabase.OPEN_READWRITE,null);
					// Removes only messages whose type is not 1, for this user under the current
					// login user.
					_sql.execSQL((String) "delete from message where type<>1 and userid=? and loginuserid=?" , new String[]{_id,Static.getRegister(getApplicationContext())._id});
					_sql.close();
					}
					
					// When MessageHelper has an entry for this user, its value is read before
					// removal so it can be passed to RemoveTop, offset by 100.
					if(MessageHelper.messageList.containsKey(_id)){
						int _num = MessageHelper.messageList.get(_id);
						MessageHelper.messageList.remove(_id);
						MessageHelper.messageNumList.remove(_id);
						
						MessageHelper.RemoveTop(_num + 100);
					}
					// The reload goes through flushHandler rather than a direct flush call, so any
					// exception from getDB is swallowed there.
					flushHandler.sendEmptyMessage(0);
					MessageHelper.sendTabHandler();
				}
			}
		});
		
	}
	/**
	 * Set by the delete dialog's buttons and its cancel listener, and read by its dismiss
	 * listener.
	 */
	boolean isDelete ;
	/**
	 * Reset on each long press and set only when the delete item is picked, so dismissing the menu
	 * any other way does nothing.
	 */
	boolean isOK;
	boolean isError;
	ProgressDialog dialog;
	@Override
	protected void onResume() {
		// A fresh handler is created on each resume and published as
		// MessageHelper.messageListHandler, so MessageHelper can request reloads only between
		// resume and pause.
		flushHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					adapter.itemList = getDB();
					adapter.notifyDataSetChanged();

				}
				catch(Exception e){}
			}
		};
		MessageHelper.messageListHandler = flushHandler;
		// Reloads immediately so that rows deleted or received while the screen was paused are
		// shown.
		adapter.itemList = getDB();
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MessageHelper.messageListHandler = null;
		super.onPause();
	}

	/**
	 * Holds the row maps produced by getDB; callers replace itemList and then call
	 * notifyDataSetChanged. getItem and getItemId return fixed values, so row data is read from
	 * itemList directly.
	 */
	private class myAdapter extends BaseAdapter{
		
		public myAdapter(Context context,ArrayList<HashMap<String,Object>> itemList){
			this.context = context;
			this.itemList= itemList;
		}
		
		Context context;
		ArrayList<HashMap<String,Object>> itemList;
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			UserIMUserListCell _view;
			// Recycled cells keep the visibility state and listeners of their previous row, so
			// init and setOK reset them before binding.
			if(convertView == null)
				_view = new UserIMUserListCell(activityNew, null);
			else
				_view = (UserIMUserListCell) convertView;
			final HashMap<String,Object> _data = itemList.get(position);
			
			_view.init();
			_view.setOK();

			final String _userID = (String) _data.get("userID");
			final String _nickName = (String) _data.get("nickName");
			final String _photo = (String) _data.get("photo");
			Long _createon = (Long) _data.get("createon");
			int _type =(Integer) _data.get("type");
			final int _sex =(Integer) _data.get("sex");
			String _message =(String ) _data.get("message");
			int _num =(Integer) _data.get("num");
			long _id =(Long) _data.get("id");
			int _sendtype =(Integer) _data.get("sendtype");
			int _userType =(Integer) _data.get("usertype");
			
			// Tapping the photo opens the profile screen with the id, nickname, photo and sex
			// captured for this row.
			_view.setPhotoClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					context.startActivity(new Intent(context, GeRenKongJianActivity.class).putExtra("USER", _userID).putExtra("NAMENAME", _nickName).putExtra("PHOTOPHOTO", _photo).putExtra("SEXSEXSE", _sex));
				}
			});
			
			// message type: 0 text, 2 image, 3 voice, -1 invitation
			if(_type ==0)
				_view.setText(_message);
			else if(_type==2)
				_view.setText(activityNew.getResources().getString(R.string._图片_));
			else if(_type ==3)
				_view.setText(activityNew.getResources().getString(R.string._语音_));
			else if(_type ==-1)
				_view.setText(activityNew.getResources().getString(R.string._邀请练口语_));
			else
				_view.setText("");
			
			// A sendtype of 1 or 11 shows the progress spinner and 3 or 13 shows the error icon;
			// other values keep the state set by setOK.
			if(_sendtype ==1 || _sendtype ==11 ){
				_view.setPB();
			}
			else if(_sendtype ==3 || _sendtype ==13){
				_view.setError();
			}
			// A count of 0 hides the badge, and counts above 99 become an ellipsis: for example 7
			// shows "7" and 150 shows "...".
			if(_num ==0)
				_view.setNum(null);
			else if(_num>0)
				_view.setNum(_num>99?"...":String.valueOf(_num));
			
			
			_view.setDate(CommonFunctions.getTimetext(_createon));
			// The placeholder depends on sex: 1 selects default_head and anything else
			// default_head_w.
			ImageHelper.downImageFullView(
					_view.getPhotoImageView(),
					_photo,_sex==1?R.drawable.default_head:R.drawable.default_head_w,ImageTarget);
			// setNickName also makes the row layout visible again after init hid it, so it must
			// run on every bind.
			_view.setNickName(_nickName);
			// A usertype of 1 shows the badge view; init has already hidden it for every other
			// value.
			_view.setType(_userType);
			// The position is stored as the tag so the click handlers look the row up in
			// adapter.itemList at click time instead of using a captured map.
			_view.setLayViewTag(position);
			_view.setLayViewClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					HashMap<String,Object> _data = adapter.itemList.get((Integer)arg0.getTag());
					activityNew.startActivity(new Intent(activityNew,UserIMList.class).putExtra("UserID", (String)_data.get("userID")));
					activityNew.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
			});
			
			// Builds a one-item menu titled with the nickname. Choosing the item sets isOK and
			// dismisses, and the dismiss listener then calls delete for the tagged position.
			// Returning true consumes the press, so no click follows.
			_view.setLayViewLongClick(new View.OnLongClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public boolean onLongClick(final View v) {
					HashMap<String,Object> _data = adapter.itemList.get((Integer)v.getTag());

					final Mydialog mydialog = new Mydialog(activityNew);
					isOK = false;
					mydialog.setMyTitle((String)_data.get("nickName"));
					mydialog.setMyItem(new String[]{activityNew.getResources().getString(R.string.删除消息)}, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							isOK=true;
							mydialog.dismiss();
						
						}
					});
					mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(isOK){
								delete((Integer)v.getTag());
							}
						}
					});
					return true;
				}
			});
			return _view;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		super.onBackPressed();
	}
	
}
