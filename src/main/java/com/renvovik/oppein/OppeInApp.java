/*
 * The application object sets up process-wide state when it is created. It stores display metrics
 * in static fields and prepares the Controller and the SQLite helper on a background thread. On
 * the main thread it starts the chat helper with auto-login off, then the map SDK with a receiver
 * for its error broadcasts, then the push service. Static fields hold the logged-in user's
 * identity and the contact maps for every screen. It also tracks open activities, keeping one per
 * class name, so exit() can finish them all, and it derives a device identifier.
 */
package com.renvovik.oppein;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.renvovik.core.base.Controller;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.db.SQLiteHelper;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.imchathx.HXSDKHelper;
import com.renvovik.oppein.utils.LockPatternUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OppeInApp  extends Controller {
	public static   String UserId;//数据库登录之后关联的id
	public static   String loginName;//手机号
	public static   String username;//用户名
	public static  List<String> mainPic=null;// 主页轮播图片
	@SuppressWarnings({"rawtypes"})
	public static  List<Activity> acm=new ArrayList<Activity>();//管理页面销毁
	@SuppressWarnings("rawtypes")
	public static LinkedHashMap<String, List<OppeninUser>> maps=new LinkedHashMap<String, List<OppeninUser>>();//key值是字母
	public static  HashMap<String, OppeninUser> opUserMaps = new HashMap<String, OppeninUser>();//key值是oppein_id
	public static   String usercode;//当前登录人标签
	public static   String phone;//当前登录人手机号
	public static String departMent ; //当前部门代号
	/**
	 * Copied from scaledDensity in onCreate; it stays 0 until then, as width and height do.
	 */
	public static float markCoefficient = 0.0f;
	public static int width = 0;
    public static int height = 0;
	/**
	 * Set at the start of onCreate, so getInstance returns null before the application is created.
	 */
	private static OppeInApp mInstance = null;
	/**
	 * Created when the class loads, so the chat methods below can reach it even before onCreate
	 * runs.
	 */
	public static HXSDKHelper hxSDKHelper = new HXSDKHelper();
	private static LockPatternUtils mLockPatternUtils;
	public static SQLiteHelper sqlite;
	private SDKReceiver mReceiver;
	public static Map<String,Object> mapMainNotifi=new HashMap<String,Object>();
	public static String uuid=null;
	@Override
	public void onCreate() {
	    super.onCreate(); 
	    mInstance = this;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dm);
		markCoefficient = dm.scaledDensity;
		width = dm.widthPixels;
		height = dm.heightPixels;
		// The Controller and database set-up runs off the main thread, so sqlite can still be null
		// just after onCreate returns.
		new Thread(new Runnable() {
			public void run() {
				initDataManager(mInstance);
			}
		}).start();
		// These calls run on the main thread right after the background thread starts, so their
		// order relative to initDataManager is not fixed.
		initHX(mInstance);
		initEngineManager(mInstance);
		// Debug logging is turned off before init so it applies from the first call.
		JPushInterface.setDebugMode(false); 	//关闭调试日志
        JPushInterface.init(this);     		//初始化极光推送       
	}
	
	private void initHX(Context context) {

		// 关闭自动登录
		EMChat.getInstance().setAutoLogin(false);
		hxSDKHelper.onInit(context);
	}
	
	public void initDataManager(Context context) {
		Controller.getInstance().prepare(getApplicationContext(), new String[]{"PRE_OPPEIN", "oppein", "config.properties"});
		sqlite = SQLiteHelper.getInstance(context);  
	}
	public void initEngineManager(Context context) {
		try {
		    
			SDKInitializer.initialize(this);
            //注册SDK广播监听者 
			IntentFilter iFilter = new IntentFilter();
            // These two literal actions must match the strings that SDKReceiver compares against.
            iFilter.addAction("permission check error");
            iFilter.addAction("network error");
            mReceiver = new SDKReceiver();   //注册BroadCastReceiver
            registerReceiver(mReceiver, iFilter);
        }
        catch (Exception e) {
            e.printStackTrace();
        
        }
	}
	
	public static OppeInApp getInstance(){
		return mInstance;
	}
	//页面管理，同类页面只保留一个
	@SuppressWarnings("rawtypes")
	public  void addActivityManager(Activity activity){
		// An empty list takes the activity directly.
		if(acm.size() == 0) {
			acm.add(activity);
		}else{
		// Re-adding an instance that is already tracked does nothing.
		if (acm.contains(activity)) {
			return;
		} else {
			// isNewActivity returns true only when no page with the same class name is listed.
			// Otherwise it has already added the activity itself.
			if (isNewActivity(activity)) {
				acm.add(activity);
			}
		}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private boolean isNewActivity(Activity activity) {
		boolean flag = true;
		for (int i = 0; i < acm.size(); i++) {
			if (activity.getClass().getSimpleName().equals(acm.get(i).getClass().getSimpleName())) {
				flag = false;
				acm.get(i).finish();
				acm.remove(i);
				acm.add(activity);
				break;
			}
		}
		return flag;
	}
	
   
    //清除登录信息
	public static void deleteLogin(){
		// Clears the chat login, then resets the counter stored under loginName + "failec" to 0. A
		// failure from the preference store is only printed.
		hxSDKHelper.deleteLogin();
		try {
			Path.ph.setInt(loginName+"failec", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    /**
     * Finishes every tracked activity in list order, then empties both contact maps.
     */
    public static void exit(){//退出应用
    	for (int i = 0; i < acm.size(); i++) {// 关闭所有页面
			acm.get(i).finish();
		}
    	if (opUserMaps != null) {
			opUserMaps.clear();
		}
    	// setMaps can store null, so this check matters for maps. opUserMaps is never reassigned
    	// here.
    	if (maps != null) {
			maps.clear();
		}
    	
    }
    
    public static  HashMap<String, OppeninUser> getOpUserMaps() {
		return opUserMaps;
	}
	public static  void setOpUserMaps(HashMap<String, OppeninUser> opUserMaps) {
		// Merges into the existing map instead of replacing it. On duplicate keys the incoming
		// value wins, and a null argument throws NullPointerException.
		OppeInApp.opUserMaps.putAll(opUserMaps) ;
	}
    
	@SuppressWarnings("rawtypes")
	public static  LinkedHashMap<String, List<OppeninUser>> getMaps() {
		return maps;
	}
	@SuppressWarnings({ "rawtypes"})
	public static  void setMaps(LinkedHashMap<String, List<OppeninUser>> maps) {
		// Unlike setOpUserMaps, this replaces the reference, so a map fetched earlier through
		// getMaps no longer reflects later calls.
		OppeInApp.maps=maps;
	}
	//环信设置
	public String getUserName() {
		// The chat credentials live in hxSDKHelper. These accessors only forward to it.
		return hxSDKHelper.getHuanXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	

	public boolean isLogined() {
		return hxSDKHelper.isLogined();
	}
	
	public static void logout(EMCallBack emCallBack) {
		
		hxSDKHelper.logout(emCallBack);
	}
	public static void logoutNoClear(EMCallBack emCallBack) {
		
		hxSDKHelper.logoutNoClear(emCallBack);
	}
	public static LockPatternUtils getmLockPatternUtils() {
		return mLockPatternUtils;
	}

	public static void setmLockPatternUtils(LockPatternUtils mlockPatternUtils) {
		mLockPatternUtils = mlockPatternUtils;
	}

	public static String getUserId_2() {
		return UserId;
	}

	public static void setUserId(String userId) {
		UserId = userId;
	}

	public static String getLoginName() {
		return loginName;
	}

	public static void setLoginName(String loginName) {
		OppeInApp.loginName = loginName;
	}
	public static String getUsername() {
		return username;
	}


	public static void setUsername(String username) {
		OppeInApp.username = username;
	}

	public static List<String> getMainPic() {
		return mainPic;
	}

	public static void setMainPic(List<String> mainPic) {
		OppeInApp.mainPic = mainPic;
	}
	public static Object getMapMainNotifi(String key) {
		return mapMainNotifi.get(key);
	}

	public static void setMapMainNotifi(String key,Object object) {
		OppeInApp.mapMainNotifi.put(key,object);
	}
	
	/**
     * 设备的标识
     * 
     */
    public static String getDeviceId(Context pContext) {
        // Tries the telephony device id first, then the Wi-Fi MAC, then a pseudo id built from
        // Build fields. Any exception appends "id: " and the persisted UUID. If the exception
        // happens while the pseudo id is being built, that text follows the part already appended.
        StringBuilder deviceId = new StringBuilder();
        try {
        	TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Activity.TELEPHONY_SERVICE);
        	String imei = tm.getDeviceId();
        	if (!TextUtils.isEmpty(imei)) {
            	deviceId.append(imei);
            	return deviceId.toString();
			}
        	
        	WifiManager wifi = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo info = wifi.getConnectionInfo();
        	String wifiMac = info.getMacAddress();
        	if (!TextUtils.isEmpty(wifiMac)) {
        		deviceId.append(wifiMac);
        		return deviceId.toString();
			}
        	//如果上面都没有， 则根据设备信息生成一个伪唯一id
        	deviceId.append("Pseudo-Unique ID： ");
        	// After the fixed "35", each of the 13 Build fields adds one digit, its length mod 10.
        	// A MODEL of "Pixel 7" (length 7) adds 7, and an ID of 13 characters adds 3.
        	deviceId.append("35");
        	deviceId.append(Build.BOARD.length()%10);
        	deviceId.append(Build.BRAND.length()%10);
        	deviceId.append(Build.CPU_ABI.length()%10);
        	deviceId.append(Build.DEVICE.length()%10);
        	deviceId.append(Build.DISPLAY.length()%10);
        	deviceId.append(Build.HOST.length()%10);
        	deviceId.append(Build.ID.length()%10);
        	deviceId.append(Build.MANUFACTURER.length()%10);
        	deviceId.append(Build.MODEL.length()%10);
        	deviceId.append(Build.PRODUCT.length()%10);
        	deviceId.append(Build.TAGS.length()%10);
        	deviceId.append(Build.TYPE.length()%10);
        	deviceId.append(Build.USER.length()%10);
        } catch (Exception e) {
            e.printStackTrace();
            // 上面的情况都没有 则生产Application级的ID
            deviceId.append("id: ").append(getUUID(pContext));
            System.out.println(deviceId.toString());
        }
        
        return deviceId.toString();
    }
    /**
     * 获取应用的UUID
     * 
     */
    public static String getUUID(Context pContext){

        // Reads the stored value first and generates a random UUID only when it is null or empty.
        // The new value is saved under "uuid" so later reads find the same one, and it is also
        // kept in the static uuid field.
        uuid = Path.ph.getString("uuid");
        if (TextUtils.isEmpty(uuid)) {
           uuid = UUID.randomUUID().toString();
           Path.ph.setString("uuid", uuid);   
        }
        return uuid;
    }

	public static String getUsercode() {
		return usercode;
	}

	public static void setUsercode(String usercode) {
		OppeInApp.usercode = usercode;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		OppeInApp.phone = phone;
	}
	public static String getDepartMent() {
		return departMent;
	}

	public static void setDepartMent(String departMent) {
		OppeInApp.departMent = departMent;
	}
	
	/**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both outcomes only print to standard error. No state changes for either error.
            if (action.equals("permission check error")) {
                System.err.println("key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (action.equals("network error")) {
               System.err.println("网络出错");
            }
        }
    }
	
}
