// Stand-in for the Easemob chat SDK: its configuration names.
package com.easemob.chat;

public class EMChatConfig {
	public enum EMEnvMode {
		EMProductMode
	}
}
