package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's result base (the SDK is served by no registry).
 */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
