// Stand-in for the Easemob chat SDK: listener for the chat connection (kept by EMChatManager).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
