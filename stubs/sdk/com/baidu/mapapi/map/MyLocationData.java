package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's my-location fix (the SDK is served by no registry), built with
 * its Builder. The stand-in map draws no my-location layer, so the values are not kept.
 */
public class MyLocationData {
	public static class Builder {
		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
