/*
 * Base activity for the chat screens, which ties each page to the chat connection. onCreate
 * registers the activity with the app, resolves the user id, and usually adds a connection
 * listener. That listener reacts to disconnects only while the static isHavaMessage flag is true.
 * An account-removed code sends the user to login and exits the app. A logged-in-elsewhere code
 * either shows a notice or logs out and offers a re-login dialog. Any other code reports a server
 * or network problem. onResume appends the activity's name to the static classArrayList, and the
 * conflict handlers act only when that last entry is this activity and it is not destroyed. The
 * lifecycle hooks also report page starts and ends to the analytics agent.
 */
package com.renvovik.oppein.imchathx;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.GroupChangeListener;
import com.easemob.util.NetUtils;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.cutils.HxModleInit;
import com.renvovik.oppein.ui.LoginActivity;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.widget.MyNotice;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信activity
 * 
 *
 */
@SuppressLint("UseSparseArrays")
public class HxBaseActivity extends FragmentActivity {

   private final String TAG = "HxBaseActivity";

   /**
    * Set to this in onCreate. Dialogs and notices posted from listener callbacks use it as their
    * context.
    */
   private Context mContext;

   /**
    * The re-login dialog built by initDialog. Its buttons cancel it before acting.
    */
   public AlertDialog alertDialog;

   public void back(View v){
      finish();
   }

   public void openActivity(Class<?> cls){
      Intent intent = new Intent(this,cls);
      startActivity(intent);
   } 
  
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mContext = this;
      oApp = (OppeInApp) getApplication();
      oApp.addActivityManager(this);
      // If getUserId_2 throws, the id falls back to the "autoUserId" preference.
      try {
		userId = OppeInApp.getUserId_2();
	} catch (Exception e) {
		userId=Path.ph.getString("autoUserId");
	}
      // A new connection listener is added to the SDK on every create; onDestroy removes it.
      initEMConListener();       
   }
   
   
   //首页调用此方法，ismain为true时不注册连接监听
   protected void onCreate(Bundle savedInstanceState,boolean ismain) {
      super.onCreate(savedInstanceState);
      mContext = this;
      oApp = (OppeInApp) getApplication();
      oApp.addActivityManager(this);
      userId = OppeInApp.getUserId_2();
      // Non-main pages register the listener variant whose conflict handling logs out and shows
      // the re-login dialog. With ismain true no listener is created, so onDestroy has nothing to
      // remove.
      if(!ismain){
    	  initHXEMConListener();
      }
   }
  
  public OppeInApp oApp;
  public String userId;

   
   /**
    * Static and shared by every activity. While it is false, both listener variants ignore every
    * disconnect event, including account removal and conflicts.
    */
   public static boolean isHavaMessage=false;

   /**
    * Static. It is cleared when the account is removed or logged in elsewhere; nothing in this
    * class sets it back to true.
    */
   public static boolean isConnectHx=true;
   
   /**
    * Created on first use by showError or showError2 with the context passed in, then reused for
    * later messages.
    */
   private MyNotice myNotice;
   protected void onStart() {
      super.onStart();
   }
   
   
   
   

   /**环信，添加到已监听的List
    *  */
   public static ArrayList<String> classArrayList = new ArrayList<String>();


   @Override
   protected void onResume() {
      super.onResume();
      // Tells the SDK an activity is in front, then appends this page's short component name to
      // classArrayList. Entries are added on every resume and not removed here, so the last entry
      // is the most recently resumed page.
      EMChatManager.getInstance().activityResumed();
      classArrayList.add(this.getComponentName().toShortString());
      // The same short component name is passed to onPageStart here and to onPageEnd in onPause,
      // so the two calls pair up.
      MobclickAgent.onPageStart(this.getComponentName().toShortString()); 
      MobclickAgent.onResume(mContext);
   }


   @Override
   protected void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd(this.getComponentName().toShortString()); 
      MobclickAgent.onPause(mContext);
   }


   @Override
   protected void onStop() {
      super.onStop();

   }
   
   /**
    * Set in onDestroy. Once it is true, showError, showError2 and both conflict handlers do
    * nothing, so a closed page shows no UI.
    */
   protected boolean isfinished=false;
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      isfinished= true;
      // 关闭的页面不再监听连接事件
      if (connectionListener != null) {
         EMChatManager.getInstance().removeConnectionListener(connectionListener);
      }
      System.out.println(this.getComponentName().toShortString()+"这个activity关闭了----->");
   }
   
   
   
   private void initGroupListener(){
      Log.d(TAG, "HxBaseActivity init initEMConListener");
      groupChangeListener=new GroupChangeListener() {
         
         @Override
         public void onUserRemoved(String groupId, String groupName) {
            runOnUiThread(new Runnable() {
               public void run() {
               }
            });
         }
         
         @Override
         public void onInvitationReceived(String groupId, String groupName,
               String inviter, String reason) {
         }
         
         @Override
         public void onInvitationDeclined(String groupId, String invitee,
               String reason) {
         }
         
         @Override
         public void onInvitationAccpted(String groupId, String inviter,
               String reason) {
         }
         
         @Override
         public void onGroupDestroy(String groupId, String groupName) {
            // 群被解散
            runOnUiThread(new Runnable() {
               public void run() {
               }
            });
            
         }
         
         @Override
         public void onApplicationReceived(String groupId, String groupName,
               String applyer, String reason) {
            // 用户申请加入群聊
         }
         
         @Override
         public void onApplicationDeclined(String groupId, String groupName,
               String decliner, String reason) {
         }
         
         @Override
         public void onApplicationAccept(String groupId, String groupName,
               String accepter) {
         }
      };
   }
   
   protected GroupChangeListener groupChangeListener=null;
   /**monitor the EMConnection event 监听连接事件，判断是否已被其他设备登录**/
   protected EMConnectionListener connectionListener=null;
   /**
    * Listener for ordinary pages. A logged-in-elsewhere disconnect goes to onConnectionConflict,
    * which only shows a notice and sets MainActivity.needLogin.
    */
   protected void initEMConListener(){
     Log.d(TAG, "HxBaseActivity init initEMConListener");
      connectionListener=new EMConnectionListener() {
         @Override
         public void onDisconnected(int error) {
        	 
        	 // Nothing below runs while isHavaMessage is false.
        	 if(!isHavaMessage){
        		 return;
        	 }
        	 
            if (error == -1023) { // 帐号已被移除
               Log.d(TAG, OppeInApp.getInstance().getUserName()+" 此帐号已经从消息服务器中移除");
               isConnectHx=false;
               onCurrentAccountRemoved();
            } 
            else if (error == -1014) { // 帐号在其他设备登录
               Log.d(TAG, OppeInApp.getInstance().getUserName() +" 此帐号在其他设备登陆,需要重新登陆");
               isConnectHx=false;
               onConnectionConflict();
            } 
            else {
               // Every other code is handled by checking whether the device has a network at all.
               onConnectionDisconnected(error);
            }
         }
         
         @Override
         public void onConnected() {
         }
      };
      EMChatManager.getInstance().addConnectionListener(connectionListener);
 }
   
   
   
   
   /**
    * The same as initEMConListener, except that the logged-in-elsewhere case goes to
    * onHXConnectionConflict. That handler logs out without clearing data and shows the re-login
    * dialog.
    */
   protected void initHXEMConListener(){
	     Log.d(TAG, "HxBaseActivity init initEMConListener");
	      connectionListener=new EMConnectionListener() {
	         @Override
	         public void onDisconnected(int error) {
	        	 
	        	 if(!isHavaMessage){
	        		 return;
	        	 }
	        	 
	            if (error == -1023) { // 帐号已被移除
	               Log.d(TAG, OppeInApp.getInstance().getUserName()+" 此帐号已经从消息服务器中移除");
	               isConnectHx=false;
	               onCurrentAccountRemoved();
	            } 
	            else if (error == -1014) { // 帐号在其他设备登录
	               Log.d(TAG, OppeInApp.getInstance().getUserName() +" 此帐号在其他设备登陆,需要重新登陆");
	               isConnectHx=false;
	               onHXConnectionConflict();
	            } 
	            else {
	               onConnectionDisconnected(error);
	            }
	         }
	         
	         @Override
	         public void onConnected() {
	         }
	      };
	      EMChatManager.getInstance().addConnectionListener(connectionListener);
	 }
   
   /**环信，帐号在其他设备登录时，若当前activity在最前则提示断开并标记需要重新登录
    */
   protected void onConnectionConflict() {
      
      String key=this.getComponentName().toShortString();
      // Only the most recently resumed, live page reacts, even though every live page holds a
      // listener. Example: with [A, B] in the list, B shows the notice, while A's listener sees B
      // as the last entry and does nothing.
      if (classArrayList.get(classArrayList.size()-1).equals(key) &&!isfinished) {
         System.out.println("===="+key+"=>");
         runOnUiThread(new Runnable() {
            public void run() {
                showError( mContext , "与聊天服务器断开" );
               // needLogin also suppresses the "network unavailable" notice in
               // onConnectionDisconnected.
               MainActivity.needLogin=true;
            }
         });
      }
   }
   
   
   
   protected void onHXConnectionConflict() {
	      
	      String key=this.getComponentName().toShortString();
	      // Same front-page check as onConnectionConflict, so only one dialog appears across the
	      // live activities.
	      if (classArrayList.get(classArrayList.size()-1).equals(key) &&!isfinished) {
	         System.out.println("===="+key+"=>");
	         runOnUiThread(new Runnable() {
	            public void run() {
	            	
	            	// Logs out of chat but keeps the stored credentials, so the dialog's re-login
	            	// button can sign in again.
	            	OppeInApp.logoutNoClear(null);
	            	 
	            	 initDialog(mContext);
	            }
	         });
	      }
   }
   
  
   /**
    * Starts LoginActivity with NEW_TASK and an account_removed extra. It then clears the saved
    * login, logs out of chat and exits the app, in that order.
    */
   protected void onCurrentAccountRemoved() {
      // 此处跳转至登录界面
      Intent intent = new Intent(this, LoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("account_removed", true);
      startActivity(intent);
      OppeInApp.deleteLogin();
      OppeInApp.logout(null); 
      OppeInApp.exit();
   }
   
   
   protected void onConnectionConnected() {
      
      Log.d(TAG, 
      OppeInApp.getInstance().getUserName()+"====连接到聊天服务器==========");


   }
   
   
   protected void onConnectionDisconnected(int error) {
      // With a network, the failure is only logged. Without one, a notice is shown unless a
      // re-login is already pending.
      if (NetUtils.hasNetwork(this)) {
         //网络可用，但连接不到聊天服务器
         Log.d(TAG, OppeInApp.getInstance().getUserName()+" 连接不到聊天服务器"+error);
         runOnUiThread(new Runnable() {
            public void run() {
            }
         });
      } 
      else {
         Log.d(TAG, OppeInApp.getInstance().getUserName()+" 当前网络不可用，请检查网络设置");
         runOnUiThread(new Runnable() {
            public void run() {
               //如果已经需要重新登陆就不提示
               if(!MainActivity.needLogin)
        	   showError( mContext ,"当前网络不可用，请检查网络设置");
            }
         });
      }
   }
 
   /**
    * The dialog is shown before setContentView, so the custom layout replaces its content, and it
    * cannot be dismissed with back. "Re-login" calls HXLogin. "Exit" opens LoginActivity with a
    * conflict extra, clears the login, logs out and exits the app.
    */
   private  void initDialog(Context context ){
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alertdailog_approval);
        
        TextView tv=(TextView)window.findViewById(R.id.approval_alert_tv);
        tv.setText("该账号已在其它设备登录");
       
        Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
        alert_ok.setText("重新登陆");
        alert_ok.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
             alertDialog.cancel();
             HXLogin();
          }
        });
        Button cancel = (Button) window.findViewById(R.id.alert_cancel);
        cancel.setText("退出");
        cancel.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
        	  alertDialog.cancel();
              
              // 此处跳转至登录界面
              Intent intent = new Intent(HxBaseActivity.this, LoginActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.putExtra("conflict", true);
              startActivity(intent);
              OppeInApp.deleteLogin();
              OppeInApp.logout(null);
              OppeInApp.exit(); 
          }
        });
        

     }
     
     
 
     public void  HXLogin() {
        	// The name and password come from the app object, not from HXSDKHelper. Success is
        	// only printed; a failure shows the code and message as a notice.
        	String name = OppeInApp.getInstance().getUserName();
    		String paswd = OppeInApp.getInstance().getPassword();
    		runOnUiThread(new Runnable() {
    		  public void run() {
    			  HxModleInit.getInstance().Login(name, paswd, new EMCallBack() {//回调
    					@Override
    					public void onSuccess() {     		 
    						 System.out.println("《===="+OppeInApp.getInstance().getUserName()+"==环信登录成功=============》");
    					}
    					@Override
    					public void onProgress(int progress, String status) {
    						
    					}
    					@Override
    					public void onError(int code, String message) {
    						showError(HxBaseActivity.this, " 登录失败: code "+ code+ "  message "+  message );
    					}
    				});	
			}
    		});
        	
        }
    	   
     /**
      * One notice object is reused. A background thread sleeps for one second and then cancels the
      * notice on the UI thread, because views must be changed there.
      */
     public void showError(Context context , String text){
    	 
    	 if(isfinished){
    		 return ;
    	 }
    	 
    	 if(myNotice==null){
    			myNotice = new MyNotice(context);
    		}
    	    myNotice.setText(text);
    		myNotice.show();
    	
    	 // 一秒后关闭提示
    	 new Thread(new Runnable() {
    			public void run() {
    				try {
    					Thread.sleep(1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				runOnUiThread(new Runnable() {
    					public void run() {
    						myNotice.cancel();
    					}
    				}) ;
    			}
    		}).start();
     }
     
     /**
      * Same as showError but without the timer, so the notice stays up until something else
      * cancels it.
      */
     public void showError2(Context context , String text){
    	   	 
    	 if(isfinished){
    		 return ;
    	 }
    	 
    	 if(myNotice==null){
    			myNotice = new MyNotice(context);
    	 }
    	    myNotice.setText(text);
    		myNotice.show(); 
     }
     
   

     /** 
      * 判断应用是否在前台运行. 
      * @return true 在前台 false 在后台 
      */  
     public boolean isRunningForeground()  { 
    	 
    	 // Foreground means the top activity of the most recent task has a class name that starts
    	 // with this package name. For example, package com.x with top activity com.x.ui.Main
    	 // gives true. className is only printed.
    	 String packageName = getPackageName(this);
    	 String className = getClassName(this);
    	 String topActivityClassName=getTopActivityName(this);
    	 
    	 System.out.println("packageName="+packageName+" className="+className+" topActivityClassName="+topActivityClassName);
    	 if (packageName!=null && topActivityClassName!=null && topActivityClassName.startsWith(packageName)) {
                System.out.println("---> isRunningForeGround");
                return true;
            } 
    	 else {
                System.out.println("---> isRunningBackGround");
                return false;
            }
     }
     
     public String getTopActivityName(Context context){
    	  String topActivityClassName=null;
    	  ActivityManager activityManager = (ActivityManager)(context .getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;
    	  // Requests at most one task, the most recent, so index 0 holds the current top activity.
    	  List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
    	  if(runningTaskInfos != null){
    	    ComponentName topActivity=runningTaskInfos.get(0).topActivity; 
    	    topActivityClassName=topActivity.getClassName();
    	   }
    	  return topActivityClassName;
    	}
     
     public String getPackageName(Context context) {
         String packageName = context.getPackageName();
         return packageName;
     }
     
     public String getClassName(Context context) {
         String className = context.getClass().getName();
         return className;

     }

}
