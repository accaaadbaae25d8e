// Stand-in for xUtils 2: what a finished request hands its callback (here the downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * Private with no getter here, while xUtils 2 exposes result as a public field.
	 */
	private final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
