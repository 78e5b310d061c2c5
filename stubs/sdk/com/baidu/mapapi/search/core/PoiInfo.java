package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's point of interest (the SDK is served by no registry).
 */
public class PoiInfo {
	public String name;
}
