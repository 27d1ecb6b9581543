/*
 * Builds POST requests for a remote account and purchase service and hands each reply to
 * ObjectFactory.getDefaultInfo, so every call returns a Response. Each public method fills a list
 * of name/value pairs whose first pair, "request", names the server action, then posts it through
 * HttpManager.jsonPostRequestString with the caller's Context. One shared instance is reached
 * through getInstance.
 */
package com.gallanex.monetizaiton.openiab.data;

import android.content.Context;

import com.gallanex.monetizaiton.openiab.async.HttpManager;
import com.gallanex.monetizaiton.openiab.async.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class RemoteService {

	private RemoteService() {

	}

	/**
	 * Lazy holder idiom: the instance is created when RemoteServiceHolder is first loaded, on the
	 * first getInstance call, and class initialisation makes that thread-safe.
	 */
	public static RemoteService getInstance() {
		return RemoteServiceHolder.instance;
	}

	private static class RemoteServiceHolder {
		private static RemoteService instance = new RemoteService();
	}

	/**
	 * Field names mix camelCase and snake_case and are sent exactly as spelled here, so the server
	 * must expect those exact names.
	 */
	public Response register(Context context, String accountId,
			String password, String accountMail, String deviceId) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();

		query.add(new BasicNameValuePair("request", "userRegister"));
		query.add(new BasicNameValuePair("accountId", accountId));
		query.add(new BasicNameValuePair("password", password));
		query.add(new BasicNameValuePair("account_mail", accountMail));
		query.add(new BasicNameValuePair("device_id", deviceId));

		return ObjectFactory.getDefaultInfo(HttpManager.jsonPostRequestString(
				query, context));
	}

	public Response confirmUser(Context context, String accountId, String code) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();

		query.add(new BasicNameValuePair("request", "userAccountConfirm"));
		query.add(new BasicNameValuePair("accountId", accountId));
		query.add(new BasicNameValuePair("code", code));

		return ObjectFactory.getDefaultInfo(HttpManager.jsonPostRequestString(
				query, context));
	}

	public Response getBallance(Context context, String accountId,
			String password) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();

		query.add(new BasicNameValuePair("request", "balanceRequest"));
		query.add(new BasicNameValuePair("accountId", accountId));
		query.add(new BasicNameValuePair("password", password));

		return ObjectFactory.getDefaultInfo(HttpManager.jsonPostRequestString(
				query, context));
	}

	/**
	 * Asks for a nonce for one product in a named store; verify later sends the purchase's
	 * developer payload back under the "nonce" name.
	 */
	public Response getNonce(Context context, String accountId,
			String password, String productId, String storeName) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();

		query.add(new BasicNameValuePair("request", "getNonce"));
		query.add(new BasicNameValuePair("accountId", accountId));
		query.add(new BasicNameValuePair("password", password));
		query.add(new BasicNameValuePair("productId", productId));
		query.add(new BasicNameValuePair("storeName", storeName));

		return ObjectFactory.getDefaultInfo(HttpManager.jsonPostRequestString(
				query, context));
	}

	/**
	 * Sends the purchase's original JSON, signature, order id and developer payload, each with "+"
	 * escaped; a null value in any of those four makes getRidOfPlus throw NullPointerException.
	 */
	public Response verify(Context context, String accountId, String password,
			String storeName, Purchase purchase) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();

		query.add(new BasicNameValuePair("request", "verifyPurchase"));
		query.add(new BasicNameValuePair("accountId", accountId));
		query.add(new BasicNameValuePair("password", password));
		query.add(new BasicNameValuePair("data", getRidOfPlus(purchase
				.getOriginalJson())));
		query.add(new BasicNameValuePair("signature", getRidOfPlus(purchase
				.getSignature())));
		query.add(new BasicNameValuePair("storeName", storeName));
		query.add(new BasicNameValuePair("orderId",
				getRidOfPlus(purchase.getOrderId())));
		query.add(new BasicNameValuePair("nonce",
				getRidOfPlus(purchase.getDeveloperPayload())));

		return ObjectFactory.getDefaultInfo(HttpManager.jsonPostRequestString(
				query, context));
	}

	/**
	 * Replaces each "+" with "%2B", e.g. "a+b" becomes "a%2Bb", so a plus sign is not read as a
	 * space if the body is decoded as form data.
	 */
	private String getRidOfPlus(String value) {
		return value.replace("+", "%2B");
	}
}
