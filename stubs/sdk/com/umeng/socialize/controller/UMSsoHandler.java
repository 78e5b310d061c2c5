package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * Stand-in for the Umeng social SDK's single-sign-on handler (the SDK is served by no registry).
 * The stand-in sign-in starts no other app, so no activity result ever comes back to it.
 */
public abstract class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
