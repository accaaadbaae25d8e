package com.renvovik.core.common;

/**
 * The interface IResponseListener.
 */
public interface IResponseListener {

	/**
	 * On error.
	 *
	 * @param r
	 *            the r
	 */
	void onError(Response r);

	/**
	 * On success.
	 *
	 * @param r
	 *            the r
	 */
	void onSuccess(Response r);

}
