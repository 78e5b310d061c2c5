/*
 * Stores a string set under one preferences key as a single comma-joined string, and splits it
 * back when reading.
 */
package com.taldevo.gallery;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 处理SharedPreferences中存储方式扩展的全集合。
 * 将以内容分隔符“,”进行独立内容划分，
 * 即在内容集合划分时，程序将内容集合中原先的无法划分的类变量->String以分隔符进行划分 Set->String
 * ，然后将划分后的内容以分隔符分割存储至SharedPref，最后读取进行划分时， 直接读取划分内容并加入Set中,
 * 
 */
public class SharedPreferencesHandler {
	/**
	 * 扩展内容存储分隔符声明 Regular Expression 正则表达式
	 */
	static final String regularEx = ",";

	/**
	 * 实现StringSet的读取方法，主要过程为从SharedPreferences获取以分隔符为分割的String内容， 并以同样的分隔符将String支解并读入Set<String>中
	 * 对于String数据转换Set中，会在Set中存在内容“”（null字符串），故此此处予以删除。
	 * 仅当defValues为null时才会解析存储内容，否则直接返回defValues。
	 * 
	 * @param prefs
	 *            SharedPreferences对象
	 * @param key
	 *            SharedPreferences中的xml的key
	 * @param defValues
	 *            默认值
	 */
	public static Set<String> getStringSet(SharedPreferences prefs, String key,
			Set<String> defValues) {
		String[] bufArray;
		String tempValues = null;
		tempValues = prefs.getString(key, "");
		if (tempValues.equals("")) {
			return defValues;
		} else {
			// String.split drops trailing empty pieces, so the comma that putStringSet adds after
			// the last element yields no empty entry; e.g. "a,b," gives a and b.
			bufArray = tempValues.split(regularEx);
			if (defValues == null) {
				defValues = new HashSet<String>();
				for (String temp : bufArray) {
					if (!temp.equals("")) {
						if (!temp.equals(","))
							defValues.add(temp);
					}
				}
			}
		}
		return defValues;
	}

	/**
	 * 将Set内容以分隔符拼接后存入SharedPreferences，集合为空时存入null
	 */
	public static SharedPreferences.Editor putStringSet(
			SharedPreferences.Editor ed, String key, Set<String> values) {
		String buf = "";
		if (values != null && !values.isEmpty()) {

			Object[] objects = values.toArray();
			for (Object object : objects)
				buf += object.toString() + ",";
			ed.putString(key, buf);
		} else {
			ed.putString(key, null);
		}
		// This only fills the editor; the caller must commit or apply it.
		return ed;
	}

}
