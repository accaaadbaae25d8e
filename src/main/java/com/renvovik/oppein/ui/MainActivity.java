/*
 * Runs the home screen: it builds a tile grid from the features the server allows, shows a picture
 * slideshow, and ties the home badges, JPush push tags and the Easemob chat login to the signed-in
 * user. Requests go through AsyncLoader by action name. onRun makes the HTTP call for an action,
 * and onFinish handles the response under the same name, so both switches must stay in step. Flags
 * and credentials stored in Path.ph decide whether onCreate replays a login or builds the grid at
 * once. onResume refreshes badge data every time, and that path also builds the grid if it is
 * still missing.
 */
package com.renvovik.oppein.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.MainAdapter;
import com.renvovik.oppein.db.OppinUserDao;
import com.renvovik.oppein.entity.Contact;
import com.renvovik.oppein.entity.MainPictureInfo;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.imchathx.cutils.HxModleInit;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.AsyncLoader.OnAsyncLoadedListener;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.ui.approval.ApprovalActivity;
import com.renvovik.oppein.ui.customer.CustomerCenter;
import com.renvovik.oppein.ui.flow.FlowPassengerActivity;
import com.renvovik.oppein.ui.install.InstallMangerActivity;
import com.renvovik.oppein.ui.market.MarketingMap;
import com.renvovik.oppein.ui.message.AdressBookActivity;
import com.renvovik.oppein.ui.notice.NotificationCenter;
import com.renvovik.oppein.ui.order.OrderListActivity;
import com.renvovik.oppein.ui.product.ProductCenter;
import com.renvovik.oppein.ui.product.PromotionActivities;
import com.renvovik.oppein.ui.question.QuestionCenter;
import com.renvovik.oppein.ui.set.IndividualCenterActivity;
import com.renvovik.oppein.ui.sign.SignActivity;
import com.renvovik.oppein.ui.train.TrainingActivity;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.ExampleUtil;
import com.renvovik.oppein.utils.LoginAsyncLoadedListenr;
import com.renvovik.oppein.utils.SlideShowView;
import com.renvovik.oppein.utils.WaitAnimation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class MainActivity extends HxBaseActivity implements
		OnAsyncLoadedListener, OnClickListener {
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always only warns.
	 */
	private long exitTime = 0;
	private MainActivity mContext;
	/**
	 * Read when the messages tile is tapped; when true, the chat login is run again before the
	 * address book opens.
	 */
	public static boolean needLogin = false;
	/**
	 * Reset on every grid build and set when the approval tile is present; it is public static so
	 * other screens can read it.
	 */
	public static boolean haveApproval = false;
	private MainAdapter adapter;
	private ImageView back, user;
	private GridView gridView;
	private WaitAnimation wait;
	private RelativeLayout lay_title, lay_title2;
	/**
	 * texts and images are parallel arrays of length 13. Index i is one feature tile, and
	 * setAdapter and the click switch both depend on this order.
	 */
	private String[] texts;
	private int[] images, darkimages, totalImgs;
	/**
	 * One map per shown tile, with keys itemImage, itemText and itemStatus, kept in texts order;
	 * grid click positions index into this list.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private SlideShowView slideshowView;
	/**
	 * Feature entries from the server, each a feature name followed by '#' and a status.
	 */
	private static List<String> list;
	/**
	 * Keyed by group name and kept across loads, so a reload replaces groups of the same name but
	 * never removes old ones.
	 */
	private LinkedHashMap<String, List<OppeninUser>> temp_map = new LinkedHashMap<String, List<OppeninUser>>();// 用来装所有同事信息
	/**
	 * Maps login name to user; if two users share a login name, the later one replaces the
	 * earlier.
	 */
	private HashMap<String, OppeninUser> temp_opusermap = new HashMap<String, OppeninUser>();
	private String nameValue, passwordValue;
	private String TAG = MainActivity.class.getSimpleName();
	/**
	 * Chat login error text, written in the login callback and read by the runnable posted to the
	 * UI thread.
	 */
	private String msg;
	private NewMessageBroadcastReceiver msgReceiver;
	private SharedPreferences sp = null;
	/**
	 * Kept as a field so that the timeout retry in mTagsCallback resends exactly the same tags.
	 */
	private Set<String> tagSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.activity_main);
		mContext = this;
		initView();
		initDatas();
		// With autolanding set, userId is restored and the login is replayed with the stored
		// account and password. The grid is not built here; the onResume path builds it through
		// updateUnreadLabel while no adapter exists.
		if (Path.ph.getBoolean("autolanding")) {
			userId = Path.ph.getString("autoUserId");
			new LoginAsyncLoadedListenr(
					MainActivity.this, Path.ph.getString("autoAccount"),
					Path.ph.getString("autoPwd"), null, false);
		} else {
			// First arrival after a manual login: set autolanding so the next launch logs in by
			// itself, then build the grid now.
			Path.ph.setBoolean("autolanding", true);
			setAdapter();// 加载九宫格
		}
		// Slideshow pictures load once per creation, while the badge data reloads in every
		// onResume.
		AsyncLoader.getInstance(mContext).singleLoad(MainActivity.this, "mainPic");
	}

	// 每次回到前台时刷新首页提示信息
	@Override
	protected void onResume() {
		super.onResume();
		// The spinner is closed in onFinish, either in the initInfo branch or on any failure path.
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(MainActivity.this, "initInfo");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 初始化界面
	private void initView() {
		slideshowView = (SlideShowView) this.findViewById(R.id.slideshowView);
		gridView = (GridView) this.findViewById(R.id.gridview);
		back = (ImageView) this.findViewById(R.id.ib_back);
		user = (ImageView) this.findViewById(R.id.ib_user_logo);
		lay_title = (RelativeLayout) this.findViewById(R.id.lay_title);
		lay_title2 = (RelativeLayout) this.findViewById(R.id.lay_title2);
		back.setOnClickListener(this);
		user.setOnClickListener(this);
		// Slot i gets images[i] when tile i is shown in setAdapter.
		totalImgs = new int[13];
		images = new int[] { R.drawable.main_order_center,
				R.drawable.main_notice_center, R.drawable.main_problem_folder,
				R.drawable.main_product_information,
				R.drawable.main_my_message,
				R.drawable.main_promotion_activities,
				R.drawable.main_customer_relationship,
				R.drawable.main_move_approval, R.drawable.main_marketing_map,
				R.drawable.icon_installation_management_click,
				R.drawable.main_training, R.drawable.main_sign,
				R.drawable.main_traffic };
		darkimages = new int[] { R.drawable.main_order_center_dark,
				R.drawable.main_notice_center_dark,
				R.drawable.main_problem_folder_dark,
				R.drawable.main_product_information_dark,
				R.drawable.main_my_message_dark,
				R.drawable.main_promotion_activities_dark,
				R.drawable.main_customer_relationship_dark,
				R.drawable.main_move_approval_dark,
				R.drawable.main_marketing_map_dark,
				R.drawable.icon_installation_management_competence,
				R.drawable.main_training, R.drawable.main_sign,
				R.drawable.main_traffic };
		texts = new String[] { getString(R.string.main_order_center),
				getString(R.string.main_notice_center),
				getString(R.string.main_problem_folder),
				getString(R.string.main_product_information),
				getString(R.string.main_my_message),
				getString(R.string.main_promotion_activities),
				getString(R.string.main_customer_relationship),
				getString(R.string.main_move_approval),
				getString(R.string.main_marketing_map),
				getString(R.string.main_install_manager),
				getString(R.string.main_training_str),
				getString(R.string.main_sign_str),
				getString(R.string.main_traffic_str) };
	}

	/**
	 * Everything after the network check needs a connection. When offline, only an error is shown,
	 * and the push tags, chat login and message receiver are all skipped.
	 */
	private void initDatas() {
		wait = new WaitAnimation(mContext);
		nameValue = Path.ph.getString("autoLoginName");
		if (CommonUtils.isNetWorkConnected(mContext)) {
			// 开启极光推送
			JPushInterface.resumePush(this);
			userId = Path.ph.getString("autoUserId");
			// Each comma-separated part of the user id becomes one tag, so "12,34" gives {12, 34}.
			// A single invalid part returns from the whole method, which skips the tags, the chat
			// login and the receiver registration.
			String[] sArray = userId.split(",");
			tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
					return;
				}
				tagSet.add(sTagItme);
			}
			// 调用JPush API设置Tag
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, mTagsCallback);
			// 登录环信
			HXLogin2();
			// 注册一个接收消息的BroadcastReceiver
			msgReceiver = new NewMessageBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(
					EMChatManager.getInstance().getNewMessageBroadcastAction());
			// As the new-message broadcast is ordered, priority 2 lets this receiver see each
			// message before lower-priority receivers and decide whether to stop it.
			intentFilter.setPriority(2);
			registerReceiver(msgReceiver, intentFilter);
			EMChat.getInstance().setAppInited();
		} else {
			showError(this, "连接服务端异常,请检查设备网络");
		}
	}

	/**
	 * Builds the tiles by matching each texts[i] against the server entries. Tiles appear in texts
	 * order, not server order, and a feature with no matching entry gets no tile. With a null or
	 * empty server list nothing is built and adapter stays null, so the next updateUnreadLabel
	 * tries again.
	 */
	public void setAdapter() {
		haveApproval = false;
		list = OppeInApp.getMainPic();
		if (list != null && list.size() > 0) {
			lstImageItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < texts.length; i++) {
				for (int j = 0; j < list.size(); j++) {
					String title = list.get(j);// 中文名...#状态0,1
					// Matching is by prefix, and the break below keeps only the first matching
					// entry for each feature.
					if (title.startsWith(texts[i])) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("itemImage", images[i]);
						map.put("itemText", texts[i]);
						try {
							int length = title.length();
							// The status is the text after the last '#', so "X#1" gives "1".
							// Without a '#', lastIndexOf gives -1 and the whole title becomes the
							// status.
							map.put("itemStatus", title.substring(
									title.lastIndexOf("#") + 1, length));
						} catch (Exception e) {
							map.put("itemStatus", "0");
						}
						lstImageItem.add(map);
						totalImgs[i] = images[i];
						// These literals must equal the string resources for the messages and
						// approval tiles; if they differ, the contact load and the approval flag
						// never happen.
						if ("我的消息".equals(texts[i])) {
							isHavaMessage = true;
							wait.show();
							// Contacts are fetched only when the messages tile is shown.
							AsyncLoader.getInstance(mContext).singleLoad(mContext,
									"getContactsList");
						}
						if ("移动审批".equals(texts[i])) {
							haveApproval = true;
						}
						break;
					}
				}
			}
			// The adapter is rebuilt on each call, and the click listener reads lstImageItem, so
			// both are replaced together.
			adapter = new MainAdapter(this, lstImageItem);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new ItemClickListener());
		}
	}

	/* 双击返回键，退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within two seconds exits the app; a slower one only shows the toast
		// again.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// With exitTime at 10000, a press at 11500 differs by 1500, which is not above 2000,
			// so the app exits; a press at 12500 only warns again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Unlike the logout dialog, this exit leaves the Path.ph login flags unchanged, so
				// autolanding keeps its value.
				setLoginOut();
				OppeInApp.deleteLogin();
				OppeInApp.logout(null);
				OppeInApp.exit();
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String onRun(String action) throws Exception {
		// Maps each action name to one HTTP call and returns the raw body. An unknown action
		// returns null, which onFinish handles as a server failure.
		String result = null;
		if ("getContactsList".equals(action)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			result = HttpRequestUtils.doPost(ConstParam.ContactListURL, map);
		} else if ("initInfo".equals(action)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			result = HttpRequestUtils.doPost(ConstParam.URL_PAGE_INFO, map);
		} else if ("mainPic".equals(action)) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The picture list request sends no parameters.
			result = HttpRequestUtils.doPost(ConstParam.mainPictureURL, map);
		} else if ("login".equals(action)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("companyId", "C1101");
			params.put("loginName", Path.ph.getString("autoAccount"));
			// Sends the MD5 of the stored plain password, together with the app's version name
			// from getVersionName.
			params.put("password", CheckUtils.md5(Path.ph.getString("autoPwd")));
			params.put("versionNum", getVersionName());
			params.put("phoneType", "android");
			result = HttpRequestUtils.doPost(ConstParam.URL_login, params);
		} else if ("signCheck".equals(action)) {
			// 验证设备是否注册
			result = HttpRequestUtils.doGet(ConstParam.signCheckURL + "?phoneId="
					+ OppeInApp.getDeviceId(this) + "&empId=" + userId);
		} else if ("signDevice".equals(action)) {
			// 注册设备
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneId", OppeInApp.getDeviceId(this));
			params.put("empId", userId);
			result = HttpRequestUtils.doPost(ConstParam.signRegisterURL, params);
		}
		return result;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onFinish(int responseCode, String result, String action)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 are loader failures, and each shows its own message. Any other code goes to
		// default, where only HTTP 200 with a body counts as success. On every failure path for
		// mainPic, the slideshow is still initialised, with no pictures.
		switch (responseCode) {
		case 1:
			wait.cancel();
			showError(MainActivity.this, "服务端异常，访问出错");
			if ("mainPic".equals(action)) {
				slideshowView.initViewData();
			}
			break;
		case 2:
			wait.cancel();
			showError(MainActivity.this, "连接服务端异常,请检查设备网络");
			if ("mainPic".equals(action)) {
				slideshowView.initViewData();
			}
			break;
		case 3:
			wait.cancel();
			showError(MainActivity.this, "网络请求数据不完整,请联系开发");
			if ("mainPic".equals(action)) {
				slideshowView.initViewData();
			}
			break;
		default:
			if (HttpURLConnection.HTTP_OK == responseCode && result != null) {
				if ("getContactsList".equals(action)) {
					Type listType = new TypeToken<LinkedList<Contact>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<Contact> list = gson.fromJson(result, listType);
					// Sorting uses Contact's natural order, which then sets the insertion order of
					// the LinkedHashMap.
					Collections.sort(list);
					for (Contact c : list) {
						// Groups with no users are left out of both maps.
						if (c.getUserArray().size() != 0) {
							List<OppeninUser> users = c.getUserArray();
							temp_map.put(c.getNAME(), users);
							for (OppeninUser oppeninUser : users) {
								temp_opusermap.put(oppeninUser.getLOGIN_NAME(), oppeninUser);
							}
						}
					}
					OppeInApp.setMaps(temp_map);
					OppeInApp.setOpUserMaps(temp_opusermap);
					if (temp_map.size() != 0) {
						// The database write of the contact map runs on its own thread, not the
						// thread that delivered the response.
						new Thread(new Runnable() {
							@Override
							public void run() {
								OppinUserDao.getInstance(mContext).saveContactMap(
										temp_map);
							}
						}).start();
					}
					// The spinner was shown when setAdapter asked for contacts.
					if (wait != null && wait.isShowing()) {
						wait.cancel();
					}
				} else if ("initInfo".equals(action)) {
					initInfo(result);
					if (wait != null && wait.isShowing()) {
						wait.cancel();
					}
				} else if ("mainPic".equals(action)) {
					Type listType = new TypeToken<LinkedList<MainPictureInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<MainPictureInfo> list = gson.fromJson(result,
							listType);
					ArrayList<String> arr = new ArrayList<String>();
					for (MainPictureInfo info : list) {
						String purl = info.getPath();
						arr.add(purl);
						
						// Any picture path containing "oppein.jpg" shows the second title bar, and
						// nothing here hides it again.
						if(purl.contains("oppein.jpg")){
							lay_title2.setVisibility(View.VISIBLE);
						}
					}
					slideshowView.initViewData(arr);
				} else if ("signCheck".equals(action)) {
					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("result");
						String msg = object.getString("msg");
						// Result "0" shows the server message, "1" offers to register the device,
						// and "2" opens the sign screen.
						if ("0".equals(code)) {
							showError(this, msg);
						} else if ("1".equals(code)) {
							alertDialog = new AlertDialog.Builder(this)
									.create();
							alertDialog.setCancelable(false);
							alertDialog.show();
							Window window = alertDialog.getWindow();
							window.setContentView(R.layout.alertdailog_approval);
							TextView approval_alert_tv = (TextView) window
									.findViewById(R.id.approval_alert_tv);
							approval_alert_tv.setText(msg);
							Button alert_ok = (Button) window
									.findViewById(R.id.alert_ok);
							alert_ok.setText("注册");
							// Registering starts the signDevice request, and a "1" answer to it
							// opens the sign screen.
							alert_ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									wait.show();
									AsyncLoader.getInstance(mContext)
											.singleLoad(MainActivity.this,
													"signDevice");
									alertDialog.cancel();
								}
							});
							Button cancel = (Button) window
									.findViewById(R.id.alert_cancel);
							cancel.setText("取消");
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.cancel();
								}
							});
						} else if ("2".equals(code)) {
							// 签到
							startActivity(new Intent(this, SignActivity.class));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block closes the spinner even when the JSON cannot be
						// parsed.
						if (wait != null && wait.isShowing()) {
							wait.cancel();
						}
					}
				} else if ("signDevice".equals(action)) {
					// 注册设备
					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("result");
						String msg = object.getString("msg");
						// Result "0" shows the server error and "1" opens the sign screen; any
						// other code does nothing but close the spinner.
						if ("0".equals(code)) {
							// 注册出错
							showError(this, msg);
						} else if ("1".equals(code)) {
							// 签到
							startActivity(new Intent(this, SignActivity.class));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (wait != null && wait.isShowing()) {
							wait.cancel();
						}
					}
				}
			} else {
				if (wait != null && wait.isShowing()) {
					wait.cancel();
				}
				showError(MainActivity.this, "服务端异常，访问出错");
				if ("mainPic".equals(action)) {
					slideshowView.initViewData();
				}
			}
			break;
		}

	}

	/**
	 * Opens the screen for a tapped tile, chosen by its drawable id and not its position, since
	 * the set of tiles changes from user to user. A tile whose view tag reads "1" is blocked with
	 * an "under maintenance" message.
	 */
	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String status = (String) view.getTag();
			if ("1".equals(status)) {
				showError(MainActivity.this, "该功能维护中");
			} else {
				switch ((Integer) lstImageItem.get(position).get("itemImage")) {
				case R.drawable.main_order_center:
					startActivity(new Intent(MainActivity.this,
							OrderListActivity.class));
					break;
				case R.drawable.main_notice_center:
					startActivity(new Intent(MainActivity.this,
							NotificationCenter.class));
					break;
				case R.drawable.main_problem_folder:
					startActivity(new Intent(MainActivity.this,
							QuestionCenter.class));
					break;
				case R.drawable.main_product_information:
					startActivity(new Intent(MainActivity.this,
							ProductCenter.class));
					break;
				case R.drawable.main_promotion_activities:
					startActivity(new Intent(MainActivity.this,
							PromotionActivities.class));
					break;
				case R.drawable.main_customer_relationship:
					startActivity(new Intent(MainActivity.this,
							CustomerCenter.class));
					break;
				case R.drawable.main_move_approval:
					startActivity(new Intent(MainActivity.this,
							ApprovalActivity.class));
					break;
				case R.drawable.main_marketing_map:
					startActivity(new Intent(MainActivity.this,
							MarketingMap.class));
					break;
				case R.drawable.icon_installation_management_click:
					startActivity(new Intent(MainActivity.this,
							InstallMangerActivity.class));
					break;
				case R.drawable.main_traffic:
					startActivity(new Intent(MainActivity.this,
							FlowPassengerActivity.class));
					break;
				case R.drawable.main_training:
					startActivity(new Intent(MainActivity.this,
							TrainingActivity.class));
					break;
				case R.drawable.main_sign:
					wait.show();
					AsyncLoader.getInstance(mContext).singleLoad(
							MainActivity.this, "signCheck");
					break;
				case R.drawable.main_my_message:
					// When offline, the spinner closes, an error shows and the home screen stays;
					// otherwise the address book opens after HXLogin returns.
					if (needLogin) {
						wait.show();
						if (CommonUtils.isNetWorkConnected(mContext)) {
							HXLogin();
							wait.cancel();
						} else {
							wait.cancel();
							showError(MainActivity.this, "连接服务端异常,请检查设备网络");
							return;
						}
					}
					startActivity(new Intent(MainActivity.this,
							AdressBookActivity.class));
					break;
				default:
					showError(MainActivity.this, "当前用户无使用该功能的权限");
					break;
				}
			}
		}
	}

	// 保存首页提示信息
	protected void initInfo(String json) {
		String questionID, noticeID;
		try {
			// A missing "question" or "notice" key throws, so neither value is stored, but the
			// unread-count update below still runs.
			JSONObject result = new JSONObject(json);
			questionID = result.getString("question");
			noticeID = result.getString("notice");
			OppeInApp.setMapMainNotifi("questionID", questionID);
			OppeInApp.setMapMainNotifi("noticeID", noticeID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			updateUnreadLabel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新未读消息数
	 * 
	 */
	public void updateUnreadLabel() {
		// A count of zero or less is stored as "0". A null adapter here calls setAdapter, and that
		// is how the grid appears after an automatic login.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			OppeInApp.setMapMainNotifi("msgID", String.valueOf(count));
		} else {
			OppeInApp.setMapMainNotifi("msgID", "0");
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			setAdapter();
		}
	}

	/**
	 * 获取所有的未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}

	/**
	 * new message broadcast receiver
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 发送者
			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// New-message broadcasts are ordered, so this receiver can stop them.
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// If the chat screen is open on this conversation, the method returns without
			// aborting, so that screen still gets the broadcast. The conversation is found by the
			// group id for group chats and by the sender for single chats.
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == ChatType.GroupChat) {
					if (message.getTo().equals(
							ChatActivity.activityInstance.getToChatUsername())) {
						return;
					}
				} else {
					if (from.equals(ChatActivity.activityInstance
							.getToChatUsername())) {
						return;
					}
				}
			}
			// 终止广播继续传递
			abortBroadcast();
			updateUnreadLabel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver was never registered, for example after
			// an offline start, so the exception is ignored.
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		setLoginOut();// 关闭app，退出极光推送
		System.out.println("主界面的ondestroy方法被调用了");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ib_back:
			// Shows a confirmation dialog that cannot be cancelled; confirming logs out fully and
			// returns to the login screen.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alertdailog_approval);
			TextView approval_alert_tv = (TextView) window
					.findViewById(R.id.approval_alert_tv);
			approval_alert_tv.setText("是否确认退出?");
			Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
			alert_ok.setText("确定");
			alert_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					setLoginOut();
					OppeInApp.deleteLogin();
					OppeInApp.logout(null);
					OppeInApp.exit();
					// Clearing both flags and the stored password stops onCreate from replaying
					// the login on the next start.
					Path.ph.setBoolean("autologin", false);
					Path.ph.setBoolean("autolanding", false);
					Path.ph.setString("autoPwd", "");
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			Button cancel = (Button) window.findViewById(R.id.alert_cancel);
			cancel.setText("返回");
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			break;
		case R.id.ib_user_logo:
			Intent intent = new Intent(this, IndividualCenterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 极光推送注销
	private void setLoginOut() {
		JPushInterface.stopPush(this);
	}

	public final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 means the tags were set, 6002 is a timeout that is retried, and any other
			// code is only logged.
			switch (code) {
			case 0:
				System.out.println("《====" + tagSet + "==极光登录成功=============》");
				break;
			case 6002:
				String logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// Posting through gridView runs the retry on the main thread after 60000 ms.
					// Each retry uses this same callback, so repeated timeouts keep retrying as
					// long as the device is connected.
					gridView.postDelayed(new Runnable() {
						@Override
						public void run() {
							JPushInterface.setAliasAndTags(
									getApplicationContext(), null, tagSet,
									mTagsCallback);
						}
					}, 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	// 登录环信
	private void HXLogin2() {
		// The chat password is fixed here, while the user name comes from autoLoginName in
		// initDatas.
		passwordValue = "<CHAT_PASSWORD>";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 调用sdk登陆方法登陆聊天服务器
				HxModleInit.getInstance().Login(nameValue, passwordValue,
						new EMCallBack() {
							@Override
							public void onSuccess() {
								System.out.println("《====" + nameValue
										+ "==环信登录成功=============》");
								// 保存用户名
								OppeInApp.getInstance().setUserName(nameValue);
								// 保存密码
								OppeInApp.getInstance().setPassword(passwordValue);
								// 处理环信好友和群组信息
								initEMConListener();
								try {
									// Local groups and conversations load first, then the groups
									// are synced from the server. A failure is only logged, and
									// the login still counts as successful.
									EMGroupManager.getInstance()
											.loadAllGroups();
									EMChatManager.getInstance()
											.loadAllConversations();
									EMGroupManager.getInstance()
											.getGroupsFromServer();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							@Override
							public void onError(final int code,
									final String message) {
								if (wait != null && wait.isShowing()) {
									wait.cancel();
								}
								// Code -1005 gets the message that the chat server has no such
								// account; other codes show the code and the SDK's own text.
								if (code == -1005) {
									msg = "聊天服务器未注册此帐号";
								} else {
									msg = "登录聊天服务器失败: code " + code + message;
								}
								// msg is shown through runOnUiThread so that showError runs on the
								// main thread whatever thread calls onError.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showError(MainActivity.this, msg);
									}
								});
							}
						});
			}
		});
	}

	// 获取版本号名称
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			// If the package is not found, version stays null, and the login request then sends a
			// null versionNum.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
