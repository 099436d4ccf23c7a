package com.gs.nio;

/**
 * The low-level server listener
 *
 */
public interface ServerListener {
	
	/**
	 * Fired when the connection is being accepted
	 * @throws Exception if accepting the connection failed
	 */
	public void onAccept() throws Exception;

	/**
	 * Fired when the connection has been already accepted
	 * @param request - the accepted request
	 * @throws Exception
	 */
	public void onAccepted(Request request) throws Exception;
	
	/**
	 * Fired when the client request is being read
	 * @param request - the read request
	 * @throws Exception - if reading the request failed
	 */
	public void onRead(Request request) throws Exception;
	
	/**
	 * Fired when the response is about to write to the client
	 * @param request - the original request
	 * @param response - the response to write
	 * @throws Exception - if writing the response failed
	 */
	public void onWrite(Request request, Response response) throws Exception;
	
	/**
	 * Fired when the client closes the connection
	 * @param request - the connection request
	 * @throws Exception
	 */
	public void onClosed(Request request) throws Exception;
	
	/**
	 * Fired when errors occur
	 * @param error - the error message
	 */
	public void onError(String error);

}
