package com.taldevo.table;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;

/**
 * Base of the tab root. activity_now is the live tab root, which HttpClient finishes on a forced
 * logout and the feed uses as the Context of its web views.
 */
public class ZBaseTabActivity extends TabActivity {
	public static Activity activity_now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity_now = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity_now = this;
	}

	@Override
	protected void onDestroy() {
		// A newer tab root may already have replaced this one.
		if (activity_now == this) {
			activity_now = null;
		}
		super.onDestroy();
	}
}
