/*
 * Lets the user pick a place by panning a Baidu map under its centre point, then returns that
 * place to the calling activity. The map is centred on the Lat and Lng extras when it loads, and
 * again on the first device fix from BaiduLocation. When a drag ends, dispatchTouchEvent turns the
 * map centre into coordinates, and getAddress reverse-geocodes them into address, province and
 * city. The spinners and the address labels are switched in pairs, and the confirm button sends
 * the picked fields back.
 */
package com.taldevo.weibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bt.liankouyu.R;
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

public class BaiduLocationActivity extends Activity {
	/**
	 * Drag state: isDown is set by a press inside the map and isMove by the first move after it.
	 * Both reset on release, so a tap without a move starts no lookup.
	 */
	boolean isDown = false;
	boolean isMove = false;
	/**
	 * Map centre in view pixels, set in onMapLoaded. For a 1080 by 1500 view it is 540, 750, and
	 * the coordinates at that point are looked up after a drag.
	 */
	float x;
	float y;
	/**
	 * Map bounds from getLocationInWindow, compared with raw touch positions. They are all zero
	 * until the map loads.
	 */
	int left;
	int right;
	int top;
	int bottom;
	Projection projection;
	/**
	 * The currently picked coordinates, which the confirm button returns. They reset to 0 when a
	 * lookup fails.
	 */
	double lat;
	double lng;
	ProgressBar pb;
	ProgressBar pbCopy;
	TextView tv;
	TextView tvCopy;
	View btClose;
	View btBack;
	View btOK;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float fx = ev.getRawX();
		float fy = ev.getRawY();
		// Only touches inside the map's window rectangle are tracked, except that a release
		// anywhere ends the gesture, and every event still goes to super so the map keeps panning.
		if((fx >= left && fx <= right && fy >= top && fy <= bottom) || ev.getAction() == MotionEvent.ACTION_UP){
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				isDown = true;
			}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
				if(isDown && !isMove){
					isMove = true;
					pb.setVisibility(View.VISIBLE);
					pbCopy.setVisibility(View.VISIBLE);
					tv.setVisibility(View.GONE);
					tvCopy.setVisibility(View.GONE);
				}
			}else if(ev.getAction() == MotionEvent.ACTION_UP){
				if(isDown && isMove){
					// Uses the fixed centre, not the finger position, so the picked place is
					// whatever lies under the map centre after panning.
					LatLng ll = projection.fromScreenLocation(new Point((int)x, (int)y));
					lat = ll.latitude;
					lng = ll.longitude;
					getAddress(ll);
				}
				isDown = false;
				isMove = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	MapView mMapView;
	BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_location);
		pb = (ProgressBar) findViewById(R.id.pb);
		pbCopy = (ProgressBar) findViewById(R.id.pb_copy);
		tv = (TextView) findViewById(R.id.tv);
		tvCopy = (TextView) findViewById(R.id.tv_copy);
		btOK = findViewById(R.id.tv_ok);
		btOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK (-1) with Type 0 and the last looked-up fields. Address,
				// province and city are still null if no lookup has succeeded yet.
				Static.setIsAddress(getApplicationContext(), true);
				Intent in = new Intent();
				in.putExtra("Type", 0);
				in.putExtra("Address", address);
				in.putExtra("Province", province);
				in.putExtra("City", city);
				in.putExtra("Lng", lng);
				in.putExtra("Lat", lat);
				setResult(-1, in);
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
		btClose = findViewById(R.id.bt_close);
		btClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Static.setIsAddress(getApplicationContext(), false);
				// Close also reports RESULT_OK, but with Type -1 and no location, so the caller
				// tells the two apart by Type.
				setResult(-1, new Intent().putExtra("Type", -1));
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
		btBack = findViewById(R.id.bt_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back gives RESULT_CANCELED with no data and does not call Static.setIsAddress,
				// unlike the two buttons above.
				setResult(0);
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// The projection and view bounds are read here, once the map has loaded and the
				// view is laid out, not in onCreate.
				projection = mBaiduMap.getProjection();
				int[] location = new int[2];
				mMapView.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
			    x = mMapView.getWidth()/2;
			    y = mMapView.getHeight()/2;
			    top = location[1];
			    left = location[0];
			    right = left + mMapView.getWidth();
			    bottom = top + mMapView.getHeight();
			    pb.setVisibility(View.VISIBLE);
			    pbCopy.setVisibility(View.VISIBLE);
			    tv.setVisibility(View.GONE);
			    tvCopy.setVisibility(View.GONE);
			    
			    // Missing extras default to 0, which centres the map on 0,0 at zoom 16.
			    lat = getIntent().getDoubleExtra("Lat", 0);
				lng = getIntent().getDoubleExtra("Lng", 0);
				LatLng ll = new LatLng(lat, lng);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
				mBaiduMap.setMapStatus(u);
				getAddress(ll);
			}
		});
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		com.baidu.mapapi.map.MyLocationConfigeration config = new com.baidu.mapapi.map.MyLocationConfigeration(
				com.baidu.mapapi.map.MyLocationConfigeration.LocationMode.NORMAL, false, null);
		// Uses NORMAL mode with direction off and no custom marker, so the SDK's default marker
		// shows the fixes set in onResume.
		mBaiduMap.setMyLocationConfigeration(config);
	}
	
	/**
	 * Hides both spinners and shows the same text in both labels, so tv and tvCopy always change
	 * together.
	 */
	public void updateAddress(String address){
		pb.setVisibility(View.GONE);
	    pbCopy.setVisibility(View.GONE);
	    tv.setText(address);
	    tv.setVisibility(View.VISIBLE);
	    tvCopy.setText(address);
	    tvCopy.setVisibility(View.VISIBLE);
	}
	
	String address;
	String province;
	String city;
	long time;
	/**
	 * Each call stamps time with its start millisecond, and the callback acts only if its stamp is
	 * still the latest. This keeps a slow answer from an earlier pan from overwriting a newer one.
	 * The GeoCoder is destroyed in whichever callback fires.
	 */
	public void getAddress(LatLng ll){
		GeoCoder mSearch = GeoCoder.newInstance();
		final long tempTime = System.currentTimeMillis();
		this.time = tempTime;
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				mSearch.destroy();
				if(tempTime == time){
					// An empty address string counts as a failure.
					if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR && !result.getAddress().equals("")){
						city = result.getAddressDetail().city;
						province = result.getAddressDetail().province;
						// When province and city are equal, e.g. both 北京市, city becomes empty, so
						// address is 北京市 plus the POI name without the city repeated.
						if(province.equals(city)){
							city = "";
						}
						if(result.getPoiList() == null || result.getPoiList().size() == 0){
							address = result.getAddress();
						}else{
							address = province + city + result.getPoiList().get(0).name;
						}
						// Suffixes are stripped only after address is built, so address keeps
						// them. replace removes every occurrence, e.g. 广东省 becomes 广东.
						city = city.replace("省", "").replace("市", "").replace("特别行政区", "");
						province = province.replace("省", "").replace("市", "").replace("特别行政区", "");
						updateAddress(address);
					}else{
						// On failure the coordinates go back to 0 and city, province and
						// address are cleared.
						updateAddress("无位置信息");
						address = "";
						lat = 0;
						lng = 0;
						city = "";
						province = "";
					}
				}
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				mSearch.destroy();
				if(tempTime == time){
					// On error this only changes the labels and leaves the stored fields as they
					// are.
					if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
						updateAddress(getText(R.string.无位置信息).toString());
					}
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}
	
	/**
	 * Never reset, so only the first fix in this activity's life recentres the map and starts a
	 * lookup. Later fixes, including those after a resume, only move the location marker.
	 */
	boolean isOne;
	@Override
	protected void onResume() {
		// activity 恢复
		mMapView.onResume();
		// Location updates start on every resume and stop in onPause, so fixes arrive only while
		// the activity is in front.
		BaiduLocation.getLocation(getApplicationContext(), new HandlerEvent<BaiDuLocationModel>() {

			@Override
			public void handleMessage(BaiDuLocationModel result) {
				if(!isOne){
					isOne = true;
					LatLng ll = new LatLng(result.Lat, result.Lng);
					lat = result.Lat;
					lng = result.Lng;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
					mBaiduMap.setMapStatus(u);
					getAddress(ll);
				}
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder().accuracy(result.Radius)
				// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(result.Direction).latitude(result.Lat).longitude(result.Lng).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
			}

		}, true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// activity 暂停
		mMapView.onPause();
		BaiduLocation.stopLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// activity 销毁
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Gives the same result as the back button.
		setResult(0);
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
}
