package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's callback (the SDK is served by no registry).
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
