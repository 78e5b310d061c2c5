package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK's error (the SDK is served by no registry). The stand-in
 * request never fails, so none is raised.
 */
public class WeiboException extends Exception {
}
