package com.taldevo.face;

import android.app.Activity;
import android.widget.EditText;

import com.bt.liankouyu.R;

import weibo.EmotionHelper;

/**
 * The chat screen's emoji chooser: fills ll_facechoose, whose emoji go into et_text.
 */
public class InitFaceView {

	public void createFaceView(Activity activity) {
		EmotionHelper.getInstance().bindView((EditText) activity.findViewById(R.id.et_text),
				activity.findViewById(R.id.ll_facechoose), activity);
	}
}
