package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's error (the SDK is served by no registry).
 */
public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
