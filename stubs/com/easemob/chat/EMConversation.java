// Stand-in for the Easemob chat SDK: one user's conversation with a peer or a group, kept in memory
// with its messages and unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unreadCount;

	public synchronized List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	/** How many messages of this conversation are unread. */
	public synchronized int getUnreadMsgCount() {
		return unreadCount;
	}

	/** Marks every message of this conversation read. */
	public synchronized void resetUnreadMsgCount() {
		unreadCount = 0;
	}

	synchronized void add(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadCount++;
		}
	}
}
