/*
 * Shows the details of one installation task fetched from the server by order id, and maps the
 * install address next to the device's own position. onCreate reads the intent extras and wires
 * the title bar in initView, then initData starts the "installDetailList" request. onRun posts the
 * order id, and onFinish parses the JSON reply into an InstallreprotInfo. initViewData fills the
 * text views, keeps the task id and address, and calls initMap. initMap starts a location client;
 * its first fix triggers geocoding of the address, and the geocode result places both markers.
 * When status is "23", the title bar's right button opens a yes/no dialog that starts
 * InstallAlertDialog; whatever that returns ends this screen.
 */
package com.renvovik.oppein.ui.install;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.InstallreprotInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.ui.approval.ApprovalOrderDetailActivity;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * AsyncLoader calls onRun to perform the request for an action name, and calls onFinish with the
 * response code, the body and the same action name.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class InstallDetailActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener {

	private TitleBarView titleView;
	private String orderId;
	private WaitAnimation wait;
	
	private  TextView ins_name_tv;
	private  TextView ins_phone_tv;
	private  TextView ins_adds_tv;
	private  TextView ins_shop_tv;
	private  TextView ins_level_tv;
	private  TextView ins_peer_tv;
	private  TextView ins_designer_tv;
	private TextView  order_remark_tv;
	private  TextView setup_time_tv;
	private  TextView ins_time_tv;
	private  TextView ins_engineer_tv;
	private  TextView ins_vehicle_tv;
	private  TextView ins_matter_tv;
	private  TextView ins_byjob_tv;
	
	private  TextView ins_call_phone;
	
	private InstallreprotInfo  info;
	
	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;
	private LocationClient mLocClient;
	/**
	 * Makes only the first location fix start geocoding; every later fix is ignored.
	 */
	boolean isFirstLoc = true;
	/**
	 * Set from the first fix and used both as the second marker and as one corner of the bounds.
	 */
	private  LatLng mylocation;
	private GeoCoder mSearch = null;

	private String status;
	private String toActivity;
	/**
	 * Task id from the loaded detail, forwarded to InstallAlertDialog; it stays null until a
	 * detail response has been parsed.
	 */
	private String id;
	private InstallDetailActivity mContext;
	/**
	 * Install address kept as the geocoding query for when the first location fix arrives.
	 */
	private String toAdress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_install_detail);
		initView();
		initData();
	}

	private void initData() {
		wait = new WaitAnimation(this);
		wait.show();
		// The action name must match the strings checked in onRun and onFinish, or the reply is
		// dropped.
		AsyncLoader.getInstance(this).singleLoad(this, "installDetailList");
	}

	
	private void initView() {
		// orderId is the only request parameter; status and toActivity only drive the title bar
		// and are passed on to linked screens.
		orderId = getIntent().getStringExtra("orderId");
		status = getIntent().getStringExtra("status");
		toActivity = getIntent().getStringExtra("toActivity");
		mMapView = (MapView) findViewById(R.id.mapView);
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		
		// The same status check also gates the button's click handler, so other statuses show a
		// dimmed icon that does nothing.
		if("23".equals(status)){//如果状态为23，右上角显示回报按钮
			titleView.setBtnRight(R.drawable.icon_huibao);
		}else{
			titleView.setBtnRight(R.drawable.icon_huibao_hui);
		}
		
		if("unfinish".equals(toActivity)){//如果为未完成列表信息  左上角显示标题为“安装任务列表”
			titleView.getBackDescribe().setText("安装任务列表");
			
		}else if("finish".equals(toActivity)){
			titleView.getBackDescribe().setText("安装完成任务列表");
		}
		titleView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳到回报信息界面
				if("23".equals(status)){
					// Kept in a field so the two button listeners can cancel it before starting
					// the next screen.
					alertDialog = new AlertDialog.Builder(mContext).create();
					alertDialog.show();
					Window window = alertDialog.getWindow();
					// The custom layout is set after show(), so the dialog's own layout, installed
					// when it is first shown, does not replace it.
					window.setContentView(R.layout.alertdailog_approval);
					TextView alertText = (TextView) window
							.findViewById(R.id.approval_alert_tv);
					alertText.setText("此次安装是否安装完成？");
					Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
					alert_ok.setText("是");
					Button cancel = (Button) window.findViewById(R.id.alert_cancel);
					cancel.setText("否");

					alert_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
							// Request code 1 means "yes" and 2 means "no", but onActivityResult
							// ignores the codes and reads only the reportType extra.
							startActivityForResult(new Intent(mContext,
									InstallAlertDialog.class)
							.putExtra("id", id).putExtra("orderId", orderId).putExtra("type", "ok"), 1);
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
							startActivityForResult(new Intent(mContext,
									InstallAlertDialog.class)
							.putExtra("id", id).putExtra("orderId", orderId).putExtra("type", "cancel"),2);
						}
					});
				}
			}
		});
		
		ins_name_tv = (TextView) findViewById(R.id.ins_name_tv);
		ins_phone_tv = (TextView) findViewById(R.id.ins_phone_tv);
		ins_adds_tv = (TextView) findViewById(R.id.ins_adds_tv);
		ins_shop_tv = (TextView) findViewById(R.id.ins_shop_tv);
		ins_level_tv = (TextView) findViewById(R.id.ins_level_tv);
		ins_peer_tv = (TextView) findViewById(R.id.ins_peer_tv);
		ins_designer_tv = (TextView) findViewById(R.id.ins_designer_tv);
		
		order_remark_tv = (TextView) findViewById(R.id.order_remark_tv);
		setup_time_tv = (TextView) findViewById(R.id.setup_time_tv);
		ins_time_tv = (TextView) findViewById(R.id.ins_time_tv);
		ins_engineer_tv = (TextView) findViewById(R.id.ins_engineer_tv);
		ins_vehicle_tv = (TextView) findViewById(R.id.ins_vehicle_tv);
		ins_matter_tv = (TextView) findViewById(R.id.ins_matter_tv);
		ins_byjob_tv = (TextView) findViewById(R.id.ins_byjob_tv);
		ins_call_phone = (TextView) findViewById(R.id.ins_call_phone);
		
		// Underlined text makes the label look like a link.
		ins_call_phone.setText(Html.fromHtml("<u>拨打<u>"));
	}
	
	public AlertDialog alertDialog;
	/**
	 * 查看订单详情
	 */
	public void ins_order_list(View v) {
		Intent intent = new Intent(mContext, ApprovalOrderDetailActivity.class);
		intent.putExtra("orderId", orderId).putExtra("toActivity", toActivity);
		startActivity(intent);
	}

	/**
	 * 查看历史回报信息
	 */
	public void ins_history_list(View v) {
		Intent intent = new Intent(mContext, InstallHistoryActivity.class);
		intent.putExtra("orderId", orderId).putExtra("toActivity", toActivity);
		startActivity(intent);
	}
	
	@Override
	public String onRun(String action) throws Exception {
		String returningStr = null;
		if ("installDetailList".equals(action)) {
			HashMap<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("orderId", orderId);
			// Returns null for any other action, and onFinish then skips parsing.
			returningStr = HttpRequestUtils.doPost(ConstParam.installinfoURL,reqParams);
		}
		return returningStr;
	}

	@Override
	public void onFinish(int responseCode, String returnedValue,String requestedAction) throws UnsupportedEncodingException {
		// Codes 1 to 3 show a message, which also cancels the wait animation; any other code,
		// including non-200 ones, only cancels the animation.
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
    		// 当返回码为200时 处理结果
            if (responseCode == 200) {
            	if(returnedValue!=null){
            		if ("installDetailList".equals(requestedAction)) {
            			Gson gson = new Gson();
            			// The parsed object is stored in info, and every detail field below comes
            			// from it.
            			info = gson.fromJson(returnedValue, InstallreprotInfo.class);
    					initViewData(info);
    				}
            	}
            }
            
            if (wait != null) {
                wait.cancel();
            }
            break;
        }
	}
	
	/**
	 * 初始化界面信息
	 */
	private void initViewData(InstallreprotInfo infos) {
		
		ins_name_tv.setText(infos.getCustName());
		ins_phone_tv.setText(infos.getPhone());
		ins_adds_tv.setText(infos.getAddress());
		ins_shop_tv.setText(infos.getBranchName());
		ins_level_tv.setText(infos.getCustLevel());
		ins_peer_tv.setText(infos.getSourceName());
		ins_designer_tv.setText(infos.getDesignerName());
		
		order_remark_tv.setText(infos.getRemark());
		// If the formatter throws, the raw server string is shown instead; a date it cannot parse
		// appears exactly as received.
		String installDate = null;
		try {
			installDate = CommonUtils.getfromatDate5(infos.getInstallDate());
		} catch (Exception e) {
			installDate = infos.getInstallDate();
		}
		setup_time_tv.setText(installDate);
		
		String visitDate =null;
		try {
			visitDate = CommonUtils.getfromatDate9(infos.getVisitDate());
		} catch (Exception e) {
			visitDate = infos.getVisitDate();
		}
		ins_time_tv.setText(visitDate);
		ins_engineer_tv.setText(infos.getInstallerNames());
		ins_vehicle_tv.setText(infos.getCar());
		ins_matter_tv.setText(infos.getContent());
		ins_byjob_tv.setText(infos.getByJob());
		// Assigned here, so the report dialog only gets a task id after a successful load.
		id = infos.getId();
		
		// Stored before initMap so the address is ready when the first location fix starts
		// geocoding.
		toAdress = infos.getAddress();

		initMap();
		//客户电话
		ins_call_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the number as it is displayed; an empty field shows a toast instead of
				// placing a call.
				String phone = ins_phone_tv.getText().toString();
				if(phone == null || phone.length() == 0){
					Toast.makeText(mContext, "电话号码为空！", Toast.LENGTH_SHORT).show();
				}else{
					// ACTION_CALL places the call directly rather than opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned intent counts; the request and result codes are printed but never
		// checked.
		if(data != null){
			System.out.println(requestCode + " " +resultCode+ " " +data.getStringExtra("reportType"));
			String result =  data.getStringExtra("reportType");
			if("success".equals(result)){
				showError("提交成功！");
			}else if("fail".equals(result)){
				showError("提交失败！");
			}
			// The one-second delay keeps the success or failure message visible before the screen
			// closes.
			titleView.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
	}
	
	private void initMap() {
		// Map and location setup is posted to the UI thread, because it is started from the
		// network completion path.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMapView.showScaleControl(false);// 隐藏比例尺
				mMapView.showZoomControls(false);//隐藏地图缩放按钮
				mBaidumap = mMapView.getMap();//获得baiduMap对象
				// With all gestures off, the map is a static preview.
				mBaidumap.getUiSettings().setAllGesturesEnabled(false);//不允许任何手势
				// 开启定位图层
				mBaidumap.setMyLocationEnabled(true);
				// 定位初始化
				mLocClient = new LocationClient(mContext);
				mLocClient.registerLocationListener(new MyLocationListenner());
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				// bd09ll coordinates match the map's own, and the address option supplies the city
				// that the geocode query needs.
				option.setCoorType("bd09ll"); // 设置坐标类型
				option.setIsNeedAddress(true);// 需要地址, 地理编码用所在城市
				mLocClient.setLocOption(option);
				mLocClient.start();
				
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
			}
		});
	}
	
	/**
     * 显示自定义信息
     */
    protected void showError(String message) {
        // Cancels the wait animation first, then delegates to the base class overload that takes a
        // context.
        if (wait != null) {
            wait.cancel();
        }
        this.showError(this, message);
    }
    
    @Override
	protected void onDestroy() {
    	// 详情加载失败时定位和检索未初始化
    	if (mLocClient != null) {
    		mLocClient.stop();
    	}
    	if (mSearch != null) {
    		mSearch.destroy();
    	}
		super.onDestroy();
	}
    
    /**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// The flag is cleared before geocoding, so repeated fixes cannot queue further
			// searches.
			if (isFirstLoc) {
				isFirstLoc = false;
				mylocation = new LatLng(location.getLatitude(), location.getLongitude());
				
				//地理编码   将安装地址编码为坐标   在地图中标注
				mSearch.geocode(new GeoCodeOption().city(location.getCity()).address(toAdress));
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
		/**
		 * 地理编码结果   安装地址的坐标与我的位置   在地图中标注
		 */
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

			// A failed or empty search leaves the map without markers and shows a toast.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Clears earlier markers so results do not pile up.
			mBaidumap.clear();
			// 地理编码  获得安装地址坐标
			LatLng resultLatlng = result.getLocation();
			//两个点的经纬度   设置地图显示范围
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(mylocation).include(resultLatlng).build();
			//安装地址标注
			mBaidumap.addOverlay(new MarkerOptions().position(resultLatlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
			//我的位置标注
			mBaidumap.addOverlay(new MarkerOptions().position(mylocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
			
			
			// Only the centre moves to the midpoint of the two points; the zoom level stays as it
			// was.
			mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(bounds.getCenter()));
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
			mBaidumap.clear();
			mBaidumap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding)));
			mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			Toast.makeText(mContext, result.getAddress(),
					Toast.LENGTH_LONG).show();
			
		}
	}
	
}
