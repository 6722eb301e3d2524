/*
 * Splash screen that starts Baidu map location, fetches share content, and then opens MainActivity
 * once. With a network it posts a share request on a pool worker and arms a 6 second timer;
 * without one it toasts and arms a 3 second timer. Meanwhile each location fix is
 * reverse-geocoded, and a result with a city saves that city with its coordinates and can open
 * MainActivity before the timer does. The isClose flag lets only the first of these paths start
 * MainActivity, and onPause stops location updates.
 */
package com.renrorio.travel.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.renrorio.travel.R;
import com.renrorio.travel.application.StsApplication;
import com.renrorio.travel.beans.City;
import com.renrorio.travel.beans.Version;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.UpdateUtil;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class LoadingActivity extends StsActivity {
	/**
	 * Set by whichever path opens MainActivity first; the other paths see it and do nothing. The
	 * timer runs on its own thread and the geocode result on the main thread, so the check and the
	 * set are one step.
	 */
	final AtomicBoolean isClose = new AtomicBoolean();
	private Double latitude;
	private Double longitude;
	private String cityLocation;
	Version versionBean;
	UpdateUtil updateUtil;

	ThreadPoolManager manager;
	/** Opens MainActivity after its delay; cancelled when back leaves this screen before that. */
	Timer timer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		manager = ThreadPoolManager.getInstance();
		// Both shared lock flags in Constant are cleared each time this screen is created.
		Constant.dbgoodslocked = false;
		Constant.dbadlocked = false;
		initLocation();
		if (isNetworkConnected(this.getApplicationContext())) {
			getdataformnet();
		} else {
			showToast(getString(R.string.net_work_not_use));
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isClose.compareAndSet(false, true)) {
						startActivity(new Intent(LoadingActivity.this,MainActivity.class));
						LoadingActivity.this.finish();
					}
				}
			}, 3000);
		}

	}

	private void getdataformnet() {
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The reply, which may be null, goes straight to Utils.analyShareContent, and its
				// result is not used here. A JSON error is only logged, so the timer below still
				// opens MainActivity either way.
				String res = httpUtil.doPost(LoadingActivity.this
						.getString(R.string.ip).concat(getString(R.string.share_url)), pram);
				try {
					Utils.analyShareContent(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isClose.compareAndSet(false, true)) {

					startActivity(new Intent(LoadingActivity.this, MainActivity.class));
					LoadingActivity.this.finish();
				}
			}
		}, 6000);

	}

	/**
	 * Each non-null fix starts a reverse geocode, but only while the network is up, and stores the
	 * coordinates that onGetAddrResult will save.
	 */
	LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (isNetworkConnected(LoadingActivity.this
						.getApplicationContext())) {
					MKSearch mSearch = new MKSearch();
					mSearch.init(app.mBMapMan, new MySearchListener());
					// GeoPoint takes microdegrees: a latitude of 39.9 becomes 39900000 after the
					// multiply, and the int cast drops anything past six decimals.
					mSearch.reverseGeocode(new GeoPoint((int) (location
							.getLatitude() * 1E6), (int) (location
							.getLongitude() * 1E6)));
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		}
	};

	/**
	 * <p>反向地理编码结果回调，保存定位城市后进入主界面</p>
	 */
	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// On an error code or a null result nothing happens here, and the pending timer
			// remains the way out of this screen.
			if (error != 0 || res == null) {
			

			} else {
				cityLocation = res.addressComponents.city;
				// A missing city or a zero coordinate closes this screen without setting isClose,
				// so the timer can still open MainActivity afterwards.
				if (cityLocation == null || "".equals(cityLocation) || latitude ==0 || longitude ==0) {
					
					LoadingActivity.this.finish();
				} else {
					City city = new City();
					city.setName(cityLocation);
					city.setLat(String.valueOf(latitude));
					city.setLon(String.valueOf(longitude));
					SharePerfenceUtil.setLocationInfo(
							getApplicationContext(), city);
					if (isClose.compareAndSet(false, true)) {
						startActivity(new Intent(LoadingActivity.this,MainActivity.class));
						LoadingActivity.this.finish();
					}
				}
			}
		}
	}

	public void initLocation() {

		// The map manager lives on the application object and is built and initialised only once.
		// Later launches reuse it and only request updates and start it again.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());

			app.mBMapMan.init(this.getString(R.string.baidu_key),
					new StsApplication.MyGeneralListener());
		}
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		app.mBMapMan.start();
	}

	@Override
	protected void onPause() {

		// Relies on initLocation having created app.mBMapMan. Updates stop whenever the screen
		// leaves the foreground, including when it finishes.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Leaving this screen with back before the timer fires opens no MainActivity after it.
		timer.cancel();
		super.onBackPressed();
	}

}
