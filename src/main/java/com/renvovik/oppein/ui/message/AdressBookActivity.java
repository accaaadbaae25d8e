/*
 * Hosts a two-tab messaging screen whose title bar switches between a recent-chats fragment and a
 * contacts fragment, and which listens for chat SDK broadcasts while it is alive. init registers
 * three ordered-broadcast receivers, for new messages, read acks and command messages, all at
 * priority 3. It then fires a click on the left tab so the chat tab is shown first.
 * currentTabIndex and chatNewFragment are shared between the tab click handlers and the
 * new-message receiver, which refreshes the chat list only while that tab is showing. onDestroy
 * unregisters the same three receivers.
 */
package com.renvovik.oppein.ui.message;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.imchathx.fragment.ChatNewFragment;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 *  通讯录
 */
@SuppressLint("NewApi")
public class AdressBookActivity extends HxBaseActivity{
    
    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;

    private static final String TAG = "AdressBookActivity";
    /**
     * 0 while the chat tab is shown and 1 for contacts; it stays 0 (the int default) until a tab
     * handler sets it.
     */
    private int currentTabIndex;
    
    private NewMessageBroadcastReceiver msgReceiver;
    /**
     * Stays null until the left tab is first opened; each later switch to that tab replaces it
     * with a new instance.
     */
    private ChatNewFragment chatNewFragment;
    
    private AdressBookActivity instance;
    
    private TitleBarView mTitleBarView ;
    /**
     * Assigned only in the left tab handler, where it is used to decide whether to show the
     * empty-data hint.
     */
    private List<EMConversation> conversationList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,false);
        setContentView(R.layout.activity_adressbook);
        mContext=this;
        instance = this;
        findView();
        init();
    }
    
    private Context mContext;
    private TextView back_decribe;
    private void  findView(){
    	mTitleBarView=(TitleBarView)findViewById(R.id.title_bar);
    	this.back_decribe=(TextView) findViewById(R.id.back_decribe);
    	back_decribe.setVisibility(View.VISIBLE);
    	back_decribe.setText("主界面");
    }
    
    public boolean getCurrentAccountRemoved(){
        return isCurrentAccountRemoved;
    }
    /**
     * 初始化组件
     */
    @SuppressLint("NewApi")
	private void init() {
        msgReceiver = new NewMessageBroadcastReceiver();
        // Each receiver gets priority 3, so it runs ahead of lower-priority receivers of the same
        // ordered broadcast and can stop them with abortBroadcast.
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);
        //注册一个ack回执消息的BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(3);
        registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
        
        //注册一个透传消息的BroadcastReceiver
        IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdMessageIntentFilter.setPriority(3);
        registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
        
        // Called only after all three receivers are registered.
        EMChat.getInstance().setAppInited();
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        mTitleBarView.setBtnLeft(R.drawable.forget_back);
        mTitleBarView.setBtnRight(R.drawable.mail_list_group_chat_icon);
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {//跳转到群聊界面
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ChatGroupListActivty.class);
				mContext.startActivity(intent);
			}
		});
      mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The hint is shown on every click of the left tab, even when the tab is already
				// active and nothing else changes.
				conversationList =loadConversationsWithRecentChat();
				if(conversationList==null||conversationList.size()==0){//没有会话时提示
					showError(mContext, "暂无数据");
				}
				// The enabled flags act as the tab state: the active tab is disabled, so a second
				// click on it does nothing, and the other tab is enabled so it can be chosen.
				if (mTitleBarView.getTitleLeft().isEnabled()) {//如果处于开启状态就禁用
					mTitleBarView.getTitleLeft().setEnabled(false);//禁用
					mTitleBarView.getTitleRight().setEnabled(true);//开启另一个按钮
					// The group-chat button is hidden on the chat tab and shown again by the
					// contacts handler.
					mTitleBarView.setBtnRightIsVisiablity(View.GONE);
					
					android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // 启动碎片
               	 	chatNewFragment=new ChatNewFragment();
               	 	// Replacing the fragment in child_fragment drops the previous tab's fragment,
               	 	// so only one of the two is attached at a time.
               	 	ft.replace(R.id.child_fragment, chatNewFragment,"AdressBookActivity");
                    ft.commit();
                    currentTabIndex = 0;//设置Index为0(聊天)
				}
			}
		});
      mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleRight().isEnabled()) {//如果处于开启状态就禁用
					mTitleBarView.getTitleLeft().setEnabled(true);//开启另一个按钮
					mTitleBarView.getTitleRight().setEnabled(false);//禁用
					mTitleBarView.setBtnRightIsVisiablity(View.VISIBLE);
					
					android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
	                    // 启动碎片
	               	 	ConstactFragment  cf=new ConstactFragment();
	               	 	ft.replace(R.id.child_fragment,cf,"AdressBookActivity");
	                    ft.commit();
	                    currentTabIndex = 1;//设置Index为1(通讯录)
				}
			}
		});
      // Works as a default only because the left tab starts out enabled; the click runs the same
      // handler as a user tap.
      mTitleBarView.getTitleLeft().performClick();//默认执行点击动作 
    }

    
    /**
     * The count itself is read by getUnreadMsgCountTotal; nothing in this class turns it into a
     * visible label.
     */
    public void updateUnreadLabel() {
        getUnreadMsgCountTotal();
    }
    
    /**
     * 获取未读消息数
     * 
     * @return
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        return unreadMsgCountTotal;
    }

    /**
     * 接收透传消息
     */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting means no lower-priority receiver sees the command message; here it is only
            // logged.
            abortBroadcast();
            
            EMLog.d(TAG, "收到透传消息");
            //获取cmd message对象
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = intent.getParcelableExtra("message");
            //获取消息body
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            // The custom action is taken from the command body; the message must carry a
            // CmdMessageBody or the cast fails.
            final String action = cmdMsgBody.action;//获取自定义action
            EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action,message.toString()));
        }
    };

    /**
     * 接收新消息
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            // 发送者的userid
            String from = intent.getStringExtra("from");
            // The message is looked up by id in the SDK rather than read from the intent extras.
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            
            //小结：这里是接受到消息后，判断下接受的是群聊还是单聊，有可能会聊天界面，或者群聊界面，
            //最后会进行对比，如果聊天的对象就是刚好刚才界面的人，就不用往下进行了
            if(ChatActivity.activityInstance==null){//没有打开聊天界面时直接处理
                abortBroadcast();
                updateUnreadLabel();//更新未读标签
                if (currentTabIndex == 0&&chatNewFragment!=null) {//如果处于聊天页就刷新
                	chatNewFragment.refresh();
                }
            	return;
            }
            if(message.getChatType() == EMMessage.ChatType.GroupChat){//判断群聊(如果是群聊就只刷新自己群聊)
                // For group messages the target is the group id in getTo, compared with the id the
                // open chat screen was started with.
                if(message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())){//判断是否是同一个群
                }else{//不是同一个群
                	abortBroadcast();
                    updateUnreadLabel();//更新未读标签
                    // 消息要交给fragment，否则在这个页面一直显示红点(但是当前界面没有刷新)
                    if (currentTabIndex == 0&&chatNewFragment!=null) {//如果处于聊天页就刷新
                    	chatNewFragment.refresh();
                    }
                }
            }else{//判断单聊(如果是单聊就只刷新自己单聊界面)
            	
            	// For single chats the sender id in the "from" extra is compared with the user the
            	// open chat screen is talking to.
            	if(from.equals(ChatActivity.activityInstance.getToChatUsername())){//聊天界面和接收到消息界面为同一个人
            	}else{
                    abortBroadcast();
                    updateUnreadLabel();//更新未读标签
                    // 消息要交给fragment，否则在这个页面一直显示红点--但是当前界面没有刷新
                    if (currentTabIndex == 0&&chatNewFragment!=null) {//如果处于聊天页就刷新
                    	chatNewFragment.refresh();
                    }
            	}
            }
        }
    }

	
    /**
     * 消息回执BroadcastReceiver
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every ack broadcast is consumed here, whether or not a message is marked.
            abortBroadcast();
            
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已回执
                EMMessage msg = conversation.getMessage(msgid);
                
                if (msg != null) {
                    
                    // Acks for a single chat whose screen is open return without setting isAcked
                    // here; in every other case a message that is found gets the flag.
                    if (ChatActivity.activityInstance != null) {
                        if (msg.getChatType() == EMMessage.ChatType.Chat) {
                            if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
                                return;
                        }
                    }
                    msg.isAcked = true;
                }
            }
        }
    };
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Unread counts are read again each time the activity comes back to the front.
        updateUnreadLabel();
        EMChatManager.getInstance().activityResumed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try block, so a failure on one receiver does not stop the
        // others from being unregistered.
        try {
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        try {
            unregisterReceiver(ackMessageReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(cmdMessageReceiver);
        } catch (Exception e) {
        }
        
    }

    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * 得到最近联系人信息，包括：最后一次消息，消息条数，对方id以及对方名字
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages seize为0的conversation
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0)
                list.add(conversation);
        }
        return list;
    }

}
