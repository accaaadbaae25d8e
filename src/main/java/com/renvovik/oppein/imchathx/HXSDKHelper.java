/*
 * Sets up the chat SDK and keeps the login state around it. onInit runs only in the app's main
 * process, initializes the SDK once, and applies chat options: always accept invitations, use the
 * roster, both ack flags, and the notification text and click listeners built below. The chat id
 * and password are cached in fields, loaded lazily from the Path.ph preference store and written
 * back to it. The same store holds the four notification switches. The in-memory contact map is
 * loaded on demand from ChatUserDao and dropped on a successful logout. Each constructor call
 * publishes the new object as the one getInstance returns.
 */
package com.renvovik.oppein.imchathx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.db.ChatUserDao;
import com.renvovik.oppein.db.OppinUserDao;
import com.renvovik.oppein.imchathx.entity.ChatUser;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.utils.CommonUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自定义的SDKHelper，负责SDK的初始化以及登入登出等操作
 *
 */
public class HXSDKHelper {

    private static final String TAG = "HXSDKHelper";
    /**
     * application context
     */
    protected Context appContext = null;

    protected EMConnectionListener connectionListener = null;

    /**
     * Cached chat id. Null means it has not been read yet, so getHuanXId loads it from
     * preferences. The empty string that deleteLogin writes is not null, so it is kept and not
     * reloaded.
     */
    protected String hxId = null;
    /**
     * Cached password. It follows the same rule as hxId: only a null field triggers a reload from
     * preferences in getPassword.
     */
    protected String password = null;

    /**
     * Most recently constructed helper. Each constructor overwrites it, and getInstance returns
     * null until one has been built.
     */
    private static HXSDKHelper instance = null;
    /**
     * Becomes true only after onInit completes in the main process. Repeated calls then return
     * true at once, and because onInit is synchronized, concurrent calls cannot initialize the SDK
     * twice.
     */
    private boolean sdkInited = false;

    public HXSDKHelper(){
        instance = this;
    }

    /**
     * this function will initialize the HuanXin SDK
     *
     * @return boolean true if caller can continue to call HuanXin related APIs after calling onInit, otherwise false.
     *
     * 环信初始化SDK帮助函数
     * 返回true如果正确初始化SDK，否则false，如果返回为false，请在后续的调用中不要调用任何和环信相关的代码
     */
    public synchronized boolean onInit(Context context){
        if(sdkInited){
            return true;
        }

        // 设置appContext
        appContext = context;

        // appContext must already be set at this point, because both getAppName and
        // getAppProcessName read it.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        Log.d("HXSDKHelper", "process app name : " + processAppName +"  " +getAppProcessName());
        // 保证SDK只在以包名为名的主进程中初始化，
        // 如果查到的process name不是app的process name就立即返回
        if (processAppName == null || !processAppName.equalsIgnoreCase(getAppProcessName())) {
            Log.e(TAG, "enter the service process!");
            // sdkInited stays false here, so a later call made from the main process can still
            // initialize the SDK.
            return false;
        }

        // 初始化环信SDK,一定要先调用init()
        EMChat.getInstance().init(context);
        EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMProductMode);
        //debugMode == true 时为打开，sdk 会在log里输入调试信息
        EMChat.getInstance().setDebugMode(false);
        // The options are applied after init and before the flag is set. If anything up to here
        // throws, the helper does not count as initialized.
        initHXOptions();

        // 设置sdk初始化标志
        sdkInited = true;

        return true;
    }

    /**
     * 获取最近创建的实例
     * @return
     */
    public static HXSDKHelper getInstance(){
        return instance;
    };

    /**
     * Both ack settings come from the overridable getters, which return true here. They are read
     * only at this point, so they must be decided before onInit runs.
     */
    protected void initHXOptions() {
        Log.d(TAG, "init HuanXin Options");

        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setAcceptInvitationAlways(true);
        options.setUseRoster(true);
        options.setRequireAck(getRequireReadAck());
        options.setRequireDeliveryAck(getRequireDeliveryAck());
        options.setOnNotificationClickListener(getNotificationClickListener());
        options.setNotifyText(getMessageNotifyListener());

    }

    /**
     * logout
     *
     * @param callback
     *            callback
     */
    public void logout(final EMCallBack callback) {
         // Only on success are the in-memory contacts, the stored id and password and the app maps
         // cleared. On error nothing is cleared and the caller's callback gets the error.
         EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {

                setContactList(null);
                deleteLogin();
                
                OppeInApp.setMaps(null);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }
	
    /**
     * Logs out like logout() but keeps the contact map, the stored id and password, and the app
     * maps. The saved credentials therefore remain available for logging in again. The callback
     * may be null.
     */
    public void logoutNoClear(final EMCallBack callback) {
        EMChatManager.getInstance().logout(new EMCallBack() {      
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }
    
    
    /**
     * After deleteLogin both values are empty strings, which count as absent.
     */
    public boolean isLogined(){
        return !TextUtils.isEmpty(getHuanXId()) && !TextUtils.isEmpty(getPassword());
    };



    /**
     * Writes empty strings rather than null. setHXId ignores null, and the getters reload only
     * when a field is null, so empty values keep isLogined false without reading the preferences
     * again.
     */
    public void deleteLogin(){
        setHXId("");
        setPassword("");
    }

    protected OnMessageNotifyListener getMessageNotifyListener() {
         return new OnMessageNotifyListener() {

            @Override
            public String onNewMessageNotify(EMMessage message) {

            	// The digest comes from CommonUtils for every message type. For text messages,
            	// each bracketed token of 2 or 3 characters is replaced: "hi[ab]" becomes
            	// "hi[表情]".
            	String digest = CommonUtils.getMessageDigest(message, appContext);
                if(message.getType() == EMMessage.Type.TXT){
                    digest = digest.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                // The sender's display name is looked up by chat id, so the notification reads
                // "name: digest".
                String userName = OppinUserDao.getInstance(appContext).getOPname(message.getFrom());
                return userName + ": "+digest;
            }

            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                // Null here means no custom text is supplied for the multi-message summary.
                return null;
            }

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                //修改标题,这里使用默认
                return null;
            }

            @Override
            public int onSetSmallIcon(EMMessage message) {
                //设置小图标
                return R.drawable.ic_launcher;
            }
        };
    }

    protected OnNotificationClickListener getNotificationClickListener() {
        return new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {

                Intent intent = new Intent(appContext, ChatActivity.class);
                // Single chats pass the sender as userId. Every other chat type is treated as a
                // group, so ChatActivity gets groupId plus the matching chatType constant.
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // single chat message
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                } 
				else { // group chat message
                    // message.getTo() is the group id
                    intent.putExtra("groupId", message.getTo());
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                }
                
                return intent;
            }
        };
    }
	
    /**
     * 获取当前登陆用户名
     *
     * @return
     */
    public String getHuanXId() {
        if(hxId == null){
            // Read from preferences only once. Later changes go through setHXId, which updates
            // both the field and the stored value.
            hxId = Path.ph.getString(PREF_USERNAME);
        }
        return hxId;
    }
    public String getPassword() {
        if(password == null){
            password = Path.ph.getString(PREF_PWD);
        }
        return password;
    }
    public void setHXId(String user) {
        // Null is ignored, so the stored id can only be cleared with an empty string, as
        // deleteLogin does.
        if(user != null){
            hxId = user;
            Path.ph.setString(PREF_USERNAME, hxId);
        }
    }
    public void setPassword(String pwd) {
        // Unlike setHXId, there is no null check. A null pwd sets the field to null, so the next
        // getPassword reads from preferences again.
        password = pwd;
        Path.ph.setString(PREF_PWD, pwd);
    }

    /**
     * 获取内存中好友user list
     *
     * @return
     */
    public Map<String, ChatUser> getContactList() {
        // Loaded from ChatUserDao only when an id is known and nothing is cached.
        // setContactList(null), as done on logout, makes the next call load it again.
        if(getHuanXId() != null && contactList == null){
            contactList = ChatUserDao.getInstance(appContext).getContactList();
        }

        return contactList;
    }

    /**
     * 设置好友user list到内存中
     *
     * @param contactList
     */
    public void setContactList(Map<String, ChatUser> contactList) {
        this.contactList = contactList;
    }

    

    
    
    /**
     * save contact list
     *
     * @param contactList
     */
    public boolean saveContactList(List<ChatUser> contactList) {

        return true;
    }


    /**
     * app process name (the package name)
     *
     * @return
     */
    public String getAppProcessName() {
        // onInit uses this package name as the expected name of the main process, so appContext
        // must be set before the call.
        return appContext.getPackageName();
    }  

    private Map<String, ChatUser> contactList;

    /**
     * Preference keys under which setHXId and setPassword store the login and the getters read it
     * back.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PWD = "pwd";

    
    

    /**
     * Keys for the four notification switches. Each setter writes straight to Path.ph and each
     * getter reads it back; nothing is cached in fields.
     */
    private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
    private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
    private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

    /**
     * 设置消息提示开关
     * @param enabled	true：打开，false：关闭
     */
    public void setSettingMsgNotification(boolean enabled)  {
    	Path.ph.setBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled);
    }
    
    /**
     * 获取消息提示勾选状态
     * @return true：已勾选，false：未勾选
     */
    public boolean getSettingMsgNotification()  {
        return Path.ph.getBoolean(SHARED_KEY_SETTING_NOTIFICATION);
    }
   
    public void setSettingMsgSound(boolean enabled)  {
    	Path.ph.setBoolean(SHARED_KEY_SETTING_SOUND, enabled);
    }
    
    public boolean getSettingMsgSound()  {
      return Path.ph.getBoolean(SHARED_KEY_SETTING_SOUND);
    }
    
    public void setSettingMsgVibrate(boolean enabled)  {
    	Path.ph.setBoolean(SHARED_KEY_SETTING_VIBRATE, enabled);
    }
    
    public boolean getSettingMsgVibrate()  {
      return Path.ph.getBoolean(SHARED_KEY_SETTING_VIBRATE);
    }
    
    public void setSettingMsgSpeaker(boolean enabled)  {
    	Path.ph.setBoolean(SHARED_KEY_SETTING_SPEAKER, enabled);
    }
    
    public boolean getSettingMsgSpeaker()  {
      return Path.ph.getBoolean(SHARED_KEY_SETTING_SPEAKER);
    }

    /**
     * 是否需要发送已读回执
     *
     * @return
     */
    public boolean getRequireReadAck(){
        // Fixed to true. It is read once by initHXOptions, so a different value only takes effect
        // if it is set before onInit.
        return true;
    }

    /**
     * 是否需要发送回执
     *
     * @return
     */
    public boolean getRequireDeliveryAck(){
        return true;
    }

    /**
     * check the application process name if process name is not qualified, then we think it is a service process and we will not init SDK
     * 检测当前进程名称是否为指定程序名称
     *
     * @param pID
     * @return
     */
	private String getAppName(int pID) {
        // Scans the running processes for the one with this pid and returns its process name, or
        // null if there is no match. onInit treats null as a service process.
        String processName = null;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = appContext.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    // The label itself is discarded. getApplicationInfo throws for a process name
                    // that is not an installed package, and the catch below skips that process, so
                    // such a pid yields null.
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                // 查不到应用信息的进程直接跳过
            }
        }
        return processName;
    }

}
