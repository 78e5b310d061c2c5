/*
 * Orders Model entries by their pinyin field using an English-locale Collator, normalising the
 * result to exactly -1, 0 or 1.
 */
package com.taldevo.im;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ChineseCharComp implements Comparator<Model> {
	@Override
	public int compare(Model arg0, Model arg1) {
		Collator myCollator = Collator.getInstance(Locale.ENGLISH);
		return myCollator.compare(arg0.pinyin, arg1.pinyin) < 0 ? -1
				: myCollator.compare(arg0.pinyin, arg1.pinyin) > 0 ? 1 : 0;
	}

}
