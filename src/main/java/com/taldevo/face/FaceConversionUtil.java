package com.taldevo.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji codes of a text ("[表情1]") as their pictures.
 */
public class FaceConversionUtil {
	static FaceConversionUtil instance;
	static final Pattern emojiPattern = Pattern.compile("\\[[^\\]]+\\]");

	/** key → drawable id */
	HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
	/** Picture size in px: 20dp */
	int size;

	FaceConversionUtil(Context c) {
		for (String s : FileUtils.getEmojiFile(c)) {
			String[] v = s.split(",");
			int id = c.getResources().getIdentifier(v[0].split("\\.")[0], "drawable", c.getPackageName());
			if (id != 0)
				emojiMap.put(v[1], id);
		}
		size = (int) (20 * c.getResources().getDisplayMetrics().density);
	}

	public static synchronized FaceConversionUtil getInstace(Context c) {
		if (instance == null)
			instance = new FaceConversionUtil(c.getApplicationContext());
		return instance;
	}

	/**
	 * s with an ImageSpan over each known code; unknown codes stay text. Null for null.
	 */
	public SpannableString getExpressionString(Context c, String s) {
		if (s == null)
			return null;
		SpannableString string = new SpannableString(s);
		Matcher matcher = emojiPattern.matcher(s);
		while (matcher.find()) {
			Integer id = emojiMap.get(matcher.group());
			if (id == null)
				continue;
			Drawable drawable = c.getResources().getDrawable(id);
			drawable.setBounds(0, 0, size, size);
			string.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string;
	}
}
