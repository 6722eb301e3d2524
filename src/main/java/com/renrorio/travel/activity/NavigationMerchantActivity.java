/*
 * Opens a map app at the merchant's point, then closes at once. For example, the extra
 * "116.4,39.9" becomes "geo:39.9,116.4?q=39.9,116.4", latitude first. A missing extra becomes the
 * string "null", fails to parse and takes the wrong-location toast, as does a value without a
 * comma.
 */
package com.renrorio.travel.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrorio.travel.R;

/**
 * 导航到商铺: hands the merchant's point (extra long_lat, "lon,lat") to the platform's map app.
 */
public class NavigationMerchantActivity extends StsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] lonLat = String.valueOf(getIntent().getStringExtra("long_lat")).split(",");
		try {
			double lon = Double.parseDouble(lonLat[0].trim());
			double lat = Double.parseDouble(lonLat[1].trim());
			Uri geo = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon);
			startActivity(new Intent(Intent.ACTION_VIEW, geo));
		} catch (RuntimeException e) {
			// A value that is not "lon,lat"; no map app is an ActivityNotFoundException.
			showToast(getString(e instanceof ActivityNotFoundException ? R.string.no_map_app
					: R.string.merchant_location_wrong));
		}
		// Finishes in every case, so this screen never stays visible.
		finish();
	}
}
