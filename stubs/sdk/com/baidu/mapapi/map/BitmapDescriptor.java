package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker image (the SDK is served by no registry). The app
 * passes none (null: the default marker).
 */
public class BitmapDescriptor {
}
