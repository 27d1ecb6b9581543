/*
 * Fixes the store type to GOOGLE, which drives account lookup and the store name sent to the
 * server.
 */
package com.gallanex.monetizaiton.openiab;

public class MonetizationSettings {
	public static StoreType getStoreType(){
		return StoreType.GOOGLE;
	}
}
