/*
 * Writes a fetched friend list into the local SQLite friend and friendinfo tables on a background
 * thread, holding MessageHelper.lockString. It seeds the MessageHelper pinyin progress fields and
 * writes rows in transactions of at most 100 under DataBase.lockDataBase. It then calls
 * MessageHelper.savePinYin, stores the reply time in preferences, notifies
 * MessageHelper.friendListHandler and clears the busy flags. An exception also clears the flags,
 * and the finally block closes the database whenever it was opened.
 */
package com.taldevo.im;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldevo.common.DataBase;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Static;

class FriendListRunnable implements Runnable {
	final FriendListHandler outer;
	private final HttpResult result;
	private final long time;
	private final SharedPreferences sp;

	FriendListRunnable(FriendListHandler friendListHandler, HttpResult result, long time, SharedPreferences sp) {
		outer = friendListHandler;
		this.result = result;
		this.time = time;
		this.sp = sp;
	}

	public void run() {
		SQLiteDatabase database = null;
		try {
			synchronized (MessageHelper.lockString) {
				// An empty list opens no database and only clears isGetFriendList at the end of
				// the block.
				if (((MessageHelper) result.Data).Data.length != 0) {

					database = MessageHelper.context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);

					MessageHelper.isSavePinYin = true;
					MessageHelper.pinYinTime = System.currentTimeMillis();
					MessageHelper.pinYinAllNum = 0;
					MessageHelper.pinYinNum = 0;

					// A zero time sets the progress total to three steps per received entry, so 40
					// entries give 120. Otherwise the total is two steps per friend already stored
					// for this login user. Only the zero-time case advances pinYinNum below.
					if (time == 0) {

						MessageHelper.pinYinAllNum = ((MessageHelper) result.Data).Data.length * 3;

						MessageHelper.pinYinBei = 3;

					} else {

						synchronized (DataBase.lockDataBase) {

							Cursor _c = database.rawQuery(
									"select count(1) from friend where loginuserid=? and ismyfriend=1",
									new String[] { Static.getRegister(MessageHelper.context)._id });
							try {
								_c.moveToFirst();
								MessageHelper.pinYinAllNum = _c.getInt(0) * 2;
							} finally {
								_c.close();
							}

							MessageHelper.pinYinBei = 2;

						}

					}

					int i = 0;

					// Each pass of the outer loop opens one transaction, so 250 entries run as
					// batches of 100, 100 and 50, and DataBase.lockDataBase is released between
					// batches.
					while (i < ((MessageHelper) result.Data).Data.length) {

						int j = 0;

						synchronized (DataBase.lockDataBase) {

							database.beginTransaction();
							try {

							while ((i < ((MessageHelper) result.Data).Data.length) && (j < 100)) {

								MessageHelper model = ((MessageHelper) result.Data).Data[i];

								int followState = model.IsFollowed;

								ContentValues _cv = new ContentValues();

								_cv.put("loginuserid", Static.getRegister(MessageHelper.context)._id);

								_cv.put("userid", model.UserID);
								_cv.put("nickname", model.NickName);
								_cv.put("sex", model.Sex);
								_cv.put("photo", model.Photo);
								_cv.put("lastlogintime", model.LastLoginTime);
								_cv.put("lastlogintimestring", model.LastLoginTimeString);
								_cv.put("ismyfriend", 1);
								_cv.put("lng", model.Lng);
								_cv.put("lat", model.Lat);
								_cv.put("age", model.Age);
								_cv.put("type", model.Type);
								// Only IsFollowed 2 writes the row into friend; any other value
								// deletes this user's row for the current login.
								if (followState != 2) {
									database.execSQL(
											"delete from friend where userid=? and loginuserid=?",
											new Object[] { _cv.getAsString("userid"),
													Static.getRegister(MessageHelper.context)._id });
								} else {
									database.replace("friend", null, _cv);
								}
								// The same values, minus the friend-only columns and with nationid
								// set to 0, go into friendinfo for every entry, whatever its
								// follow state.
								_cv.remove("ismyfriend");
								_cv.remove("type");
								_cv.remove("nation");
								_cv.remove("lastlogintime");
								_cv.remove("lastlogintimestring");
								_cv.remove("lng");
								_cv.remove("lat");
								_cv.remove("age");
								_cv.put("nationid", 0);

								database.replace("friendinfo", null, _cv);

								if (time == 0)
									MessageHelper.pinYinNum++;

								i++;

								j++;

							}

							database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
							}
						}

					}

					MessageHelper.savePinYin();

					// Stores the reply's time under the login user's id with F appended; commit
					// writes synchronously.
					long _time = ((MessageHelper) result.Data).time;

					sp.edit().putLong(Static.getRegister(MessageHelper.context)._id + "F", _time).commit();

					if (MessageHelper.friendListHandler != null)
						MessageHelper.friendListHandler.sendEmptyMessage(0);

					MessageHelper.isGetFriendList = false;
					MessageHelper.isSavePinYin = false;

					MessageHelper.sendFirendHandler(1);

					// Returning here skips the reset below, which this path has already done.
					return;
				}

				MessageHelper.isGetFriendList = false;
			}
		} catch (Exception ex) {
			// Any failure, such as a missing Data array, resets both flags; rows from batches
			// already committed stay in the database.
			MessageHelper.isGetFriendList = false;
			MessageHelper.isSavePinYin = false;
		} finally {
			if (database != null)
				database.close();
		}
	}
}
