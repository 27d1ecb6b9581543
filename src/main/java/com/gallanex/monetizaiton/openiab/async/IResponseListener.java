/*
 * Callback that receives the Response of one asynchronous server or billing step.
 */
package com.gallanex.monetizaiton.openiab.async;

public interface IResponseListener {
	void result(Response response);
}
