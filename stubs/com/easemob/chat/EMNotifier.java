// Stand-in for the Easemob chat SDK's notifier: while no screen of the app is in the foreground, a new
// message for the logged-in user shows a status-bar notification with the text, title, small icon and
// click intent that the app's OnMessageNotifyListener and OnNotificationClickListener give.
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

class EMNotifier implements Application.ActivityLifecycleCallbacks {
	private static final String CHANNEL = "easemob.chat";

	private final Context context;
	/** The screen resumed last, until it pauses (null: the app is in the background). */
	private Activity top;

	EMNotifier(Context context) {
		this.context = context;
		((Application) context).registerActivityLifecycleCallbacks(this);
	}

	synchronized void newMessage(EMMessage message) {
		if (top != null) {
			return;
		}
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		OnMessageNotifyListener texts = options.notifyListener();
		// This text is used as the content text, and onLatestMessageNotify is never called,
		// whereas the SDK uses that one for the summary line (so many contacts, so many messages).
		String text = texts == null ? null : texts.onNewMessageNotify(message);
		String title = texts == null ? null : texts.onSetNotificationTitle(message);
		int icon = texts == null ? 0 : texts.onSetSmallIcon(message);
		Intent click = options.notificationClickListener() == null
				? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: options.notificationClickListener().onNotificationClick(message);
		click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "chat", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, CHANNEL);
		} else {
			b = new Notification.Builder(context);
		}
		String key = message.chatType == EMMessage.ChatType.GroupChat ? message.to : message.from;
		// Neither sound nor vibration is set here, whatever EMChatOptions holds; the SDK plays
		// them when those notify options are on.
		b.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
				.setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text != null ? text : message.from)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, key.hashCode(), click,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(key.hashCode(), b.build());
	}

	@Override
	public synchronized void onActivityResumed(Activity activity) {
		top = activity;
	}

	@Override
	public synchronized void onActivityPaused(Activity activity) {
		if (top == activity) {
			top = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
