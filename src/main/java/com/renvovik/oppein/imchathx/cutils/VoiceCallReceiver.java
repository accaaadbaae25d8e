/*
 * Reacts to broadcasts whose action equals the chat SDK's incoming voice call action, and reads
 * the caller id from the "from" extra.
 */
package com.renvovik.oppein.imchathx.cutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;

public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				EMChatManager.getInstance()
						.getIncomingVoiceCallBroadcastAction())) {
			String from = intent.getStringExtra("from");
		}
	}

}
