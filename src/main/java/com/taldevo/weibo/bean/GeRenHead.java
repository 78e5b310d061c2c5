/*
 * Holds a cached copy of one user's personal-space header as saved for one viewer: name, photo,
 * follow and fan counts, follow state, remark name, post count, and when it was viewed. Each field
 * has a plain getter and setter pair, so the object is filled and read one field at a time.
 */
package com.taldevo.weibo.bean;

/**
 * 个人空间头部的缓存（表 grkj_head）：某个用户的资料，按查看者保存。
 */
public class GeRenHead {
	/**
	 * UserId together with Chakanzhe says whose header this is and for which viewer it was saved.
	 * The class itself does not enforce that pair as a key.
	 */
	private String UserId;
	private String UserName;
	private String Chakanzhe; // 查看者的用户ID
	private String Photo;
	/**
	 * Both counts are longs, while WeiBoCount is an int.
	 */
	private long GuanZhuShu; // 关注数
	private long FenSiShu; // 粉丝数
	private int Sex;
	/**
	 * Uses the same three values as IsFollowed in FenSi: 0, 1 and 2.
	 */
	private int GuanZhuType; // 0未关注，1已关注，2互相关注
	private long Chakanshijian; // 查看时间
	private int UserType;
	private String BeiZhuMing; // 备注名
	private int WeiBoCount;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getChakanzhe() {
		return Chakanzhe;
	}

	public void setChakanzhe(String chakanzhe) {
		Chakanzhe = chakanzhe;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public long getGuanZhuShu() {
		return GuanZhuShu;
	}

	public void setGuanZhuShu(long guanZhuShu) {
		GuanZhuShu = guanZhuShu;
	}

	public long getFenSiShu() {
		return FenSiShu;
	}

	public void setFenSiShu(long fenSiShu) {
		FenSiShu = fenSiShu;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public int getGuanZhuType() {
		return GuanZhuType;
	}

	public void setGuanZhuType(int guanZhuType) {
		GuanZhuType = guanZhuType;
	}

	public long getChakanshijian() {
		return Chakanshijian;
	}

	public void setChakanshijian(long chakanshijian) {
		Chakanshijian = chakanshijian;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public String getBeiZhuMing() {
		return BeiZhuMing;
	}

	public void setBeiZhuMing(String beiZhuMing) {
		BeiZhuMing = beiZhuMing;
	}

	public int getWeiBoCount() {
		return WeiBoCount;
	}

	public void setWeiBoCount(int weiBoCount) {
		WeiBoCount = weiBoCount;
	}
}
