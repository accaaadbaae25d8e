/*
 * Shows a map of allowed check-in sites and lets the user clock in (morning) or clock out
 * (afternoon) only within 500 m of the nearest site. onCreate sets up the map and a location
 * client, then asks the server for the sites, sign times and today's state through AsyncLoader.
 * onRun builds each POST on the loader's side and onFinish handles the reply. After a successful
 * sign the site request is sent again, which refreshes the state and the colored time labels. A
 * server reply of code 3 or 4 opens a dialog that sets a flag and resubmits the same request.
 */
package com.renvovik.oppein.ui.sign;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.SignAddress;
import com.renvovik.oppein.entity.SignInitializeInfo;
import com.renvovik.oppein.entity.SignTime;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.MyOrientationListener;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.datepicker.SelectBirthday;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener {

	private SignActivity mContext;
	private TextView morning_tag_tv;
	private TextView afternoon_tag_tv;
	private SelectBirthday birth;
	private WaitAnimation wait;
	private MapView mMapView = null; // 百度地图view
	private BaiduMap mBaiduMap = null; // 百度地图
	private LocationClient mLocClient; // 定位用的
	private MyOrientationListener myOrientationListener;// 方向传感器X方向的值
	private static final double DISTANCE = 500.0;// 签到范围(单位米)
	/**
	 * Static, so a fix from an earlier instance of this activity stays visible until the first new
	 * callback replaces it; it is null before any fix has been received.
	 */
	private static BDLocation bdLocation; // 接收到的当前位置点
	/**
	 * Set from the first entry of the server's time list and expected to hold colon-separated time
	 * parts; setTimeColor parses it.
	 */
	public String MORINGTIME; // 接收到的上班时间
	public String AFTERNOONTIME; // 接收到的下班时间
	/**
	 * Null until the site reply arrives, and replaced with a new list on each refresh; checkSign
	 * returns silently while it is null or empty.
	 */
	private List<LatLng> latLngs;
	private LatLng mylocation;
	/**
	 * Null before the first site reply, so neither sign button is blocked until then.
	 */
	private String state; // 签到状态
	public AlertDialog alertDialog;
	/**
	 * Sent as the "flag" field of both sign requests; abnormalSign sets it to "3" on confirm, and
	 * it keeps that value for later requests in this activity.
	 */
	private String isWeek = ""; // 工作日(签到)
	/**
	 * Sent as the "night" field of the afternoon request; abnormalSign sets it to "4" on confirm
	 * and resets it only on cancel.
	 */
	private String night = ""; // 正常休息(签退)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		mContext = this;
		// initView must run before initLocationMap, because the map setup reads mMapView found
		// here.
		initView();
		// 初始化地图,方向传感器
		initLocationMap();
		// 请求签到地址点
		wait.show();
		AsyncLoader.getInstance(this).singleLoad(this, "addressSign");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		wait = new WaitAnimation(this);
		morning_tag_tv = (TextView) findViewById(R.id.morning_tag_tv);
		afternoon_tag_tv = (TextView) findViewById(R.id.afternoon_tag_tv);
		mMapView = (MapView) findViewById(R.id.mapView);
	}

	/**
	 * 签到签退等操作
	 * 
	 * @param view
	 */
	public void signClick(View view) {
		switch (view.getId()) {
		case R.id.morning_rl:
			// States "2" and "4" both already include the morning check-in, so only states "3" and
			// null or unknown values reach the distance check.
			if ("2".equals(state) || "4".equals(state)) {
				showError(mContext, "\u5f53\u5929\u4e0a\u73ed\u5df2\u7b7e\u5230,\u8bf7\u52ff\u91cd\u590d\u7b7e\u5230\uff01");
			} else {
				checkSign("signMorning");
			}
			break;
		case R.id.afternoon_rl:
			// 当前状态值3或者4说明当天签退完成,请勿重复签退
			if ("3".equals(state) || "4".equals(state)) {
				showError(mContext, "\u5f53\u5929\u4e0b\u73ed\u5df2\u7b7e\u5230,\u8bf7\u52ff\u91cd\u590d\u7b7e\u5230\uff01");
			} else {
				checkSign("signAfternoon");
			}

			break;
		case R.id.overtime_rl:
		case R.id.leave_rl:
		case R.id.evection_rl:
			showError(mContext, "\u8be5\u529f\u80fd\u6682\u672a\u5f00\u653e");
			break;
		case R.id.node_rl:
			Intent intent = new Intent(this, SignDetailActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查签到,并签到
	 * 
	 * @param params
	 *            signMorning 或 signAfternoon
	 */
	private void checkSign(String params) {
		// 0:距离为500米以内 ,1:超出范围 ,2定位不成功
		int code = 100;
		// The smallest distance to any site is found by taking the first value and then keeping
		// any smaller one. For example, sites 800 m and 300 m away give 800 and then 300, so code
		// becomes 0.
		double distance = 0;
		// A longitude of exactly 0 is treated the same as having no fix, which leads to code 2.
		if (null != bdLocation && bdLocation.getLongitude() != 0) {
			if (latLngs != null && latLngs.size() != 0) {
				for (LatLng la : latLngs) {
					// Measured from the fix that the sign request sends.
					double d = DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), la);
					if (0 == distance) {
						distance = d;
					}
					if (d < distance) {
						distance = d;
					}
				}
				// 距离标志
				code = distance <= DISTANCE ? 0 : 1;
				System.out.println(code + "=======\u7b7e\u5230\u8ddd\u79bb========>" + distance);
			} else {
				// With no sites loaded there is no message, and the wait animation is not shown.
				return;
			}
		} else { // 定位不成功
			code = 2;
		}
		switch (code) {
		case 0:
			if ("signMorning".equals(params)) {
				wait.show();
				AsyncLoader.getInstance(this).singleLoad(this, "signMorning");
			} else if ("signAfternoon".equals(params)) {
				wait.show();
				AsyncLoader.getInstance(this).singleLoad(this, "signAfternoon");
			}
			break;
		case 1:
			showError(mContext, "\u8d85\u51fa\u7b7e\u5230\u8303\u56f4\uff01");
			break;
		case 2:
			showError(mContext, "\u5b9a\u4f4d\u672a\u6210\u529f\uff0c\u7a0d\u540e\u91cd\u8bd5\u6253\u5361\uff01");
			break;
		default:
			break;
		}

	}

	/**
	 * 网络数据请求
	 */
	@Override
	public String onRun(String param) throws Exception {
		String ret = null;
		// Each branch is chosen by whether its literal starts with param. The three names this
		// class passes equal the literals, so each one selects its own branch. Both sign branches
		// read bdLocation, so they depend on checkSign having seen a non-null fix.
		if ("addressSign".startsWith(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			ret = HttpRequestUtils.doPost(ConstParam.signAddressURL, map);
		} else if ("signMorning".startsWith(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("userId", userId);
			map.put("flag", isWeek);
			map.put("upLongitude", String.valueOf(bdLocation.getLongitude())); // 经度
			map.put("upLatitude", String.valueOf(bdLocation.getLatitude()));// 纬度
			// The address text comes from setIsNeedAddress(true) in initLocationMap.
			map.put("upSignSite", String.valueOf(bdLocation.getAddrStr()));// 地址
			ret = HttpRequestUtils.doPost(ConstParam.signURL, map);
		} else if ("signAfternoon".startsWith(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("userId", userId);
			map.put("flag", isWeek);
			map.put("night", night);
			map.put("downLongitude", String.valueOf(bdLocation.getLongitude())); // 经度
			map.put("downLatitude", String.valueOf(bdLocation.getLatitude()));// 纬度
			map.put("downSignSite", String.valueOf(bdLocation.getAddrStr()));// 地址
			ret = HttpRequestUtils.doPost(ConstParam.signURL, map);
		}
		return ret;
	}

	@Override
	public void onFinish(int respond, String result, String param) throws UnsupportedEncodingException {
		// Codes 1, 2 and 3 from the loader are failure paths; each cancels the wait animation and
		// shows a message. Any other code is handled as a reply body.
		switch (respond) {
		case 1: {
			if (wait != null && wait.isShowing()) {
				wait.cancel();
			}
			showError(mContext, "\u670d\u52a1\u7aef\u5f02\u5e38\uff0c\u8bbf\u95ee\u51fa\u9519");
			break;
		}
		case 2: {
			if (wait != null && wait.isShowing()) {
				wait.cancel();
			}
			showError(mContext, "\u8fde\u63a5\u670d\u52a1\u7aef\u5f02\u5e38,\u8bf7\u68c0\u67e5\u8bbe\u5907\u7f51\u7edc");
			break;
		}
		case 3: {
			if (wait != null && wait.isShowing()) {
				wait.cancel();
			}
			showError(mContext, "\u7f51\u7edc\u8bf7\u6c42\u6570\u636e\u4e0d\u5b8c\u6574,\u8bf7\u8054\u7cfb\u5f00\u53d1");
			break;
		}
		default: {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// 如果签到地址查询
					if ("addressSign".equals(param)) {
						Gson gosn = new Gson();
						// The same body is parsed twice: once into a JSONObject, so malformed text
						// falls into the JSONException catch, and once by Gson into the typed
						// object.
						SignInitializeInfo sinfo = gosn.fromJson(result, SignInitializeInfo.class);
						// 保存当前签到状态值
						state = sinfo.getState();
						// 初始化地图上的点
						initTagMap(sinfo.getAddress());
						// 初始化上下班时间
						List<SignTime> signTimes = sinfo.getTime();
						// This assumes the time list has at least two entries, in the order
						// morning then afternoon.
						MORINGTIME = signTimes.get(0).getMVALUE();
						AFTERNOONTIME = signTimes.get(1).getMVALUE();
						// 并判断是否已经签到,上下班打卡签到时间和状态,2:上午签到成功[当天上班签到成功]，3:下午签退成功[当天下班签退成功]，4:两个都已经签到完毕[签到成功]
						try {
							if ("2".equals(state)) {
								String upSignTime = sinfo.getSign().getUpSignTime();
								String upSignText = CommonUtils.getfromatDate12(upSignTime);
								morning_tag_tv.setText(upSignText);
								setTimeColor(upSignText, morning_tag_tv, 0);
							} else if ("3".equals(state)) {
								String downSignTime = sinfo.getSign().getDownSignTime();
								String downSignText = CommonUtils.getfromatDate12(downSignTime);
								afternoon_tag_tv.setText(downSignText);
								setTimeColor(downSignText, afternoon_tag_tv, 1);
							} else if ("4".equals(state)) {
								String upSignTime = sinfo.getSign().getUpSignTime();
								String upSignText = CommonUtils.getfromatDate12(upSignTime);
								morning_tag_tv.setText(upSignText);
								String downSignTime = sinfo.getSign().getDownSignTime();
								String downSignText = CommonUtils.getfromatDate12(downSignTime);
								afternoon_tag_tv.setText(downSignText);
								setTimeColor(downSignText, afternoon_tag_tv, 1);
								setTimeColor(upSignText, morning_tag_tv, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (param.startsWith("sign")) { // 签到或者签退
						// getString throws JSONException when "result" or "msg" is missing; the
						// outer catch then swallows it, and the finally block hides the wait
						// animation.
						String code = object.getString("result");
						String msg = object.getString("msg");
						if ("1".equals(code)) {
							if (param.endsWith("Morning")) {
								morning_tag_tv.setText("\u5df2\u7b7e\u5230");
							} else if (param.endsWith("Afternoon")) {
								afternoon_tag_tv.setText("\u5df2\u7b7e\u9000");
							}
							showError(mContext, msg);
							wait.show();
							// Asking for the sites again refreshes state, so the duplicate-sign
							// guard in signClick and the label colors reflect the new sign.
							AsyncLoader.getInstance(this).singleLoad(this, "addressSign");
						} else if ("2".equals(code)) {
							showError(mContext, msg);
						} else if ("3".equals(code)) {
							abnormalSign(code, msg, param);
						} else if ("4".equals(code)) {
							abnormalSign(code, msg, param);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This runs after every parsed reply, including the success branch above,
					// which has just called wait.show().
					if (wait != null && wait.isShowing()) {
						wait.cancel();
					}
				}
			} else {
				showError(mContext, "\u670d\u52a1\u7aef\u5f02\u5e38\uff0c\u8bbf\u95ee\u51fa\u9519");
				if (wait != null && wait.isShowing()) {
					wait.cancel();
				}
			}
			break;
		}
		}
	}

	/**
	 * 异常签到
	 * 
	 * @param code
	 * @param msg
	 */
	private void abnormalSign(final String code, String msg, final String param) {
		// The button label defaults to a generic text, and codes 3 and 4 replace it. Each code
		// also stores its flag before the dialog appears, so the resubmitted request in onRun
		// carries it.
		String ok = "\u8bbe\u7f6e";
		if ("4".equals(code)) {
			night = code;
			ok = "\u7b7e\u9000";
		} else if ("3".equals(code)) {
			isWeek = code;
			ok = "\u7b7e\u5230";
		}
		// The dialog cannot be dismissed by back or an outside touch, so the user must choose
		// confirm or cancel, and cancel clears the flag.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alertdailog_approval);
		TextView approval_alert_tv = (TextView) window.findViewById(R.id.approval_alert_tv);
		approval_alert_tv.setText(msg);
		Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
		alert_ok.setText(ok);
		alert_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				wait.show();
				// Code 4 always resubmits the afternoon request with night set. Code 3 repeats
				// whichever request produced it, now with flag set.
				if ("4".equals(code)) {
					// 设置夜班休息
					AsyncLoader.getInstance(mContext).singleLoad(SignActivity.this, "signAfternoon");
				} else if ("3".equals(code)) {
					// 保存非工作日
					if ("signMorning".equals(param))
						AsyncLoader.getInstance(mContext).singleLoad(SignActivity.this, "signMorning");
					else if ("signAfternoon".equals(param))
						AsyncLoader.getInstance(mContext).singleLoad(SignActivity.this, "signAfternoon");
				} else if ("10".equals(code)) {
					alertDialog.cancel();
					if (wait != null && wait.isShowing()) {
						wait.cancel();
					}
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			}
		});

		Button cancel = (Button) window.findViewById(R.id.alert_cancel);
		cancel.setText("\u53d6\u6d88");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				if ("4".equals(code)) {
					// Clearing the flag here keeps a declined choice out of later requests.
					night = "";
				} else if ("3".equals(code)) {
					isWeek = "";
				}
			}
		});

	}

	/**
	 * 判断签到时间正确性,是否在以外出现变红
	 * 
	 * @param tim
	 * @param tv
	 * @param mor_aft
	 */
	private void setTimeColor(String tim, TextView tv, int mor_aft) {
		// Both times are cut at their last colon, colons are removed, and the result is compared
		// as an integer. For example, a standard of "09:00:00" gives 900 and an actual of
		// "08:55:12" gives 855, so the morning label turns green. A late morning sign or an early
		// afternoon sign takes the other color. A string with no colon makes substring throw.
		if (mor_aft == 0) {
			// 上班签到
			String standardDigits = MORINGTIME.substring(0, MORINGTIME.lastIndexOf(":")).replace(":", "");
			String actualDigits = tim.substring(0, tim.lastIndexOf(":")).replace(":", "");
			int standard = Integer.valueOf(standardDigits);
			int actual = Integer.valueOf(actualDigits);
			if (actual <= standard) {
				tv.setTextColor(getResources().getColor(R.color.text_green));
			} else {
				tv.setTextColor(getResources().getColor(R.color.viewfinder_laser));
			}
		} else if (1 == mor_aft) {
			// 下班签退
			String standardDigits = AFTERNOONTIME.substring(0, AFTERNOONTIME.lastIndexOf(":")).replace(":", "");
			String actualDigits = tim.substring(0, tim.lastIndexOf(":")).replace(":", "");
			int standard = Integer.valueOf(standardDigits);
			int actual = Integer.valueOf(actualDigits);
			// For a sign-out the time passes when it is at or after the standard time, the reverse
			// of the morning test.
			if (actual >= standard) {
				tv.setTextColor(getResources().getColor(R.color.text_green));
			} else {
				tv.setTextColor(getResources().getColor(R.color.viewfinder_laser));
			}
		}

	}

	/**
	 * 初始化地图标记点并加载
	 * 
	 * @param sAdds
	 */
	private void initTagMap(List<SignAddress> sAdds) {
		// 定义Maker坐标点
		latLngs = new ArrayList<LatLng>();
		// Each site gets a marker and an info window. The window is a Button rendered to a bitmap
		// showing the site name and drawn 47 pixels above the point. Markers are added without
		// clearing the earlier ones.
		for (SignAddress sa : sAdds) {
			LatLng latsa = new LatLng(sa.getLatitude(), sa.getLongitude());
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_sign_make);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions option = new MarkerOptions().position(latsa).icon(bitmap);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
			latLngs.add(latsa);
			Button button = new Button(getApplicationContext());
			button.setBackgroundResource(R.drawable.popup);
			button.setText(sa.getSignSite());
			button.setTextColor(getResources().getColor(R.color.map_grey));
			button.setTextSize(14);
			// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), latsa, -47, null);
			// 显示InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/**
	 * 初始化地图和定位
	 */
	private void initLocationMap() {
		// 不显示比例尺
		mMapView.showScaleControl(false);
		// 不显示缩放按钮
		mMapView.showZoomControls(false);
		// 初始化对象BaiduMap
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.5f));
		// 获取地图列表的UI控制器
		UiSettings uiset = mBaiduMap.getUiSettings();
		// 拖动缩放都可以
		uiset.setAllGesturesEnabled(true);
		// 控制百度地图显示自己当前位置范围,该方法可以控制是否显示当前位置图层。如果设为 false，则地图上不会显示当前位置图层，也无法从地图上监听到跟随态下的方向改变事件。
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(mContext);

		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes use bd09ll coordinates, the same system as the site coordinates that DistanceUtil
		// compares them with.
		option.setCoorType("bd09ll");
		// A scan span of 3000 ms asks for a new fix about every three seconds, so bdLocation keeps
		// being refreshed while the activity lives.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 方向传感器X方向的值
		myOrientationListener = new MyOrientationListener(getApplicationContext());

	}

	/***
	 * 实现定位回调监听
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Every fix replaces the orientation callback with one that captures this fix. The map's
		 * own-location layer therefore always shows the latest position with the current heading,
		 * in following mode.
		 */
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// mapView 销毁后不再处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// 更新上传位置
			bdLocation = location;
			// 开启方向传感器监听
			myOrientationListener.start();
			final BDLocation finalLocation = location;
			myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
				@Override
				public void onOrientationChanged(float x) {
					int mXDirection = (int) x;
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder().accuracy(finalLocation.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(mXDirection).latitude(finalLocation.getLatitude())
							.longitude(finalLocation.getLongitude()).speed(finalLocation.getSpeed()).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);
					// 设置自定义图标
					BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_sign_my);
					MyLocationConfiguration config = new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
					mBaiduMap.setMyLocationConfigeration(config);
					System.out.println("========mXDirection=======>" + mXDirection);
					// mylocation is only written here; checkSign measures from bdLocation instead.
					mylocation = new LatLng(finalLocation.getLatitude(), finalLocation.getLongitude());
				}
			});

		}

		/**
		 * This has no body, so POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Returns a new bitmap rotated clockwise by degree, with filtering on.
	 */
	public Bitmap rotateBitmap(float degree, int res) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);// 按degree顺时针旋转
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sign_my);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	protected void onDestroy() {
		// 停止定位
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		// 销毁地图
		mMapView.onDestroy();
		// Setting this to null makes any late onReceiveLocation call return early.
		mMapView = null;
		// 关闭方向传感器
		myOrientationListener.stop();
		super.onDestroy();
	}

}
