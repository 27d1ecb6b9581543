/*
 * Keeps the session state for a calling service and turns server replies into notification
 * messages for the rest of the app. init must run first: it creates the message list, stores the
 * Context and restores the cookie, balance, confirmation flag and phone from the default
 * SharedPreferences. The request methods build a request object, mostly carrying the stored
 * cookie, and hand it to NetworkModule with this object as listener. onResponse and onError then
 * match the request name, update fields and preferences, and append a Message whose what is a
 * NOTIFICATION_ code to mMessage, which callers read through getMessages. Number confirmation
 * takes two steps: requestSMSWithCodeForNumber remembers the phone, and confirmNumberWithCode
 * sends only while one is remembered.
 */
package com.dalviria.madcallme.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dalviria.madcallme.network.model.BalanceModel;
import com.dalviria.madcallme.network.model.TariffModel;
import com.dalviria.madcallme.network.sm.RequestAR1;
import com.dalviria.madcallme.network.sm.RequestAR3;
import com.dalviria.madcallme.network.sm.RequestAR4;
import com.dalviria.madcallme.network.sm.RequestAR5;
import com.dalviria.madcallme.network.sm.RequestAR6;
import com.dalviria.madcallme.network.sm.RequestAR7;
import com.dalviria.madcallme.network.sm.RequestAR9;
import com.dalviria.madcallme.network.sm.RequestInAppBilling;
import com.dalviria.madcallme.network.sm.ResponseAR1;
import com.dalviria.madcallme.network.sm.ResponseAR3;
import com.dalviria.madcallme.network.sm.ResponseAR4;
import com.dalviria.madcallme.network.sm.ResponseAR5;
import com.dalviria.madcallme.network.sm.ResponseAR6;
import com.dalviria.madcallme.network.sm.ResponseAR7;
import com.dalviria.madcallme.network.sm.ResponseAR9;
import com.dalviria.madcallme.network.sm.ResponseInAppBilling;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class SMModule implements NetworkModule.NetworkMessageListener{
	
	/**
	 * Bundle keys written into notification Messages: ERROR_CODE holds a server status code, the
	 * two internet keys hold the network state, and CLIENT_MSISDN_CODE holds the state text of an
	 * unconfirmed number.
	 */
	public static final String ERROR_CODE= "error_code";
	public static final String INTERNET_TYPE= "internet_type";
	public static final String INTERNET_IS_CONNECTED= "internet_is_connected";
	public static final String CLIENT_MSISDN_CODE= "client_msisdn_code";
	
	/**
	 * Sent as the only argument of the authorization request in authorize.
	 */
	protected static final String CURRENT_BRANCH = "android.free.vc2";
	
	/**
	 * Values put into Message.what; from 0 to 13 each operation has a pair, with success even and
	 * failure odd.
	 */
	public static final int NOTIFICATION_SM_AUTHORIZATION_SUCCESS = 0;
	public static final int NOTIFICATION_SM_AUTHORIZATION_FAILED = 1;
	public static final int NOTIFICATION_SM_GET_TARIFFS_SUCCESS	= 2;
	public static final int NOTIFICATION_SM_GET_TARIFFS_FAILED = 3;
	public static final int NOTIFICATION_SM_GET_BALANCE_SUCCESS = 4;
	public static final int NOTIFICATION_SM_GET_BALANCE_FAILED = 5;
	public static final int NOTIFICATION_SM_NUMBER_CONFIRMATION_SUCCESS = 6;
	public static final int NOTIFICATION_SM_NUMBER_CONFIRMATION_FAILED	= 7;
	public static final int NOTIFICATION_SM_GET_CONFIRMATION_CODE_SUCCESS = 8;
	public static final int NOTIFICATION_SM_GET_CONFIRMATION_CODE_FAILED = 9;
	public static final int NOTIFICATION_SM_PERFORM_CALL_SUCCESS = 10;
	public static final int NOTIFICATION_SM_PERFORM_CALL_FAILED = 11;
	public static final int NOTIFICATION_SM_GET_TEXT_SMS_SUCCESS = 12;
	public static final int NOTIFICATION_SM_GET_TEXT_SMS_FAILED = 13;
	public static final int NOTIFICATION_SM_INTERNET_STATUS_CHANGED = 14;
	public static final int NOTIFICATION_SM_PURCHASE_CONFIRMED = 15;
	public static final int NOTIFICATION_SM_PURCHASE_REJECTED = 16;
	
	/**
	 * Preference keys under which the phone, balance fields, cookie and confirmation flag are
	 * saved and later read back in init.
	 */
	private static final String SHARED_PREF_CLIENT_PHONE_NUMBER = "ud_s_ClientPhoneNumber";
	private static final String SHARED_PREF_MINUTE_PRICE = "ud_f_Price";
	private static final String SHARED_PREF_MINUTES = "ud_i_Minutes";
	private static final String SHARED_PREF_CREDITS = "ud_i_Credits";
	private static final String SHARED_PREF_COOKIE = "ud_s_Cookie";
	public static final String SHARED_PREF_NUMBER_CONFIRM = "ud_b_NumberConfirmed";
	
	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards.
	 */
	protected static SMModule sInstance = null;
	
	private SMModule() {}
	
	public static SMModule getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SMModule();
		}
		return sInstance;
	}
	
	/**
	 * Session cookie from the "clientID" reply, passed to every request except authorization;
	 * isAuthorized treats any non-null value as logged in. It stays null until init restores it or
	 * that reply arrives.
	 */
	protected String mCookie = null;
	
	/**
	 * Set only by number-confirmation replies or restored in init; getClientPhone hides
	 * mClientPhone while this is false.
	 */
	private boolean mNumberConfirmed = false;
	private String mClientPhone = null;
	private String mTextSMS = null;
	private boolean mInternetIsConnected = false;
	/**
	 * Type of the last active network; keeps its default value until some active network has been
	 * seen.
	 */
	private int mInternetType;

	/**
	 * Posts a status message. With no active network it says not connected, and the last type
	 * stays. The type is a ConnectivityManager TYPE_ constant.
	 */
	public void checkNetworkStatus()
	{
		// Needs init to have run, since both mContext and mMessage are set there.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            mInternetType = activeNetInfo.getType();
        }
        mInternetIsConnected = activeNetInfo != null && activeNetInfo.isConnected();
            
        Message notificationMessage = new Message();
        notificationMessage.what = NOTIFICATION_SM_INTERNET_STATUS_CHANGED;
        notificationMessage.getData().putInt(INTERNET_TYPE, mInternetType);
        notificationMessage.getData().putBoolean(INTERNET_IS_CONNECTED, mInternetIsConnected);
            
        // The message is only queued in the list; nothing in this class dispatches it, so readers
        // pick it up via getMessages.
        mMessage.add(notificationMessage);
	}
	
	public void authorize()
	{
		// The only request built without the cookie, because the cookie is taken from the reply to
		// this request.
		RequestAR1 authorizationRequest = new RequestAR1(CURRENT_BRANCH); 
		NetworkModule.getInstance().sendRequest(authorizationRequest, this);
	}
	
	public void updateBalance()
	{
		RequestAR3 balanceUpdateRequest = new RequestAR3(mCookie);
		NetworkModule.getInstance().sendRequest(balanceUpdateRequest, this);
	}
	
	/**
	 * Sends one billing request per receipt, each carrying the same signedData and signature; a
	 * null or empty array sends nothing.
	 */
	public void confirmPurchases(String signedData, String signature, String[] purchaseReceipts)
	{
		// request confirmation to server one by one
		if (purchaseReceipts != null)
			for (int i = 0; i < purchaseReceipts.length; i++)
				performBillingRequest(signedData, signature, purchaseReceipts[i]);
	}
	
	private void performBillingRequest(String signedData, String signature, String purchaseReceipt)
	{
		RequestInAppBilling requestInAppBilling = new RequestInAppBilling(mCookie, signedData, signature, purchaseReceipt);
		NetworkModule.getInstance().sendRequest(requestInAppBilling, this);
	}
	
	public void performCallToNumber(String phoneNumber, String charCallID) {
		RequestAR4 performCallRequest = new RequestAR4(mCookie, "callback", phoneNumber, charCallID);
		NetworkModule.getInstance().sendRequest(performCallRequest, this);
	}

	public void requestSMSWithCodeForNumber(String phoneNumber) {
		// Remembered before sending so that confirmNumberWithCode will act and a later confirmed
		// reply can move it into mClientPhone; it stays set if this request fails.
		mTemporaryClientPhone = phoneNumber;
		RequestAR5 requestSMSWithCodeForNumber = new RequestAR5(mCookie, phoneNumber);
		NetworkModule.getInstance().sendRequest(requestSMSWithCodeForNumber, this);
	}
	
	public void confirmNumberWithCode(String code) {
		// Without a pending phone nothing is sent and no notification is posted; the request
		// itself carries only the cookie and the code, not the phone.
		if (mTemporaryClientPhone != null) {
            RequestAR6 requestConfirmNumberForRoot = new RequestAR6(mCookie, code);
            NetworkModule.getInstance().sendRequest(requestConfirmNumberForRoot, this);
		}	
	}
	
	public void updateTariffs()
	{
		// Sends the device's language code, for example "en", read from the default Locale at call
		// time.
		RequestAR7 tariffUpdateRequest = new RequestAR7(mCookie, Locale.getDefault().getLanguage());
		NetworkModule.getInstance().sendRequest(tariffUpdateRequest, this);
	}
	
	public void updateTextSMS(String tag)
	{
		RequestAR9 textSMSUpdateRequest = new RequestAR9(mCookie, tag);
		NetworkModule.getInstance().sendRequest(textSMSUpdateRequest, this);
	}
	
	@Override
	public void onResponse(String requestName, JSONObject result) {
		// check here what request was
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Request names are compared exactly; an unknown name falls through every branch and posts
		// no message.
		if (requestName.equals("clientID"))
		{
			// response to authorization request.
			ResponseAR1 response = new ResponseAR1();
			response.parseResponse(result);
			mCookie = response.getCookie();
			
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(SHARED_PREF_COOKIE, mCookie);
			// commit writes synchronously, so the cookie is on disk before the success
			// notification is queued and init can restore it later.
			editor.commit();
			
			// Notify
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_AUTHORIZATION_SUCCESS;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("balance"))
		{
			// response to update balance.
			ResponseAR3 response = new ResponseAR3();
			response.parseResponse(result);
            // The reply's model replaces the cached one, and its three values are persisted so
            // init can rebuild the balance without a request.
            mBalanceModel = response.getModel();
            
            SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(SHARED_PREF_MINUTE_PRICE, mBalanceModel.minutePrice);
			editor.putInt(SHARED_PREF_MINUTES, mBalanceModel.minutes);
			editor.putInt(SHARED_PREF_CREDITS, mBalanceModel.credits);
			editor.commit();
			
			// Notify
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_GET_BALANCE_SUCCESS;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("balanceTariff"))
		{
			// response to update balance and tariffs.
			ResponseAR7 response = new ResponseAR7();
			response.parseResponse(result);
            mBalanceModel = response.getBalanceModel();
			// Same persistence as the balance branch, plus the tariff list, which is kept only in
			// memory and not saved.
			mTariffList = response.getTariffList();
            
            SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(SHARED_PREF_MINUTE_PRICE, mBalanceModel.minutePrice);
			editor.putInt(SHARED_PREF_MINUTES, mBalanceModel.minutes);
			editor.putInt(SHARED_PREF_CREDITS, mBalanceModel.credits);
			editor.commit();
			
			// Notify
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_GET_TARIFFS_SUCCESS;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("clientMsisdnConfirm"))
		{
			// response to confirm phone to server with code.
			ResponseAR6 response = new ResponseAR6();
			response.parseResponse(result);
			
			if (response.isSuccessful()) {
				String clientMsisdnState = response.getClientMsisdnState();
				// Only the exact state "confirmed" counts; any other state text is forwarded to
				// listeners under CLIENT_MSISDN_CODE.
				if (clientMsisdnState.equals("confirmed")) {
					mNumberConfirmed = true;
					// Promotes the pending phone; clearing it makes isTemporaryClientPhone false,
					// so SmsReceiver no longer offers incoming codes.
					mClientPhone = mTemporaryClientPhone;
					mTemporaryClientPhone = null;
					
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean(SHARED_PREF_NUMBER_CONFIRM, mNumberConfirmed);
					editor.putString(SHARED_PREF_CLIENT_PHONE_NUMBER, mClientPhone);
					editor.commit();

					// Notify
					Message notificationMessage = new Message();
					notificationMessage.what = NOTIFICATION_SM_NUMBER_CONFIRMATION_SUCCESS;
					mMessage.add(notificationMessage);	
					
				} else {
                    // Here the pending phone is kept, so another code can still be sent for the
                    // same number.
                    mNumberConfirmed = false;
                    
                    SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean(SHARED_PREF_NUMBER_CONFIRM, mNumberConfirmed);
					editor.commit();
					
					// Notify
					Message notificationMessage = new Message();
					notificationMessage.what = NOTIFICATION_SM_NUMBER_CONFIRMATION_FAILED;
					notificationMessage.getData().putString(CLIENT_MSISDN_CODE, clientMsisdnState);
					mMessage.add(notificationMessage);		
				}
			} else {
                // A failed status also clears the confirmed flag in memory and on disk, and the
                // status code goes out under ERROR_CODE.
                mNumberConfirmed = false;
                
                SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean(SHARED_PREF_NUMBER_CONFIRM, mNumberConfirmed);
				editor.commit();
				
				processRequestWithErrorCode(response.getStatusCode(), NOTIFICATION_SM_NUMBER_CONFIRMATION_FAILED);
			}
		}	
		else if (requestName.equals("clientMsisdn"))
		{
			// response to request of sms with confirmation code.
			ResponseAR5 response = new ResponseAR5();
			response.parseResponse(result);
			
			// Nothing is stored on success; the phone was already remembered when the request was
			// sent.
			if (response.isSuccessful()) {
				// Notify
				Message notificationMessage = new Message();
				notificationMessage.what = NOTIFICATION_SM_GET_CONFIRMATION_CODE_SUCCESS;
				mMessage.add(notificationMessage);
			} else {
				processRequestWithErrorCode(response.getStatusCode(), NOTIFICATION_SM_GET_CONFIRMATION_CODE_FAILED);
			}
		}	
		else if (requestName.equals("performCall"))
		{
			// response to perform call request
			ResponseAR4 response = new ResponseAR4();
			response.parseResponse(result);
			
			if (response.isSuccessful()) {
				// Notify
				Message notificationMessage = new Message();
				notificationMessage.what = NOTIFICATION_SM_PERFORM_CALL_SUCCESS;
				mMessage.add(notificationMessage);
			} else {
				processRequestWithErrorCode(response.getStatusCode(), NOTIFICATION_SM_PERFORM_CALL_FAILED);
			}
		}
		else if (requestName.equals("linkSms"))
		{
			// response to get text for sms
			ResponseAR9 response = new ResponseAR9();
			response.parseResponse(result);
			
			// Stored for getTextSMS and posted as success without a status check, unlike the
			// confirmation and call branches.
			mTextSMS = response.getText();
			
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_GET_TEXT_SMS_SUCCESS;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("payment"))
		{
			// response to purchase confirmation request
			ResponseInAppBilling response = new ResponseInAppBilling();
			response.parseResponse(result);
		}
	}

	@Override
	public void onError(String requestName, int error) {
		if (requestName.equals("clientID"))
		{
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_AUTHORIZATION_FAILED;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("balanceTariff"))
		{
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_GET_TARIFFS_FAILED;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("balance"))
		{
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_GET_BALANCE_FAILED;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("clientMsisdnConfirm"))
		{
            // A transport error clears the confirmed flag in memory and in preferences, while
            // mClientPhone and the pending phone keep their values.
            mNumberConfirmed = false;
            
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(SHARED_PREF_NUMBER_CONFIRM, mNumberConfirmed);
			editor.commit();
			
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_NUMBER_CONFIRMATION_FAILED;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("performCall"))
		{
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_PERFORM_CALL_FAILED;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("clientMsisdn"))
		{
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_GET_CONFIRMATION_CODE_FAILED;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("linkSms"))
		{
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_GET_TEXT_SMS_FAILED;
			mMessage.add(notificationMessage);
		}
		else if (requestName.equals("payment"))
		{
			Message notificationMessage = new Message();
			notificationMessage.what = NOTIFICATION_SM_PURCHASE_REJECTED;
			mMessage.add(notificationMessage);
		}
	}
	
	/**
	 * Used by the branches whose replies report a status: the failure code goes into what and the
	 * server status under ERROR_CODE.
	 */
	private void processRequestWithErrorCode(int statusCode, int notificationID)
	{
		Message notificationMessage = new Message();
		notificationMessage.what = notificationID;
		notificationMessage.getData().putInt(ERROR_CODE, statusCode);
		mMessage.add(notificationMessage);
	}

	/**
	 * Queue of pending notifications in arrival order; this class only appends and never removes,
	 * and it is null until init.
	 */
	public ArrayList<Message> mMessage;
	protected Context mContext;
	/**
	 * Null until init finds a saved minute price or a balance reply arrives; the setters below
	 * dereference it.
	 */
	protected BalanceModel mBalanceModel;
	protected ArrayList<TariffModel> mTariffList;
	
	/**
	 * Phone awaiting code confirmation, set by requestSMSWithCodeForNumber and cleared only by a
	 * "confirmed" reply.
	 */
	private String mTemporaryClientPhone;

	
	/**
	 * Calling this again replaces the message list, so any queued messages are dropped.
	 */
	public void init(Context context)
	{
		mMessage = new ArrayList<Message>();
		mContext = context;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Unlike checkNetworkStatus, finding no active network leaves mInternetIsConnected at its
        // previous value instead of setting it to false.
        if (activeNetInfo != null) {
            mInternetType = activeNetInfo.getType();
            mInternetIsConnected = activeNetInfo.isConnected();
        }
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The price key alone decides whether a cached balance exists; if minutes or credits were
		// never saved they read as 0.
		if (sharedPref.contains(SHARED_PREF_MINUTE_PRICE))
		{
			mBalanceModel = new BalanceModel();
			mBalanceModel.minutePrice = sharedPref.getInt(SHARED_PREF_MINUTE_PRICE, 0);
			mBalanceModel.minutes = sharedPref.getInt(SHARED_PREF_MINUTES, 0);
			mBalanceModel.credits = sharedPref.getInt(SHARED_PREF_CREDITS, 0);
		}
		mCookie = sharedPref.getString(SHARED_PREF_COOKIE, null);
		
		// The flag and phone are restored only together with a saved cookie, so without one
		// getClientPhone returns null.
		if (mCookie != null)
		{
			mNumberConfirmed = sharedPref.getBoolean(SHARED_PREF_NUMBER_CONFIRM, false);
			if (mNumberConfirmed)
			{
				mClientPhone = sharedPref.getString(SHARED_PREF_CLIENT_PHONE_NUMBER, null);
			}
		}
	}
	
	/**
	 * Each setter changes one in-memory balance field and commits only that field's key.
	 */
	public void setMinutes(int minutes) {
		mBalanceModel.minutes = minutes;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SHARED_PREF_MINUTES, mBalanceModel.minutes);
		editor.commit();		
	}
	
	public void setMinutePrice(int minutePrice) {
		mBalanceModel.minutePrice = minutePrice;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SHARED_PREF_MINUTE_PRICE, mBalanceModel.minutePrice);
		editor.commit();		
	}
	
	public void setCredits(int credits) {
		mBalanceModel.credits = credits;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SHARED_PREF_CREDITS, mBalanceModel.credits);
		editor.commit();		
	}
	
	public void dispose()
	{
		mTariffList.clear();
	}
	
	public BalanceModel getBalanceModel()
	{
		return mBalanceModel;
	}
	
	public String getClientPhone()
	{
		// A stored phone is returned only while the number counts as confirmed.
		return mNumberConfirmed ? mClientPhone : null;
	}
	
	public boolean isTemporaryClientPhone() {
		return mTemporaryClientPhone != null;
	}
	
	public boolean getInternetConnected()
	{
		return mInternetIsConnected;
	}
	
	public String getTextSMS()
	{
		return mTextSMS;
	}
	
	public ArrayList<Message> getMessages()
	{
		return mMessage;
	}
	
	public boolean isAuthorized()
	{
		return mCookie != null;
	}
}
