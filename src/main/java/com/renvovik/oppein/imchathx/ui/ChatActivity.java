/*
 * Shows one chat, single or group, as a list of text messages and sends new ones through the
 * Easemob chat SDK. onCreate reads the chat type and the peer or group id from the intent, opens
 * the conversation and registers a low-priority receiver for new-message broadcasts. refresh
 * copies the conversation's messages into the adapter's list, clears the unread count and scrolls
 * to the end. Sending, resuming and each matching broadcast all call refresh, so the list is
 * rebuilt from the conversation every time instead of being appended to. A static field points at
 * the live instance so other screens can tell which conversation is open.
 */
package com.renvovik.oppein.imchathx.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.db.OppinUserDao;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面(单聊和群聊, 文字消息)
 * 
 * chatType 1 单聊: userId 为对方环信账号(登录名); 2 群聊: groupId 为群号。
 */
public class ChatActivity extends HxBaseActivity {

	/**
	 * These values are the ones expected in the chatType intent extra.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * 当前在前台的聊天界面, 没有打开时为null。主界面和通讯录据此判断新消息是否属于这个会话。
	 */
	public static ChatActivity activityInstance = null;

	private ListView listView;
	private EditText mEditTextContent;
	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_chat);
		// Set here and again in onResume, and cleared only in onDestroy. It therefore stays set
		// while the screen is paused in the background.
		activityInstance = this;
		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		// EmployeeActivity不传chatType, 默认单聊
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		TextView name = (TextView) findViewById(R.id.name);
		if (chatType == CHATTYPE_SINGLE) {
			// For single chats the id is the peer's chat account, which is also the conversation
			// key.
			toChatUsername = getIntent().getStringExtra("userId");
			String empName = getIntent().getStringExtra("emp_name");
			// A name passed by the caller wins. Otherwise it is looked up locally from the chat
			// account.
			if (empName == null || empName.length() == 0) {
				empName = OppinUserDao.getInstance(this).getOPname(toChatUsername);
			}
			name.setText(empName);
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			name.setText(getGroupName(toChatUsername));
		}
		// Must run before refresh, which reads conversation.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		// The adapter must be set before refresh, because refresh calls notifyDataSetChanged on
		// it.
		listView.setAdapter(adapter);
		refresh();

		((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = mEditTextContent.getText().toString();
				// Whitespace-only input is ignored, but accepted text is sent untrimmed, so "  hi
				// " goes out with its spaces.
				if (s.trim().length() > 0) {
					sendText(s);
				}
			}
		});

		// 优先级低于主界面(2)和通讯录(3): 它们只把本会话的消息放过来
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(1);
		// The receiver lives from onCreate to onDestroy, so it keeps handling this conversation's
		// messages while the screen is paused.
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 群名称, 找不到群时显示群号
	 */
	private String getGroupName(String groupId) {
		// Same lookup as in the recent-chats list: a linear search that falls back to the id
		// itself.
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupId().equals(groupId)) {
				return group.getGroupName();
			}
		}
		return groupId;
	}

	/**
	 * 对方环信账号(单聊)或群号(群聊)
	 */
	public String getToChatUsername() {
		return toChatUsername;
	}

	/**
	 * 发送文字消息
	 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// The message is created as a single chat. For groups the type is switched before sending
		// so the id is treated as a group id.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		try {
			EMChatManager.getInstance().sendMessage(message);
			// The input is cleared only after a successful send, so a failure leaves the text in
			// place to try again.
			mEditTextContent.setText("");
		} catch (EaseMobException e) {
			showError(this, "发送失败");
		}
		// Runs whether or not sending succeeded, so the list reflects whatever the conversation
		// now holds.
		refresh();
	}

	/**
	 * 重新读会话的消息, 标为已读, 滚到最后一条
	 */
	private void refresh() {
		// The ArrayList constructor makes a copy, so the adapter reads a snapshot that later
		// conversation changes do not alter until the next refresh.
		messages = new ArrayList<EMMessage>(conversation.getAllMessages());
		// Opening or updating the screen counts as reading, so the recent-chats list shows no
		// badge for this conversation afterwards.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		if (messages.size() > 0) {
			// Scrolls to the newest message; with 10 messages it selects position 9. An empty list
			// is left alone.
			listView.setSelection(messages.size() - 1);
		}
	}

	/**
	 * 本会话的新消息: 终止广播并刷新; 别的会话的消息不管
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// Group messages are keyed by their recipient, the group id, and single messages by
			// their sender, matching how toChatUsername is chosen.
			String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : from;
			if (!toChatUsername.equals(key)) {
				// Messages for other conversations return without aborting, so the broadcast
				// continues to any lower-priority receivers.
				return;
			}
			// Stops lower-priority receivers from also handling a message this screen already
			// shows.
			abortBroadcast();
			refresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityInstance = this;
		// Reloads on return to pick up messages that arrived while the screen was away, and clears
		// their unread count.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static field only if it still points here, so a newer chat screen is not
		// cleared by an older one being destroyed.
		if (activityInstance == this) {
			activityInstance = null;
		}
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the catch ignores it.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 消息列表: 自己发的用row_sent_message, 收到的用row_received_message
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make the list recycle sent rows only into sent rows and received rows
			// only into received rows. That is why inflating by type when convertView is null is
			// enough.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is sent and 1 is received, and the pair must match getViewTypeCount.
			return isSent(getItem(position)) ? 0 : 1;
		}

		private boolean isSent(EMMessage message) {
			// A message counts as sent when its sender equals the app's current user name.
			return message.getFrom().equals(OppeInApp.getInstance().getUserName());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean sent = isSent(message);
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						sent ? R.layout.row_sent_message : R.layout.row_received_message, null);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent))
					.setText(CommonUtils.getMessageDigest(message, ChatActivity.this));
			// Only the received layout is read for tv_userid, so sent rows never touch it.
			if (!sent) {
				// 群聊里显示发送人姓名
				TextView userId = (TextView) convertView.findViewById(R.id.tv_userid);
				if (chatType == CHATTYPE_GROUP) {
					userId.setVisibility(View.VISIBLE);
					userId.setText(OppinUserDao.getInstance(ChatActivity.this).getOPname(message.getFrom()));
				} else {
					// In single chats the sender is always the peer, so the name line is hidden.
					userId.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
}
