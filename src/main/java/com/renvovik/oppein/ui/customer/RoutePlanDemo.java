/*
 * Shows a route from the device's position to a customer address, through a chain of asynchronous
 * callbacks. The first location fix sets my position and city, and the address is then geocoded
 * within that city to get the end point. The geocode result starts a route search for the selected
 * mode, and the route listener passes matching results to showRoute. showRoute keeps the first
 * route line and marks both ends, after which the previous and next buttons step through its steps
 * with showNode. Tapping a mode button reselects it and searches again.
 */
package com.renvovik.oppein.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.List;

/**
 * 到客户地址的路线: 定位我的位置, 将客户地址(extra "address")编码为坐标, 按驾车/公交/步行规划路线,
 * 上一步/下一步逐个查看路线节点
 */
public class RoutePlanDemo extends HxBaseActivity implements View.OnClickListener,
		OnGetRoutePlanResultListener {

	private MapView mMapView;
	private BaiduMap mBaidumap;
	private LocationClient mLocClient;
	private GeoCoder mGeoCoder;
	private RoutePlanSearch mSearch;
	private Button drive;
	private Button transit;
	private Button walk;
	private Button pre;
	private Button next;
	/** 选中的出行方式按钮 */
	private Button mode;
	private String address;
	/** 定位所在城市, 公交路线和地址编码用 */
	private String city;
	private LatLng myLocation;
	private LatLng endLocation;
	/** 当前路线, 规划成功前为null */
	private RouteLine route;
	/** 当前查看的节点下标, -1表示还未查看 */
	private int nodeIndex = -1;
	/**
	 * Cleared after the first fix so that later location callbacks are ignored.
	 */
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);
		address = getIntent().getStringExtra("address");
		TextView end = (TextView) findViewById(R.id.end);
		end.setText(CheckUtils.isEmpty(address) ? "暂无" : address);
		drive = (Button) findViewById(R.id.drive);
		transit = (Button) findViewById(R.id.transit);
		walk = (Button) findViewById(R.id.walk);
		pre = (Button) findViewById(R.id.pre);
		next = (Button) findViewById(R.id.next);
		drive.setOnClickListener(this);
		transit.setOnClickListener(this);
		walk.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		// Driving is preselected, so the automatic search that geocoding starts is a driving
		// search.
		selectMode(drive);

		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();
		mBaidumap.setMyLocationEnabled(true);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
		// Location starts last, after the search and geocoder listeners are set, because its
		// callback leads straight into geocoding and route search.
		initLocation();
	}

	/** 定位初始化, 需要地址以取得所在城市 */
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// The same bd09ll latitude and longitude are used for the location dot, the start marker
		// and the route's start node.
		option.setCoorType("bd09ll");
		// Address details are requested because the fix's city feeds both geocoding and the
		// transit search.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drive:
		case R.id.transit:
		case R.id.walk:
			selectMode((Button) v);
			searchRoute();
			break;
		case R.id.pre:
			// showNode ignores out-of-range indexes, so previous at the first step and next at the
			// last step do nothing. From the initial -1, the first press of next shows step 0.
			showNode(nodeIndex - 1);
			break;
		case R.id.next:
			showNode(nodeIndex + 1);
			break;
		default:
			break;
		}
	}

	/**
	 * mode is compared by reference with the three buttons, both to choose which search to run and
	 * to filter incoming results.
	 */
	private void selectMode(Button b) {
		mode = b;
		drive.setSelected(b == drive);
		transit.setSelected(b == transit);
		walk.setSelected(b == walk);
	}

	/** 按选中的出行方式从我的位置规划到客户地址的路线, 结果回到对应的onGet...RouteResult */
	private void searchRoute() {
		if (myLocation == null) {
			showError(this, "正在定位，请稍候");
			return;
		}
		if (endLocation == null) {
			showError(this, "抱歉，未能找到客户地址");
			return;
		}
		// Dropping the old route while a search is pending stops the step buttons from walking
		// stale steps. They reappear only when showRoute succeeds.
		route = null;
		nodeIndex = -1;
		pre.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);
		mBaidumap.clear();
		PlanNode stNode = PlanNode.withLocation(myLocation);
		PlanNode enNode = PlanNode.withLocation(endLocation);
		if (mode == drive) {
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
		} else if (mode == transit) {
			// Transit is the only search that is given the located city.
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(city).to(enNode));
		} else {
			mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
		}
	}

	// A result for a mode that is no longer selected is dropped, so a late answer cannot replace
	// the route of the mode now chosen.
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (mode == drive) {
			showRoute(result, result == null ? null : result.getRouteLines());
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (mode == transit) {
			showRoute(result, result == null ? null : result.getRouteLines());
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (mode == walk) {
			showRoute(result, result == null ? null : result.getRouteLines());
		}
	}

	/** 标注起点终点, 地图移到两点中间, 显示上一步/下一步 */
	private void showRoute(SearchResult result, List<RouteLine> lines) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
				|| lines == null || lines.size() == 0) {
			showError(this, "抱歉，未找到结果");
			return;
		}
		// Only the first returned line is kept, even when alternatives come back. Only start and
		// end markers are added, not the route path itself.
		route = lines.get(0);
		nodeIndex = -1;
		mBaidumap.clear();
		mBaidumap.addOverlay(new MarkerOptions().position(myLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)));
		mBaidumap.addOverlay(new MarkerOptions().position(endLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)));
		LatLngBounds bounds = new LatLngBounds.Builder().include(myLocation)
				.include(endLocation).build();
		// The map is centred on the midpoint of the two ends without changing the zoom.
		mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(bounds.getCenter()));
		pre.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
	}

	/** 地图移到第index个节点并弹出该节点的说明; 超出首尾时不动 */
	private void showNode(int index) {
		if (route == null) {
			return;
		}
		List<RouteStep> steps = route.getAllStep();
		// For example, with 5 steps the valid indexes are 0 to 4. Index 5 or -1 returns early and
		// leaves nodeIndex unchanged.
		if (index < 0 || index >= steps.size()) {
			return;
		}
		nodeIndex = index;
		RouteStep step = steps.get(index);
		// Each step is shown at its entrance point, with its instruction text in a popup.
		LatLng nodeLocation = step.getEntrance().getLocation();
		mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
		TextView popupText = new TextView(this);
		popupText.setBackgroundResource(R.color.white);
		popupText.setTextColor(getResources().getColor(R.color.common_title));
		popupText.setText(step.getInstructions());
		// The last argument is the window's vertical offset from the point, here none.
		mBaidumap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
	}

	@Override
	protected void onResume() {
		// The map view's lifecycle calls follow the activity's own onResume, onPause and
		// onDestroy.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the geocoder and route search before the map view
		// itself is destroyed.
		mLocClient.stop();
		mGeoCoder.destroy();
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数: 第一次定位后标出我的位置, 再将客户地址编码为坐标
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只用第一次定位
			if (location == null || !isFirstLoc) {
				return;
			}
			isFirstLoc = false;
			// Location stops after the first fix because only one position is ever used.
			mLocClient.stop();
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			city = location.getCity();
			mBaidumap.setMyLocationData(new MyLocationData.Builder()
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build());
			mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(myLocation));
			// The result returns to MyOnGetGeoCoderResultListener, which stores the end point and
			// starts the route search.
			mGeoCoder.geocode(new GeoCodeOption().city(city).address(address));
		}
	}

	public class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		/** 客户地址的坐标: 得到后按选中的出行方式规划路线 */
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// On failure endLocation stays null, so later mode taps report that the address was
			// not found.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				showError(RoutePlanDemo.this, "抱歉，未能找到客户地址");
				return;
			}
			endLocation = result.getLocation();
			// This is the first route search; it uses whichever mode is selected, which is driving
			// unless the user has changed it.
			searchRoute();
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		}
	}

}
