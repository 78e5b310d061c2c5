/*
 * Login response whose public fields mirror the server's field names. The static get converts it
 * into a Register model, flattening authorization entries into per-provider fields. It copies
 * every field except LoginKey and PushKey.
 */
package com.taldevo.http;

import com.taldevo.model.Register;

/** 登陆返回值 */
public class LoginResult {

	public String UserID;
	public String LoginName;

	/** 昵称 */
	public String NickName;

	public String Photo;
	public int Sex;

	public String MobleNumber;

	/** 授权数据 */
	public LoginResult.Authorize[] Authorize;

	/** 国家ID */
	public int NationID;

	/**
	 * 省份ID
	 */
	public int ProvinceID;

	/**
	 * 城市ID
	 */
	public int CityID;

	/**
	 * 自我英语等级
	 */
	public int SelfLevel;

	/**
	 * 期望达到目标等级
	 */
	public int Target;

	/**
	 * 自我介绍
	 */
	public String SelfIntroduction;

	/**
	 * 用户标签
	 */
	public String Tag;

	/**
	 * 用户登陆确认码
	 */
	public String LoginKey;

	/**
	 * 推送key
	 */
	public String PushKey;

	/**
	 * 声音大小
	 */
	public int SoundSize;

	/** 用户类型 */
	public int Type;

	/** 用户积分 */
	public long UserPoints;

	/**
	 * Throws NullPointerException if lr is null. A null Authorize array leaves the provider fields
	 * unset, and entries of types other than 1 or 2 are skipped. If two entries share a type, the
	 * later one overwrites the earlier.
	 */
	public static Register get(LoginResult lr) {
		Register register = new Register();
		register._id = lr.UserID;
		register.username = lr.LoginName;
		register.nickname = lr.NickName;
		register.photo = lr.Photo;
		register.sex = lr.Sex;
		register.moblenumber = lr.MobleNumber;
		// 授权类型：1 新浪，2 QQ
		if (lr.Authorize != null)
			for (int i = 0; i < lr.Authorize.length; i++) {
				if (lr.Authorize[i].Type == 1) {
					register.sina = lr.Authorize[i].OpenID;
					register.sinanickname = lr.Authorize[i].AuthorizeNickName;
				} else if (lr.Authorize[i].Type == 2) {
					register.qq = lr.Authorize[i].OpenID;
					register.qqnickname = lr.Authorize[i].AuthorizeNickName;
				}
			}
		register.nationid = lr.NationID;
		register.provinceid = lr.ProvinceID;
		register.cityid = lr.CityID;
		register.selflevel = lr.SelfLevel;
		register.target = lr.Target;
		register.selfintroduction = lr.SelfIntroduction;
		register.tag = lr.Tag;
		register.soundsize = lr.SoundSize;
		register.Type = lr.Type;
		register.UserPoints = lr.UserPoints;
		return register;
	}

	/**
	 * One linked third-party account; Type selects the provider as listed above.
	 */
	static class Authorize {
		public int Type;
		public String OpenID;
		public String AuthorizeNickName;
	}
}
