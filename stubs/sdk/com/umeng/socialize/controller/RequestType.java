package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's request type (the SDK is served by no registry). The app
 * asks only for the social service.
 */
public enum RequestType {
	SOCIAL
}
