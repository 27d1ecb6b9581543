/*
 * Failure kinds that the async helpers and the purchase flow put on a Response.
 */
package com.gallanex.monetizaiton.openiab.async;

public enum ResponseMessageType {
	NO_ACCAUNT,
	VERIFICATION_ERROR,
	GET_NONCE_ERROR,
	CHECK_INTERNET_CONNECTION
}
