/*
 * Carries the outcome of one step: status for success, errorType for the kind of failure, plus the
 * server body and code.
 */
package com.gallanex.monetizaiton.openiab.async;

public class Response {
	public String responseBody;
	public int responseCode;
	public boolean status = false;
	public ResponseMessageType errorType = null;
	public Exception exception = null;
}
