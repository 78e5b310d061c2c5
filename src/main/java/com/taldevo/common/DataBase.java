/*
 * Opens the app's private SQLite database "EnglishSpeaking", builds and migrates its tables, and
 * offers static helpers that insert, replace, update, delete and query. Init does its work once
 * per process, guarded by the static tag flag. It creates every table, applies column additions
 * whose failures are swallowed, and rebuilds the message table the first time its id column is
 * added. It then copies three bundled database files from assets when they are missing. The write
 * helpers and Select serialize on lockDataBase and each open the database by name; the write
 * helpers close it on their normal path, while Select leaves the database and cursor for the
 * caller to close.
 */
package com.taldevo.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldevo.im.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method is static, and the database name "EnglishSpeaking" is repeated in each
 * openOrCreateDatabase call, so renaming the file means changing every one of those calls.
 */
public class DataBase {
	/**
	 * Monitor shared by Update, delete, Insert, Replace and Select, so only one of them runs at a
	 * time. Init does not take it for its own create, alter and drop steps, but the Select and
	 * Replace calls it makes do take it.
	 */
	public static Object lockDataBase = new Object();
	File file;

	public static void InitContext(Context context) {
		DataBase.context = context;
	}

	
	
	static Context context;

	/**
	 * Returns true at once once a previous call has finished. Otherwise it returns true only if
	 * every step up to setting tag completes. If an exception escapes to the outer catch, it
	 * returns false and leaves tag false, so the next call runs the whole sequence again. Creates
	 * use "if not exists" and each alter is guarded, so running this over an existing database
	 * keeps its rows.
	 */
	public static boolean Init(Context context) {
		if (tag) {
			return true;
		} else {
			boolean return_value = false;
			try {
				// Uses the context argument, not the static field; the name must match the one the
				// helpers open, or they would work on a different file.
				SQLiteDatabase database = context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
				// 用户表
				String CREATE_TABLE_USER = "create table if not exists user(_id text primary key,username varchar(50) unique ,password varchar(32),nickname varchar(100),birthday long,updatetime long,sex integer,moblenumber varchar(20),nationname varchar(40),nationphonepercode int,nationid integer,provinceid integer,cityid integer,qq varchar(200),jobid integer,collegeid integer,sina varchar(200),selflevel integer,sinanickname varchar(100),qqnickname varchar(100),issetloginname integer,photo varchar(200))";
				// 匹配表
				String CREATE_TABLE_MATCHER = "create table if not exists matcher(_id text primary key,nickname varchar(100),sex integer,photo text,selfuserid text,matcheruserid text,key text,topic text,provinceId integer,cityId integer,address integer,provinceName text,cityName text,createTime long,age int,chixuTime long,birthday long)";
				// 语音记录
				String CREATE_TABLE_SPEAKRECORD = "create table if not exists record(_id text primary key,selferuserid text,matcheruserid text,matcher_id text,createTime long,playTime long,type int,path text)";
				// 		笔记
				String CREATE_TABLE_NOTE = "create table if not exists notes(_id text primary key,createid text,fromuserid text,nickname text,sex int,createtime long,notetype int,remark text,word text,path text,longtime int)";
				// 即时通信消息
				String CREATE_TABLE_MESSAGE = "create table if not exists message(messageid text ,loginuserid text,userid text ,type int,message text,createon long,ismy int,sendtype int,primary key(loginuserid,messageid))";
				// 好友
				String CREATE_TABLE_FRIEND = "create table if not exists friend(userid text,loginuserid text,nickname text ,sex int,issina int,isqq int,photo text,birthday long,provinceid int,cityid int,ismyfriend int,primary key(loginuserid,userid))";
				// 好友信息
				String CREATE_TABLE_FRIEND_INFO = "create table if not exists friendinfo(userid text,loginuserid text,nickname text ,sex int,issina int,isqq int,photo text,birthday long,provinceid int,cityid int,collegeid int,jobid int,selflevel int,loginname text,primary key(loginuserid,userid))";
				// 成就系统
				String CREATE_TABLE_ACHIEVEMENT = "create table if not exists achievement(_id int,name text,finishstate text,createtime long,image text,share text,xunchuanimage text,type int)";
				// 用户成就系统
				String CREATE_TABLE_ACHIEVEGET = "create table if not exists userachievement(_id int,userid text,createtime long)";
				// 招对喊话
				String CREATE_TABLE_CALLBOARD = "create table if not exists callboard(_id long not null,userid text,provinceid int,cityid int,createtime long,starttime long,endtime long,talktype int,message text,sound text,soundkey text,soundsize int,topictype int,topicinfo text,replycount long,nickname text,nationid int,photo text,sex int,birthday long,addressname text,lng double,lat double,issoldout integer,age integer)";
				// Same columns as callboard, plus timestring.
				String CREATE_TABLE_CALLBOARD2 = "create table if not exists callboard2(_id long not null,userid text,provinceid int,cityid int,createtime long,starttime long,endtime long,talktype int,message text,sound text,soundkey text,soundsize int,topictype int,topicinfo text,replycount long,nickname text,nationid int,photo text,sex int,birthday long,addressname text,lng double,lat double,issoldout integer,age integer,timestring text)";
				// 招对喊话回复
				String CREATE_TABLE_CBREPLY = "create table if not exists cbreply(_id long not null,userid text,username text,weiboid long,createtime long,sound text,soundkey text,soundsize int,content text,sex int,photo text,status integer)";
				// 即时通信消息ID
				String CREATE_TABLE_MESSAGEID = "create table if not exists messageid(_id long not null)";
				// push信息ID
				String CREATE_TABLE_PUSHID = "create table if not exists pushid(_id long not null)";
				// 邀约表
				String CREATE_TABLE_CBINVITE1 = "create table if not exists cbinvite1(_id integer PRIMARY KEY autoincrement,weiboid long,inviterid text,accepterid text,acceptername text,invitetime long,talktype int,state text,photo text,topicinfo text,invitersex integer,acceptersex integer,invitername text,topictype integer)";
				// 微博表
				String CREATE_TABLE_WEIBO = "create table if not exists t_weibo(_id long not null,userid text,username text,content text,zhaduiid long,zhaduiname text,images text,createtime long,orderbytime long,comment integer,zhuanfashu integer,sound text,soundkey text,soundsize integer,zan integer,myzan integer,usertype text,originalweiboid long,photo text,sex integer)";
				// 个人空间头部表
				String CREATE_TABLE_GRKJ_HEAD = "create table if not exists grkj_head(id long,userid text,username text,chakanzhe text,photo text,guanzhushu long,fensishu long,sex integer,guanzhutype integer,chakanshijian long,usertype integer,beizhuming text,weibocount integer)";
				// 个人空间信息
				String CREATE_TABLE_GRKJ_INFO = "create table if not exists grkj_info(id long,username text,birthday long,nationid integer,cityid integer,jobid int,nickname text,photo text,weixinnumber text,tag text,provinceid integer,selflevel integer,sex integer,sina integer,selfintroduction text,achievementnumber integer,sinanickname text,target integer,collegeid integer,soundsize integer,maxphoto text,midphoto text)";
				// 好友拼音表
				String CREATE_TABLE_FRIEND_PINYIN = "create table if not exists friendpinyin(loginuserid text,userid text,num int,key text,pinyintype int)";
				// 翻译
				String CREATE_TABLE_FANYI = "create table if not exists fanyi(word text PRIMARY KEY,json text)";
				// Adding a column that a table already has makes SQLite raise an error, so each of
				// these is executed inside a try that swallows it. On a fresh install some fail
				// because the create statement above already lists the column.
				String ADD_TABLE_MESSAGEID_LOGINUSERID = "ALTER TABLE   messageid  add loginuserid text";
				String ADD_TABLE_PUSHID_LOGINUSERID = "ALTER TABLE   pushid  add loginuserid text ";
				String ADD_TABLE_FRIEND_AGE = "ALTER TABLE   friend  add age text  default ''";
				String ADD_TABLE_FRIEND_TYPE = "ALTER TABLE   friend  add type int  default 0";
				String ADD_TABLE_FRIEND_LASTLOGINTIME = "ALTER TABLE   friend  add lastlogintime long  default 0";
				String ADD_TABLE_FRIEND_LASTLOGINTIMESTRING = "ALTER TABLE   friend  add lastlogintimestring text";
				String ADD_TABLE_FRIEND_LNG = "ALTER TABLE   friend  add lng double default 0";
				String ADD_TABLE_FRIEND_LAT = "ALTER TABLE   friend  add lat double default 0";
				// Adding id is what triggers the message rebuild below; only a run in which this
				// alter succeeds copies, drops and recreates the table.
				String ADD_TABLE_MESSAGE_ID = "ALTER TABLE   message  add id  INTEGER ";
				String ADD_TABLE_FRIENDINFO_NATIONID = "alter table friendinfo add column nationid integer";
				String ADD_TABLE_FRIENDINFO_COLLECTIONNAME = "alter table friendinfo add column CollegeName text";
				String ADD_TABLE_FRIENDINFO_JOBNAME = "alter table friendinfo add column jobname text";
				String ADD_TABLE_USER_TARGET = "ALTER TABLE USER ADD COLUMN target integer";
				
				String ADD_TABLE_FRIEND_INFO_TARGET = "ALTER TABLE friendinfo ADD COLUMN target integer";
				String ADD_TABLE_MESSAGE_SERVERID = "ALTER TABLE message ADD COLUMN serverid long";
				String ADD_TABLE_MESSAGE_READ = "ALTER TABLE message ADD COLUMN read int default 0";
				String ADD_TABLE_RECORD_MESSAGE = "ALTER TABLE record ADD COLUMN message text default ''";
				String ADD_TABLE_RECORD_ISMY = "ALTER TABLE record ADD COLUMN ismy int default 0";
				String ADD_TABLE_FRIEND_NATION = "ALTER TABLE   friend  add nation int  default 1";
				String ADD_TABLE_MATCHER_NATION = "ALTER TABLE   matcher  add nation int  default 1";
				// Adds the same column name as ADD_TABLE_FRIENDINFO_NATIONID, which runs first.
				// This one then fails and is swallowed, so friendinfo.nationid is left without the
				// default of 0 given here.
				String ADD_TABLE_FRIENDINFO_NATION = "ALTER TABLE   friendinfo  add nationid int  default 0";
				String ADD_TABLE_USER_TAG = "ALTER TABLE user add tag text default ''";
				String ADD_TABLE_USER_WEIXIN = "ALTER TABLE user add weixinnumber text default ''";
				String ADD_TABLE_FRIEND_INFO_TAG = "ALTER TABLE friendinfo add tag text default ''";
				String ADD_TABLE_FRIEND_INFO_WEIXIN = "ALTER TABLE friendinfo add weixinnumber text default ''";
				String ADD_TABLE_USER_INFO_IsGuide = "ALTER TABLE user add isguide int default 0";
				String ADD_TABLE_USER_MYTYPE = "ALTER TABLE user add mytype int default 0";
				String ADD_TABLE_USER_AchievementNumber = "ALTER TABLE user add achievementnumber int default 0";
				String ADD_TABLE_FRIEND_AchievementNumber = "ALTER TABLE friendinfo add achievementnumber int default 0";
				String ADD_TABLE_MATCHER_ISFRIEND = "ALTER TABLE matcher add isfriend int default 1";
				String ADD_TABLE_USER_SelfIntroduction = "alter table user add selfintroduction text default ''";
				String ADD_TABLE_friendinfo_SelfIntroduction = "alter table friendinfo add selfintroduction text default ''";
				String ADD_TABLE_USER_soundsize = "alter table user add soundsize int default 0";
				String ADD_TABLE_friendinfo_soundsize = "alter table friendinfo add soundsize int default 0";
				String ADD_TABLE_FRIENDINFO_MIDPHOTO="alter table friendinfo add midphoto text default ''";
				String ADD_TABLE_USER_MIDPHOTO="alter table user add midphoto text default ''";
				String ADD_TABLE_FRIENDINFO_MAXPHOTO="alter table friendinfo add maxphoto text default ''";
				String ADD_TABLE_USER_MAXPHOTO="alter table user add maxphoto text default ''";
				String ADD_TABLE_CALLBOARD_AGE="alter table callboard add age integer";
				String ADD_TABLE_CBREPLY_INVITESTATE="alter table cbreply add invitestate integer";
				String ADD_TABLE_WEIBO_ADDRESS="alter table t_weibo add address text default ''";
				String ADD_TABLE_WEIBO_ADDRESSNAME="alter table t_weibo add addressname text default ''";
				String ADD_TABLE_WEIBO_LNG="alter table t_weibo add lng double default 0";
				String ADD_TABLE_WEIBO_LAT="alter table t_weibo add lat double default 0";
				String ADD_TABLE_WEIBO_WEIBOTYPE="alter table t_weibo add weibotype int default 0";
				String ADD_TABLE_CALL_BOARD="alter table callboard add addressname text";
				String ADD_TABLE_CALL_BOARD2="alter table callboard add issoldout integer";
				String ADD_TABLE_CALL_BOARD3="alter table callboard add lng double";
				String ADD_TABLE_CALL_BOARD4="alter table callboard add lat double";
				String ADD_TABLE_CALL_BOARD5="alter table callboard add timestring text";
				String ADD_TABLE_GRKJ_HEAD_USERTYPE="alter table grkj_head add usertype integer";
				String ADD_TABLE_MESSAGE_CREATETIME="alter table message add createtime long";
				String ADD_TABLE_GRKJHEAD_BEIZHUMING="alter table grkj_head add beizhuming text";
				String ADD_TABLE_GRKJHEAD_WEIBOCOUNT = "alter table grkj_head add weibocount integer";
				
				// All creates run before any alter, so every alter below targets an existing
				// table; a failure here is not caught locally and makes Init return false.
				database.execSQL(CREATE_TABLE_USER);
				database.execSQL(CREATE_TABLE_MATCHER);
				database.execSQL(CREATE_TABLE_SPEAKRECORD);
				database.execSQL(CREATE_TABLE_NOTE);
				database.execSQL(CREATE_TABLE_MESSAGE);
				database.execSQL(CREATE_TABLE_FRIEND);
				database.execSQL(CREATE_TABLE_FRIEND_INFO);
				database.execSQL(CREATE_TABLE_ACHIEVEMENT);
				database.execSQL(CREATE_TABLE_ACHIEVEGET);
				database.execSQL(CREATE_TABLE_CALLBOARD);
				database.execSQL(CREATE_TABLE_CALLBOARD2);
				database.execSQL(CREATE_TABLE_CBREPLY);
				database.execSQL(CREATE_TABLE_CBINVITE1);
				database.execSQL(CREATE_TABLE_WEIBO);
				database.execSQL(CREATE_TABLE_GRKJ_HEAD);
				database.execSQL(CREATE_TABLE_GRKJ_INFO);
				database.execSQL(CREATE_TABLE_FRIEND_PINYIN);
				database.execSQL(CREATE_TABLE_MESSAGEID);
				database.execSQL(CREATE_TABLE_PUSHID);
				database.execSQL(CREATE_TABLE_FANYI);
				
				
				// Statements that share one try stop at the first failure: if lastlogintime
				// already exists, the lastlogintimestring, lng and lat additions in this block are
				// not attempted in this run.
				try {
					database.execSQL(ADD_TABLE_FRIEND_LASTLOGINTIME);
					database.execSQL(ADD_TABLE_FRIEND_LASTLOGINTIMESTRING);
					database.execSQL(ADD_TABLE_FRIEND_LNG);
					database.execSQL(ADD_TABLE_FRIEND_LAT);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_MESSAGEID_LOGINUSERID);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_PUSHID_LOGINUSERID);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_FRIEND_AGE);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_FRIEND_TYPE);

				} catch (Exception e) {

				}
				// The rebuild continues past this alter only when id was just added; on every
				// later run the alter throws and the whole block is skipped. On a fresh install
				// the create above makes the message table without id, so the alter succeeds and
				// the rebuild runs once over zero rows.
				try {
					database.execSQL(ADD_TABLE_MESSAGE_ID);
					// 2.取出全部的数据
					ArrayList<HashMap<String, Object>> _tempMessage = new ArrayList<HashMap<String, Object>>();
					// A second connection reads the rows while the first one drops and recreates
					// the table; this connection stays open until it is closed after the restore.
					SQLiteDatabase _sqlDatabase = context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
					// Ascending createon order fixes the new ids, because rows are reinserted in
					// this order into an empty table. Example: rows with createon 100, 50 and 200
					// come back as id 1 for 50, id 2 for 100 and id 3 for 200.
					Cursor _c = DataBase.Select(_sqlDatabase, context, null, "select * from message order by createon asc");
					while (_c.moveToNext()) {
						HashMap<String, Object> _HashMap = new HashMap<String, Object>();
						_HashMap.put("messageid", _c.getString(_c.getColumnIndex("messageid")));
						_HashMap.put("loginuserid", _c.getString(_c.getColumnIndex("loginuserid")));
						_HashMap.put("userid", _c.getString(_c.getColumnIndex("userid")));
						_HashMap.put("type", _c.getInt(_c.getColumnIndex("type")));
						_HashMap.put("message", _c.getString(_c.getColumnIndex("message")));
						_HashMap.put("createon", _c.getLong(_c.getColumnIndex("createon")));
						_HashMap.put("ismy", _c.getInt(_c.getColumnIndex("ismy")));
						_HashMap.put("sendtype", _c.getInt(_c.getColumnIndex("sendtype")));
						_tempMessage.add(_HashMap);
					}
					_c.close();
					// 3.删除这个表
					database.execSQL(" DROP TABLE message");
					// 4. 创建这个表
					CREATE_TABLE_MESSAGE = "create table if not exists message(id integer PRIMARY KEY ,messageid text ,loginuserid text,userid text ,type int,message text,createon long,ismy int,sendtype int)";
					database.execSQL(CREATE_TABLE_MESSAGE);
					// 5.还原数据
					for (HashMap<String, Object> hashMap : _tempMessage) {
						ContentValues _cv = new ContentValues();
						// Each cast matches the boxed type stored above: getInt values come back
						// as Integer and getLong as Long, so changing a getter there means
						// changing its cast here.
						_cv.put("messageid", (String) hashMap.get("messageid"));
						_cv.put("loginuserid", (String) hashMap.get("loginuserid"));
						_cv.put("userid", (String) hashMap.get("userid"));
						_cv.put("type", (Integer) hashMap.get("type"));
						_cv.put("message", (String) hashMap.get("message"));
						_cv.put("createon", (Long) hashMap.get("createon"));
						_cv.put("ismy", (Integer) hashMap.get("ismy"));
						_cv.put("sendtype", (Integer) hashMap.get("sendtype"));
						DataBase.Replace(context, "message", _cv);
					}
					_sqlDatabase.close();
				} catch (Exception e) {

				}
				// 微博表增加 字段
				try {
					database.execSQL(ADD_TABLE_WEIBO_ADDRESSNAME);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_WEIBO_WEIBOTYPE);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_WEIBO_ADDRESS);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_WEIBO_LAT);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_WEIBO_LNG);

				} catch (Exception e) {

				}
				// 表增加 字段
				try {
					database.execSQL(ADD_TABLE_USER_TARGET);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_FRIEND_NATION);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_MATCHER_NATION);

				} catch (Exception e) {

				}
				
				try {
					database.execSQL(ADD_TABLE_FRIENDINFO_NATIONID);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_FRIEND_INFO_TARGET);

				} catch (Exception e) {

				}
				try {
					// serverid, read and createtime are added after the rebuild, so they land on
					// the recreated table and the rebuild never needs to copy them.
					database.execSQL(ADD_TABLE_MESSAGE_SERVERID);

				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_MESSAGE_READ);

				} catch (Exception e) {

				}

				try {
					database.execSQL(ADD_TABLE_RECORD_MESSAGE);
				} catch (Exception e) {

				}

				try {
					database.execSQL(ADD_TABLE_RECORD_ISMY);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_FRIENDINFO_NATION);
				} catch (Exception e) {

				}
				
				// If user.tag already exists, the weixinnumber and friendinfo additions in this
				// block are skipped in this run.
				try {
					database.execSQL(ADD_TABLE_USER_TAG);
					database.execSQL(ADD_TABLE_USER_WEIXIN);
					database.execSQL(ADD_TABLE_FRIEND_INFO_TAG);
					database.execSQL(ADD_TABLE_FRIEND_INFO_WEIXIN);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_USER_INFO_IsGuide);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_USER_MYTYPE);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_MATCHER_ISFRIEND);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_friendinfo_SelfIntroduction);
					database.execSQL(ADD_TABLE_USER_SelfIntroduction);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_USER_AchievementNumber);
					database.execSQL(ADD_TABLE_FRIEND_AchievementNumber);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_USER_soundsize);
					database.execSQL(ADD_TABLE_friendinfo_soundsize);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_USER_MIDPHOTO);
					database.execSQL(ADD_TABLE_FRIENDINFO_MIDPHOTO);
					database.execSQL(ADD_TABLE_USER_MAXPHOTO);
					database.execSQL(ADD_TABLE_FRIENDINFO_MAXPHOTO);
					
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_CALLBOARD_AGE);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_CBREPLY_INVITESTATE);
				} catch (Exception e) {

				}
				// callboard's create already lists addressname, issoldout, lng, lat and age, so on
				// a table made by it these alters fail and are swallowed; only timestring is then
				// added.
				try {
					database.execSQL(ADD_TABLE_CALL_BOARD);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_CALL_BOARD2);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_CALL_BOARD3);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_CALL_BOARD4);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_CALL_BOARD5);
				} catch (Exception e) {

				}
				
				// grkj_head's create already includes usertype, beizhuming and weibocount, so
				// these alters succeed only on a grkj_head table that lacks them.
				try {
					database.execSQL(ADD_TABLE_GRKJ_HEAD_USERTYPE);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_MESSAGE_CREATETIME);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_GRKJHEAD_BEIZHUMING);
				} catch (Exception e) {

				}
				
				try {
					database.execSQL(ADD_TABLE_GRKJHEAD_WEIBOCOUNT);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_FRIENDINFO_COLLECTIONNAME);
				} catch (Exception e) {

				}
				try {
					database.execSQL(ADD_TABLE_FRIENDINFO_JOBNAME);
				} catch (Exception e) {

				}
				
				// The schema connection is closed before the asset copies, which write separate
				// files into the same databases folder.
				database.close();
				DataBase.importDateBase(context);
				DataBase.importDateBase2(context);
				DataBase.importDateBase3(context);
				// The copies catch only IOException, so a failed copy still lets tag become true;
				// any other exception skips this and returns false.
				tag = true;
				return_value = true;
			} catch (Exception e) {

			}
			return return_value;
		}
	}

	/**
	 * whereClause is passed with no arguments, so any values must already be written into it.
	 * Returns true when at least one row changed and false when none matched. An exception from
	 * update is not caught and reaches the caller.
	 */
	public static boolean Update(Context context, String tablename, ContentValues cv, String whereClause) {
		synchronized (lockDataBase) {
			SQLiteDatabase database = context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			int row = database.update(tablename, cv, whereClause, null);
			database.close();
			if (row > 0)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Removes every row of the table because the where clause is null; the table itself remains.
	 * Returns true unless delete threw.
	 */
	public static boolean delete(Context context,String TABLE_NAME){
		synchronized (lockDataBase) {
			SQLiteDatabase  database= context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			boolean return_value = false;
			try {
				database.delete(TABLE_NAME, null, null);
				database.close();
				return_value = true;
			} catch (Exception e) {

			}
			return return_value;
		}
		
	}

	/**
	 * Returns the new row id. It returns -1 when SQLiteDatabase.insert reports a constraint or SQL
	 * error, or when an exception is caught here.
	 */
	public static long Insert(Context context, String TABLE_NAME, ContentValues cv) {
		synchronized (lockDataBase) {
			long return_value = -1;
			SQLiteDatabase database = context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			try {
				return_value = database.insert(TABLE_NAME, null, cv);
				database.close();
			} catch (Exception e) {

			}
			return return_value;
		}
	}

	/**
	 * Works like Insert, except that a row clashing with an existing primary or unique key
	 * replaces that row. Init uses it to restore message rows. Returns the row id, or -1 on
	 * failure.
	 */
	public static long Replace(Context context, String TABLE_NAME, ContentValues cv) {
		synchronized (lockDataBase) {
			long return_value = -1;
			SQLiteDatabase database = context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			try {
				return_value = database.replace(TABLE_NAME, null, cv);
				database.close();
			} catch (Exception e) {
				int i=0;i++;
			}
			return return_value;
		}
	}

	/**
	 * The lock covers only running the query. The cursor is returned live and its rows are fetched
	 * as the caller moves it, outside the lock. The caller owns both the cursor and the database
	 * passed in and must close them.
	 */
	public static Cursor Select(SQLiteDatabase database, Context context, String[] selectionArgs, String sql) {
		synchronized (lockDataBase) {
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			return cursor;
		}
	}

	/**
	 * Copies the bundled asset PCC.db into the app's database folder only when
	 * FileHelper.existFile reports no file at that path. An existing copy is never overwritten.
	 */
	private static void importDateBase(Context context) {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			// 拿到数据库的文件夹
			boolean _result = FileHelper.existFile(context.getDatabasePath("PCC.db").getPath());
			if (!_result) {
				// Throws IOException when the asset is absent; myOutput is still null then, so the
				// catch deletes nothing.
				myInput = context.getAssets().open("PCC.db");

				// Destination path of the copied db
				String outFileName = context.getDatabasePath("PCC.db").getPath();
				// Open the destination file as the output stream
				myOutput = new FileOutputStream(outFileName);
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, which ends the loop. Each pass writes only the
				// bytes actually read, so a final chunk of 300 bytes writes 300, not 1024.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				// Close the streams
				myOutput.flush();
				// A close that fails here goes to the catch, which removes the partly written
				// file.
				myOutput.close();
				myInput.close();
			}
		} catch (IOException e) {
			// A partial file can exist only once the output was opened; it is closed and deleted
			// so the next Init finds no file and copies again.
			if (myOutput != null) {
				FileHelper.closeQuietly(myOutput);
				new File(context.getDatabasePath("PCC.db").getPath()).delete();
			}
		} finally {
			// Runs on every path. After a normal copy these repeat on streams already closed, and
			// when no copy was needed both are null.
			FileHelper.closeQuietly(myInput);
			FileHelper.closeQuietly(myOutput);
		}
	}

	/**
	 * Same copy routine for COLLEGE.db, with the same existence check and cleanup of a partial
	 * file.
	 */
	private static void importDateBase2(Context context) {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			// 拿到数据库的文件夹
			boolean _result = FileHelper.existFile(context.getDatabasePath("COLLEGE.db").getPath());
			if (!_result) {
				myInput = context.getAssets().open("COLLEGE.db");

				// Destination path of the copied db
				String outFileName = context.getDatabasePath("COLLEGE.db").getPath();
				// Open the destination file as the output stream
				myOutput = new FileOutputStream(outFileName);
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				// Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}
		} catch (IOException e) {
			if (myOutput != null) {
				FileHelper.closeQuietly(myOutput);
				new File(context.getDatabasePath("COLLEGE.db").getPath()).delete();
			}
		} finally {
			FileHelper.closeQuietly(myInput);
			FileHelper.closeQuietly(myOutput);
		}
	}

	/**
	 * Same copy routine for EnglishWords.db, with the same existence check and cleanup of a
	 * partial file.
	 */
	private static void importDateBase3(Context context) {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			// 拿到数据库的文件夹
			boolean _result = FileHelper.existFile(context.getDatabasePath("EnglishWords.db").getPath());
			if (!_result) {
				myInput = context.getAssets().open("EnglishWords.db");

				// Destination path of the copied db
				String outFileName = context.getDatabasePath("EnglishWords.db").getPath();
				// Open the destination file as the output stream
				myOutput = new FileOutputStream(outFileName);
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				// Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}
		} catch (IOException e) {
			if (myOutput != null) {
				FileHelper.closeQuietly(myOutput);
				new File(context.getDatabasePath("EnglishWords.db").getPath()).delete();
			}
		} finally {
			FileHelper.closeQuietly(myInput);
			FileHelper.closeQuietly(myOutput);
		}
	}

	/**
	 * Set only at the end of a successful Init. Because it is static, it lasts for the process,
	 * and later Init calls skip all work even when given a different Context.
	 */
	private static boolean tag = false;
}
