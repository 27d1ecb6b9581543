/*
 * Runs each server call of the monetization flow off the main thread and reports back on it. Every
 * public call first needs a device account from InapsHelper.getAccount; without one, the listener
 * is called at once with status false and NO_ACCAUNT. Otherwise an AsyncTask builds the
 * credentials in the background: an account ID hashed from account and branch, and a stored or
 * newly generated password. It then calls the matching RemoteService method and hands the Response
 * to the listener in onPostExecute. confirmUser also saves the password the server returns, so
 * later calls use it.
 */
package com.gallanex.monetizaiton.openiab.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallanex.monetizaiton.openiab.InapsHelper;
import com.gallanex.monetizaiton.openiab.MonetizationSettings;
import com.gallanex.monetizaiton.openiab.PrefsSettingsHelper;
import com.gallanex.monetizaiton.openiab.StoreType;
import com.gallanex.monetizaiton.openiab.data.RemoteService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class MonetizationAsyncHelper {
	
	/**
	 * Sends the account ID, the password, the raw account name and the device ID; getPassword may
	 * create and save the password the server sees here.
	 */
	public static void register(final Context context, final IResponseListener listener){
		final String account = InapsHelper.getAccount(context);
		Response response = new Response();
		response.status = false;
		// Without an account there is no server call, and the listener gets the prepared failure
		// synchronously, before this method returns.
		if(TextUtils.isEmpty(account)){
			response.errorType = ResponseMessageType.NO_ACCAUNT;
			listener.result(response);
		}else{
			AsyncTask<Void, Void, Response> t = new AsyncTask<Void, Void, Response>(){
				@Override
				protected Response doInBackground(Void... params) {
					String device_id = DeviceUtils.getDeviceId(context);
					String accountId = getAccountId(context); 
					String password = getPassword(context);
					return RemoteService.getInstance().register(context, accountId, password, account, device_id);
				}
				
				@Override
				protected void onPostExecute(Response response) {
					listener.result(response);
				}
			};
			// AsyncTask.execute is meant to be called on the main thread, and onPostExecute then
			// delivers the result there.
			t.execute();
		}
	}
	
	/**
	 * Sends the confirmation code. On success the body must be JSON with a password field, which
	 * replaces the stored password for this account, and an empty password turns the result into a
	 * failure with responseCode 2. If the body is not JSON or lacks the field, the exception is
	 * printed and the server response goes back unchanged.
	 */
	public static void confirmUser(final Context context, final String code, final IResponseListener listener){
		final String account = InapsHelper.getAccount(context);
		Response response = new Response();
		response.status = false;
		if(TextUtils.isEmpty(account)){
			response.errorType = ResponseMessageType.NO_ACCAUNT;
			listener.result(response);
		}else{
			AsyncTask<Void, Void, Response> t = new AsyncTask<Void, Void, Response>(){
				@Override
				protected Response doInBackground(Void... params) {
					String accountId = getAccountId(context); 
					Response resp = RemoteService.getInstance().confirmUser(context, accountId, code);
					if(resp.status){
						try {
							String data = resp.responseBody;
							JSONObject jsonData = new JSONObject(data);
							String passwordConfirm = jsonData.getString("password");
							if(!TextUtils.isEmpty(passwordConfirm)){
								PrefsSettingsHelper.savePrefSettingsPasswordForAccount(passwordConfirm, account, context);
							}else{
								resp.status = false;
								resp.responseCode = 2;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return resp;
				}
				
				@Override
				protected void onPostExecute(Response response) {
					listener.result(response);
				}
			};
			t.execute();
		}
	}
	
	/**
	 * Fetches the balance with the current credentials and passes the body through unparsed.
	 */
	public static void getBallance(final Context context, final IResponseListener listener){
		final String account = InapsHelper.getAccount(context);
		Response response = new Response();
		response.status = false;
		if(TextUtils.isEmpty(account)){
			response.errorType = ResponseMessageType.NO_ACCAUNT;
			listener.result(response);
		}else{
			AsyncTask<Void, Void, Response> t = new AsyncTask<Void, Void, Response>(){
				@Override
				protected Response doInBackground(Void... params) {
					String accountId = getAccountId(context); 
					String password = getPassword(context);
					return RemoteService.getInstance().getBallance(context, accountId, password);
				}
				
				@Override
				protected void onPostExecute(Response response) {
					listener.result(response);
				}
			};
			t.execute();
		}
	}
	
	/**
	 * Requests a nonce for productId and names the store through getStoreName;
	 * InapsHelper.purchase parses the nonce out of the body.
	 */
	public static void getNonce(final Context context, final String productId, final IResponseListener listener){
		final String account = InapsHelper.getAccount(context);
		Response response = new Response();
		response.status = false;
		if(TextUtils.isEmpty(account)){
			response.errorType = ResponseMessageType.NO_ACCAUNT;
			listener.result(response);
		}else{
			AsyncTask<Void, Void, Response> t = new AsyncTask<Void, Void, Response>(){
				@Override
				protected Response doInBackground(Void... params) {
					String accountId = getAccountId(context); 
					String password = getPassword(context);
					return RemoteService.getInstance().getNonce(context, accountId, password, productId, 
							getStoreName());
				}
				
				@Override
				protected void onPostExecute(Response response) {
					listener.result(response);
				}
			};
			t.execute();
		}
	}
	
	/**
	 * Sends the purchase, credentials and store name for a server-side check; InapsHelper.verify
	 * consumes the purchase once this reports.
	 */
	public static void verify(final Context context, final Purchase purchase, final IResponseListener listener){
		final String account = InapsHelper.getAccount(context);
		Response response = new Response();
		response.status = false;
		if(TextUtils.isEmpty(account)){
			response.errorType = ResponseMessageType.NO_ACCAUNT;
			listener.result(response);
		}else{
			AsyncTask<Void, Void, Response> t = new AsyncTask<Void, Void, Response>(){
				@Override
				protected Response doInBackground(Void... params) {
					String accountId = getAccountId(context); 
					String password = getPassword(context);
					return RemoteService.getInstance().verify(context, accountId, password, getStoreName(), purchase);
				}
				
				@Override
				protected void onPostExecute(Response response) {
					listener.result(response);
				}
			};
			t.execute();
		}
	}
	
	/**
	 * The store name the server receives. GOOGLE gives the same key used in
	 * OpenIabConfig.STORE_KEYS_MAP, and any unmatched type gives an empty string.
	 */
	public static String getStoreName(){
		switch (MonetizationSettings.getStoreType()) {
		case GOOGLE:
			return "com.google.play";
		case YANDEX:
			return "ru.yandex.store";
		default:
			return "";			
		}
	}

	
	/**
	 * MD5-hashes the account name joined with the branch and renders it as 32 uppercase hex
	 * digits. %032X restores leading zeros that BigInteger drops, so a digest starting with byte
	 * 0x0A still gives 32 characters starting 0A. If MD5 is unavailable, the result is an empty
	 * string.
	 */
	public static String getAccountId(Context context){
		String str_in = InapsHelper.getAccount(context) + PrefsSettingsHelper.getPrefSettingsBranch(context);
		String output = "";
		try {
          MessageDigest digest = MessageDigest.getInstance("MD5");
          byte[] md5sum = digest.digest(str_in.getBytes());
          output = String.format("%032X", new BigInteger(1, md5sum));
		} catch (Exception e) {
		}
		return output;
	}
	
	/**
	 * Returns the stored password for the current account and creates one on first use. The new
	 * password is the MD5 of a random UUID as hex, cut to its first 6 characters: a hash starting
	 * 3F9A0C gives 3F9A0C. It is saved at once, so later calls send the same value until
	 * confirmUser overwrites it.
	 */
	public static String getPassword(Context context){
		String password = "";
		String account = InapsHelper.getAccount(context);
		password = PrefsSettingsHelper.getPrefSettingsPasswordForAccount(account, context);
		if(TextUtils.isEmpty(password)){
			String str_in = UUID.randomUUID().toString();
			try {
	          MessageDigest digest = MessageDigest.getInstance("MD5");
	          byte[] md5sum = digest.digest(str_in.getBytes());
	          password = String.format("%032X", new BigInteger(1, md5sum));
			} catch (Exception e) {
			}
			// Guards the empty string left when hashing fails; that empty value is then saved, so
			// the next call generates again.
			if(password.length() > 6){
				password = password.substring(0, 6);
			}
			PrefsSettingsHelper.savePrefSettingsPasswordForAccount(password, account, context);
		}
		return password;
	}
}
