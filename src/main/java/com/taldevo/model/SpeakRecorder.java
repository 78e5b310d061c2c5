/*
 * Describes one stored voice recording linked to a pairing and rebuilds such records from a
 * database cursor.
 */
package com.taldevo.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SpeakRecorder {
	public String _id;
	public String selferuserid;//自己的ID
	public String matcheruserid;// 配对的ID
	public long createTime;// 创建时间
	public String path;// 文件的路径
	public String matcher_id;// 配对在本地存的ID
	public int type; // 录音类型
	public long playTime;// 播放录音的时间；
	/**
	 * moveToFirst returns false on an empty cursor, so an empty list comes back. Otherwise the
	 * first row is read directly and each later row through moveToNext, with identical column
	 * mapping. The cursor is left after its last row and is not closed here.
	 */
	public static List<SpeakRecorder> getSpeakRecorderList(Cursor c) {
		List<SpeakRecorder> ls = new ArrayList<SpeakRecorder>();
		if (c.moveToFirst()) {
			SpeakRecorder lsy = new SpeakRecorder();
			lsy._id = c.getString(c.getColumnIndex("_id"));
			lsy.selferuserid = c.getString(c.getColumnIndex("selferuserid"));
			lsy.matcheruserid = c.getString(c.getColumnIndex("matcheruserid"));
			lsy.createTime = c.getLong(c.getColumnIndex("createTime"));
			lsy.path = c.getString(c.getColumnIndex("path"));
			lsy.matcher_id = c.getString(c.getColumnIndex("matcher_id"));
			lsy.type = c.getInt(c.getColumnIndex("type"));
			lsy.playTime = c.getLong(c.getColumnIndex("playTime"));
			ls.add(lsy);
			while (c.moveToNext()) {
				lsy = new SpeakRecorder();
				lsy._id = c.getString(c.getColumnIndex("_id"));
				lsy.selferuserid = c.getString(c.getColumnIndex("selferuserid"));
				lsy.matcheruserid = c.getString(c.getColumnIndex("matcheruserid"));
				lsy.createTime = c.getLong(c.getColumnIndex("createTime"));
				lsy.path = c.getString(c.getColumnIndex("path"));
				lsy.matcher_id = c.getString(c.getColumnIndex("matcher_id"));
				lsy.type = c.getInt(c.getColumnIndex("type"));
				lsy.playTime = c.getLong(c.getColumnIndex("playTime"));
				ls.add(lsy);
			}
			return ls;
		} else {
			return ls;
		}
	}

}
