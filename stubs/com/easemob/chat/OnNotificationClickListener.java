// Stand-in for the Easemob chat SDK: the Intent a notification click opens (kept in EMChatOptions).
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
