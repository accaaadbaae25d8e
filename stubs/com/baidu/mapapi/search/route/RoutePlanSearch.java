// Stand-in for the Baidu route-search service (Baidu's servers): answers on the main thread through
// its listener with one plain route, a straight line from the start to the end location cut into
// STEPS equal steps, each telling the way and distance to go. A request missing a location finds none.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	private static final int STEPS = 3;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final List<RouteLine> lines = plan(option.from, option.to, "驾车");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(new DrivingRouteResult(errorOf(lines), lines));
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final List<RouteLine> lines = plan(option.from, option.to, "乘车");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(new TransitRouteResult(errorOf(lines), lines));
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final List<RouteLine> lines = plan(option.from, option.to, "步行");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(new WalkingRouteResult(errorOf(lines), lines));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static SearchResult.ERRORNO errorOf(List<RouteLine> lines) {
		return lines == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
	}

	/**
	 * Unlike the real search, which plans roads and transit lines on Baidu's servers, every route
	 * here is one straight line in STEPS equal parts, and a transit request's city is ignored.
	 */
	private static List<RouteLine> plan(PlanNode from, PlanNode to, String way) {
		if (from == null || to == null || from.location == null || to.location == null) {
			return null;
		}
		LatLng a = from.location;
		LatLng b = to.location;
		List<RouteStep> steps = new ArrayList<RouteStep>();
		for (int i = 0; i < STEPS; i++) {
			LatLng p = between(a, b, (double) i / STEPS);
			LatLng q = between(a, b, (double) (i + 1) / STEPS);
			long metres = Math.round(DistanceUtil.getDistance(p, q));
			steps.add(new RouteStep(new RouteNode(p), way + "约" + metres + "米"));
		}
		return Collections.singletonList(new RouteLine(steps));
	}

	private static LatLng between(LatLng a, LatLng b, double f) {
		return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
	}
}
