package com.renvovik.core.common;

/**
 * The interface ICommand.
 */
public interface ICommand {

	/**
	 * Sets the request.
	 *
	 * @param request
	 *            the new request
	 */
	public void setRequest(Request request);

	/**
	 * Gets the request.
	 *
	 * @return the request
	 */
	public Request getRequest();

	/**
	 * Sets the response.
	 *
	 * @param response
	 *            the new response
	 */
	public void setResponse(Response response);

	/**
	 * Gets the response.
	 *
	 * @return the response
	 */
	public Response getResponse();

	/**
	 * Checks if is terminated.
	 *
	 * @return true, if is terminated
	 */
	public boolean isTerminated();

	/**
	 * Sets the terminated.
	 *
	 * @param terminated
	 *            the new terminated
	 */
	public void setTerminated(boolean terminated);

	/**
	 * Execute.
	 */
	public void execute();

	/**
	 * Gives the listener that receives the Response through onSuccess or onError.
	 */
	public void setResponseListener(IResponseListener irl);

	/**
	 * Returns the listener set by setResponseListener.
	 */
	public IResponseListener getResponseListener();
}
