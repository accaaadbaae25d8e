// Stand-in for the Easemob chat SDK: chat options, kept as given.
package com.easemob.chat;

public class EMChatOptions {
	/**
	 * Only the two listeners are read back; the flags are stored without effect, unlike the real
	 * SDK.
	 */
	private boolean acceptInvitationAlways;
	private boolean useRoster;
	private boolean requireAck;
	private boolean requireDeliveryAck;
	private boolean noticeBySound;
	private OnNotificationClickListener notificationClickListener;
	private OnMessageNotifyListener notifyListener;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setRequireAck(boolean value) {
		requireAck = value;
	}

	public void setRequireDeliveryAck(boolean value) {
		requireDeliveryAck = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	OnNotificationClickListener notificationClickListener() {
		return notificationClickListener;
	}

	OnMessageNotifyListener notifyListener() {
		return notifyListener;
	}
}
