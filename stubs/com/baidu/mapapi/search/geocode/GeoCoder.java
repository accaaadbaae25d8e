// Stand-in for the Baidu geocoding service: answers on the main thread through its listener. The
// location for an address comes from the system property "baidu.geocode.<address>" ("lat,lng") when
// set, else it is derived from the text of city and address (the same text always gives the same
// point, different texts different points); an empty address is not found.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = locate(option.city, option.address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static GeoCodeResult locate(String city, String address) {
		if (address == null || address.trim().length() == 0) {
			return new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		String set = System.getProperty("baidu.geocode." + address);
		if (set != null) {
			String[] p = set.split(",");
			return new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
					new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())));
		}
		// Unlike the real geocoder, which asks Baidu's servers, any non-empty address succeeds
		// here with a point hashed from its city and text.
		long h = 1125899906842597L;
		for (char c : ((city == null ? "" : city) + "|" + address).toCharArray()) {
			h = 31 * h + c;
		}
		double lat = (Math.floorMod(h, 1600000L) / 10000.0) - 80;
		double lng = (Math.floorMod(h / 1600000L, 3600000L) / 10000.0) - 180;
		return new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, new LatLng(lat, lng));
	}
}
