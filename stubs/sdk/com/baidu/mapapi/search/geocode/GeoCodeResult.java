package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's address-to-coordinate answer (the SDK is served by no
 * registry). The app asks only for reverse geocodes, so none is ever given.
 */
public class GeoCodeResult extends SearchResult {
}
