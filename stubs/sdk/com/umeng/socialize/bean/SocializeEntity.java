package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's share record (the SDK is served by no registry), handed to
 * a share listener when the share completes; the app reads nothing from it.
 */
public class SocializeEntity {
}
