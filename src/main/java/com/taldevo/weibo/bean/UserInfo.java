/*
 * Plain holder for a user's profile: identity, photos, counts, location codes, contact numbers and
 * text details, each behind a getter and setter with no checks or conversion. The fields have no
 * access modifier, so code in com.taldevo.weibo.bean can read and write them directly without the
 * accessors.
 */
package com.taldevo.weibo.bean;

public class UserInfo {
    /**
     * Several field names, such as NickName, Type, FansNum and AttentionNum, match the keys that
     * GeRenHeadUtil reads from a HashTableXml.
     */
    String UserID;             
    String NickName;
    /**
     * Sex is an int code, the same type used for the sex column in GeRenHeadUtil and WeiBoInfo.
     */
    int Sex;
    String Photo;
    /**
     * Photo, MidPhoto and MaxPhoto are three independent strings; setting one does not change the
     * others.
     */
    String MaxPhoto;
    String SelfIntroduction;
    String Tag;                
    String MidPhoto;
    /**
     * Follower and following counts are int here, while GeRenHeadUtil reads AttentionNum and
     * FansNum from the response table as Long.
     */
    int    FansNum;            
    int    AttentionNum;       
    int    IsFollowed;
    String BindNumber;
    /**
     * SoundSize is an int, like WeiBoInfo.SoundSize.
     */
    int SoundSize;
	String WeiXinNumber;
	int WeiBoCount;
	int Type;
	int SelfLevel;
	int Target;
	/**
	 * UpdateTime and CreateOn are long values, while BirthdayString and LastLoginTimeString keep
	 * their times as text.
	 */
	long UpdateTime;          
	/**
	 * ProvinceID, CityID and NationID are separate ints, with no check that they agree with each
	 * other or with NationName.
	 */
	int ProvinceID;
	int CityID;
	int NationID;
	long CreateOn;            
	String NationName;
	int NationPhonePerCode;
	String MobleNumber;
	int Age;
	String CollegeName;
	int AchievementNumber;
	String BirthdayString;
	String LastLoginTimeString;
	String JobName;
	public String getLastLoginTimeString() {
		return LastLoginTimeString;
	}
	public void setLastLoginTimeString(String lastLoginTimeString) {
		LastLoginTimeString = lastLoginTimeString;
	}
	public String getBirthdayString() {
		return BirthdayString;
	}
	public void setBirthdayString(String birthdayString) {
		BirthdayString = birthdayString;
	}
	/**
	 * This accessor pair is named AchievementNum but reads and writes the AchievementNumber field.
	 */
	public int getAchievementNum() {
		return AchievementNumber;
	}
	public void setAchievementNum(int achievementNum) {
		AchievementNumber = achievementNum;
	}
	public int getAge() {
		return Age;
	}
	public void setAge(int age) {
		Age = age;
	}
	public String getMobleNumber() {
		return MobleNumber;
	}
	public void setMobleNumber(String mobleNumber) {
		MobleNumber = mobleNumber;
	}
	public String getNationName() {
		return NationName;
	}
	public void setNationName(String nationName) {
		NationName = nationName;
	}
	public int getNationPhonePerCode() {
		return NationPhonePerCode;
	}
	public void setNationPhonePerCode(int nationPhonePerCode) {
		NationPhonePerCode = nationPhonePerCode;
	}
	public long getCreateOn() {
		return CreateOn;
	}
	public void setCreateOn(long createOn) {
		CreateOn = createOn;
	}
	public String getMaxPhoto() {
		return MaxPhoto;
	}
	public void setMaxPhoto(String maxPhoto) {
		MaxPhoto = maxPhoto;
	}
	public int getNationID() {
		return NationID;
	}
	public void setNationID(int nationID) {
		NationID = nationID;
	}
	public int getProvinceID() {
		return ProvinceID;
	}
	public void setProvinceID(int provinceID) {
		ProvinceID = provinceID;
	}
	public int getCityID() {
		return CityID;
	}
	public void setCityID(int cityID) {
		CityID = cityID;
	}
	public long getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(long updateTime) {
		UpdateTime = updateTime;
	}
	public int getTarget() {
		return Target;
	}
	public void setTarget(int target) {
		Target = target;
	}
	public int getSelfLevel() {
		return SelfLevel;
	}
	public void setSelfLevel(int selfLevel) {
		SelfLevel = selfLevel;
	}
	public String getCollegeName() {
		return CollegeName;
	}
	public void setCollegeName(String collegeName) {
		CollegeName = collegeName;
	}
	public String getJobName() {
		return JobName;
	}
	public void setJobName(String jobName) {
		JobName = jobName;
	}

	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getWeiBoCount() {
		return WeiBoCount;
	}
	public void setWeiBoCount(int weiBoCount) {
		WeiBoCount = weiBoCount;
	}
	public int getSoundSize() {
		return SoundSize;
	}
	public void setSoundSize(int soundSize) {
		SoundSize = soundSize;
	}
	public String getWeiXinNumber() {
		return WeiXinNumber;
	}
	public void setWeiXinNumber(String weiXinNumber) {
		WeiXinNumber = weiXinNumber;
	}
	public String getBindNumber() {
		return BindNumber;
	}
	public void setBindNumber(String bindNumber) {
		BindNumber = bindNumber;
	}
    /**
     * These setters take a parameter named val and assign it straight to the field, so a null
     * string is stored as given.
     */
    public String getUserID() {
        return UserID;
    }
    public void setUserID(String val) {
        UserID = val;
    }
    public String getNickName() {
        return NickName;
    }
    public void setNickName(String val) {
        NickName = val;
    }
    public int getSex() {
        return Sex;
    }
    public void setSex(int val) {
        Sex = val;
    }
    public String getPhoto() {
        return Photo;
    }
    public void setPhoto(String val) {
        Photo = val;
    }
    public String getSelfIntroduction() {
        return SelfIntroduction;
    }
    public void setSelfIntroduction(String val) {
        SelfIntroduction = val;
    }
    public String getTag() {
        return Tag;
    }
    public void setTag(String val) {
        Tag = val;
    }
    public String getMidPhoto() {
        return MidPhoto;
    }
    public void setMidPhoto(String val) {
        MidPhoto = val;
    }
    public int getFansNum() {
        return FansNum;
    }
    public void setFansNum(int val) {
        FansNum = val;
    }
    public int getAttentionNum() {
        return AttentionNum;
    }
    public void setAttentionNum(int val) {
        AttentionNum = val;
    }
    public int getIsFollowed() {
        return IsFollowed;
    }
    public void setIsFollowed(int val) {
        IsFollowed = val;
    }
}
