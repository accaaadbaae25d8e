// Stand-in for the Easemob chat SDK (a chat and sign-in service): keeps accounts, the logged-in
// user, conversations and messages in memory in this process, shared by the whole process.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** Login error: the account is not registered (the code the callers test for). */
	private static final int USER_NOT_FOUND = -1005;
	/** Login error: the password does not match. */
	private static final int WRONG_PASSWORD = -1006;

	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, String> accounts = new HashMap<String, String>();
	/** user → (peer or group id → conversation) */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	synchronized String currentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	/**
	 * Accounts live only in this process's memory, unlike the real SDK, which registers them on
	 * the server; a name already taken throws.
	 */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException("user already exists: " + username);
		}
		accounts.put(username, password);
	}

	/**
	 * Answers on the calling thread before returning, unlike the real SDK's login, which runs in
	 * the background and calls back later.
	 */
	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			String stored = accounts.get(username);
			if (stored == null) {
				callback.onError(USER_NOT_FOUND, "user not registered: " + username);
				return;
			}
			if (!stored.equals(password)) {
				callback.onError(WRONG_PASSWORD, "wrong password");
				return;
			}
			currentUser = username;
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		callback.onSuccess();
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void activityResumed() {
	}

	/** Tells every connection listener that the connection to the chat server dropped with this error code. */
	public void disconnected(int error) {
		List<EMConnectionListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener l : listeners) {
			l.onDisconnected(error);
		}
	}

	/** Nothing to load: the conversations live in memory. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversations by peer or group id (empty when nobody is logged in). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		if (currentUser == null) {
			return new Hashtable<String, EMConversation>();
		}
		return conversationsOf(currentUser);
	}

	/** The logged-in user's conversation with a peer or group, made when there is none yet. */
	public synchronized EMConversation getConversation(String id) {
		if (currentUser == null) {
			return new EMConversation();
		}
		return conversationOf(currentUser, id);
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations().values()) {
			count += c.unreadCount;
		}
		return count;
	}

	/**
	 * Sends a message made by EMMessage.createTxtSendMessage: it goes into the sender's conversation
	 * with the receiver (or group) and, unread, into each receiver's conversation with the sender (or
	 * the group); a receiver who is the logged-in user gets the new-message broadcast.
	 */
	public void sendMessage(EMMessage message) throws EaseMobException {
		// Delivered at once in memory, unlike the real SDK, which sends over the network to the
		// receivers' devices.
		List<String> receivers = new ArrayList<String>();
		EMGroup group = EMGroupManager.getInstance().findGroup(message.to);
		synchronized (this) {
			if (currentUser == null || message.from == null) {
				throw new EaseMobException("not logged in");
			}
			if (message.chatType == EMMessage.ChatType.GroupChat) {
				if (group == null || !group.members.contains(message.from)) {
					throw new EaseMobException("not a member of group " + message.to);
				}
				receivers.addAll(group.members);
			} else {
				receivers.add(message.to);
			}
			receivers.remove(message.from);
			messages.put(message.msgId, message);
			conversationOf(message.from, message.to).add(message, false);
			String key = message.chatType == EMMessage.ChatType.GroupChat ? message.to : message.from;
			for (String receiver : receivers) {
				conversationOf(receiver, key).add(message, true);
			}
			if (!receivers.contains(currentUser)) {
				return;
			}
		}
		broadcastNewMessage(message);
	}

	private void broadcastNewMessage(EMMessage message) {
		Context context = EMChat.getInstance().appContext;
		if (context == null) {
			return;
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(context.getPackageName());
		intent.putExtra("msgid", message.msgId);
		intent.putExtra("from", message.from);
		context.sendOrderedBroadcast(intent, null);
		EMChat.getInstance().notifier.newMessage(message);
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> table = conversations.get(user);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(user, table);
		}
		return table;
	}

	private EMConversation conversationOf(String user, String id) {
		Hashtable<String, EMConversation> table = conversationsOf(user);
		EMConversation c = table.get(id);
		if (c == null) {
			c = new EMConversation();
			table.put(id, c);
		}
		return c;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return "easemob.incomingvoicecall";
	}
}
