/*
 * Lists the logged-in user's friends from the local SQLite database "EnglishSpeaking" in one of
 * four ways: grouped by pinyin letter with a touchable letter bar, by last login time, by
 * distance, or filtered by search text. findView builds the views and listeners and must run
 * before onNewResume. Every search keystroke, sort choice, finished pull-to-refresh and message to
 * flushHandler reloads the adapter through flush and getDB, which also rebuilds the letter bar and
 * pinYinIndex for the bar's touch listener. onNewResume starts a 500 ms header timer and registers
 * flushHandler with MessageHelper, and onNewPause undoes both. Pull-to-refresh writes server login
 * times and coordinates into the friend table, and long-press unfollow deletes a friend locally
 * once the server accepts it.
 */
package com.taldevo.table;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.common.DataBase;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.im.UserFriendListCell;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import weibo.Device;

/**
 * Works through activityNew, the Activity given to findView, for resources, dialogs, the database
 * and transitions, so every other method needs findView to have run first.
 */
public class ZActUserFriendListMove extends ZuniActivity{
	LinearLayout friendPinYin;
	public static boolean Flush = false;
	public static Handler UpdateNum;
	/**
	 * Starts as the whole inflated header; findView then points it at the inner user_list_head
	 * view, which is what onNewResume shows or hides.
	 */
	View headView;
	TextView sortView;
	/**
	 * Created in findView and reloads the list; an exception from getDB leaves the old list and
	 * the screen unchanged.
	 */
	Handler flushHandler;
	myAdapter adapter;
	// letter index in the side bar -> list position of that letter's group row
	public HashMap<Integer, Integer> pinYinIndex = new HashMap<Integer, Integer>();
	/**
	 * Must run once before anything else, because it sets activityNew, adapter, searchView,
	 * friendPinYin and listView, all of which flush and getDB read.
	 */
	public void findView(Activity activity, View view) {
		activityNew = activity;
		// A Handler built without a Looper binds to the calling thread's Looper, so findView must
		// be called on the main thread for this reload to touch views there.
		flushHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					adapter.itemList = getDB();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
			}
		};
		friendPinYin = (LinearLayout) view.findViewById(R.id.friend_pinyin_move);
		listView = (PullToRefreshListView) view.findViewById(R.id.friend_listView_move);
		headView = getNewHead();
		searchDelete = (ImageView) headView.findViewById(R.id.iv_delete);
		searchView = (EditText) headView.findViewById(R.id.et_search);
		// Every change to the search text reloads synchronously through flush; getDB sends any
		// non-empty text to its search branch whatever the sort.
		searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if ( searchView.getText().toString().equals("")){
                    searchDelete.setVisibility(View.GONE);
                } else {
                	searchDelete.setVisibility(View.VISIBLE);
				}
                flush();
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
            	
            }
             
            @Override
            public void afterTextChanged(Editable arg0) {            
            	
            }
        });
		sortView = (TextView) headView.findViewById(R.id.tv_sort);
		// Tapping the sort label opens a three-item menu whose tapped position becomes sort
		// directly, so the item order must match getDB's branches: 0 pinyin groups, 1 last login
		// time, 2 distance.
		sortView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Mydialog dialog = new Mydialog(activityNew);
				dialog.setMyTitle(activityNew.getResources()
						.getString(R.string.排序));
				dialog.setMyItem(new String[] { activityNew.getResources()
						.getString(R.string.按拼音分组排序),activityNew.getResources()
						.getString(R.string.按最后活跃时间排序),activityNew.getResources()
						.getString(R.string.按距离排序) }, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						sort = arg2;
						switch (sort) {
						case 0:
							sortView.setText(R.string.拼音);
							break;
						case 1:
							sortView.setText(R.string.时间);
							break;
						case 2:
							sortView.setText(R.string.距离);
							break;
						default:
							break;
						}
						flush();
						dialog.dismiss();
					}
					
				});
				dialog.show();
			}
		});
		searchDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Setting empty text fires onTextChanged above, which hides this icon and reloads
				// the full list, so no extra flush is needed here.
				searchView.setText("");
				
			}
		});
		searchDelete.setVisibility(View.GONE);
		// The header becomes a row of the inner ListView ahead of all adapter rows, so list
		// positions and adapter positions differ.
		listView.mRefreshableView.addHeaderView(headView);
		headAllNum = (TextView) headView.findViewById(R.id.tv_allnum);
		// headAllNum is looked up on the whole header first, because after this line headView
		// refers only to the inner user_list_head view.
		headView = headView.findViewById(R.id.user_list_head);
		adapter = new myAdapter(activityNew, new ArrayList<ModeMove>());
		listView.setAdapter(adapter);
		listView.setShowIndicator(false);
		// updateUserLocation stops the spinner itself: at once on a failed result, and after the
		// database writes on success.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateUserLocation();
			}
		});
		friendPinYin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				pinYinHeight = arg0.getHeight();
				// The icon takes one slot beside the letters. With an empty map the icon is the only
				// slot, so every height inside the bar maps to slot 0 and the touch jumps to the top.
				float num = pinYinHeight / (float)(pinYinIndex.size() + 1);
				// The bar turns darker while pressed or dragged and lighter on release; returning
				// true keeps MOVE and UP events coming to this listener.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN || arg1.getAction() == MotionEvent.ACTION_MOVE) {
					friendPinYin.setBackgroundColor(Color.argb(136, 136, 136, 136));
					int height = (int) arg1.getY();
					// Clamping to 0..height-1 lets a finger dragged above or below the bar still
					// pick the first or last slot.
					if (height > pinYinHeight) {
						height = pinYinHeight - 1;
					}
					if (height < 0) {
						height = 0;
					}
					int index = (int) (height / num);
					// the first slot is the search icon, which jumps to the top
					index-=1;
					if (index == -1) {
						listView.mRefreshableView.setSelection(0);
					} else {
						// Pins any slot past the last letter to the last group.
						if (index >= pinYinIndex.size()) {
							index = pinYinIndex.size() - 1;
						}
						// Keys in pinYinIndex start at 1, because pIndex is incremented before
						// each put, hence index + 1. The stored value is the 1-based list row
						// count at that group row, and one more is added before selecting.
						// Example: a bar 330 px high with 10 letters gives num 30, so a touch at y
						// 95 gives slot 3, index 2, and the group stored under key 3 is selected.
						listView.mRefreshableView.setSelection(pinYinIndex.get(index + 1) + 1);
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					friendPinYin.setBackgroundColor(Color.argb(34, 34, 34, 34));
				}
				return true;
			}
		});
	}

	/**
	 * Set by every getDB branch except search to the count of message rows with type 1 and ismy 0
	 * for the logged-in user.
	 */
	int num = 0;
	Activity activityNew;

	PullToRefreshListView listView;
	int userType;
	/**
	 * Shared between the long-press menu item, which sets it, and that menu's dismiss listener,
	 * which reads it; it is reset each time the menu opens.
	 */
	boolean isOK;
	Timer pinYinTime;

	/**
	 * When true, tapping a row toggles its select flag instead of opening the profile, and
	 * long-press menus are off.
	 */
	boolean isSelect = false;
	ImageView searchDelete;

	EditText searchView;
	/**
	 * Picks getDB's branch: 0 pinyin groups, 1 last login time, 2 distance; set only from the sort
	 * menu.
	 */
	int sort = 0;
	/**
	 * Height of the letter bar, read again on each touch so the slot size follows the current
	 * layout.
	 */
	int pinYinHeight;
	public ArrayList<ModeMove> getPinyinData(ArrayList<ModeMove> list) {
		return null;
	}

	/**
	 * Shows the header progress counter at once and then every 500 ms, points MessageHelper at
	 * flushHandler, shows stored data with flush and then calls MessageHelper.getFriendList.
	 */
	public void onNewResume() {
		// Created on the caller's thread; the timer thread only sends empty messages, so every
		// view change happens here. The header shows only while MessageHelper.isSavePinYin is
		// true, with pinYinNum and pinYinAllNum each divided by pinYinBei and joined by a slash.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (MessageHelper.isSavePinYin) {
    				headView.setVisibility(View.VISIBLE);  
    				try{
    					headAllNum.setText((MessageHelper.pinYinNum / MessageHelper.pinYinBei) + "/" + (MessageHelper.pinYinAllNum / MessageHelper.pinYinBei));
    				}catch(Exception e){
    					
    				}
    			} else {
    				headView.setVisibility(View.GONE);
    			}
				super.handleMessage(msg);
			};
		};
		
			// A new Timer is made on each resume and only onNewPause cancels it, so resume and
			// pause calls must alternate or an older timer keeps ticking.
			pinYinTime = new Timer();
			pinYinTime.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					
				}
			}, 0, 500);
			// Repeats the handler's update right away, because a message sent by the timer even
			// with delay 0 is handled only after this method returns.
			if (MessageHelper.isSavePinYin) {
				headView.setVisibility(View.VISIBLE);  
				try{
					headAllNum.setText((MessageHelper.pinYinNum / MessageHelper.pinYinBei) + "/" + (MessageHelper.pinYinAllNum / MessageHelper.pinYinBei));
				}catch(Exception e){
					
				}
			} else {
				headView.setVisibility(View.GONE);
			}
		// onNewPause sets this back to null, so MessageHelper can reach flushHandler only while
		// the list is showing.
		MessageHelper.friendListHandler = flushHandler;
			flush();
		MessageHelper.getFriendList();
	}
	/**
	 * The null check covers a pause that comes before any resume.
	 */
	public void onNewPause() {
		if (pinYinTime != null) {
			pinYinTime.cancel();
		}
		MessageHelper.friendListHandler = null;
	}

	/**
	 * Inflated with a null parent, so layout parameters on the XML root are not applied.
	 */
	public View getNewHead() {
		return LayoutInflater.from(activityNew).inflate(R.layout.user_friend_list_head, null);
	}

	TextView headAllNum;

	// Fetches the latest login time and location of all listed friends and stores them in the db
	public void updateUserLocation() {
		// Sends the ids of the person rows now in the adapter as one comma-joined string with a
		// trailing comma, such as "12,34,", and writes the returned values into the friend table.
		// Group rows (pinyintype 1) are left out; with no person rows the parameter is "".
		StringBuilder sb = new StringBuilder();
		for (ModeMove data : adapter.itemList) {
			if (data.pinyintype == 0) {
				sb.append(data.userID);
				sb.append(",");
			}
		}
		HashMap<String, Object> pam = new HashMap<String, Object>();
		pam.put("useridlist", sb.toString());
		String url = HttpAddress.SERVER_ADDRESS + "Api/User/UserAddressInfoList";
		HttpClient.PostData(activityNew.getApplicationContext(), url, pam,
				new HandlerEvent<userModelMove[]>() {
					@Override
					public void handleMessage(HttpResult<userModelMove[]> result) {
						// Result 0 is treated as success; any other result only stops the refresh
						// spinner.
						if (result.Result == 0) {
							// The database writes run off the UI thread; the list is rebuilt
							// afterwards on the main looper.
							new Thread(new Runnable() {
								public void run() {
									// One ContentValues is reused; each row overwrites the same
									// four keys, so every update sets exactly those columns.
									ContentValues cv = new ContentValues();
									SQLiteDatabase _sql = activityNew.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
									// update in transactions of at most 100 rows
									try {
									// i advances only in the inner loop, so each pass here commits
									// one transaction of up to 100 rows: 250 results make batches
									// of 100, 100 and 50. The lock is taken per batch, so other
									// database users can run between batches.
									for (int i = 0; i < result.Data.length;) {
										int j = 0;
										synchronized (DataBase.lockDataBase) {
											_sql.beginTransaction();
											try {
											for (; i < result.Data.length && j < 100; i++, j++) {
												userModelMove _data = result.Data[i];
												cv.put("lastlogintime", _data.LastLoginTime);
												cv.put("lastlogintimestring", _data.LastLoginTimeString);
												cv.put("lng", _data.Lng);
												cv.put("lat", _data.Lat);
												// Matches on userid alone, so the row is updated for
												// every loginuserid holding that friend; ids with no
												// row change nothing.
												_sql.update("friend", cv, "userid=?", new String[] { _data.UserID});
											}
											// Marking success before endTransaction commits the
											// batch; if an update throws, endTransaction rolls
											// back only that batch and earlier batches stay
											// committed.
											_sql.setTransactionSuccessful();
											} finally {
												_sql.endTransaction();
											}
										}
									}
									} finally {
										_sql.close();
									}
									// onRefreshComplete and flush touch views, so they are posted
									// to the main looper rather than run on this worker thread.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											listView.onRefreshComplete();
											flush();
										}
									});
								}
							}).start();
							
						} else {
							listView.onRefreshComplete();
						}
						super.handleMessage(result);
					}
				}, userModelMove[].class);
		
	}
	/**
	 * Its itemList is replaced whole by flush and flushHandler; getView binds each row according
	 * to its pinyintype.
	 */
	private class myAdapter extends BaseAdapter {
		Context context;
		ArrayList<ModeMove> itemList;

		public myAdapter(Context context, ArrayList<ModeMove> itemList) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused as a UserFriendListCell, and Init is called on new
			// and recycled cells alike before any field is set.
			UserFriendListCell _view;
			if (convertView == null) {
				_view = new UserFriendListCell(activityNew, null);
			}
			else
				_view = (UserFriendListCell)convertView;
			final ModeMove _data = itemList.get(position);
			final String userID = _data.userID;
			String _nickName = _data.nickName;
			String _photo = _data.photo;
			int _sex = _data.sex;
			int _sina = _data.issina;
			int _qq = 1;
			
			int _type = _data.type;
			boolean _select = _data.select;
			_view.Init();
			// Group rows (pinyintype 1) show only their letter key and get no click handlers.
			if (_data.pinyintype == 1) {
				_view.setGroup(_data.key);
			} else {
				// sex 1 picks default_head as the placeholder, any other value default_head_w.
				ImageHelper.downImageFullView( _view.getPhotoImageView(), _photo, (_sex == 1 ? R.drawable.default_head : R.drawable.default_head_w), ImageTarget);
				_view.setNickName(_nickName);
				_view.setSina(_sina == 0 ? true : false);
				_view.setQQ(_qq == 0 ? true : false);
				// The row position is stored as the tag; the profile click and long-press
				// listeners read it back to look up the row in the current adapter.itemList rather
				// than the captured model.
				_view.setLayViewTag(position);
				_view.setType(_type);
				if (_data.Location != null) {
					_view.setLocation(_data.Location);
				}
				_view.setLoginTime(_data.LastLoginTimeString);
				if (isSelect) {
					_view.setSelect(_select);
					// Flips select on the bound model and redraws, so the selection state lives in
					// the ModeMove, not in the recycled cell.
					_view.setLayViewClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							boolean _select = _data.select;
							if (_select) {
								_data.select = false;
							} else
								_data.select = true;
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					_view.setLayViewClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							ModeMove _data = adapter.itemList.get((Integer) arg0.getTag());
							Static.jumpToMainPage(activityNew,
									_data.userID, _data.nickName, _data.photo, _data.sex);
							// getParent is the host activity, so this needs activityNew to be
							// embedded in one; the host applies the slide animation.
							activityNew.getParent().overridePendingTransition(
									R.anim.hor_in, R.anim.hor_out);
						}
					});
				}
				// Rows with type 4, and every row in select mode, get no long-press menu.
				if (_type == 4) {
					_view.setLayViewLongClick(null);
				} else {
					if (isSelect) {
						_view.setLayViewLongClick(null);
					} else {
						// The menu's single item sets isOK and dismisses; the dismiss listener
						// calls delete only when isOK was set, and delete then asks for a second
						// confirmation.
						_view.setLayViewLongClick(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(final View v) {
								ModeMove _data = adapter.itemList.get((Integer) v.getTag());
								final Mydialog mydialog = new Mydialog(activityNew);
								isOK = false;
								mydialog.setMyTitle(_data.nickName);
								mydialog.setMyItem(
										new String[] {
												activityNew.getResources()
												.getString(R.string.取消关注)},
												new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(
															AdapterView<?> arg0,
															View arg1, int arg2,
															long arg3) {
														isOK = true;
														mydialog.dismiss();
													}

												});

								mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface arg0) {
										if (isOK) {
											delete((Integer) v.getTag());
										}
									}
								});
								// Returning true consumes the long press, so the row's click
								// listener does not also fire.
								return true;
							}
						});
					}
				}

			}
			return _view;
		}
	}

	
	/**
	 * Builds 27 empty buckets, "A" to "Z" plus "#", matching the keys sortPinyin files models
	 * under.
	 */
	public HashMap<String, ArrayList<ModeMove>> initPinYin() {
		HashMap<String, ArrayList<ModeMove>> list = new HashMap<String, ArrayList<ModeMove>>();
		for (int i = (short) 'A'; i <= (short) 'Z'; i++) {
			String key = new String(new char[] { (char) i });
			list.put(key, new ArrayList<ModeMove>());
		}
		list.put("#", new ArrayList<ModeMove>());
		return list;
	}
	
	// Inserts the model into the bucket of its first letter, keeping the bucket ordered by pinyin
	public void sortPinyin(HashMap<String, ArrayList<ModeMove>> list, ModeMove model) {
		// The bucket key comes from the first character of nickName: the first letter of its first
		// Tongyong pinyin reading, else the ASCII letter itself upper-cased, else "#".
		// model.pinyin gets the same key, except in "#" where it keeps the raw first character,
		// e.g. "bob" gives key and pinyin "B", "9x" gives key "#" and pinyin "9". The map must
		// hold every key, as initPinYin's does, or list.get returns null.
		String[] pinyinArray = null;
		String key;
		if (model.nickName.length() != 0)
			pinyinArray = PinyinHelper.toTongyongPinyinStringArray(model.nickName
					.charAt(0));
		else {
			// An empty nickname becomes " ", which skips the pinyin lookup and lands in "#" with
			// pinyin " ".
			model.nickName = " ";
		}
		if (pinyinArray != null) {
			key = pinyinArray[0].substring(0, 1).toUpperCase();
			model.pinyin = key;
		} else {
			char num = model.nickName.charAt(0);
			if ((num >= 'A' && num <= 'Z') || (num >= 'a' && num <= 'z')) {
				key = model.nickName.substring(0, 1).toUpperCase();
				model.pinyin = key;
			} else {
				key = "#";
				model.pinyin = model.nickName.substring(0, 1);
			}
		}
		ArrayList<ModeMove> temp = list.get(key);
		int start = 0;
		int end = temp.size() - 1;
		// Binary insertion keeps each bucket ordered by String.compareTo on pinyin; in a letter
		// bucket every pinyin equals the key, so only "#" gets a real order.
		if (temp.size() == 0) {
			temp.add(model);
		} else {
			ModeMove m = temp.get(start);
			// A value below the first entry goes to the front and one above the last goes to the
			// end (542); otherwise the loop narrows start..end. Inserting "4" into
			// "1","3","5","7": h=1 ("3") is smaller and end-h is 2, so start=1; h=2 ("5") is not
			// smaller and h-start is 1, so "4" goes in at index 2.
			if (model.pinyin.compareTo(m.pinyin) < 0) {
				temp.add(start, model);
			} else {
				ModeMove m1 = temp.get(end);
				if (model.pinyin.compareTo(m1.pinyin) <= 0) {
					while (true) {
						int h = (start + end) / 2;
						m = temp.get(h);
						if (model.pinyin.compareTo(m.pinyin) > 0) {
							if ((end - h) <= 1) {
								temp.add(h + 1, model);
								break;
							} else {
								start = h;
							}
						} else {
							if ((h - start) <= 1) {
								temp.add(h, model);
								break;
							} else {
								end = h;
							}
						}
					}
				} else {
					temp.add(end + 1, model);
				}
			}
		}
	}

	/**
	 * Runs getDB on the calling thread, which must be the UI thread since getDB rebuilds the
	 * letter bar's views.
	 */
	public void flush() {
		adapter.itemList = getDB();
		adapter.notifyDataSetChanged();
	}

	public void flushUI() {
		flush();
	}

	/**
	 * index is a position in adapter.itemList. The confirm dialog's buttons and its cancel only
	 * set isDelete; the dismiss listener then acts on it, so the request starts only after the
	 * dialog is gone.
	 */
	public void delete(int index) {
		ModeMove _data = adapter.itemList.get(index);
		final String _id = _data.userID;
		String _nickName = _data.nickName;
		final Mydialog mydialog = new Mydialog(activityNew);
		mydialog.setMyTitle(null);
		mydialog.setMyMessage(activityNew.getResources()
				.getString(R.string.确认删除)
				+ _nickName + "?");
		mydialog.setPositiveButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isDelete = true;

				mydialog.dismiss();
			}
		});
		mydialog.setNegativeButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
		// On confirmation a progress dialog is shown and the unfollow request is posted; the
		// progress dialog's own dismiss listener checks isError to decide whether to build the
		// error dialog.
		mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (isDelete) {
					dialog = ProgressDialog
							.show(activityNew,
									activityNew.getResources().getString(
											R.string.请稍候),
											activityNew.getResources().getString(
													R.string.处理中), true);
					dialog.setOnDismissListener(
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(
										DialogInterface arg0) {
									if (isError) {
										final Mydialog mydialog = new Mydialog(
												activityNew);
										mydialog.setMyTitle(activityNew
												.getResources().getString(
														R.string.错误));
										mydialog.setMyMessage(activityNew
												.getResources()
												.getString(
														R.string.网络连接失败请检查您的网络));
										mydialog.setPositiveButton(null,
												new View.OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														mydialog.dismiss();
													}
												});
										mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {

											}
										});
									}
								}
							});
					// Reset before each request and set by the callback before it dismisses the
					// progress dialog, so the dismiss listener sees this request's outcome.
					isError = false;
					HashMap<String, Object> pam = new HashMap<String, Object>();
					pam.put("UserID", _id);
					HandlerEvent<Object> _handler = new HandlerEvent<Object>() {
						@Override
						public void handleMessage(final HttpResult<Object> result) {
							if (result.Result == 0) {
								// After server success both local deletes run under the shared
								// lock, for the logged-in user only: the friend row if ismyfriend
								// is 1, and every message row with that user.
								synchronized (DataBase.lockDataBase) {
									SQLiteDatabase _sql = activityNew.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
									_sql.execSQL("delete from friend where userid=? and loginuserid=? and ismyfriend=1", new Object[]{_id, Static
											.getRegister(activityNew)._id});
									_sql.execSQL("delete from message where userid=? and loginuserid=? ", new Object[]{_id, Static
											.getRegister(activityNew)._id});
									_sql.close();
								}
								// MessageHelper's in-memory maps are cleared for this user only
								// when messageList has an entry, and RemoveTop is called with a
								// value derived from that entry.
								if (MessageHelper.messageList.containsKey(_id)) {
									int _idx = MessageHelper.messageList.get(_id);
									MessageHelper.messageList.remove(_id);
									MessageHelper.messageNumList.remove(_id);						
									MessageHelper.RemoveTop(_idx + 100);
								}
								// Reloads through flushHandler rather than flush, so the reload
								// runs on the handler's thread whatever thread this callback
								// arrives on.
								flushHandler.sendEmptyMessage(0);
								MessageHelper.getFriendList();
							} else {
								isError = true;
							}
							dialog.dismiss();
							super.handleMessage(result);
						}
					};
					String url = HttpAddress.SERVER_ADDRESS + "Api/User/UnFollow";
					HttpClient.PostData(
							activityNew.getApplicationContext(), url, pam,
							_handler, Object.class);
				}
			}
		});

	}

	boolean isDelete;
	/**
	 * Progress dialog of the latest unfollow request, dismissed by its server callback on success
	 * or failure.
	 */
	ProgressDialog dialog;

	boolean isError;

	/**
	 * Rebuilds the list for the current sort and search text while holding DataBase.lockDataBase,
	 * and returns an empty list without querying rows when no user is registered. Empty text with
	 * sort 0 gives pinyin groups, with sort 1 login-time order; non-empty text, or any sort other
	 * than 0 to 2, gives a search; sort 2 with empty text gives distance order. Only the first
	 * branch fills the letter bar; the others empty and hide it.
	 */
	public ArrayList<ModeMove> getDB() {
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		ArrayList<ModeMove> _listData;
		// Text of only spaces counts as empty in these branch tests.
		if (sort == 0 && searchView.getText().toString().trim().equals("")) {
			friendPinYin.removeAllViews();
			pinYinIndex.clear();
			// The magnify_black icon is always the first slot, and every letter added below also
			// has weight 1, so the bar is split into equal slots, which the touch listener's
			// height division relies on.
			ImageView _iv = new ImageView(activityNew);
			LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			_lp.weight = 1f;
			_iv.setPadding(Device.dip2px(4.0f), Device.dip2px(4.0f), Device.dip2px(4.0f), Device.dip2px(4.0f));
			_lp.gravity = Gravity.CENTER;
			_iv.setLayoutParams(_lp);
			_iv.setImageResource(R.drawable.magnify_black);
			friendPinYin.addView(_iv);
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase _sql = activityNew.openOrCreateDatabase(
						"EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _c;
				if (Static.getRegister(activityNew) == null || Static.getRegister(activityNew)._id == null) {
					_sql.close();
					return new ArrayList<ModeMove>();
				}
				// Fills num, then the database is closed and reopened for the list query.
				_c = DataBase
						.Select(_sql,
								activityNew,
								new String[] { Static
										.getRegister(activityNew)._id },
								"select count(*) as num from message where type=1 and ismy=0 and loginuserid=?");
				_c.moveToFirst();
				this.num = _c.getInt(0);
				_c.close();
				_sql.close();
				_sql = activityNew.openOrCreateDatabase(
						"EnglishSpeaking", Context.MODE_PRIVATE, null);
				// friendpinyin holds group rows and person rows in display order by num; the left
				// join keeps friendpinyin rows that have no matching friend row, and person rows
				// among them are dropped below.
				_c = DataBase
						.Select(_sql,
								activityNew,
								new String[] { Static
										.getRegister(activityNew)._id },
								"select *  from friendpinyin  left join friend on friendpinyin.userid=friend.userid " +
								"and friendpinyin.loginuserid=friend.loginuserid where friendpinyin.loginuserid=? order by num asc");
				_listData = new ArrayList<ModeMove>();
				int index = 0;
				int pIndex = 0;
				ModeMove model;
				BaiDuLocationModel locationModel = BaiduLocation.getBufLocation(activityNew.getApplicationContext());
				while (_c.moveToNext()) {
					model = new ModeMove();
					model.issina = _c.getInt(_c.getColumnIndex("issina"));
					model.nickName = _c.getString(_c.getColumnIndex("nickname"));
					model.isqq = _c.getInt(_c.getColumnIndex("isqq"));
					model.photo = _c.getString(_c.getColumnIndex("photo"));
					model.userID = _c.getString(_c.getColumnIndex("userid"));
					model.sex = _c.getInt(_c.getColumnIndex("sex"));
					model.type = _c.getInt(_c.getColumnIndex("type"));
					model.num = _c.getInt(_c.getColumnIndex("num"));
					model.key = _c.getString(_c.getColumnIndex("key"));
					model.pinyintype = _c.getInt(_c.getColumnIndex("pinyintype"));
					model.LastLoginTime = _c.getLong(_c.getColumnIndex("lastlogintime"));
					model.LastLoginTimeString = _c.getString(_c.getColumnIndex("lastlogintimestring"));
					model.Lat = _c.getDouble(_c.getColumnIndex("lat"));
					model.Lng = _c.getDouble(_c.getColumnIndex("lng"));
					model.select = false;
					// Skips friendpinyin rows with no matching friend, while group rows
					// (pinyintype 1) are kept without a user id. index is incremented after this
					// check, so only listed rows count toward the positions stored in
					// pinYinIndex.
					if ((model.userID == null || model.userID.equals(""))
							&& model.pinyintype == 0)
						continue;
					index++;
					if (model.pinyintype == 1) {
						// group row: add its letter to the side bar
						pIndex++;
						TextView _tv = new TextView(activityNew);
						LinearLayout.LayoutParams _lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						_lp1.weight = 1f;
						_lp1.gravity = Gravity.CENTER;
						_tv.setLayoutParams(_lp1);
						_tv.setText(model.key);
						_tv.setTextColor(Color.argb(255, 0, 0, 0));
						_tv.setGravity(Gravity.CENTER);
						_tv.setTextSize(10);
						friendPinYin.addView(_tv);
						// Example: rows A-group, friend, friend, B-group, friend count index 1 to
						// 5 and store {1:1, 2:4}, so the bar's second letter points at the B
						// group.
						pinYinIndex.put(pIndex, index);
					} else {
						// Distance is shown only when both the friend and the buffered own
						// location have a non-zero coordinate; values under 1 become whole metres,
						// others whole km, e.g. 0.4567 gives "456m | " and 12.8 gives "12km | ".
						if ((model.Lat != 0 || model.Lng != 0) 
								&& locationModel != null && (locationModel.Lat != 0 || locationModel.Lng != 0)) {
							
							double location = Static.GetDistance(model.Lat, model.Lng, locationModel.Lat, locationModel.Lng);
							if (location < 1) {
								model.Location = (int)(location * 1000) + "m | ";
							}
							else {
								model.Location = (int) location + "km | ";
							}
						} else {
							model.Location = null;
						}
					}
					_listData.add(model);
					
				}
				
				// Hidden when the query gave no rows, so an empty list shows no lone icon.
				if (_listData.size() == 0) {
					friendPinYin.setVisibility(View.GONE);
				} else {
					friendPinYin.setVisibility(View.VISIBLE);
				}
				_c.close();
				_sql.close();
			}
		} else if (sort == 1 && searchView.getText().toString().trim().equals("")){
			// Reads only friends with ismyfriend 1 straight from friend, newest lastlogintime
			// first, with no group rows and an empty letter bar.
			friendPinYin.removeAllViews();
			friendPinYin.setVisibility(View.GONE);
			int index = 0;
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase _sql = activityNew.openOrCreateDatabase(
						"EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _c;
				if (Static.getRegister(activityNew) == null || Static.getRegister(activityNew)._id == null) {
					_sql.close();
					return new ArrayList<ModeMove>();
				}
				_c = DataBase
						.Select(_sql,
								activityNew,
								new String[] { Static
										.getRegister(activityNew)._id },
								"select count(*) as num from message where type=1 and ismy=0 and loginuserid=?");
				_c.moveToFirst();
				this.num = _c.getInt(0);
				_c.close();
				_sql.close();
				_sql = activityNew.openOrCreateDatabase(
						"EnglishSpeaking", Context.MODE_PRIVATE, null);
				
				_c = DataBase
						.Select(_sql,
								activityNew,
								new String[] { Static
										.getRegister(activityNew)._id },
								"select * from friend where ismyfriend=1 and friend.loginuserid=? order by lastlogintime desc");
				_listData = new ArrayList<ModeMove>();
				ModeMove model;
				BaiDuLocationModel locationModel = BaiduLocation.getBufLocation(activityNew.getApplicationContext());
				while (_c.moveToNext()) {
					index++;
					model = new ModeMove();
					model.issina = _c.getInt(_c.getColumnIndex("issina"));
					model.nickName = _c.getString(_c.getColumnIndex("nickname"));
					model.isqq = _c.getInt(_c.getColumnIndex("isqq"));
					model.photo = _c.getString(_c.getColumnIndex("photo"));
					model.userID = _c.getString(_c.getColumnIndex("userid"));
					model.sex = _c.getInt(_c.getColumnIndex("sex"));
					model.type = _c.getInt(_c.getColumnIndex("type"));
					model.num = 0;
					model.key = "";
					model.pinyintype = 0;
					model.LastLoginTime = _c.getLong(_c.getColumnIndex("lastlogintime"));
					model.LastLoginTimeString = _c.getString(_c.getColumnIndex("lastlogintimestring"));
					model.Lat = _c.getDouble(_c.getColumnIndex("lat"));
					model.Lng = _c.getDouble(_c.getColumnIndex("lng"));
					model.select = false;
					if ((model.userID == null || model.userID.equals(""))
							&& model.pinyintype == 0)
						continue;
					if ((model.Lat != 0 || model.Lng != 0) 
							&& locationModel != null && (locationModel.Lat != 0 || locationModel.Lng != 0)) {
						
						double location = Static.GetDistance(model.Lat, model.Lng, locationModel.Lat, locationModel.Lng);
						if (location < 1) {
							model.Location = (int)(location * 1000) + "m | ";
						}
						else {
							model.Location = (int) location + "km | ";
						}
					} else {
						model.Location = null;
					}
					_listData.add(model);
					
				}
				_c.close();
				_sql.close();
			}
		} else if (sort != 2 || !searchView.getText().toString().trim().equals("")) {
			// build LIKE patterns: the pinyin of each Chinese char for the key, the chars themselves for the nickname
			String searchHanYu = "%";
			// Builds two LIKE patterns: a character with a pinyin reading adds its first uppercase
			// toneless reading to the key pattern and itself to the nickname pattern, any other
			// character adds itself to the key pattern only. For "ab" the key must match "%a%b%"
			// and the nickname "%", which accepts any non-null name.
			String searchTemp = searchView.getText().toString();
			String temp2 = "%";
			String[] temp = null;
			for (int i = 0; i < searchTemp.length(); i++) {
				char num = searchTemp.charAt(i);
				try {
				    temp = PinyinHelper.toHanyuPinyinStringArray(
							num, defaultFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					temp = null;
				}
				if (temp == null) {
					if (temp2.equals("")) {
						temp2 = "%";
					}
					searchHanYu += String.valueOf(num) + "%";
				} else {
					temp2 += String.valueOf(num) + "%";
					searchHanYu += temp[0] + "%";
				}
			}
			friendPinYin.removeAllViews();
			friendPinYin.setVisibility(View.GONE);
			int index = 0;
			synchronized (DataBase.lockDataBase) {
				
				// Unlike the other branches, checks for a registered user before opening the
				// database, and reads no message count.
				if (Static.getRegister(activityNew) == null
						|| Static.getRegister(activityNew)._id == null)
					return new ArrayList<ModeMove>();
				SQLiteDatabase _sql = activityNew.openOrCreateDatabase(
						"EnglishSpeaking", Context.MODE_PRIVATE, null);
				// Only person rows (pinyintype 0) are searched; SQLite's LIKE ignores ASCII case,
				// so "ab" also matches an uppercase key.
				Cursor _c = DataBase
						.Select(_sql,
								activityNew,
								new String[] { Static
										.getRegister(activityNew)._id, searchHanYu, temp2 },
								"select * from friendpinyin left join friend on friend.userid=friendpinyin.userid " +
								"and friend.loginuserid=friendpinyin.loginuserid where friendpinyin.loginuserid=? and friendpinyin.key like ?"
										+ " and friend.nickname like ?"
										+ " and friendpinyin.pinyintype=0 ");
				_listData = new ArrayList<ModeMove>();
				ModeMove model;
				BaiDuLocationModel locationModel = BaiduLocation.getBufLocation(activityNew.getApplicationContext());
				while (_c.moveToNext()) {
					index++;
					model = new ModeMove();
					model.issina = _c.getInt(_c.getColumnIndex("issina"));
					model.nickName = _c
							.getString(_c.getColumnIndex("nickname"));
					model.isqq = _c.getInt(_c.getColumnIndex("isqq"));
					model.photo = _c.getString(_c.getColumnIndex("photo"));
					model.userID = _c.getString(_c.getColumnIndex("userid"));
					model.sex = _c.getInt(_c.getColumnIndex("sex"));
					model.type = _c.getInt(_c.getColumnIndex("type"));
					model.num = 0;
					model.key = "";
					model.pinyintype = 0;
					model.LastLoginTime = _c.getLong(_c.getColumnIndex("lastlogintime"));
					model.LastLoginTimeString = _c.getString(_c.getColumnIndex("lastlogintimestring"));
					model.Lat = _c.getDouble(_c.getColumnIndex("lat"));
					model.Lng = _c.getDouble(_c.getColumnIndex("lng"));
					model.select = false;
					if ((model.userID == null || model.userID
							.equals(""))
							&& model.pinyintype == 0)
						continue;
					if ((model.Lat != 0 || model.Lng != 0) 
							&& locationModel != null && (locationModel.Lat != 0 || locationModel.Lng != 0)) {
						
						double location = Static.GetDistance(model.Lat, model.Lng, locationModel.Lat, locationModel.Lng);
						// LocationNum is set only in the search and distance branches, the two
						// whose results are then sorted with ChineseCharCompMove.
						model.LocationNum = location;
						if (location < 1) {
							model.Location = (int)(location * 1000) + "m | ";
						}
						else {
							model.Location = (int) location + "km | ";
						}
					} else {
						model.Location = null;
					}
					_listData.add(model);

				}
				ChineseCharCompMove cp = new ChineseCharCompMove();
				Collections.sort(_listData, cp);
				_c.close();
				_sql.close();
			}
		} else {
			// Reads every friend with ismyfriend 1 in no set order, computes distances, then sorts
			// with ChineseCharCompMove.
			friendPinYin.removeAllViews();
			friendPinYin.setVisibility(View.GONE);
			int index = 0;
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase _sql = activityNew.openOrCreateDatabase(
						"EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _c;
				if (Static.getRegister(activityNew) == null || Static.getRegister(activityNew)._id == null) {
					_sql.close();
					return new ArrayList<ModeMove>();
				}
				_c = DataBase
						.Select(_sql,
								activityNew,
								new String[] { Static
										.getRegister(activityNew)._id },
								"select count(*) as num from message where type=1 and ismy=0 and loginuserid=?");
				_c.moveToFirst();
				this.num = _c.getInt(0);
				_c.close();
				_sql.close();
				_sql = activityNew.openOrCreateDatabase(
						"EnglishSpeaking", Context.MODE_PRIVATE, null);
				_c = DataBase
						.Select(_sql,
								activityNew,
								new String[] { Static
										.getRegister(activityNew)._id },
								"select * from friend where ismyfriend=1 and friend.loginuserid=? ");
				_listData = new ArrayList<ModeMove>();
				ModeMove model;
				BaiDuLocationModel locationModel = BaiduLocation.getBufLocation(activityNew.getApplicationContext());
				while (_c.moveToNext()) {
					index++;
					model = new ModeMove();
					model.issina = _c.getInt(_c.getColumnIndex("issina"));
					model.nickName = _c.getString(_c.getColumnIndex("nickname"));
					model.isqq = _c.getInt(_c.getColumnIndex("isqq"));
					model.photo = _c.getString(_c.getColumnIndex("photo"));
					model.userID = _c.getString(_c.getColumnIndex("userid"));
					model.sex = _c.getInt(_c.getColumnIndex("sex"));
					model.type = _c.getInt(_c.getColumnIndex("type"));
					model.num = 0;
					model.key = "";
					model.pinyintype = 0;
					model.LastLoginTime = _c.getLong(_c.getColumnIndex("lastlogintime"));
					model.LastLoginTimeString = _c.getString(_c.getColumnIndex("lastlogintimestring"));
					model.Lat = _c.getDouble(_c.getColumnIndex("lat"));
					model.Lng = _c.getDouble(_c.getColumnIndex("lng"));
					model.select = false;
					if ((model.userID == null || model.userID.equals(""))
							&& model.pinyintype == 0)
						continue;
					if ((model.Lat != 0 || model.Lng != 0) 
							&& locationModel != null && (locationModel.Lat != 0 || locationModel.Lng != 0)) {
						
						double location = Static.GetDistance(model.Lat, model.Lng, locationModel.Lat, locationModel.Lng);
						model.LocationNum = location;
						if (location < 1) {
							model.Location = (int)(location * 1000) + "m | ";
						}
						else {
							model.Location = (int) location + "km | ";
						}
					} else {
						model.Location = null;
					}
					_listData.add(model);
				}
				
				ChineseCharCompMove cp = new ChineseCharCompMove();
				Collections.sort(_listData, cp);
				_c.close();
				_sql.close();
				
			}
		}
		// Each branch returns a freshly built list, which the caller puts straight into the
		// adapter.
		return _listData;
	}
}
