package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA statistics SDK's settings (the SDK is served by no registry). The
 * stand-in reports nothing, so the settings are not kept.
 */
public class StatConfig {
	public static void setEnableSmartReporting(boolean enable) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}
}
