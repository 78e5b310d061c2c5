/*
 * Holds one SQLite database for the whole process in a static field. init opens it once, and
 * getDatabase returns it, or null before init. The file is named from getUserID plus ".db", which
 * is "test.db" as shown. onCreate builds every table from bean SQL constants and inline
 * statements. onUpgrade runs its whole list of column additions and table creations whatever the
 * old version was, each in its own try, so a step that fails, such as adding a column that already
 * exists, is skipped and the rest still run.
 */
package weibo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldevo.QingJingTalk.bean.MyCommit;
import com.taldevo.QingJingTalk.bean.MyFriend;
import com.taldevo.QingJingTalk.bean.MyQingJingModel;
import com.taldevo.QingJingTalk.bean.PianZhangModel;
import com.taldevo.QingJingTalk.bean.QingJingModel;
import com.taldevo.QingJingTalk.bean.XueXiModel;

import weibo.bean.At;
import weibo.bean.BbsPost;
import weibo.bean.Reply;
import weibo.bean.TopicList;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Shared by every caller; opened once by init and never closed here.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an existing file with
	 * a lower version.
	 */
	private static final int VERSION = 16;
	/**
	 * Worked out once when the class loads, so the name cannot follow a later change of user.
	 */
	private static final String DBNAME = getUserID() + ".db";

	private DBHelper(Context c)
	{
		super(c, DBNAME, null, VERSION);
	}

	public static SQLiteDatabase getDatabase()
	{
		return db;
	}

	private static String getUserID()
	{
		return "test";
	}

	public static void init(Context c)
	{
		// Only the first call opens the database; later calls ignore their context.
		if (db == null)
		{
			db = new DBHelper(c).getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(BbsPost.SQL);// 帖子表
		db.execSQL(Reply.REPLY_SQL);// 回复
		db.execSQL(At.AT_SQL);// at
		// ID is the primary key, so the table holds at most one row per ID.
		db.execSQL("CREATE TABLE if not exists T_Zan (ID Text PRIMARY KEY, IsZaned int, zanUserID Text)");// 已赞的帖子表
		db.execSQL(TopicList.TOPICLIST_SQL);
		// The composite key lets the same AchievementID appear once for each UserID.
		db.execSQL("create table if not exists achievementnew(AchievementID int,UserID Text, Name Text,FinishState Text,Image Text, Share Text,XunchuanImage Text, IsFinish int, CreateTime long, CreateTimeString Text, primary key(AchievementID,UserID))");// 成就表
		db.execSQL(QingJingModel.QingJing_SQL);
		db.execSQL(MyQingJingModel.MyQingJing_SQL);
		db.execSQL(MyQingJingModel.MyQingJingState_SQL);
		db.execSQL("CREATE TABLE if not exists T_PeiZi(ID int PRIMARY KEY, Name Text, ImageUrl Text)");
		db.execSQL(PianZhangModel.PianZhang_SQL);
		db.execSQL(PianZhangModel.PianZhang_State_SQL);
		db.execSQL(XueXiModel.XUEYOU_SQL);
		db.execSQL(MyFriend.MyFriend_SQL);
		db.execSQL(MyCommit.MyCommit_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			// SQLite rejects adding a column that is already there, and the empty catch turns that
			// into a no-op, so upgrading a table that already has the column is harmless.
			db.execSQL("ALTER TABLE T_Bbs ADD COLUMN Sound Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_Bbs ADD COLUMN SoundSize int");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_Bbs ADD COLUMN SoundKey Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_Bbs ADD COLUMN isZan int");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_Bbs ADD COLUMN OrderByTime long");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_Zan ADD COLUMN zanUserID Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			// Every upgrade that reaches this drop loses all post rows, and the column additions
			// just made to T_Bbs are discarded with it. The table comes back below as BbsPost.SQL
			// defines it.
			db.execSQL("DROP TABLE T_Bbs");// 删除帖子表
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(BbsPost.SQL);// 帖子表
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(TopicList.TOPICLIST_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			// Uses "if not exists", so on a database that already has achievementnew this changes
			// nothing.
			db.execSQL("create table if not exists achievementnew(AchievementID int,UserID Text, Name Text,FinishState Text,Image Text, Share Text,XunchuanImage Text, IsFinish int, CreateTime long, CreateTimeString Text, primary key(AchievementID,UserID))");// 成就表
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_TopicList ADD COLUMN isZan int");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(Reply.REPLY_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(At.AT_SQL);// at
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_Replys ADD COLUMN myUserId Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_AT ADD COLUMN myUserId Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_TopicList ADD COLUMN TitleImageUrl Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_TopicList ADD COLUMN UserID Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_TopicList ADD COLUMN NickName Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_TopicList ADD COLUMN Photo Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_TopicList ADD COLUMN Sex int");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_AT ADD COLUMN CreateTimeString Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_Replys ADD COLUMN CreateTimeString Text");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(QingJingModel.QingJing_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(MyQingJingModel.MyQingJing_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(MyQingJingModel.MyQingJingState_SQL);
		}
		catch (Exception e)
		{
		}

		try
		{
			db.execSQL("CREATE TABLE if not exists T_PeiZi(ID int PRIMARY KEY, Name Text, ImageUrl Text)");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(PianZhangModel.PianZhang_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(PianZhangModel.PianZhang_State_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(XueXiModel.XUEYOU_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(MyFriend.MyFriend_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL(MyCommit.MyCommit_SQL);
		}
		catch (Exception e)
		{
		}
		try
		{
			// The try and catch pattern holds here as well: if the table already has isnew, or
			// lacks the table, the error is swallowed and the upgrade still completes.
			db.execSQL("ALTER TABLE T_QingJing ADD COLUMN isnew int");
		}
		catch (Exception e)
		{
		}
		try
		{
			db.execSQL("ALTER TABLE T_PianZhang ADD COLUMN isnew int");
		}
		catch (Exception e)
		{
		}
	}
}
