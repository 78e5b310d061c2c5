package com.taldevo.face;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * The emoji table, asset "emoji": one "drawable file,[key]" line each, e.g.
	 * "emoji_1.png,[表情1]". The list is new on every call and may be added to.
	 */
	public static List<String> getEmojiFile(Context context) {
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.trim().equals(""))
					list.add(line.trim());
			}
			in.close();
		} catch (IOException e) {
		}
		return list;
	}
}
