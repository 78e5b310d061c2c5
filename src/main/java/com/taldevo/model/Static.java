/*
 * Holds app-wide static state and helpers. The current Register is kept in memory and also stored
 * as Base64 Java serialization in the "register" preferences. Typed getters and setters read and
 * write the "setting" preferences, and the class also holds external-storage paths, label tables,
 * run-time flags and small tools. MatchInfo and matcherOptionSP stay null until getMatchInfo,
 * initMatchOptionSP or initAllSharedPreferences has run.
 */
package com.taldevo.model;

import SelmeTra.HashTableXml;
import Speak.SpeakPlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import weibo.Device;

/**
 * The app's shared state: the logged-in user, the preference files and small settings, the cache
 * paths and label tables.
 */
public class Static {
	// region 当前用户

	/**
	 * The current user, shared by every caller of getRegister; null until first read.
	 */
	public static Register register;

	/**
	 * Returns the same instance on every call, read from the stored copy the first time; a new
	 * Register (_id "null") when nothing is stored.
	 */
	public static synchronized Register getRegister(Context c) {
		// The stored copy is read only while register is null; after that the memory copy is
		// returned, and setRegister updates both.
		if (register == null) {
			String s = c.getSharedPreferences("register", Context.MODE_PRIVATE).getString("Data", "");
			// The empty default means nothing is stored. Any decode or cast failure is swallowed
			// and ends in a fresh Register below.
			if (!s.equals("")) {
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
					register = (Register) in.readObject();
					in.close();
				} catch (Exception e) {
				}
			}
			if (register == null)
				register = new Register();
		}
		return register;
	}

	public static synchronized void setRegister(Context c, Register r) {
		// The memory copy is set before writing, so it stays current even if serialization fails
		// and nothing is stored.
		register = r;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(r);
			out.close();
			// commit writes synchronously, in the same Base64-of-serialization form that
			// getRegister decodes.
			c.getSharedPreferences("register", Context.MODE_PRIVATE).edit()
					.putString("Data", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
		}
	}

	// endregion

	// region SharedPreferences

	/** 登录名记录: UserName, LastLogin, Password, key, type, UpdateTime */
	public static SharedPreferences getSpUser(Context c) {
		return c.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** 更新信息: isUpdate, isMore, isOpenUpdateDialog, VerCode, overedLoad, Description, Updateurl, VerName */
	public static SharedPreferences getUpdateSetting(Context c) {
		return c.getSharedPreferences("updateSetting", Context.MODE_PRIVATE);
	}

	/** 好友列表同步时间: userId + "F" */
	public static SharedPreferences getFriendTime(Context c) {
		return c.getSharedPreferences("friendTime", Context.MODE_PRIVATE);
	}

	/** 提醒和界面设置: zhendong, zhendongm, shengyin, language, GuideV, density */
	public static SharedPreferences MatchInfo;

	/** 语聊选项: speaktime, IsInvete, IsHuHuan, IsModel, IsTopicModel */
	public static SharedPreferences matcherOptionSP;

	public static SharedPreferences getMatchInfo(Context c) {
		// Reassigns the static field on each call, so MatchInfo is non-null only after this has
		// run once.
		MatchInfo = c.getSharedPreferences("MatchInfo", Context.MODE_PRIVATE);
		return MatchInfo;
	}

	public static void initMatchOptionSP(Context c) {
		// Opened only once; later calls keep the first instance.
		if (matcherOptionSP == null)
			matcherOptionSP = c.getSharedPreferences("matcherOption", Context.MODE_PRIVATE);
	}

	public static void initAllSharedPreferences(Context c) {
		getMatchInfo(c);
		initMatchOptionSP(c);
		// Relies on the two calls above having set MatchInfo. Stores the screen density under
		// "density".
		MatchInfo.edit().putFloat("density", c.getResources().getDisplayMetrics().density).commit();
	}

	/**
	 * Keeps the accepted talk partner's data (the whole table) in "matcherInfo".
	 */
	public static void setSharedPreferences(HashTableXml xml, Context c) {
		// Overwrites the previous table. The bytes from GetByte are Base64 encoded so they fit a
		// string preference.
		c.getSharedPreferences("matcherInfo", Context.MODE_PRIVATE).edit()
				.putString("Data", Base64.encodeToString(xml.GetByte(), Base64.DEFAULT)).commit();
	}

	/** 配对条件 {sex, age, area, time, topic} */
	public static int[] getMatchOptionCondition(Context c) {
		initMatchOptionSP(c);
		// The key order fixes the array index: 0 sex, 1 age, 2 area, 3 time, 4 topic. A missing
		// key reads as 0.
		String[] keys = { "sex", "age", "area", "time", "topic" };
		int[] conditions = new int[keys.length];
		for (int i = 0; i < keys.length; i++)
			conditions[i] = matcherOptionSP.getInt(keys[i], 0);
		return conditions;
	}

	// endregion

	// region 设置

	static SharedPreferences setting(Context c) {
		return c.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** 用户退出了程序: 服务不再重启 */
	public static boolean getExit(Context c) {
		return setting(c).getBoolean("exit", false);
	}

	public static void setExit(Context c, boolean exit) {
		setting(c).edit().putBoolean("exit", exit).commit();
	}

	/** 靠近耳边时用听筒播放 */
	public static boolean getTingTong(Context c) {
		return setting(c).getBoolean("tingtong", false);
	}

	public static void setTingTong(Context c, boolean tingtong) {
		setting(c).edit().putBoolean("tingtong", tingtong).commit();
	}

	/** 显示翻译按钮 */
	public static boolean getTranslationShow(Context c) {
		return setting(c).getBoolean("translationShow", true);
	}

	public static void setTranslationShow(Context c, boolean show) {
		setting(c).edit().putBoolean("translationShow", show).commit();
	}

	/** 翻译按钮位置: >0 靠右高度Y, <=0 靠左高度-Y */
	public static float getTranslationPoint(Context c) {
		// The default 0 falls in the <=0 case, so the button starts on the left at height 0.
		return setting(c).getFloat("translationPoint", 0);
	}

	public static void setTranslationPoint(Context c, float y) {
		setting(c).edit().putFloat("translationPoint", y).commit();
	}

	/** 发动态时附带位置 */
	public static boolean getIsAddress(Context c) {
		return setting(c).getBoolean("isAddress", false);
	}

	public static void setIsAddress(Context c, boolean isAddress) {
		setting(c).edit().putBoolean("isAddress", isAddress).commit();
	}

	/** 情景分类: -1其他, 0全部, 1..6 */
	public static int getQingjingType(Context c) {
		return setting(c).getInt("qingjingType", 0);
	}

	public static void setQingjingType(Context c, int type) {
		setting(c).edit().putInt("qingjingType", type).commit();
	}

	/** 情景排序 0..3 */
	public static int getQingjingPaixu(Context c) {
		return setting(c).getInt("qingjingPaixu", 0);
	}

	public static void setQingjingPaixu(Context c, int paixu) {
		setting(c).edit().putInt("qingjingPaixu", paixu).commit();
	}

	/** true: 配对介绍还没显示过 */
	public static boolean getQingjingJieShao(Context c) {
		return setting(c).getBoolean("qingjingJieShao", true);
	}

	/**
	 * Only ever writes false; no setter in this class restores true.
	 */
	public static void setQingjingJieShao(Context c) {
		setting(c).edit().putBoolean("qingjingJieShao", false).commit();
	}

	/** true: 第一次进入学习模式 */
	public static boolean getXuexiFirst(Context c) {
		return setting(c).getBoolean("xuexiFirst", true);
	}

	/**
	 * Same one-way flag pattern as setQingjingJieShao.
	 */
	public static void setXuexiFirst(Context c) {
		setting(c).edit().putBoolean("xuexiFirst", false).commit();
	}

	/** 选择的地区 {nation, province, city} */
	public static int[] getLocation(Context c) {
		SharedPreferences sp = setting(c);
		// All three read 0 until setLocation has stored them.
		return new int[] { sp.getInt("nation", 0), sp.getInt("province", 0), sp.getInt("city", 0) };
	}

	public static void setLocation(Context c, int nation, int province, int city) {
		setting(c).edit().putInt("nation", nation).putInt("province", province).putInt("city", city).commit();
	}

	// endregion

	// region 路径和常量

	static final String rootPath = Environment.getExternalStorageDirectory().getPath() + "/liankouyu/";
	/**
	 * These paths all extend rootPath and end in '/', so callers append a file name directly.
	 * tempPhoto and the update directory have no trailing slash.
	 */
	public static String recordPath = rootPath + "record/";
	public static String photoPath = rootPath + "photo/";
	public static String soundPath = rootPath + "sound/";
	public static String maxphotoPath = rootPath + "maxphoto/";
	public static String selfIntroPath = rootPath + "selfintro/";
	public static String tempPhoto = rootPath + "temp.jpg";
	/** 更新下载目录，更新后整个删除 */
	public static String US_SD卡存储路径 = rootPath + "update";

	/** 口语水平, selflevel - 1 */
	public static String[] self_lev_string = { "不太有自信去开口说", "基本能用英语交流", "能很流畅的用英语交流" };
	/** 学习目标, target - 1 */
	public static String[] target = { "CET4", "雅思", "托福", "兴趣与自我提高", "CET6", "中考英语", "高考英语" };
	/** 职业 */
	public static String[] occupation_names = { "学生", "教师", "IT/互联网", "金融", "销售", "市场/广告", "医疗", "法律",
			"工程师", "设计", "媒体", "公务员", "服务业", "自由职业", "其他" };

	// endregion

	// region 运行状态

	/** 注册时选择的头像 */
	public static byte[] maxBytes;
	public static long recordTime;
	public static long clickTime;
	public static long locationTime;
	public static long offlineTime;
	/** 1: 提示没有录音权限 */
	public static int 录音权限;
	/** 1: 有网络 */
	public static int 网络硬件状态;
	/** 0无连接 1wifi 2gprs */
	public static int 当前网络模式;
	public static boolean downBy3G;
	/** 更新下载进度: 百分比, 100完成, -3失败 */
	public static Handler handler_update;

	// endregion

	// region 工具

	static SpeakPlay speakPlay;

	public static synchronized SpeakPlay getSpeakPlay(Context c) {
		// Built once with the application context, so the shared player does not keep the caller's
		// activity.
		if (speakPlay == null)
			speakPlay = new SpeakPlay(null, c.getApplicationContext());
		return speakPlay;
	}

	public static String getDeviceID(Context c) {
		// Device is initialised before each read of the ID.
		Device.init(c.getApplicationContext());
		return Device.getUniqueID();
	}

	public static int getVersionCode(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package lookup fails.
			return 0;
		}
	}

	public static Bitmap loadBitmapImage(String path, String name) {
		File file = new File(path + name);
		// Returns null for a missing file; BitmapFactory also returns null when the file cannot be
		// decoded.
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** 两点距离，公里 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine on a sphere of radius 6378.137 km. For example, points 0.01° of latitude apart
		// on the same meridian give about 1.11 km.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		return 2 * 6378.137 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}

	/** 两点距离文字: 350m, 12km */
	public static String distance(double lat1, double lng1, double lat2, double lng2) {
		double km = GetDistance(lat1, lng1, lat2, lng2);
		// Both branches truncate: 0.3504 km gives "350m" and 12.9 km gives "12km".
		if (km < 1)
			return (int) (km * 1000) + "m";
		return (int) km + "km";
	}

	/** 打开用户主页 (GeRenKongJianActivity) */
	public static void jumpToMainPage(Activity activity, String userId, String nickName, String photo, int sex) {
		// The target is named by string, so renaming that activity class is not caught at compile
		// time.
		Intent i = new Intent().setClassName(activity, "com.taldevo.weibo.activity.GeRenKongJianActivity");
		i.putExtra("USER", userId);
		i.putExtra("NAMENAME", nickName);
		i.putExtra("PHOTOPHOTO", photo);
		i.putExtra("SEXSEXSE", sex);
		activity.startActivity(i);
	}

	// endregion
}
