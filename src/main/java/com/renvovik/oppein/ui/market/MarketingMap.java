/*
 * Shows a Baidu map of the logged-in employee's branches and a popup of figures for the branch
 * that is tapped. onCreate sets up the map and its listeners in initView, then initDate shows the
 * spinner and starts the "marketList" load. AsyncLoader calls onRun to post the request and
 * onFinish to handle the reply, keyed by the same param string. The reply gives single branches
 * and named groups of branches; each becomes a marker whose Bundle says which kind it is. Tapping
 * a single marker, or a name in a group's list, sets branchId, branchName and branchCode and
 * starts the "marketDetail" load, whose reply opens the popup at markerClick.
 */
package com.renvovik.oppein.ui.market;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MarketingMapMsg;
import com.renvovik.oppein.entity.MarketingPop;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingMap extends HxBaseActivity implements
		AsyncLoader.OnAsyncLoadedListener {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private WaitAnimation wait;
	/**
	 * Maps branch name to its entry for every member of every group, filled in initMapSame and
	 * read when a name is picked in a group list; a name that appears twice keeps only the entry
	 * put last.
	 */
	private HashMap<String, MarketingMapMsg> sameBranches;
	/**
	 * These three fields are set just before each "marketDetail" load: onRun posts branchId,
	 * popupInfo shows branchName, and the popup's click passes branchId and branchCode on.
	 */
	private String branchId;
	private String branchName;
	private String branchCode;
	private MarketingMap mContext;
	private BitmapDescriptor mIconMaker;
	/**
	 * Last marker tapped; the detail popup is anchored here and onMapClick compares taps with its
	 * position.
	 */
	private Marker markerClick;
	/**
	 * Screen density, used to turn dp offsets and sizes into pixels.
	 */
	private float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketing_map);
		mContext = MarketingMap.this;
		initView();
		// initView runs first because initDate's load ends in onFinish, which adds markers to
		// mBaiduMap.
		initDate();
	}

	private void initDate() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		wait = new WaitAnimation(this);
        // Created before the load starts so initMapSame always has a map to fill.
        sameBranches = new HashMap<String, MarketingMapMsg>();
        wait.show();
		AsyncLoader.getInstance(this).singleLoad(this, "marketList");
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mIconMaker = BitmapDescriptorFactory
				.fromResource(R.drawable.marketing_map);
		// Starting zoom level 11, the same level the bounds check resets to.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(Float.parseFloat("11")));
		initLimittSpase();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public  boolean onMarkerClick(final Marker marker) {
				markerClick = marker;
				Bundle bundle = markerClick.getExtraInfo();
				// Both extras were put by setMapMarker; sameNames is null for single markers.
				boolean same =  bundle.getBoolean("same");
				ArrayList<String> sameNames = bundle.getStringArrayList("sameNames");
				if(! same){
					MarketingMapMsg mk = (MarketingMapMsg) bundle.get("mk");
					branchId = mk.getBranchId();
					branchName = mk.getBranchName();
					branchCode = mk.getBranchCode();
					wait.show();
					AsyncLoader.getInstance(mContext).singleLoad(
							mContext, "marketDetail");
				}else{
					popSameView(marker,sameNames);
				}
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			
			public void onMapClick(LatLng latLng) {
				if(markerClick!=null){
					LatLng ll = markerClick.getPosition();
					// The info window is closed only when the tap lands away from the tapped
					// marker's position.
					if(! latLng.equals(ll)){
						mBaiduMap.hideInfoWindow();
					}
				}
			}
		});
	}
	public void marketClick(View v) {
		switch (v.getId()) {
		case R.id.market_back_iv:
			finish();
			break;
		// The list icon opens the list dialog instead of the map popup.
		case R.id.market_list_iv:
			openActivity(MarketingMapListDailog.class);
			break;
		}
	}

	private void initLimittSpase(){
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			public void onMapStatusChangeStart(MapStatus status) {
				// Any pan or zoom closes the popup, since its anchor was worked out from screen
				// pixels at the old map state.
				mBaiduMap.hideInfoWindow();
			}
			
			public void onMapStatusChangeFinish(MapStatus status) {
				LatLng latLng = mBaiduMap.getMapStatus().target;
				// When the centre leaves the box in checkBJ, the map jumps back to (39.915,
				// 116.404) at zoom 11.
				if(! checkBJ(latLng)){
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.915,116.404)));
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(Float.parseFloat("11")));
				}
			}
			
			public void onMapStatusChange(MapStatus status) {
			}
		});
	}
	// Whether the map centre lies within the Beijing area
	private boolean checkBJ(LatLng latLng){
		// Longitude must lie strictly between 115.70 and 117.40, latitude between 39.40 and 41.60
		// inclusive; for example (40.0, 116.4) passes and (31.2, 121.5) fails.
		if(latLng.longitude < 117.40 && latLng.longitude > 115.70
				&& (latLng.latitude >= 39.40 && latLng.latitude <= 41.60) ){
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The shared marker icon is released only after the map view is destroyed.
		mIconMaker.recycle();
		mMapView = null;
	}

	@Override
	public String onRun(String param) throws Exception {
		// An unknown param posts nothing and returns null, which onFinish then skips.
		String result = null;
		if ("marketList".equals(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("empCode", OppeInApp.getUsercode());
			result = HttpRequestUtils.doPost(
					ConstParam.marketingListURL, map);
		} else if ("marketDetail".equals(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("branchId", branchId);
			result = HttpRequestUtils.doPost(
					ConstParam.marketingDetailURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int responseCode, String result, String param)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 show an error through showError, which also cancels the spinner; other
		// codes fall to default, where only 200 with a body is parsed.
		switch (responseCode) {
		case 1:
			showError("服务端异常，访问出错");
			break;
		case 2:
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3:
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			if (responseCode == 200 && result != null) {
				if ("marketList".equals(param)) {
					List<MarketingMapMsg> list = new ArrayList<MarketingMapMsg>();
					Gson gson = new Gson();
					List<List<MarketingMapMsg>> listSame = new ArrayList<List<MarketingMapMsg>>();
					Type typeList = new TypeToken<List<MarketingMapMsg>>() {
					}.getType();
					try {
						// The reply is an object: key "1" holds a list of single branches, key "2"
						// an object whose every value is the list of one group; other keys are
						// ignored, and a missing key leaves its list empty.
						JSONObject object = new JSONObject(result);
						String key;
						String value;
						Iterator<String> it = object.keys();
						while(it.hasNext()){
							key = it.next();
							value = object.getString(key);
							
							if ("1".equals(key)) {
								list = gson.fromJson(value, typeList);
							} else if ("2".equals(key)) {
								JSONObject groups = new JSONObject(value);
								String groupKey;
								String groupValue;
								Iterator<String> groupKeys = groups.keys();
								while(groupKeys.hasNext()){
									groupKey = groupKeys.next();
									groupValue = groups.getString(groupKey);
									listSame.add(gson.fromJson(groupValue, typeList));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Bad JSON stops before any marker is drawn; showError cancels the
						// spinner.
						showError("网络请求数据不完整,请联系开发");
						return;
					}
					
					// Singles are drawn before groups, and each group needs its own marker since
					// it is stored apart from the singles.
					initMap(list);
					initMapSame(listSame);
				} else if ("marketDetail".equals(param)) {
					List<MarketingPop> marketingPops = null;
					Gson gson = new Gson();
					Type type = new TypeToken<List<MarketingPop>>() {
					}.getType();
					marketingPops = gson.fromJson(result, type);
					// Only the first entry of the detail response is shown; an empty one shows the
					// placeholders.
					popView(markerClick,marketingPops.isEmpty() ? new MarketingPop() : marketingPops.get(0));
					
				}
			}
			// Reached for any code outside 1 to 3, so the spinner closes even when nothing was
			// parsed.
			if (wait != null) {
				wait.cancel();
			}
			break;
		}
	}

	protected void showError(String message) {
		if (wait != null) {
			wait.cancel();
		}
		showError(this, message);
	}

	protected void initMap(List<MarketingMapMsg> marketingMapMsgs) {
		for (Iterator<MarketingMapMsg> iterator = marketingMapMsgs.iterator(); iterator
				.hasNext();) {
			MarketingMapMsg info = iterator.next();
			// Single markers carry same=false and no name list.
			setMapMarker(info , false, null);
		}
	}
	
	protected void initMapSame(List<List<MarketingMapMsg>> lists) {
		for (int j = 0; j < lists.size(); j++) {
			List<MarketingMapMsg> group = lists.get(j);
			// A group is drawn as one marker at its first entry's coordinates, and that entry is
			// stored as the marker's "mk".
			MarketingMapMsg first = group.get(0);
			ArrayList<String> sameNames = new ArrayList<String>();
			for (Iterator<MarketingMapMsg> iterator = group.iterator(); iterator
					.hasNext();) {
				MarketingMapMsg entry = iterator.next();
				String name = entry.getBranchName();
				sameNames.add(name);
				// Every name in the group is stored, so a pick from the group's list can find its
				// entry.
				sameBranches.put(name, entry);
			}
			setMapMarker(first , true, sameNames);
		}
	}
	
	private void setMapMarker(MarketingMapMsg info, boolean same, ArrayList<String> sameNames) {
		// An entry with an empty latitude or longitude gets no marker; for a group, the first
		// entry's coordinates decide this for the whole group.
		if (CheckUtils.isEmpty(info.getLatitude()) || CheckUtils.isEmpty(info.getLongitude())) {
			return;
		}
		// LatLng takes latitude first, then longitude.
		LatLng latLng = new LatLng(Double.parseDouble(info.getLatitude()), Double.parseDouble(info.getLongitude()));
		MarkerOptions overlayOptions = new MarkerOptions().position(latLng).zIndex(5);
		overlayOptions.icon(mIconMaker);
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle bundle = new Bundle();
		bundle.putBoolean("same", same);
		bundle.putStringArrayList("sameNames", sameNames);
		bundle.putSerializable("mk", info);
		marker.setExtraInfo(bundle);
	}

	private void popView(Marker marker ,MarketingPop info) {
		// Centres the map on the tapped marker before the popup is placed.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
		
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.marker_map_pop, null);
		popupInfo(view, info);
		
		LatLng ll = marker.getPosition();
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		// Anchor is moved 24 dp up and 3 px right on screen, then mapped back to a LatLng; at
		// density 2 that is 48 px up.
		p.y -= (int)Math.ceil(24 * density);
		p.x += 3;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		
		BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
		// The view is drawn to a bitmap, so the whole popup acts as one click target that opens
		// the detail screen with the branch fields current at click time.
		InfoWindow mInfoWindow = new InfoWindow(bd, llInfo,(int)Math.ceil(-8 * density),
				new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						Intent intent = new Intent(MarketingMap.this,
								MarketingMapDetail.class);
						intent.putExtra("branchId", branchId);
						intent.putExtra("branchCode", branchCode);
						startActivity(intent);
					}
				});
		mBaiduMap.showInfoWindow(mInfoWindow);
		
	}

	private void popSameView(Marker marker , ArrayList<String> info) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.marker_map_pop_same, null);
		RelativeLayout rl = (RelativeLayout) view
				.findViewById(R.id.lay_info_window);
		// The popup is 150 dp wide and 35 dp tall per name plus 8 dp; at density 2 with 3 names
		// that is 300 by 226 px.
		rl.setLayoutParams(new LinearLayout.LayoutParams((int)Math.ceil(150 * density),(int)Math.ceil((info.size()*35+8) * density)));
		popupSameInfo(view,info);
		LatLng ll = marker.getPosition();
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		p.y -= (int)Math.ceil(24 * density);
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		// The live view is passed rather than a bitmap, so its list rows still take taps.
		InfoWindow mInfoWindow = new InfoWindow(view, llInfo,(int)Math.ceil(-10 * density));
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Holds the popup's child views, found once and kept in the view's tag.
	 */
	private class ViewHolder {
		TextView tv_title;
		TextView tv_ke;
		TextView tv_ctype;
		TextView tv_atype;
		TextView tv_zatype;
		TextView tv_money;
		ImageView look_detail;
		RelativeLayout lay_info_window;
	}

	protected void popupInfo(View view,MarketingPop info) {
		ViewHolder viewHolder;
		// popView inflates a fresh view on each call, so in that path the tag is null and the
		// lookups run every time.
		if (view.getTag() == null) {
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tv_ke = (TextView) view.findViewById(R.id.tv_ke);
			viewHolder.tv_ctype = (TextView) view.findViewById(R.id.tv_ctype);
			viewHolder.tv_atype = (TextView) view.findViewById(R.id.tv_atype);
			viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
			viewHolder.look_detail = (ImageView) view.findViewById(R.id.look_detail);
			viewHolder.lay_info_window = (RelativeLayout) view.findViewById(R.id.lay_info_window);
			viewHolder.tv_zatype = (TextView) view.findViewById(R.id.tv_zatype);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.tv_title.setText(branchName);
		// Each report field shows the placeholder text when empty; the money field is always
		// formatted instead.
		viewHolder.tv_ke.setText(CheckUtils.isEmpty(info.getCustNum())?"暂无":info.getCustNum());
		viewHolder.tv_ctype.setText(CheckUtils.isEmpty(info.getReportC())?"暂无":info.getReportC());
		viewHolder.tv_atype.setText(CheckUtils.isEmpty(info.getReportA())?"暂无":info.getReportA());
		viewHolder.tv_money.setText(CommonUtils.bigDecimalFormat(info.getRecorded()));
		viewHolder.tv_zatype.setText(CheckUtils.isEmpty(info.getReportZA())?"暂无":info.getReportZA());
	}

	protected void popupSameInfo(View view, final ArrayList<String> info) {
		ListView listView = (ListView)view.findViewById(R.id.same_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.market_maplist_item, info);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, final View view,
					int i, long l) {
				((TextView)view).setTextColor(getResources().getColor(R.color.white));
				String name = info.get(i);
				// Names come from the same group that filled sameBranches in initMapSame, so the lookup
				// uses the name exactly as listed.
				MarketingMapMsg mk = sameBranches.get(name);
				branchId = mk.getBranchId();
				branchName = mk.getBranchName();
				branchCode = mk.getBranchCode();
				// The detail load starts 200 ms after the tap; its reply opens the popup at
				// markerClick, which is still the group's marker.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						wait.show();
						AsyncLoader.getInstance(mContext).singleLoad(
								mContext, "marketDetail");
					}
				}, 200);
			}
		});
	}
}
