// Stand-in for the Easemob chat SDK: the callback that login and logout answer through.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
