package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's service factory (the SDK is served by no registry). Each
 * call hands out a fresh stand-in service; the descriptor only named the SDK's cache slot.
 */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
