// Stand-in for the JPush push client (a push service): keeps what it is told in these static fields
// and does nothing else; setAliasAndTags answers its callback with code 0.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static boolean debugMode;
	public static boolean inited;
	public static boolean stopped;
	public static boolean paused;
	public static String alias;
	public static Set<String> tags;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		inited = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void onPause(Context context) {
		paused = true;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		// The callback runs at once on the calling thread with 0 in this stub, while JPush answers
		// later, once its server has replied.
		callback.gotResult(0, alias, tags);
	}
}
