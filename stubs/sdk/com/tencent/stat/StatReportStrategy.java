package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA statistics SDK's sending strategy (the SDK is served by no
 * registry).
 */
public enum StatReportStrategy {
	INSTANT
}
