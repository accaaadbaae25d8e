// Stand-in for the Baidu location SDK (a device): after start() it hands its listeners, on the main
// thread, the fix named by the system property "baidu.location" ("lat,lng"; the address and city,
// when asked for, from "baidu.location.addr" and "baidu.location.city"), again every scan span (if
// set) until stop(). With no property no fix is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation fix = readFix();
			if (fix != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
			// This stub repeats for any positive span, even one under 1000 ms, while the Baidu SDK
			// locates only once for such a span.
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation readFix() {
		String value = System.getProperty("baidu.location");
		if (value == null) {
			return null;
		}
		String[] p = value.split(",");
		String addr = option.isNeedAddress ? System.getProperty("baidu.location.addr") : null;
		String city = option.isNeedAddress ? System.getProperty("baidu.location.city") : null;
		return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()), addr, city);
	}
}
