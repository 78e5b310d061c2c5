/*
 * Shows the logged-in user's incoming friend requests from the local "EnglishSpeaking" SQLite
 * database, lets the user accept or reject each pending one over the TCP socket, and writes the
 * outcome back to the message table. loadDB builds the row list and flags the requests; it runs on
 * every resume, on a new intent, and when a message reaches flushHandler, which is registered as
 * MessageHelper.friendNewListHandler only between onResume and onPause. The adapter's send method
 * keeps one request in flight through isSend; the socket handler sets isClose and then dismisses
 * the progress dialog, whose dismiss listener reads isClose to choose between an error dialog and
 * updating the row. Database access in this class is synchronized on DataBase.lockDataBase.
 */
package com.taldevo.im;

import SelmeTra.HashTableXml;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.DataBase;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.table.ZActTabRoot;
import com.taldevo.weibo.activity.GeRenKongJianActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UserNewFriend extends ZuniActivity {
	ListView listView;

	myAdapter adapter;

	// 刷新
	public static boolean Flush = false;

	/**
	 * Progress dialog of the request in flight; the socket handler dismisses it, which triggers
	 * the result handling in send's dismiss listener.
	 */
	ProgressDialog dialog;
	/**
	 * Result flag of the last reply: true for a failure reply, false for type 4. It must be set
	 * before the dialog is dismissed, because the dismiss listener reads it.
	 */
	boolean isClose;
	/**
	 * Guards send so taps arriving while a reply is pending are ignored; any reply from the socket
	 * handler clears it.
	 */
	boolean isSend;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		adapter.itemList = loadDB();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		MessageHelper.RemoveTop(1);
		setContentView(R.layout.user_new_friend);
		// 返回事件
		View _view = this.findViewById(R.id.leftbtn);
		// Leaving goes to the tab root with the backward animation instead of finishing, the same
		// path as onBackPressed.
		_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(UserNewFriend.this, ZActTabRoot.class));
				overridePendingTransition(R.anim.hor_back_in,
						R.anim.hor_back_out);
			}
		});

		_view = this.findViewById(R.id.btn_cle);
		_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Mydialog mydialog = new Mydialog(UserNewFriend.this);
				mydialog.setMyTitle(null);
				mydialog.setMyMessage(getResources().getString(
						R.string.是否确定删除所有的请求));
				mydialog.setPositiveButton(null, new View.OnClickListener() {
					public void onClick(View arg0) {
						// The delete runs through the same cursor-returning helper as the selects.
						// The cursor is stepped with moveToFirst before closing, as an Android
						// raw-query cursor only runs its statement when first read.
						synchronized (DataBase.lockDataBase) {
							SQLiteDatabase _sql;
							Cursor _c;
							_sql = UserNewFriend.this.openOrCreateDatabase(
									"EnglishSpeaking",
									Context.MODE_PRIVATE, null);
							_c = DataBase.Select(
									_sql,
									UserNewFriend.this,
									new String[] { Static.getRegister(
											getApplicationContext())._id },
									"delete from message where type=1 and loginuserid=?");
							_c.moveToFirst();
							_c.close();
							_sql.close();
						}
						// The in-memory rows are cleared only after the delete, so the list
						// matches the table without a reload.
						adapter.itemList.clear();
						adapter.notifyDataSetChanged();
						Toast.makeText(
								UserNewFriend.this,
								getResources().getString(
										R.string.清空数据成功), 2000)
								.show();
						mydialog.dismiss();
					}
				});
				mydialog.setNegativeButton(null, new View.OnClickListener() {
					public void onClick(View arg0) {
						mydialog.dismiss();
					}
				});
				mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
		});

		this.listView = (ListView) this.findViewById(R.id.listView);

		View _head = this.getNewHead();
		View listHeadNullView = _head.findViewById(R.id.lay);
		listHeadNullView.getLayoutParams().height = 0;
		this.listView.addFooterView(_head);
		// The adapter starts empty; onResume, which follows onCreate, fills it from loadDB.
		adapter = new myAdapter(this, new ArrayList<HashMap<String, Object>>());
		this.listView.setAdapter(adapter);

	}

	// 加载本地数据
	public ArrayList<HashMap<String, Object>> loadDB() {
		synchronized (DataBase.lockDataBase) {
			ArrayList<HashMap<String, Object>> _itemList = new ArrayList<HashMap<String, Object>>();
			SQLiteDatabase _sql = this.openOrCreateDatabase(
					"EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor _c = DataBase
					.Select(_sql,
							this,
							new String[] { Static.getRegister(
									getApplicationContext())._id },
							"select *, message.userid as msguserid from message left join friend on message.userid=friend.userid and message.loginuserid=friend.loginuserid where message.type=1 and sendtype=0 and message.loginuserid=? order by createon desc");
			while (_c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// ID and MessageID are kept so send can rewrite this exact message after an
				// answer.
				map.put("ID", _c.getInt(_c.getColumnIndex("id")));
				map.put("MessageID",
						_c.getString(_c.getColumnIndex("messageid")));
				map.put("UserID", _c.getString(_c.getColumnIndex("msguserid")));
				map.put("isOK", _c.getInt(_c.getColumnIndex("sendtype")));
				map.put("nickName",
						_c.getString(_c.getColumnIndex("nickname")));
				// Every row gets the same request text; the stored message column is not read.
				map.put("text", getResources().getString(R.string.请求加你为好友));
				map.put("sex", _c.getInt(_c.getColumnIndex("sex")));
				map.put("photo", _c.getString(_c.getColumnIndex("photo")));
				_itemList.add(map);
			}
			_c.close();
			_c = DataBase
					.Select(_sql,
							this,
							new String[] { Static.getRegister(
									getApplicationContext())._id },
							"select *, message.userid as msguserid from message left join friend on message.userid=friend.userid and message.loginuserid=friend.loginuserid where message.type=1 and sendtype<>0 and message.loginuserid=? order by createon desc");
			while (_c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ID", _c.getInt(_c.getColumnIndex("id")));
				map.put("MessageID",
						_c.getString(_c.getColumnIndex("messageid")));
				map.put("UserID", _c.getString(_c.getColumnIndex("msguserid")));
				map.put("isOK", _c.getInt(_c.getColumnIndex("sendtype")));
				map.put("nickName",
						_c.getString(_c.getColumnIndex("nickname")));
				map.put("text", getResources().getString(R.string.请求加你为好友));
				map.put("sex", _c.getInt(_c.getColumnIndex("sex")));
				map.put("photo", _c.getString(_c.getColumnIndex("photo")));
				_itemList.add(map);
			}
			_c.close();
			// After reading, sets ismy=1 on every friend-request message of this user. The cursor
			// is stepped for the same reason as in the clear-all delete.
			_c = DataBase
					.Select(_sql,
							this,
							new String[] { Static.getRegister(
									getApplicationContext())._id },
							"update message set ismy=1 where type=1 and loginuserid=?");
			_c.moveToFirst();
			_c.close();

			_sql.close();
			return _itemList;
		}
	}

	/**
	 * Rows are read straight from itemList, which the activity replaces wholesale on each reload.
	 * getItem and getItemId return fixed values, so nothing may depend on them.
	 */
	private class myAdapter extends BaseAdapter {
		Context context;

		ArrayList<HashMap<String, Object>> itemList;

		public myAdapter(Context context,
				ArrayList<HashMap<String, Object>> itemList) {
			super();
			this.context = context;
			this.itemList = itemList;
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows keep their old listeners and tags. For that reason every branch resets
		 * visibility, and the pending branch reassigns both button listeners and the positions
		 * stored in their tags.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View _view;
			if (convertView == null)
				_view = getNewCell();
			else
				_view = convertView;
			HashMap<String, Object> _data = this.itemList.get(position);
			final int _isOK = (Integer) _data.get("isOK");
			String _nickName = (String) _data.get("nickName");
			String _text = (String) _data.get("text");
			int _sex = (Integer) _data.get("sex");
			String _photo = (String) _data.get("photo");
			String _userID = (String) _data.get("UserID");

			TextView _tv_nickName = (TextView) _view
					.findViewById(R.id.tv_nickName);
			TextView _tv_text = (TextView) _view.findViewById(R.id.tv_text);
			TextView _tv_type = (TextView) _view.findViewById(R.id.tv_type);
			ImageView _iv_photo = (ImageView) _view.findViewById(R.id.iv_photo);

			Button _btn_yes = (Button) _view.findViewById(R.id.btn_yes);
			Button _btn_no = (Button) _view.findViewById(R.id.btn_no);
			LinearLayout _btn_ll = (LinearLayout) _view
					.findViewById(R.id.ll_btn);

			// A sex of 1 uses default_head as the placeholder, and any other value uses
			// default_head_w.
			ImageHelper.downImageFullView(_iv_photo, _photo, (_sex == 1 ? R.drawable.default_head
					: R.drawable.default_head_w), ImageTarget);
			// isOK holds the stored sendtype: 1 shows "accepted", 2 shows "rejected", and any
			// other value, such as 0 for pending, shows the accept and reject buttons.
			if (_isOK == 1) {
				_tv_type.setText(getResources().getString(R.string.已接受));
				_tv_type.setVisibility(View.VISIBLE);
				_btn_ll.setVisibility(View.GONE);
			} else if (_isOK == 2) {
				_tv_type.setText(getResources().getString(R.string.已拒绝));
				_tv_type.setVisibility(View.VISIBLE);
				_btn_ll.setVisibility(View.GONE);
			} else {
				_tv_type.setVisibility(View.GONE);
				_btn_ll.setVisibility(View.VISIBLE);
				_btn_yes.setTag(position);
				_btn_yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						final int _position = (Integer) arg0.getTag();
						send(_position, true);
					}
				});
				_btn_no.setTag(position);
				_btn_no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final int _position = (Integer) v.getTag();
						send(_position, false);
					}
				});
			}
			_tv_nickName.setText(_nickName);
			_tv_text.setText(_text);
			// The row's user id goes into the view tag, so the click listener opens that user's
			// profile through the "USER" extra even after the view is recycled.
			_view.setTag(_userID);
			_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(UserNewFriend.this,
							GeRenKongJianActivity.class).putExtra("USER",
							(String) v.getTag()));
					overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
			});
			return _view;
		}

		/**
		 * Builds an AffirmFirendRequest command with Type 0 to accept or 1 to reject, shows a
		 * non-cancelable-looking progress dialog, and sends it; the outcome is handled only after
		 * the handler dismisses that dialog.
		 */
		void send(int position, final boolean isOK) {
			if (!isSend) {
				isSend = true;
				final HashTableXml _xml = new HashTableXml();
				_xml.setItem("CMD", "AffirmFirendRequest");
				// Captures the row map itself, not a copy, so the later update to isOK shows in
				// the list.
				final HashMap<String, Object> _data = UserNewFriend.this.adapter.itemList
						.get(position);
				_xml.setItem("UserID", _data.get("UserID"));
				_xml.setItem("Type", isOK ? 0 : 1);
				dialog = ProgressDialog.show(UserNewFriend.this, getResources()
						.getString(R.string.请稍候), getResources().getString(
						R.string.处理中), true);
				// On success, the map's isOK becomes 1 or 2 so getView hides the buttons. The
				// message is rewritten with a new createon and a sendtype matching isOK, giving
				// that row the same values the next loadDB would read.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (isClose) {
							final Mydialog mydialog = new Mydialog(
									UserNewFriend.this);
							mydialog.setMyTitle(getResources().getString(
									R.string.错误));
							mydialog.setMyMessage(getResources().getString(
									R.string.网络连接失败请检查您的网络));
							mydialog.setPositiveButton(null, new View.OnClickListener() {
								public void onClick(View arg0) {
									mydialog.dismiss();
								}
							});
							mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								}
							});
						} else {
							_data.put("isOK", isOK ? 1 : 2);
							ContentValues _cv = new ContentValues();
							// The row's own id and messageid are written back, so a replace keyed
							// on them overwrites the existing message rather than adding one.
							_cv.put("id", (Integer) _data.get("ID"));
							_cv.put("messageid", (String) _data.get("MessageID"));
							_cv.put("loginuserid", Static.getRegister(
									getApplicationContext())._id);
							_cv.put("userid", (String) _data.get("UserID"));
							_cv.put("type", 1);
							_cv.put("message", getResources().getString(R.string.好友请求));
							_cv.put("createon", System.currentTimeMillis());
							_cv.put("ismy", 1);
							_cv.put("sendtype", isOK ? 1 : 2);
							DataBase.Replace(myAdapter.this.context, "message", _cv);
							if (isOK) {
								Toast.makeText(
										UserNewFriend.this,
										getResources().getString(R.string.好友)
												+ (String) _data
														.get("nickName")
												+ getResources().getString(
														R.string.添加成功),
										2000).show();
								// On accept, MessageHelper.getFriendList is also called.
								MessageHelper.getFriendList();
							} else {
								Toast.makeText(
										UserNewFriend.this,
										getResources().getString(
												R.string.已拒绝)
												+ (String) _data
														.get("nickName")
												+ getResources().getString(
														R.string.的好友申请),
										2000).show();
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
				// Reply types: 4 means success, 100 resends the same bytes with this same handler,
				// and any other type is a failure. Example: a reply of 100 followed by one of 4
				// gives one retry and then the success path.
				HandlerEvent _handler = new HandlerEvent() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle _b = msg.getData();
						int _type = _b.getInt("Type");
						_b.getByteArray("Data");
						// isSend is cleared on every reply, including type 100, before the branch
						// runs.
						isSend = false;
						if (_type == 4) {
							isClose = false;
							dialog.dismiss();
						} else if (_type == 100) {
							// 重新发送请求
							SocketTcpClient.SendData(_xml.GetByte(), this);
						} else {
							isClose = true;
							dialog.dismiss();
						}
					}
				};
				SocketTcpClient.SendData(_xml.GetByte(), _handler);
			}
		}

		public View getNewCell() {
			// Inflates with no parent, so the cell's layout parameters come from the list when the
			// row is attached.
			return LayoutInflater.from(context).inflate(
					R.layout.user_new_friend_cell, null);
		}
	}

	public View getNewHead() {
		// The header layout is inflated here; onCreate collapses its lay child to zero height and
		// adds it as a list footer.
		View _view = LayoutInflater.from(this).inflate(
				R.layout.user_im_list_head, null);
		return _view;
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, ZActTabRoot.class));
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	Handler flushHandler;

	@Override
	protected void onResume() {
		flushHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Each push repeats the onCreate call to MessageHelper.RemoveTop(1) before
				// reloading the rows.
				MessageHelper.RemoveTop(1);
				adapter.itemList = loadDB();
				adapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}

		};
		MessageHelper.friendNewListHandler = flushHandler;
		adapter.itemList = loadDB();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clearing the reference stops MessageHelper from posting into a paused activity.
		MessageHelper.friendNewListHandler = null;
		super.onPause();
	}

}
