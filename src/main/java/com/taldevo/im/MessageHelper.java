/*
 * Turns instant-message and push traffic from the server into local state. Helper dispatches one
 * parsed HashTableXml command by its CMD item, while OfflineMessage and pushMessage handle batches
 * fetched over HTTP. Each item is deduplicated by its server ID in the messageid or pushid table,
 * stored in the "message" table of the EnglishSpeaking database, announced through ShowTop, and
 * acknowledged, and a successful acknowledgement can start the fetch of the next batch. Badge
 * counts are kept as marker rows in "message" whose userid is a fixed word such as 'pingfen' or
 * 'aite'. Init must supply the static context before any method without a Context parameter runs,
 * and screens set the static Handler fields to be told when to refresh.
 */
package com.taldevo.im;

import SelmeTra.HashTableXml;

import Speak.SpeakPlay;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bt.liankouyu.R;
import com.taldevo.common.DataBase;
import com.taldevo.common.MyMediaPlayer;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.activity.GeRenKongJianActivity;
import com.taldevo.weibo.activity.WeiBoDetailListWebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import weibo.ImageUtils;

public class MessageHelper 
{
	/**
	 * Every method that takes no Context argument reads this field, and it stays null until Init
	 * runs; getFriendList checks for null and then sends no request.
	 */
	static Context context=null;
	public static void Init(Context _context)
	{
		context=_context;
	}
	
	/**
	 * Screens assign these fields, and the helpers test each one for null before sending, so a
	 * null field just means no screen is refreshed. Most of them receive sendEmptyMessage(0);
	 * PairTalkHandler and messageDetailHandler instead receive the raw command bytes in a Bundle
	 * under "Data".
	 */
	public static Handler tabHostHandler=null;
	public static Handler messageTabHandler=null;
	public static Handler pingFenListHandler=null;
	public static Handler fengSiHandler=null;
	public static Handler messageListHandler=null;
	public static Handler messageDetailHandler=null;
	public static Handler moMessageListHandler=null;
	public static Handler replyListHandler=null;
	public static Handler aiTeListHandler=null;
	public static Handler yuLiaoListHandler=null;
	public static Handler friendListHandler=null;
	public static Handler friendNewListHandler=null;
	public static Handler fengSiActivityHandler=null;
	public static Handler fengSiTabHandler=null;
	public static Handler PairTalkHandler=null;
	
	static Object lockString=new Object();
	/**
	 * messageNum hands out one notification slot per chat partner. messageList maps a userid to
	 * its slot, and the notification id is slot+100; messageNumList maps the userid to the running
	 * number of messages shown for that partner. Example: the first sender A gets slot 1 (id 101)
	 * and then B gets slot 2 (id 102); a second message from A raises A's count from 1 to 2 and
	 * reuses id 101.
	 */
	public static int messageNum=0;
	public static HashMap<String, Integer> messageList=new HashMap<String, Integer>();
	public static HashMap<String, Integer> messageNumList=new HashMap<String, Integer>();
	/**
	 * pushMessage increments commentNum for push type 3 and achievementNum for push type 0.
	 */
	public static int commentNum=0;
	public static int achievementNum=0;
	public static int weiBoNum=0;
	public static int weiBoAiTeNum=0;
	public static int weiBoTopNum=0;
	public static int weiBoNewNum=0;
	public static boolean isGetWeiBoCount;
	
	/**
	 * The instance fields give the shape of the friend-list reply. getFriendList passes
	 * MessageHelper.class to HttpClient.PostData, so the response body is read into one of these
	 * objects, with Data holding its entries.
	 */
	public int Age;
	public MessageHelper[] Data;
	public int IsFollowed;
	public long LastLoginTime;
	public String LastLoginTimeString;
	public double Lat;
	public double Lng;
	public String NickName;
	public String Photo;
	public int Sex;
	public int Type;
	public String UserID;
	public long time;

	public static int getAllMessageNum(Context context)
	{
		return 0;
	}
	
	/**
	 * The fan count lives in a SharedPreferences file named after the logged-in user's _id, under
	 * the key "FengSi", so each account keeps its own count; it is 0 when never set.
	 */
	public static int getFengSiNum(Context context)
	{
		SharedPreferences sp= context.getSharedPreferences(Static.getRegister(context)._id,Context.MODE_PRIVATE);
		return sp.getInt("FengSi", 0);
	}
	
	/**
	 * Reads, increments and writes back with commit, which writes synchronously; the second
	 * getSharedPreferences call with the same name returns the same preferences.
	 */
	public static void addFengSiNum(Context context)
	{
		SharedPreferences sp= context.getSharedPreferences(Static.getRegister(context)._id,Context.MODE_PRIVATE);
		int num=sp.getInt("FengSi", 0);
		num++;
		sp= context.getSharedPreferences(Static.getRegister(context)._id,Context.MODE_PRIVATE);
		sp.edit().putInt("FengSi", num).commit();
	}
	
	/**
	 * Resets the stored count to 0 rather than removing the key, and getFengSiNum returns 0 in
	 * either case.
	 */
	public static void deleteFengSiNum(Context context)
	{
		SharedPreferences sp= context.getSharedPreferences(Static.getRegister(context)._id,Context.MODE_PRIVATE);
		sp.edit().putInt("FengSi", 0).commit();
	}
	
	/**
	 * Counts the incoming type=1 rows that AddFirendRequest writes, one per requesting user, for
	 * the logged-in account; moveToFirst is not checked because count(*) always yields one row.
	 */
	public static int getFriendNewNum(Context context)
	{
		synchronized (DataBase.lockDataBase) {
		SQLiteDatabase sql=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
		Cursor cursor=DataBase.Select(sql,context, new String[] {Static.getRegister(context)._id},"select count(*) as num from message where type=1 and ismy=0 and loginuserid=?");
		cursor.moveToFirst();
		int num=cursor.getInt(0);
		cursor.close();
		sql.close();
		return num;
		}
	}
	
	public static int getMoMessageNum(Context context)
	{
		return 0;
	}
	
	/**
	 * Counts unread incoming chat rows of the four chat types that came from others (ismy=0,
	 * sendtype=0). The createon<>0 test leaves out the createon=0 list-entry rows that messageInit
	 * and the add*Num methods keep for each marker userid.
	 */
	public static int getMessageNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
		SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
		Cursor _c=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
				"select count(*) from message where (type=-1 or type=0 or type=2 or type=3) and ismy=0 and read=0 and createon<>0 and loginuserid=? and sendtype=0 and ismy=0 ");
		int result=0;
		if (_c.moveToFirst()) result=_c.getInt(0);
		_c.close();
		_sqlDatabase.close();
		return result;
		}
    }
	
	/**
	 * The rating badge is the number of createon=-1 'pingfen' marker rows: each addPingFenNum call
	 * adds one and deletePingFen removes them all.
	 */
	public static int getPingFenNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
		SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
		Cursor _c=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
				"select count(*) from message where userid='pingfen' and createon=-1 and loginuserid=?");
		int result=0;
		if (_c.moveToFirst()) result=_c.getInt(0);
		_c.close();
		_sqlDatabase.close();
		return result;
		
		}
    }
	
	/**
	 * Adds one counted marker (createon=-1), then replaces the single createon=0 list-entry row.
	 * The old entry is deleted, and the same ContentValues is inserted again with createon
	 * switched to 0. Example: two -1 rows plus one 0 row become three -1 rows plus a newly
	 * inserted 0 row.
	 */
	public static void addPingFenNum(Context context)
    {
		try {
		ContentValues cv=new ContentValues();
		cv.put("loginuserid",Static.getRegister(context)._id);
		cv.put("type",0);
		cv.put("messageid","");
		cv.put("createon",-1);
		cv.put("message","");
		cv.put("ismy",0);
		cv.put("sendtype",0);
		cv.put("serverid",(long)0);
		cv.put("read", 0);
		cv.put("userid", "pingfen");
		DataBase.Insert(context,"message",cv);
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='pingfen' and loginuserid=? and createon=0"
					, new Object[]{Static.getRegister(context)._id});
			// The switch to 0 comes after the delete, so the second insert recreates the list
			// entry instead of adding another counted marker.
			cv.put("createon",0);
			_sqlDatabase.close();
		}
		DataBase.Insert(context,"message",cv);
		  } catch (Exception e) {
		}
    }
	
	/**
	 * Clears only the counted -1 rows. The createon=0 list entry stays, so the conversation list
	 * keeps its row while getPingFenNum drops to 0.
	 */
	public static void deletePingFen(Context context)
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='pingfen' and loginuserid=? and createon=-1",new Object[]{Static.getRegister(context)._id});
			_sqlDatabase.close();
			}
    }
	
	/**
	 * Uses the same marker scheme as the rating count, for the 'aite' userid.
	 */
	public static int getAtTeNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor _c=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
					"select count(*) from message where userid='aite' and createon=-1 and loginuserid=?");
			int result=0;
			if (_c.moveToFirst()) result=_c.getInt(0);
			_c.close();
			_sqlDatabase.close();
			return result;
			
			}
    }
	
	/**
	 * Works like addPingFenNum, but serverid holds weiBoID so that subAiTeNum can later remove the
	 * markers for one post.
	 */
	public static void addAiTeNum(Context context,long weiBoID)
    {
		try {
		ContentValues cv=new ContentValues();
		cv.put("loginuserid",Static.getRegister(context)._id);
		cv.put("type",0);
		cv.put("messageid","");
		cv.put("createon",-1);
		cv.put("message","");
		cv.put("ismy",0);
		cv.put("sendtype",0);
		cv.put("serverid",weiBoID);
		cv.put("read", 0);
		cv.put("userid", "aite");
		DataBase.Insert(context,"message",cv);
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='aite' and loginuserid=? and createon=0"
					, new Object[]{Static.getRegister(context)._id});
			cv.put("createon",0);
			_sqlDatabase.close();
		}
		DataBase.Insert(context,"message",cv);
		  } catch (Exception e) {
		}
    }
	
	public static void deleteAiTeNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='aite' and loginuserid=? and createon=-1",new Object[]{Static.getRegister(context)._id});
			_sqlDatabase.close();
			}
    }
	
	/**
	 * A DELETE issued through rawQuery runs only when the cursor is stepped, which is why
	 * moveToFirst is called. All -1 'aite' rows for that post are removed at once.
	 */
	public static void subAiTeNum(Context context,long weiBoID)
    {
		synchronized (DataBase.lockDataBase) {
		SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
		Cursor c=_sqlDatabase.rawQuery("delete from message where userid='aite' and loginuserid=? and createon=-1 and serverid=?",new String[]{Static.getRegister(context)._id,weiBoID+""});
		c.moveToFirst();
		c.close();
		_sqlDatabase.close();
		}
    }
	
	/**
	 * The reply count is the number of createon=-1 'reply' marker rows for the logged-in user.
	 */
	public static int getReplyNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor _c=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
					"select count(*) from message where userid='reply' and createon=-1 and loginuserid=?");
			int result=0;
			if (_c.moveToFirst()) result=_c.getInt(0);
			_c.close();
			_sqlDatabase.close();
			return result;
			
			}
    }
	
	/**
	 * Same as addAiTeNum but for 'reply'; WeiBoSend type 2 and pushMessage type 2 call it.
	 */
	public static void addReplyNum(Context context,long weiBoID)
    {
		try {
		ContentValues cv=new ContentValues();
		cv.put("loginuserid",Static.getRegister(context)._id);
		cv.put("type",0);
		cv.put("messageid","");
		cv.put("createon",-1);
		cv.put("message","");
		cv.put("ismy",0);
		cv.put("sendtype",0);
		cv.put("serverid",weiBoID);
		cv.put("read", 0);
		cv.put("userid", "reply");
		DataBase.Insert(context,"message",cv);
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='reply' and loginuserid=? and createon=0"
					, new Object[]{Static.getRegister(context)._id});
			cv.put("createon",0);
			_sqlDatabase.close();
		}
		DataBase.Insert(context,"message",cv);
		  } catch (Exception e) {
		}
    }
	
	/**
	 * Removes every counted 'reply' row but keeps the createon=0 entry.
	 */
	public static void deleteReplyNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='reply' and loginuserid=? and createon=-1",new Object[]{Static.getRegister(context)._id});
			_sqlDatabase.close();
			}
    }
	
	/**
	 * Uses the same rawQuery-plus-moveToFirst pattern as subAiTeNum, for the 'reply' rows of one
	 * post.
	 */
	public static void subReplyNum(Context context,long weiBoID)
    {
		synchronized (DataBase.lockDataBase) {
		SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
		Cursor c=_sqlDatabase.rawQuery("delete from message where userid='reply' and loginuserid=? and createon=-1 and serverid=?",new String[]{Static.getRegister(context)._id,weiBoID+""});
		c.moveToFirst();
		c.close();
		_sqlDatabase.close();
		}
    }
	
	/**
	 * Counts the createon=-1 'yuliao' marker rows, using the same scheme as the other badges.
	 */
	public static int getYuLiaoNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor _c=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
					"select count(*) from message where userid='yuliao' and createon=-1 and loginuserid=?");
			int result=0;
			if (_c.moveToFirst()) result=_c.getInt(0);
			_c.close();
			_sqlDatabase.close();
			return result;
			
			}
    }
	
	/**
	 * Same marker pattern as addPingFenNum, with serverid 0.
	 */
	public static void addYuLiaoNum(Context context)
    {
		try {
		ContentValues cv=new ContentValues();
		cv.put("loginuserid",Static.getRegister(context)._id);
		cv.put("type",0);
		cv.put("messageid","");
		cv.put("createon",-1);
		cv.put("message","");
		cv.put("ismy",0);
		cv.put("sendtype",0);
		cv.put("serverid",(long)0);
		cv.put("read", 0);
		cv.put("userid", "yuliao");
		DataBase.Insert(context,"message",cv);
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='yuliao' and loginuserid=? and createon=0"
					, new Object[]{Static.getRegister(context)._id});
			cv.put("createon",0);
			_sqlDatabase.close();
		}
		DataBase.Insert(context,"message",cv);
		  } catch (Exception e) {
		}
    }
	
	public static void deleteYuLiaoNum(Context context)
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='yuliao' and loginuserid=? and createon=-1",new Object[]{Static.getRegister(context)._id});
			_sqlDatabase.close();
			}
    }
	
	/**
	 * Only refreshes the 'moshengren' list entry: its createon=0 row is deleted and reinserted,
	 * and no counted -1 row is added. The stranger count itself comes from getMoShengRen. This
	 * method reads the static context, so Init must have run.
	 */
	public static void updateMoShengRen()
    {
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			_sqlDatabase.execSQL("delete from message where userid='moshengren' and loginuserid=? and createon=0",new Object[]{Static.getRegister(context)._id});
			_sqlDatabase.close();
			}
		ContentValues cv=new ContentValues();
		cv.put("loginuserid",Static.getRegister(context)._id);
		cv.put("type",0);
		cv.put("messageid","");
		cv.put("createon",(long)0);
		cv.put("message","");
		cv.put("ismy",0);
		cv.put("sendtype",0);
		cv.put("serverid",(long)0);
		cv.put("read", 0);
		cv.put("userid", "moshengren");
		DataBase.Insert(context,"message",cv);
    }
	
	
	
	
	/**
	 * Maps a post ID to the times of its like notifications. Each time string is used as a
	 * notification tag, so one post can have several like notifications at once and deleteZan can
	 * cancel each of them.
	 */
	public static HashMap<Long, ArrayList<Long>> zanList=new HashMap<Long, ArrayList<Long>>();
	
	/**
	 * Rebuilds the (tag, id) pairs that ShowTop used: the tag is the stored time and the id is the
	 * same (int) cast of the post ID. Example: likes on post 42 at times 1000 and 2000 cancel
	 * ("1000",42) and ("2000",42).
	 */
	public static void deleteZan(long weiBoID)
	{
		if (zanList.containsKey(weiBoID))
		{
			for (long time : zanList.get(weiBoID)) RemoveTop(time+"", (int)weiBoID);
		}
	}
	
	/**
	 * Counts unread incoming chat rows whose sender has no friend row with ismyfriend=1; the LEFT
	 * JOIN leaves friend.userid null for such senders. The login id is bound twice, first for the
	 * join condition and then for the WHERE clause, and the five marker userids are excluded.
	 */
	public static int getMoShengRen(Context context)
	{
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sql=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor cursor=DataBase.Select(sql,context, new String[] {Static.getRegister(context)._id,Static.getRegister(context)._id},
				"select count(*) from message left join friend on message.userid=friend.userid and friend.loginuserid=? and friend.ismyfriend=1 where friend.userid is null and (message.type=-1 or message.type=0 or message.type=2 or message.type=3) and message.userid<>'pingfen' and message.userid<>'aite' and message.userid<>'reply' and message.userid<>'yuliao' and message.userid<>'moshengren' and message.read=0 and message.sendtype=0 and message.loginuserid=?");
			int num=0;
			if (cursor.moveToFirst()) num=cursor.getInt(0);
			cursor.close();
			sql.close();
			return num;
		}
	}
	
	/**
	 * Both tab handlers get the same empty message 0 and re-read the counts themselves.
	 */
	public static void sendTabHandler()
	{
		if (tabHostHandler!=null) tabHostHandler.sendEmptyMessage(0);
		if (messageTabHandler!=null) messageTabHandler.sendEmptyMessage(0);
	}
	
	/**
	 * A missing or non-String CMD throws inside the try, and the command is dropped silently;
	 * unknown commands also fall through without effect.
	 */
	public static void Helper(HashTableXml _xml)
	{
		try {
		String _cmd=(String)_xml.getItem("CMD");
			
			if (_cmd.equals("AddFirendRequest")) AddFirendRequest(_xml,true);
			else if (_cmd.equals("InstantChat")) InstantChat(_xml,true);
			else if (_cmd.equals("AffirmFirendRequest")) AffirmFirendRequest(_xml);
			else if (_cmd.equals("TakingInvite")) TakingInvite(_xml);
			else if (_cmd.equals("AffirmTakingInvite")) AffirmTakingInvite(_xml);
			else if (_cmd.equals("Referrals")) 
			{
				// Referrals only clears userIDString, the same thing removeUserID does.
				userIDString="";
			}
			else if (_cmd.equals("PairTalk")
					|| _cmd.equals("PatternCut")
					|| _cmd.equals("AffirmPatternCut")
					|| _cmd.equals("CutTopic")
					|| _cmd.equals("AffirmCut")
					|| _cmd.equals("ForcePatternCut")
					|| _cmd.equals("SetTopic"))
			{
				// The pair-talk family of commands is not stored. The serialized command is passed
				// whole to the pair-talk screen, and dropped when no such screen is registered.
				if (PairTalkHandler!=null)
				{
					Message msg=new Message();
					Bundle b=new Bundle();
					b.putByteArray("Data", _xml.GetByte());
					msg.setData(b);
					PairTalkHandler.sendMessage(msg);
				}
			}
			else if (_cmd.equals("WeiBoSend")) WeiBoSend(_xml);
			else if (_cmd.equals("HuHuanBanSend")) HuHuanBanSend(_xml);
			else if (_cmd.equals("GiveEvaluation")) CommentSend(_xml);
			else if (_cmd.equals("AchievementPush") || _cmd.equals("AddTuiJian"))
			{
				// ignored
			}
			else if (_cmd.equals("TopicSend")) MeiRiHuaTi(_xml);
			else if (_cmd.equals("AddUserFans")) AddUserFans(_xml);
			else if (_cmd.equals("DeleteUserFans")) getFriendList();
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * A repeated push ID is acknowledged again but otherwise ignored. A new ID is recorded, starts
	 * a friend-list sync, posts the new-fan notification and bumps the fan counter, and then the
	 * three fan screens are notified.
	 */
	public static void AddUserFans(HashTableXml xml)
	{
		
		String _nickName = (String)xml.getItem("NickName");
    	String _message = (String)xml.getItem("Message");
    	long _id = (Long)xml.getItem("ID");
    	
    	if (getPushCount(_id)!=0)
    	{	
    		IsPushReceive(_id+"", true);
    		return;
    	}
    	addPushID(_id);
    	Intent intent=new Intent(context,GeRenKongJianActivity.class);
    	intent.putExtra("USER", Static.getRegister(context)._id);
    	intent.putExtra("PHOTOPHOTO", Static.getRegister(context).photo);
    	intent.putExtra("NAMENAME", Static.getRegister(context).nickname);
    	intent.putExtra("SEXSEXSE", Static.getRegister(context).sex);
    	getFriendList();
    	// Uses fixed id 9 with a null tag, so each new-fan notification replaces the previous one.
    	// The avatar file is looked up under Static.photoPath by ImageHelper.getMD5String of the
    	// photo value (of "" when it is null), and type 6 selects the "guanzhu" settings.
    	ShowTop(_nickName+"\r\n"+_message,intent, 9,null,Static.photoPath+ImageHelper.getMD5String((String)xml.getItem("Photo")==null?"":(String)xml.getItem("Photo")),0,6);
    	addFengSiNum(context);
		if (MessageHelper.fengSiHandler!=null) fengSiHandler.sendEmptyMessage(0);
		if (MessageHelper.fengSiActivityHandler!=null) fengSiActivityHandler.sendEmptyMessage(0);
		if (MessageHelper.fengSiTabHandler!=null) fengSiTabHandler.sendEmptyMessage(0);
		IsPushReceive(_id+"", true);
	}
	
	/**
	 * Only records and acknowledges the push ID, so a replay of the same ID is ignored.
	 */
	public static void HuHuanBanSend(HashTableXml xml)
	{
		int _type=(Integer)xml.getItem("Type");
		String message=(String)xml.getItem("Message");
		long _id = (Long)xml.getItem("ID");
		if (getPushCount(_id)!=0)
		{	
			IsPushReceive(_id+"", true);
			return;
		}
		addPushID(_id);
		IsPushReceive(_id+"", true);
	}
	
	/**
	 * Records and acknowledges the topic push ID and does nothing else.
	 */
	static void MeiRiHuaTi(HashTableXml xml)
	{
		long _id = (Long)xml.getItem("ID");
    	if (getPushCount(_id)!=0)
    	{
    		IsPushReceive(_id+"", true);
    		return;
    	}
    	addPushID((Long)xml.getItem("ID"));
    	IsPushReceive(_id+"", true);
	}
	
	/**
	 * Deduplicated like the other pushes. Afterwards addPingFenNum raises the rating badge, and
	 * the tab and list screens are refreshed.
	 */
	static void CommentSend(HashTableXml xml)
	{
		String nickName = (String)xml.getItem("NickName");
    	String userID = (String)xml.getItem("UserID");
    	long _id = (Long)xml.getItem("ID");
    	if (getPushCount(_id)!=0)
    	{
    		IsPushReceive(_id+"", true);
    		return;
    	}
    	addPushID(_id);
    	
		ContentValues cv=new ContentValues();
		cv.put("id", 0);
		cv.put("loginuserid",Static.getRegister(context)._id);
		cv.put("type",0);
		cv.put("messageid","");
		cv.put("createon",-1);
		cv.put("message","");
		cv.put("ismy",0);
		cv.put("sendtype",0);
		cv.put("serverid",(long)0);
		cv.put("read", 0);
		cv.put("userid", "pingfen");
		DataBase.Insert(context,"EnglishSpeaking",cv);
		if (pingFenListHandler!=null) pingFenListHandler.sendEmptyMessage(0);
		addPingFenNum(context);
		sendTabHandler();
		if (MessageHelper.messageListHandler!=null) MessageHelper.messageListHandler.sendEmptyMessage(0);
		IsPushReceive(_id+"",true);
	}
	
	static void WeiBoSend(HashTableXml xml)
	{
		String _message = (String)xml.getItem("Message")+"\r\n";
    	long _weiBoID = (Long)xml.getItem("WeiBoId");
    	int _type = (Integer)xml.getItem("Type");
    	long _id = (Long)xml.getItem("ID");
    	
    	if (getPushCount(_id)!=0)
    	{	
    		IsPushReceive(_id+"", true);
    		return;
    	}
    	addPushID(_id);
    	
    	// The notification for a post uses id (int)weiBoID plus a tag for the kind: "2" for a
    	// reply, "1" for a mention and "8" for other kinds. Different kinds on one post therefore
    	// coexist, while a second reply replaces the first. Example: two replies to post 42 both
    	// post ("2",42), leaving one notification.
    	if (_type==2)
    	{
    		ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID),(int)_weiBoID,"2",null,0,4);
    		addReplyNum(context,_weiBoID);
    		if (MessageHelper.replyListHandler!=null) MessageHelper.replyListHandler.sendEmptyMessage(0);
    	}
    	else if(_type==1)
		{
			ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID),(int)_weiBoID,"1",null,0,4);
			addAiTeNum(context,_weiBoID);
			if (MessageHelper.aiTeListHandler!=null) MessageHelper.aiTeListHandler.sendEmptyMessage(0);
		}
    	else if (_type==10)
    	{
    		// A like uses the current time as its tag and records that time in zanList before
    		// showing it, which keeps one notification per like and lets deleteZan find it.
    		long time=System.currentTimeMillis();
    		if (!zanList.containsKey(_weiBoID)) zanList.put(_weiBoID, new ArrayList<Long>());
    		zanList.get(_weiBoID).add(time);
    		ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID),(int)_weiBoID,time+"",null,0,5);
    	}
    	else ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID),(int)_weiBoID,"8",null,0,-1);
    	// Acknowledged with isSend true, so a successful acknowledgement fetches the next push
    	// page through getOfflinePush.
    	IsPushReceive(_id+"", true);
    	sendTabHandler();
		if (MessageHelper.messageListHandler!=null) MessageHelper.messageListHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Unlike WeiBoSend, this skips the pushid check and uses the fixed id 2 with the post ID as
	 * the tag.
	 */
	static void NewWeiBoSend(HashTableXml xml)
	{
		String _message = (String)xml.getItem("Message")+"\r\n";
    	long _weiBoID = (Long)xml.getItem("WeiBoId");
    	long _id = (Long)xml.getItem("ID");
    	ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID),2,_weiBoID+"",null,0,-1);
    	IsPushReceive(_id+"", true);
    	addReplyNum(context,_weiBoID);
    	sendTabHandler();
		if (MessageHelper.messageListHandler!=null) MessageHelper.messageListHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Handles the answer to an invitation. Result 0 means accepted: for type 0, a local chat line
	 * is stored through InstantChat with ID -1 and isTop false, so it bypasses dedup, notification
	 * and acknowledgement; then the match options are rewritten and an activity is started. Result
	 * 1 stores a chat line with a notification instead.
	 */
	static void AffirmTakingInvite(HashTableXml xml)//确认被邀请
	{
		
		try {
			int _result=(Integer)xml.getItem("Result");
			if (_result==0)
			{
				int type=(Integer)xml.getItem("Type");
				if (type==0)
				{
					HashTableXml _xml=new HashTableXml();
					_xml.setItem("Result", 0);
					_xml.setItem("Type", 0);
					_xml.setItem("ID",(long)-1);
					_xml.setItem("UserID", UUID.fromString((String)xml.getItem("UserID")));
					_xml.setItem("NickName", (String)xml.getItem("NickName"));
					_xml.setItem("Message", "我接受了此次邀请");
					_xml.setItem("CreateTime", (Long)xml.getItem("CreateTime"));
					InstantChat(_xml, false);
				}
				
				MyMediaPlayer.remindByType(context);
				Static.initMatchOptionSP(context);
				Static.matcherOptionSP.edit().putInt("speaktime", 0).commit();
				
				// Type 0 selects invite and topic mode. Any other type selects the huhuan mode,
				// with Model and TopicModel taken from the command and 1 meaning true.
				if (type==0)
				{
					Static.matcherOptionSP.edit().putBoolean("IsInvete", true).commit();
					Static.matcherOptionSP.edit().putBoolean("IsHuHuan", false).commit();
					Static.matcherOptionSP.edit().putBoolean("IsModel", false).commit();
					Static.matcherOptionSP.edit().putBoolean("IsTopicModel", true).commit();
				}
				else
				{
					Static.matcherOptionSP.edit().putBoolean("IsInvete", false).commit();
					Static.matcherOptionSP.edit().putBoolean("IsHuHuan", true).commit();
					int model=(Integer)xml.getItem("Model");
					int topicModel=(Integer)xml.getItem("TopicModel");
					Static.matcherOptionSP.edit().putBoolean("IsModel", model==1?true:false).commit();
					Static.matcherOptionSP.edit().putBoolean("IsTopicModel", topicModel==1?true:false).commit();
				}
				Static.setSharedPreferences(xml, context.getApplicationContext());
				Intent intent=new Intent();
				// FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity, and
				// starting an activity from a non-Activity context without this flag throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else if (_result==1)
			{
				HashTableXml _xml=new HashTableXml();
				_xml.setItem("Result", 0);
				_xml.setItem("Type", 0);
				_xml.setItem("ID",(long)-1);
				// This branch expects UserID to arrive already as a UUID, while the Result 0
				// branch parses it from a String; any other type makes the cast fail, and the
				// catch drops the answer.
				_xml.setItem("UserID", (UUID)xml.getItem("UserID"));
				_xml.setItem("NickName", (String)xml.getItem("NickName"));
				_xml.setItem("Message", context.getResources().getString(R.string.im_word1));
				_xml.setItem("CreateTime", (Long)xml.getItem("CreateTime"));
				_xml.setItem("Photo", (String)xml.getItem("Photo"));
				_xml.setItem("UserType", (Integer)xml.getItem("UserType"));
				_xml.setItem("Sex", xml.getItem("Sex"));
				InstantChat(_xml,true);
			}
		} catch (Exception e) {

		}
	}
	
	
	/**
	 * Builds an invitation line of type -1 whose Message is "<Topic>,<current millis>". With ID -1
	 * and type -1, InstantChat returns 1 before any dedup record or row is written.
	 */
	static void TakingInvite(HashTableXml xml)//收到邀请
	{
		
		try {
			int _result=(Integer)xml.getItem("Result");
			if (_result==0)
			{
					HashTableXml _xml=new HashTableXml();
					_xml.setItem("Result", 0);
					_xml.setItem("Type", -1);
					_xml.setItem("ID",(long)-1);
					_xml.setItem("Sex", xml.getItem("Sex"));
					_xml.setItem("UserID", UUID.fromString((String)xml.getItem("UserID")));
					_xml.setItem("NickName", (String)xml.getItem("NickName"));
					_xml.setItem("Message", ((Integer)xml.getItem("Topic")).toString()+","+System.currentTimeMillis());
					_xml.setItem("CreateTime", (Long)xml.getItem("CreateTime"));
					_xml.setItem("Photo", (String)xml.getItem("Photo"));
					_xml.setItem("UserType", (Integer)xml.getItem("UserType"));
					InstantChat(_xml,true);
			}
		} catch (Exception e) {

		}
	}
	
	static void AffirmFirendRequest(HashTableXml xml)
	{
	}
	 
	/**
	 * Return codes: 2 means stored; 1 means an invitation of type -1, which is not stored; 0 means
	 * a duplicate ID or any exception; -1 means a non-zero Result or a line filtered out by
	 * version. OfflineMessage counts results other than 0 and -1 toward its grouped notifications.
	 */
	static int InstantChat(HashTableXml xml,boolean isTop)
	{
		try {
		int _result=(Integer)xml.getItem("Result");
		if (_result==0)
		{
			int _type=(Integer)xml.getItem("Type");
			String _userid=((UUID)xml.getItem("UserID")).toString();
			long _id = (Long)xml.getItem("ID");
			// The stored createon is the server CreateTime minus 28,800,000 ms (eight hours); the
			// watermark below keeps the unshifted value.
			long _createon = (Long)xml.getItem("CreateTime")-28800000;
			// Negative IDs other than the -1 sentinel move the "Time" watermark in the
			// MessageTime<user> preferences forward, never back, and getOfflineMessage sends that
			// watermark as "time".
			if (_id<0&&_id!=-1)
			{
				SharedPreferences sp=context.getSharedPreferences("MessageTime"+Static.getRegister(context)._id,
						context.MODE_PRIVATE);
				long time=sp.getLong("Time", 0);
				if ((Long)xml.getItem("CreateTime")>=time) sp.edit().putLong("Time", (Long)xml.getItem("CreateTime")).commit();
			}
			// ID -1 marks lines built locally by the invite handlers and skips dedup. Any other ID
			// already present in messageid returns 0 with no acknowledgement. A new ID is recorded
			// before processing, so a later failure still leaves it marked as seen.
			if (_id!=-1)
			{
				if (getMessageCount( _id)!=0) {
					return 0;
				}
				addMessageID(_id);
			}
			
			String _photo=(String)xml.getItem("Photo");
			MessageModel _mm=new MessageModel();
			_mm.IsMy=0;
			_mm.LoginUserID=Static.getRegister(context)._id;
			_mm.MessageID=UUID.randomUUID().toString();
			_mm.Type=_type;
			_mm.SendType=0;
			_mm.UserID=_userid;
			_mm.CreateOn=_createon;
			// A type 0 line with an Image item becomes an image line (type 2) whose Message is
			// ImagePath; OfflineMessage rewrites server type 2 into this form with an empty byte
			// array.
			if (_type==0||_type==-1) 
			{
				if (_type==-1) return 1;
				_mm.Message=(String)xml.getItem("Message");
				if (xml.getItem("Image")!=null) 
				{
					_mm.Type=2;
					_mm.Message=(String)xml.getItem("ImagePath");
				}
				
				// messages from this account may carry an app version or range after "@#@"; skip them when the installed version does not match
				if (_mm.UserID.equals("348181dd-7ad2-459c-8525-c810735c0417")&&_mm.Message.contains("@#@"))
				{
					try {
						PackageManager manager=context.getPackageManager();
						PackageInfo info=manager.getPackageInfo(context.getPackageName(), 0);
						int version=info.versionCode;
						// The spec is the part after the first "@#@". A plain "N" must equal
						// versionCode, and "A-B" is an inclusive range. Example: the spec "30-35"
						// drops the message on version 36 but keeps it on version 33. An empty
						// spec or a parse error keeps the message, with the marker text still in
						// Message.
						String versionSpec=_mm.Message.split("@#@")[1];
						if (versionSpec.length()!=0)
						{
							if (versionSpec.split("-").length==1)
							{
								int min=Integer.valueOf(versionSpec);
								if (version!=min)
								{
									addMessageID(_id);
									return -1;
								}
							}
							else
							{
								int min=Integer.valueOf(versionSpec.split("-")[0]);
								int max=Integer.valueOf(versionSpec.split("-")[1]);
								if (version<min||version>max)
								{
									addMessageID(_id);
									return -1;
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
			else if (_type==2) 
			{
				byte[] image=(byte[])xml.getItem("Image");
				_mm.Message=(String)xml.getItem("Message");
			}
			else if (_type==3) 
			{
				byte[] _sound=(byte[])xml.getItem("Sound");
				_mm.Message=_mm.MessageID+","+SpeakPlay.GetTime(_sound);
				FileHelper.saveData(Static.recordPath+_mm.MessageID, _sound);
			}
			
			ContentValues _cv=new ContentValues();
			_cv.put("messageid",_mm.MessageID);
			_cv.put("loginuserid", _mm.LoginUserID);
			_cv.put("userid", _mm.UserID);
			_cv.put("type", _mm.Type);
			_cv.put("message", _mm.Message);
			_cv.put("createon", _mm.CreateOn);
			_cv.put("ismy", _mm.IsMy);
			_cv.put("sendtype",_mm.SendType);
			_cv.put("serverid",_id);
			// Written with Replace, with serverid set to the server ID, so the stored row can be
			// traced back to the server message.
			DataBase.Replace(context,"message",_cv);
			
			
			// The sender's profile from the command refreshes the friend row. type is removed
			// before the friendinfo update, and when DataBase.Update reports false the friendinfo
			// row is created with Replace.
			_cv=new ContentValues();
			_cv.put("nickname",(String)xml.getItem("NickName"));
			_cv.put("sex",(Integer)xml.getItem("Sex"));
			_cv.put("photo",(String)xml.getItem("Photo"));
			_cv.put("type",(Integer)xml.getItem("UserType"));
			DataBase.Update(context,"friend",_cv,"userid='"+_mm.UserID+"'");
			_cv.remove("type");
			if (!DataBase.Update(context,"friendinfo",_cv,"userid='"+_mm.UserID+"' and loginuserid='"+Static.getRegister(context)._id+"'"))
			{
				 _cv.put("loginuserid", Static.getRegister(context)._id);
				 _cv.put("userid", _mm.UserID);
				 DataBase.Replace(context,"friendinfo", _cv);
			}
			// The open chat screen and the conversation list hear of the line for both live and
			// offline delivery.
			sendMessageHandler(xml.GetByte());
			// isTop is true for live delivery; OfflineMessage passes false and does its own
			// acknowledgements and grouped notifications.
			if (isTop)
			{
				// Acknowledged with isSend true, so a successful acknowledgement fetches any
				// further offline messages.
				IsReceive(_id+"", true);
				// The sender counts as a stranger unless a friend row with ismyfriend=1 exists;
				// this picks notification type 3 ("moshengren" settings) or type 2
				// ("huxiangguanzhu" settings).
				boolean isMoShengRen=true;
				synchronized (DataBase.lockDataBase) {
					SQLiteDatabase sql=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
					Cursor cursor=sql.rawQuery("select count(*) from friend where loginuserid=? and ismyfriend=1 and userid=?", new String[]{Static.getRegister(context)._id,_mm.UserID});
					cursor.moveToFirst();
					if (cursor.getInt(0)!=0) isMoShengRen=false;
					cursor.close();
					sql.close();
				}
				// No notification is posted while UserIMList is running for this same sender.
				if ((UserIMList.isRun&&!UserIMList.userID.equals(_mm.UserID))
						||!UserIMList.isRun)
				{
					if (!messageList.containsKey(_mm.UserID)) 
					{
						messageNum++;
						messageList.put(_mm.UserID, messageNum);
						messageNumList.put(_mm.UserID, 0);
					}
					int _num=messageNumList.get(_mm.UserID);
					_num++;
					messageNumList.put(_mm.UserID, _num);
					String _text="";
					if (_mm.Type==0) _text=(String)xml.getItem("NickName")+"\r\n"+_mm.Message;
					else if (_mm.Type==2) _text=(String)xml.getItem("NickName")+"\r\n[图片]";
					else if (_mm.Type==3) _text=(String)xml.getItem("NickName")+"\r\n[语音]";
					else if (_mm.Type==-1)
					{
						_text=(String)xml.getItem("NickName")+"\r\n邀请你进入语音聊天";
						return 1;
					}
					Intent intent=new Intent(context, UserIMList.class).putExtra("UserID", _mm.UserID);
					// Example: for the second distinct sender since start, that sender's fourth
					// message posts id 102 with the number 4, and later messages replace that
					// notification.
					ShowTop(_text,intent, messageList.get(_mm.UserID)+100,null,Static.photoPath+ImageHelper.getMD5String(_photo==null?"":_photo),messageNumList.get(_mm.UserID),isMoShengRen?3:2);
				}
				sendTabHandler();
				if (MessageHelper.messageListHandler!=null) MessageHelper.messageListHandler.sendEmptyMessage(0);
				// Messages from strangers also refresh the 'moshengren' list-entry row.
				if (isMoShengRen) updateMoShengRen();
			}
			return 2;
		}
		return -1;
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	/**
	 * Errors count as 0, so a failing lookup treats the ID as new.
	 */
	static int getPushCount(long id)
	{
		int count=0;
		try {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase db=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _cCursor=db.rawQuery("select count(*) from pushid where _id=? and loginuserid=?", new String[]{id+"",Static.getRegister(context)._id+""});
				_cCursor.moveToFirst();
				count=_cCursor.getInt(0);
			
				_cCursor.close();
				db.close();
			}
		} catch (Exception e) {
			count=0;
		}
		return count;
	}
	
	/**
	 * Same as getPushCount, for chat IDs in the messageid table; an error again means "new".
	 */
	static int getMessageCount(long id)
	{
		int count=0;
		try {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase db=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _cCursor=db.rawQuery("select count(*) from messageid where _id=? and loginuserid=?", new String[]{id+"",Static.getRegister(context)._id+""});
				_cCursor.moveToFirst();
				count=_cCursor.getInt(0);
			
				_cCursor.close();
				db.close();
			}
		} catch (Exception e) {
			count=0;
		}
		return count;
	}
	
	/**
	 * An INSERT issued through rawQuery runs only when the cursor is moved, hence the moveToFirst
	 * call; any error is swallowed.
	 */
	static void addMessageID(long id)
	{
		try {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase db=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _cCursor=db.rawQuery("insert into messageid (_id,loginuserid) values (?,?)", new String[]{id+"",Static.getRegister(context)._id+""});
				_cCursor.moveToFirst();
			
				_cCursor.close();
				db.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same as addMessageID, but records the ID in the pushid table.
	 */
	static void addPushID(long id)
	{
		try {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase db=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _cCursor=db.rawQuery("insert into pushid (_id,loginuserid) values (?,?)", new String[]{id+"",Static.getRegister(context)._id+""});
				_cCursor.moveToFirst();
			
				_cCursor.close();
				db.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Works in two passes. The first pass stores each chat line of type 0, 2 or 3 through
	 * InstantChat without notifications, collects each such ID for one acknowledgement, and
	 * tallies per sender how many lines were new and which line came last. The second pass posts
	 * one notification per sender from that last line, then acknowledges all IDs with isSend
	 * false, so no follow-up fetch starts.
	 */
	static void OfflineMessage(OfflineMessageModel[] model)
	{
		try {
			
			if (model.length==0) return;
			String id="";
			// Per-sender tally: num is the count of new lines and model is the last one seen.
			class temp
			{
				public int num=0;
				public OfflineMessageModel model=null;
			}
			HashMap<String, temp> _newMessageModel=new HashMap<String, temp>();
			if (model.length>0)
			{
				for (OfflineMessageModel v:model)
				{
					String _userid=v.FromUserID;
					int _type=v.Type;
					if (_type==0||_type==2||_type==3)
					{
						// Every type 0, 2 or 3 ID is collected, duplicates included, so the server
						// hears about all of them. Example: IDs 12 and 15 give "12,15,", and the
						// acknowledgement sends "12,15,0".
						id+=v.ID+",";
						HashTableXml _xml=new HashTableXml();
						_xml.setItem("Type",v.Type);
						_xml.setItem("Result",0);
						_xml.setItem("UserID", UUID.fromString(v.FromUserID));
						_xml.setItem("ID", v.ID);
						_xml.setItem("CreateTime", v.CreateTime);
						_xml.setItem("Photo", v.FromUser.Photo);
						_xml.setItem("Message", v.MessageInfo);
						_xml.setItem("ImagePath", v.Accessory);
						if (_type==2)
						{
							_xml.setItem("Type", 0);
							_xml.setItem("Image", new byte[0]);
						}
						if (_type==3)
						{
							// The voice bytes are downloaded synchronously with Accessory as the
							// key, because InstantChat reads them from Sound.
							_xml.setItem("Sound", SendPost.getPropelPicByte(("http://image.chatapp.example/image.ashx?type=weibo&width=300&height=300&key="
									.replace("type=weibo&width=300&height=300&", ""))+v.Accessory));
						}
						_xml.setItem("NickName", v.FromUser.NickName);
						_xml.setItem("Sex", v.FromUser.Sex);
						_xml.setItem("UserType", v.FromUser.Type);
						// Only results 1 and 2 count toward the sender's tally; duplicates (0) and
						// filtered or failed lines (-1) do not.
						int _temp=InstantChat(_xml,false);
						if (_temp!=0&&_temp!=-1)
						{
							if (!_newMessageModel.containsKey(_userid)) _newMessageModel.put(_userid, new temp());
							_newMessageModel.get(_userid).num++;
							_newMessageModel.get(_userid).model=v;
							sendMessageHandler(_xml.GetByte());
						}
					}
				}
				
				Iterator<Map.Entry<String, temp>> itMessage=_newMessageModel.entrySet().iterator();
				
				while (itMessage.hasNext())
				{
					Map.Entry<String, temp> _v=itMessage.next();
					OfflineMessageModel v=_v.getValue().model;
					// The command is rebuilt from the sender's last new line, so the notification
					// shows that line.
					HashTableXml _xml=new HashTableXml();
					_xml.setItem("Type", v.Type);
					_xml.setItem("Result", 0);
					_xml.setItem("UserID", UUID.fromString(v.FromUserID));
					_xml.setItem("ID", v.ID);
					_xml.setItem("CreateTime", v.CreateTime);
					_xml.setItem("Photo", v.FromUser.Photo);
					_xml.setItem("Message", v.MessageInfo);
					_xml.setItem("ImagePath", v.Accessory);
					if (v.Type==2)
					{
						_xml.setItem("Type", 0);
						_xml.setItem("Image", new byte[0]);
					}
					if (v.Type==3)
					{
						_xml.setItem("Sound", SendPost.getPropelPicByte(("http://image.chatapp.example/image.ashx?type=weibo&width=300&height=300&key="
								.replace("type=weibo&width=300&height=300&", ""))+v.Accessory));
					}
					_xml.setItem("NickName", v.FromUser.NickName);
					_xml.setItem("Sex", v.FromUser.Sex);
					_xml.setItem("UserType", v.FromUser.Type);
					sendMessageHandler(_xml.GetByte());
					
					String _photo=(String)_xml.getItem("Photo");
					String _userid=((UUID)_xml.getItem("UserID")).toString();
					int _type=(Integer)_xml.getItem("Type");
					String _message=(String)_xml.getItem("Message");
					// Uses the same open-chat test as InstantChat. The badge number is this
					// batch's count for the sender, not the running messageNumList total.
					if ((UserIMList.isRun&&!UserIMList.userID.equals(_userid))||!UserIMList.isRun)
					{
						if (!messageList.containsKey(_userid)) 
						{
							messageNum++;
							messageList.put(_userid, messageNum);
							messageNumList.put(_userid, 0);
						}
						int _num=messageNumList.get(_userid);
						_num++;
						messageNumList.put(_userid, _num);
						String _text="";
						if (_type==0) 
						{
							if (_xml.getItem("Image")!=null) _text=(String)_xml.getItem("NickName")+"\r\n[图片]";
							else _text=(String)_xml.getItem("NickName")+"\r\n"+_message;
						}
						else if (_type==2) _text=(String)_xml.getItem("NickName")+"\r\n[图片]";
						else if (_type==3) _text=(String)_xml.getItem("NickName")+"\r\n[语音]";
						else if (_type==-1)
						{
							_text=(String)_xml.getItem("NickName")+"\r\n邀请你进入语音聊天";
							return;
						}
						boolean isMoShengRen=true;
						synchronized (DataBase.lockDataBase) {
							SQLiteDatabase sql=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
							Cursor cursor=sql.rawQuery("select count(*) from friend where loginuserid=? and ismyfriend=1 and userid=?", new String[]{Static.getRegister(context)._id,_userid});
							cursor.moveToFirst();
							if (cursor.getInt(0)!=0) isMoShengRen=false;
							cursor.close();
							sql.close();
						}
						Intent intent=new Intent(context, UserIMList.class).putExtra("UserID", _userid);
						ShowTop(_text,intent, messageList.get(_userid)+100,null,Static.photoPath+ImageHelper.getMD5String(_photo==null?"":_photo),_v.getValue().num,isMoShengRen?3:2);
					}
				}
				
				
				IsReceive(id+"0", false);
				sendTabHandler();
				if (MessageHelper.messageListHandler!=null) MessageHelper.messageListHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each push ID is added to the acknowledgement list before the dedup test, so replays are
	 * acknowledged too; new IDs are recorded and handled by type. aite and pingfen note whether a
	 * mention or a reply arrived, so the screens are refreshed once after the loop.
	 */
	public static void pushMessage(OfflinePush[] model)
	{
		boolean aite=false;
		boolean pingfen=false;
		
		if (model.length==0) return;
		String ids="";
    	for (OfflinePush v:model)
    	{
    		ids+=(v.ID+",");
    		
    		if (getPushCount(v.ID)!=0) continue;
    		
    		addPushID(v.ID);
    		int type=v.Type;
    		if (type==0)//成就
    		{
    			achievementNum++;
    		}
    		else if (type==1)//@某人
    		{
    			aite=true;
    			String _message = v.Message+"\r\n";
    	    	long _weiBoID = v.MessageID;
    	    	ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID).putExtra("aite", 1),(int)_weiBoID,"1",null,0,4);
    	    	addAiTeNum(context,_weiBoID);
    	    	
    		}
    		else if (type==2)//评论
    		{
    			pingfen=true;
    			String _message = v.Message+"\r\n";
    	    	long _weiBoID = v.MessageID;
    	    	ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID),(int)_weiBoID,"2",null,0,4);
    	    	addReplyNum(context,_weiBoID);
    		}
    		else if (type==3)//打分
    		{
    			// A rating push adds a counted 'pingfen' marker row, and commentNum tracks the
    			// same events in memory.
    			addPingFenNum(context);
    			commentNum++;
    		}
    		else if (type==5)
    		{
    		}
    		else if (type==6)//每日话题
    		{
    			try
    			{
    				// The creation time minus three hours and the current time plus five hours are
    				// compared by day of month only (Date.getDate): the same day gives Type 0 and
    				// any other gives 1. Message is split on "~", with element 1 becoming the text
    				// and element 2 the Url. Example: "a~b~c" gives Message "b" and Url "c". Fewer
    				// than three parts throws, and the catch skips the topic.
    				long _createTime=v.CreateTime-3*60*60*1000;
    	    		int _serverTimeInt=new Date(System.currentTimeMillis()+5*60*60*1000).getDate();
    	    		int _createOnInt=new Date(_createTime).getDate();
    	    		String message=v.Message;
    	    		String url=message.split("~")[2];
    	    		long topicID=v.MessageID;
    	    		HashTableXml __xml=new HashTableXml();
    	    		__xml.setItem("Message", message.split("~")[1]);
    	    		__xml.setItem("TopicID", topicID);
    	    		__xml.setItem("Url", url);
    	    		
    	    		if (_createOnInt==_serverTimeInt) __xml.setItem("Type", 0);
    	    		else __xml.setItem("Type", 1);
    	    		
    				MeiRiHuaTi(__xml);
    			}
    			catch (Exception e) {	}
    		}
    		else if (type==7)
    		{
    			
    		}
    		else if (type==8)
    		{
    			String _message = v.Message+"\r\n";
        	    long _weiBoID = v.MessageID;
        	    ShowTop(_message,new Intent(context,WeiBoDetailListWebActivity.class).putExtra("WeiBoID", _weiBoID),(int)_weiBoID,"8",null,0,-1);
    		}
    		else if (type==9)//新的粉丝
    		{
    			String _message = v.Message;
    			Intent intent = new Intent(context,
						GeRenKongJianActivity.class);
				intent.putExtra("USER", Static.getRegister(context)._id);
				intent.putExtra("PHOTOPHOTO", Static.getRegister(context).photo);
				intent.putExtra("NAMENAME", Static.getRegister(context).nickname);
				intent.putExtra("SEXSEXSE", Static.getRegister(context).sex);
				// A null url makes ShowTop use the app logo as the large icon.
				ShowTop(_message, intent,9,null,null,0,6);
				addFengSiNum(context);
				if (MessageHelper.fengSiHandler!=null) fengSiHandler.sendEmptyMessage(0);
				if (MessageHelper.fengSiActivityHandler!=null) fengSiActivityHandler.sendEmptyMessage(0);
				if (MessageHelper.fengSiTabHandler!=null) fengSiTabHandler.sendEmptyMessage(0);
    		}
    		else if (type==10)
    		{
    			String _message = v.Message+"\r\n";
        	    long _weiBoID = v.MessageID;
        	    long time=System.currentTimeMillis();
        	    if (!zanList.containsKey(_weiBoID)) zanList.put(_weiBoID, new ArrayList<Long>());
	    		zanList.get(_weiBoID).add(time);
	    		ShowTop(_message, new Intent(context, WeiBoDetailListWebActivity.class).putExtra(
						"WeiBoID", _weiBoID), (int) _weiBoID, time + "", null, 0, 5);
    		}
    	}
    	// A mention refreshes the mention list, the tabs and the conversation list, once per
    	// batch.
    	if (aite)
    	{
    		if (aiTeListHandler!=null) aiTeListHandler.sendEmptyMessage(0);
    		sendTabHandler();
			if (MessageHelper.messageListHandler!=null) MessageHelper.messageListHandler.sendEmptyMessage(0);
    	}
    	// pingfen is set by reply pushes (type 2), so this block refreshes the reply list.
    	if (pingfen)
    	{
    		if (replyListHandler!=null) replyListHandler.sendEmptyMessage(0);
    		sendTabHandler();
			if (MessageHelper.messageListHandler!=null) MessageHelper.messageListHandler.sendEmptyMessage(0);
    	}
    	// Acknowledged with isSend false, so no further page is requested from here.
    	IsPushReceive(ids+"0", false);
	}
	
	/**
	 * While this flag is true, getOfflinePush sends nothing, so at most one push-list request is
	 * in flight; here the flag is reset only when starting the request throws.
	 */
	public static boolean isGetPushList=false;
	public static void getOfflinePush()
	{
		try {
			if (!isGetPushList)
			{
				isGetPushList=true;
				// The reply is stored by PushListRunnable off the main thread; both clear the flag.
				HandlerEvent<OfflinePush[]> handler=new PushListHandler();
				HttpClient.PostData(context,HttpAddress.SERVER_ADDRESS+"Api/User/OfflinePushList", new HashMap<String,Object>(), handler,OfflinePush[].class);
			}
		} catch (Exception e) {
			isGetPushList=false;
			return;
		}
	}
	
	public static boolean isGetOfflineList=false;
	public static void getOfflineMessage()
	{
		try {
			if (!isGetOfflineList)
			{
				isGetOfflineList=true;
				SharedPreferences sp=context.getSharedPreferences("MessageTime"+Static.getRegister(context)._id,
						context.MODE_PRIVATE);
				// This is the watermark that InstantChat advances; it is 0 when nothing has been
				// seen for this user.
				long _time=sp.getLong("Time", 0);
				// The reply (voice downloads included) is stored by OfflineListRunnable off the main
				// thread; both clear the flag.
				HandlerEvent<OfflineMessageModel[]> handler=new OfflineListHandler();
				HashMap<String, Object> pam=new HashMap<String, Object>();
				pam.put("time",_time);
				HttpClient.PostData(context,HttpAddress.SERVER_ADDRESS+"Api/Message/List", pam, handler,OfflineMessageModel[].class);
			}
		} catch (Exception e) {
			isGetOfflineList=false;
			return;
		}
	}
	
	public static void removeUserID()
	{
		userIDString="";
	}
	
	/**
	 * Cleared by removeUserID and by the Referrals command.
	 */
	static String userIDString="";
	
	/**
	 * Guards like isGetPushList, so only one friend-list request runs at a time; a null context
	 * also skips the request.
	 */
	public static boolean isGetFriendList=false;
	public static void getFriendList()
	{
		try {
			if (context!=null&&!isGetFriendList)
			{
				isGetFriendList=true;
				HashMap<String, Object> pam=new HashMap<String, Object>();
				SharedPreferences _sp = Static.getFriendTime(context);
				// The last sync time is kept under "<user id>F" in the Static.getFriendTime
				// preferences, and that time and the preferences are handed to the handler.
				long time=_sp.getLong(Static.getRegister(context)._id+"F", 0);
				pam.put("time", time);
				
				// FriendListRunnable stores the friends with their pinyin index and the new sync time.
				HandlerEvent<MessageHelper> handler=new FriendListHandler(time, _sp);
				HttpClient.PostData(context,HttpAddress.SERVER_ADDRESS+"Api/User/FriendList", pam, handler,MessageHelper.class);
			}
		} catch (Exception e) {
			isGetFriendList=false;
			return;
		}
		
	}
	
	/**
	 * messageDetailHandler gets the raw bytes under "Data", and messageListHandler gets only an
	 * empty message.
	 */
	public static void sendMessageHandler(byte[] data,int num)
	{
		try {
		if (MessageHelper.messageDetailHandler!=null)
		{
			Message m=new Message();
			Bundle b=new Bundle();
			b.putByteArray("Data", data);
			m.setData(b);
			MessageHelper.messageDetailHandler.sendMessage(m);
		}
		if (MessageHelper.messageListHandler!=null)
		{
			MessageHelper.messageListHandler.sendEmptyMessage(0);
		}
		} catch (Exception e) {

		}
	}
	
	public static void sendMessageHandler(byte[] data)
	{
		try {
			sendMessageHandler(data,0);
		} catch (Exception e) {

		}
	}
	
	
	public static void dddd()
	{
	}
	
	/**
	 * what is passed unchanged to both friend screens, while the tabs always get 0.
	 */
	public static void sendFirendHandler(int what)
	{
		if (friendListHandler!=null) friendListHandler.sendEmptyMessage(what);
		if (friendNewListHandler!=null) friendNewListHandler.sendEmptyMessage(what);
		sendTabHandler();
	}
	
	/**
	 * A friend request stores at most one incoming type=1 row per sender, carrying the im_word4
	 * text. It then acknowledges a non-negative ID with isSend true, creates a friend row if the
	 * pair has none, and finally refreshes the friend screens.
	 */
	static void AddFirendRequest(HashTableXml xml,boolean istop)
	{
		try {
		String _userID=((UUID)xml.getItem("UserID")).toString();
		String _nickName = (String)xml.getItem("NickName");
		
		String _photo = (String)xml.getItem("Photo");
		int _sex =(Integer)xml.getItem("Sex") ;
		long _id=(Long)xml.getItem("ID");
		
	    ContentValues _cv=new ContentValues();
	    // The inner synchronized block takes the same monitor again; Java monitors are reentrant,
	    // so it does not block.
	    synchronized (DataBase.lockDataBase) {
	    	SQLiteDatabase _sql=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
	    	Cursor _c=DataBase.Select(_sql,context, new String[] {_userID,Static.getRegister(context)._id}, 
				    		"select count(*) from message where userid=? and loginuserid=? and type=1 and sendtype=0");
	    	// count(*) returns a single row, so moveToLast lands on it just as moveToFirst would.
	    	_c.moveToLast();
			int num=_c.getInt(0);
			_c.close();
			_sql.close();
			if (num==0)
			{
				_cv.put("loginuserid", Static.getRegister(context)._id);
				_cv.put("messageid",UUID.randomUUID().toString());
				_cv.put("userid",_userID);
				_cv.put("type",1);
				_cv.put("message",context.getResources().getString(R.string.im_word4));
				_cv.put("createon",(Long)xml.getItem("CreateTime"));
				_cv.put("ismy",0);
				_cv.put("sendtype",0);
				DataBase.Replace(context,"message",_cv);
			}
		    if (_id>=0) IsReceive(_id+"", true);
		    synchronized (DataBase.lockDataBase) {
		    	_sql=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
		    	_c=DataBase.Select(_sql,context, new String[] {_userID,Static.getRegister(context)._id}, 
					    		"select count(*) from friend where userid=? and loginuserid=?");
		    	_c.moveToLast();
				num=_c.getInt(0);
				_c.close();
				_sql.close();
		    }
			if (num==0)
			{
				ContentValues _cv1=new ContentValues();
				_cv1.put("loginuserid", Static.getRegister(context)._id);
				_cv1.put("userid",_userID);
				_cv1.put("nickname",_nickName);
				_cv1.put("sex",_sex);
				_cv1.put("issina",0);
				_cv1.put("isqq", 0);
				_cv1.put("photo",_photo);
				// ismyfriend is copied from isFriend for this userid.
				_cv1.put("ismyfriend", isFriend(_userID)?1:0);
				DataBase.Replace(context,"friend",_cv1);
			}
	    }
		sendFirendHandler(0);
		return;
		} catch (Exception e) {
		}
	}
	
	/**
	 * id is either one ID or a comma list ending in "0". With isSend true, a Result of 0 starts
	 * getOfflineMessage, so each live-message acknowledgement pulls in anything still waiting, and
	 * the isGetOfflineList flag keeps that to one request at a time.
	 */
	static void IsReceive(String id,final boolean isSend)
	{
		HashMap<String, Object> pam=new HashMap<String, Object>();
		pam.put("id", id);
		HandlerEvent<Object> handler=new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				if (result.Result==0&&isSend)
				{
					getOfflineMessage();
				}
				super.handleMessage(result);
			}
		};
		HttpClient.PostData(context,HttpAddress.SERVER_ADDRESS+"Api/Message/UpdateStatus", pam, handler,Object.class);
	}
	

	/**
	 * Same as IsReceive for push IDs: they are sent as "ids", and a successful acknowledgement is
	 * followed by getOfflinePush.
	 */
	static void IsPushReceive(String id,final boolean isSend)
	{
		HashMap<String, Object> pam=new HashMap<String, Object>();
		pam.put("ids", id);
		HandlerEvent<Object> handler=new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				if (result.Result==0&&isSend)
				{
					getOfflinePush();
				}
				super.handleMessage(result);
			}
		};
		HttpClient.PostData(context,HttpAddress.SERVER_ADDRESS+"Api/User/OfflinePushStatusUpdate", pam, handler,Object.class);
	}
	/**
	 * Number of invitation notifications posted under the tags "1" to "n" with id 7; RemoveTop(7)
	 * cancels them and resets the count.
	 */
	public static int huHuanBanYaoQing=0;
	public static int huHuanBanNum=0;
	public static ArrayList<HashTableXml>  achievementList=new ArrayList<HashTableXml>();
	
	public static  void RemoveTop( String tag , int id )
	{
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(ns);  
			mNotificationManager.cancel( tag , id );  
		} catch (Exception e) {
		}
	}
	
	/**
	 * Example: with huHuanBanYaoQing at 3, id 7 cancels ("1",7), ("2",7) and ("3",7); any other id
	 * cancels its untagged notification.
	 */
	public static  void RemoveTop(int id)
	{
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(ns);  
			if (id==7)
			{
				for (int i=0;i<huHuanBanYaoQing;i++)
				{
					mNotificationManager.cancel(i+1+"",7);
				}
				huHuanBanYaoQing=0;
			}
			else mNotificationManager.cancel(id);  
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes every notification that this app has posted.
	 */
	public  static void RemoveAllTop()
	{
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(ns);  
			mNotificationManager.cancelAll();
		} catch (Exception e) {
		}
	}
	
	/**
	 * text is "title\r\nbody". id and tag together name the notification, so a later call with the
	 * same pair replaces it. url is a local avatar file, with the logo used when it is null or
	 * unreadable; num is the badge count; type picks the settings prefix, and type 1 and unknown
	 * types share an empty prefix. The method returns without posting when the user turned that
	 * kind off, and errors are logged.
	 */
	@SuppressLint("NewApi")
	static void ShowTop( String text , Intent intent , int id, String tag ,String url, int num,int type)
	{
		try {
			Bitmap bitmap=null;
			if (bitmap==null)
			{
				if (url==null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
				else
				{
					bitmap=FileHelper.getBitmap(url);
					if (bitmap==null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
				}
			}
			Static.getMatchInfo(context);
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(ns);  
			Notification notification =new Notification();
			notification.icon = R.drawable.logo;
			boolean isSound=false;
			boolean isVibrate=false;
			String key="";
			Log.d("weibo","message type: "+type);
			switch(type)
			{
			case 1:
				key="";
				break;
			case 2:
				key="huxiangguanzhu";
				break;
			case 3:
				key="moshengren";
				break;
			case 4:
				key="huifu";
				break;
			case 5:
				key="zan";
				break;
			case 6:
				key="guanzhu";
				break;
				default:
			}
			
			// Settings live in the per-user preferences file as "<key>_tongzhi", "<key>_shengyin"
			// and "<key>_zhendong", all defaulting to true; type 3, for example, reads
			// "moshengren_tongzhi". Types 1 and -1 use the empty key, so they read "_tongzhi".
			boolean showNotify=context.getSharedPreferences(Static.getRegister(context)._id, 0).getBoolean(key+"_tongzhi", true);
			if( !showNotify )
				return;
			isSound=context.getSharedPreferences(Static.getRegister(context)._id, 0).getBoolean(key+"_shengyin",true);
			isVibrate=context.getSharedPreferences(Static.getRegister(context)._id, 0).getBoolean(key+"_zhendong",true);
			
			if (isSound) 
			{
				notification.defaults|=Notification.DEFAULT_SOUND;
				notification.sound=Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
			}
			// The vibrate pattern alternates off and on durations: start at once, buzz 300 ms,
			// pause 300 ms, buzz 300 ms. The Builder path uses the same pattern.
			long[] vibrate=new long[]{0,300,300,300};
			if (isVibrate)
				notification.vibrate=vibrate;
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Bitmap bitmapNew = ImageUtils.getBitmap(bitmap, 72, 72);
			// API level 10 and below get a custom RemoteViews layout with a count badge; newer
			// levels use Notification.Builder.
			if (Build.VERSION.SDK_INT <= 10)
			{
			RemoteViews contentView=new RemoteViews(context.getPackageName(), R.layout.message_top);
			// The badge is hidden at 0 and shows "..." above 99. Example: num 5 shows "5", and num
			// 120 shows "...".
			if (num==0) contentView.setViewVisibility(R.id.num, View.GONE);
			else
			{
				
				contentView.setViewVisibility(R.id.num, View.VISIBLE);
				if (num>99)
				{
					contentView.setTextViewText(R.id.num, "...");
				}
				else contentView.setTextViewText(R.id.num, num+"");
			}
			contentView.setTextColor(R.id.text, Color.argb(255, 0, 0, 0));
			contentView.setImageViewBitmap(R.id.image, bitmapNew);
			
			contentView.setTextViewText(R.id.text, text);
			notification.contentView=contentView;
			// Types above 6 and type 1 open with NEW_TASK|SINGLE_TOP, and the rest open with
			// MULTIPLE_TASK.
			if (type>6||type==1)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			else intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			// A random request code keeps each PendingIntent distinct. With a fixed code, the
			// system could return an earlier PendingIntent for an equal intent, still carrying
			// that intent's old extras such as UserID or WeiBoID.
			PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.contentIntent=contentIntent;
			mNotificationManager.notify(tag , id , notification);  
			}
			else
			{
				Notification.Builder _b=new Notification.Builder(context);
				String _text="";
				// Example: "Tom\r\nhello" gives the title "Tom" and the body "hello". Text with no
				// "\r\n", or with more than one, keeps only its first part as the title and an
				// empty body.
				if (text.split("\r\n").length==2) _text=text.split("\r\n")[1];
				String _title=text.split("\r\n")[0];
				_b.setContentText(_text);
				_b.setContentTitle(_title);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				 _b.setContentIntent(contentIntent);
				// This path also vibrates when the "zhendong" match option is 1, independent of
				// the per-kind setting; the option is read from Static.MatchInfo, which
				// Static.getMatchInfo loads at the top.
				if ((Static.MatchInfo.getInt("zhendong", 0)==1))
				{
				_b.setVibrate(vibrate);
				}
				_b.setLargeIcon(bitmapNew);
				_b.setSmallIcon(R.drawable.logo);
				_b.setOngoing(false);
				
				_b.setAutoCancel(true);
				// The defaults follow the per-kind sound and vibration settings read above.
				if (isSound&&isVibrate) _b.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
				else if (isSound) _b.setDefaults(Notification.DEFAULT_SOUND);
				else if (isVibrate) _b.setDefaults(Notification.DEFAULT_VIBRATE);
				
				_b.setNumber(num);
				
				mNotificationManager.notify(tag , id , _b.getNotification());  
			}
		} catch (Exception e) {
			Log.e("not", e.toString());
		}
	}
	
	/**
	 * Any error, such as a missing context, answers false.
	 */
	public static boolean isFriend(String userID)
	{
		try {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
				Cursor _c=DataBase.Select(_sqlDatabase,context, new String[] {userID,Static.getRegister(context)._id}, 
				"select count(*) from friend where userid=? and loginuserid=? and ismyfriend=1");
				_c.moveToFirst();
				int count=_c.getInt(0);
				if (count>0) 
				{
					_c.close();
					_sqlDatabase.close();
					return true;
				}
				else 
				{
					_c.close();
					_sqlDatabase.close();
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The first process whose name starts with the package name decides. It counts as background
	 * when its importance is neither foreground nor visible, or when the keyguard restricts input;
	 * no matching process, or an error, gives false.
	 */
	static boolean isBackgroundRunning() {
		try {
			String processName = context.getPackageName();
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (activityManager == null)
				return false;
			// get running application processes
			List<ActivityManager.RunningAppProcessInfo> processList = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processList) {
				if (process.processName.startsWith(processName)) {
					boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
					boolean isLockedState = keyguardManager
							.inKeyguardRestrictedInputMode();
					if (isBackground || isLockedState)
						return true;
					else
						return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}	
	
	/**
	 * Makes sure each of the five marker userids has its createon=0 list-entry row for the
	 * logged-in user, inserting only the missing ones. One ContentValues is reused with only
	 * userid changed. The method uses its context argument rather than the static field.
	 */
	public static void messageInit(Context context)
	{
		try {
		boolean pingfen=false;
		boolean aite=false;
		boolean reply=false;
		boolean yuliao=false;
		boolean moshengren=false;
		ContentValues cv=new ContentValues();
		cv.put("loginuserid",Static.getRegister(context)._id);
		cv.put("type",0);
		cv.put("messageid","");
		cv.put("createon",(long)0);
		cv.put("message","");
		cv.put("ismy",0);
		cv.put("sendtype",0);
		cv.put("serverid",(long)0);
		cv.put("read", 0);
		
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase _sqlDatabase=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null);
			Cursor _cCursor=null;
			_cCursor=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
			"select count(*) from message where userid='pingfen' and loginuserid=? and createon=0");
			_cCursor.moveToFirst();
			if (_cCursor.getInt(0)>0) pingfen=true;
			_cCursor.close();
			
			_cCursor=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
			"select count(*) from message where userid='aite' and loginuserid=? and createon=0");
			_cCursor.moveToFirst();
			if (_cCursor.getInt(0)>0) aite=true;
			_cCursor.close();
			
			_cCursor=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
			"select count(*) from message where userid='reply' and loginuserid=? and createon=0");
			_cCursor.moveToFirst();
			if (_cCursor.getInt(0)>0) reply=true;
			_cCursor.close();
			
			_cCursor=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
			"select count(*) from message where userid='yuliao' and loginuserid=? and createon=0");
			_cCursor.moveToFirst();
			if (_cCursor.getInt(0)>0) yuliao=true;
			_cCursor.close();
			
			_cCursor=DataBase.Select(_sqlDatabase,context, new String[] {Static.getRegister(context)._id}, 
			"select count(*) from message where userid='moshengren' and loginuserid=? and createon=0");
			_cCursor.moveToFirst();
			if (_cCursor.getInt(0)>0) moshengren=true;
			_cCursor.close();
			if (!pingfen)
			{
				cv.put("userid", "pingfen");
				DataBase.Insert(context,"message",cv);
			}
			if (!aite)
			{
				cv.put("userid", "aite");
				DataBase.Insert(context,"message",cv);
			}
			if (!reply)
			{
				cv.put("userid", "reply");
				DataBase.Insert(context,"message",cv);
			}
			if (!yuliao)
			{
				cv.put("userid", "yuliao");
				DataBase.Insert(context,"message",cv);
			}
			if (!moshengren)
			{
				cv.put("userid", "moshengren");
				DataBase.Insert(context,"message",cv);
			}
			_sqlDatabase.close();
		}
		
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the friendpinyin index for the logged-in user. Each mutual friend gets an uppercase
	 * pinyin key, the list is sorted with ChineseCharComp, and rows are written in that order,
	 * with a header row before each new first letter; num is the display position.
	 */
	public static void savePinYin()
	{
    	SQLiteDatabase _sql=context.openOrCreateDatabase("EnglishSpeaking", Context.MODE_PRIVATE, null); 
    	String loginuserid=Static.getRegister(context)._id; 
    	Cursor _c=DataBase.Select(_sql,context, new String[] {loginuserid},
    			"select *  from friend where ismyfriend=1 and loginuserid=? order by type desc");
    	ArrayList<Model> _listData=new ArrayList<Model>();
    	
    	HanyuPinyinOutputFormat  defaultFormat  = new  HanyuPinyinOutputFormat ();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
    	
    	while (_c.moveToNext())
    	{
    		Model model=new Model();
    		model.issina=_c.getInt(_c.getColumnIndex("issina"));
			model.nickName=_c.getString(_c.getColumnIndex("nickname"));
			model.isqq=_c.getInt(_c.getColumnIndex("isqq"));
			model.photo=_c.getString(_c.getColumnIndex("photo"));
			model.userID=_c.getString(_c.getColumnIndex("userid"));
			model.sex=_c.getInt(_c.getColumnIndex("sex"));
			model.type=_c.getInt(_c.getColumnIndex("type"));
			model.select=false;
			
			String[] s=null;
			// An empty nickname becomes " ", which gives the key "# ".
			if (model.nickName.length()==0) model.nickName=" ";
			
			for (int i=0;i<model.nickName.length();i++)
			{
				char character=model.nickName.charAt(i);
				
			    try  {     
			        s = PinyinHelper.toHanyuPinyinStringArray(character, defaultFormat);     
			    }   catch (BadHanyuPinyinOutputFormatCombination e1)   {     
			    }     
			    // Chinese characters use their first toneless uppercase reading, ASCII letters are
			    // uppercased, and anything else is kept as is, with '#' in front when it is the
			    // first character. Example: "1ab" gives "#1AB", and "Li" gives "LI".
			    if (s!=null) model.pinyin+=s[0];
			    else if (character>=65&&character<=90||character>=97&&character<=122) model.pinyin+=String.valueOf(character).toUpperCase();
			    else model.pinyin+=(i==0?'#':"")+String.valueOf(character);
			    
			}
			_listData.add(model);
			pinYinNum++;
    	}
    	_c.close();
    	
    	Comparator cmp = new ChineseCharComp();
    	Collections.sort(_listData, cmp);
    	
    	synchronized (DataBase.lockDataBase) {
    		_sql.execSQL("delete from friendpinyin where loginuserid=?",new Object[]{Static.getRegister(context)._id});
    	}
    	int j=0;
    	int i=0;
    	int num=0;
    	int max=100;
    	
    	ArrayList<String> pinyin=new ArrayList<String>();
    	
    	// Writes in transactions of up to 100 friends (max), each under the database lock, which
    	// is released between batches.
    	while (i<_listData.size())
    	{
    		synchronized (DataBase.lockDataBase) {
    			_sql.beginTransaction();
    			for (j=0;i<_listData.size()&j<max;j++)
    			{
    				Model item=_listData.get(i);
    				String key=item.pinyin.substring(0, 1);
    			    // Example: the sorted keys ANNA, BEN and BO give the rows A (header, num 0),
    			    // ANNA (1), B (2), BEN (3) and BO (4); header rows have an empty userid and
    			    // pinyintype 1.
    			    if (!pinyin.contains(key))
    			    {
    			    	ContentValues _cv=new ContentValues();
    			    	_cv.put("loginuserid", loginuserid);
    					_cv.put("userid", "");
    					_cv.put("num", num);
    					_cv.put("key", key);
    					_cv.put("pinyintype", 1);
    					_sql.insert("friendpinyin", null, _cv);
    					
    					pinyin.add(key);
    					num++;
    			    }
    			    ContentValues _cv=new ContentValues();
    			    _cv.put("loginuserid", loginuserid);
					_cv.put("userid", item.userID);
					_cv.put("num", num);
					_cv.put("key", item.pinyin);
					_cv.put("pinyintype", 0);
					_sql.insert("friendpinyin", null, _cv);
    			    
    			    num++;
    				i++;
    				pinYinNum++;
    			}
    			_sql.setTransactionSuccessful();
    			_sql.endTransaction();
    		}
    	}
    	synchronized (DataBase.lockDataBase) {
    		// Adding 10,000,000 to num moves every key starting with '#', headers included, after
    		// the letter keys when rows are ordered by num.
    		_sql.execSQL("update friendpinyin set num=num+10000000 where key like '#%'");
    	}
		_sql.close();
	}

	/**
	 * Rises once per friend read and once per row written by savePinYin.
	 */
	public static int pinYinNum=0;
	public static int pinYinAllNum=0;
	public static long pinYinTime;
	public static int pinYinBei;
	public static boolean isSavePinYin=false; 
}
