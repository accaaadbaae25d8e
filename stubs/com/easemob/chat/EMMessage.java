// Stand-in for the Easemob chat SDK: a chat message kept in memory by EMChatManager; Parcelable so
// that it can travel in a broadcast's extras.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class EMMessage implements Parcelable {
	public enum ChatType {
		Chat, GroupChat
	}

	/**
	 * Only TXT here, while the Easemob SDK's Type also has image, voice, video, location, file and
	 * command messages.
	 */
	public enum Type {
		TXT
	}

	private static long lastId;

	String msgId;
	String from;
	String to;
	ChatType chatType = ChatType.Chat;
	Type type;
	MessageBody body;
	public boolean isAcked;

	EMMessage() {
	}

	/** A text message from the user logged in now to a user (or, after setChatType(GroupChat), a group id). */
	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = new EMMessage();
		message.msgId = nextId();
		message.from = EMChatManager.getInstance().currentUser();
		message.to = to;
		message.type = Type.TXT;
		message.body = new TextMessageBody(content);
		return message;
	}

	private static synchronized String nextId() {
		lastId++;
		return "msg" + lastId;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	@Override
	public String toString() {
		return "EMMessage[" + msgId + " " + from + "->" + to + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(msgId);
		out.writeString(from);
		out.writeString(to);
		out.writeString(chatType == null ? null : chatType.name());
		out.writeString(type == null ? null : type.name());
		if (body instanceof TextMessageBody) {
			out.writeInt(1);
			out.writeString(((TextMessageBody) body).getMessage());
		} else if (body instanceof CmdMessageBody) {
			out.writeInt(2);
			out.writeString(((CmdMessageBody) body).action);
		} else {
			out.writeInt(0);
		}
		out.writeInt(isAcked ? 1 : 0);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage m = new EMMessage();
			m.msgId = in.readString();
			m.from = in.readString();
			m.to = in.readString();
			String chatType = in.readString();
			m.chatType = chatType == null ? null : ChatType.valueOf(chatType);
			String type = in.readString();
			m.type = type == null ? null : Type.valueOf(type);
			int kind = in.readInt();
			if (kind == 1) {
				m.body = new TextMessageBody(in.readString());
			} else if (kind == 2) {
				CmdMessageBody cmd = new CmdMessageBody();
				cmd.action = in.readString();
				m.body = cmd;
			}
			m.isAcked = in.readInt() == 1;
			return m;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
