/*
 * Wraps one shared OpenIAB billing helper in static calls for setup, catalogue and inventory
 * queries, a server-backed purchase, consumption and activity-result forwarding. initIab must run
 * first, because it stores the helper in mHelper; the query, consume and activity-result calls
 * check it for null and otherwise do nothing. A purchase is a fixed chain. A nonce is fetched from
 * the server, the store purchase flow is launched with that nonce, the purchase is verified on the
 * server and then consumed, and only then does the caller's listener hear the outcome. getAccount
 * picks the device account that identifies the user to the server, and init stores the server
 * address and branch that the network layer reads.
 */
package com.gallanex.monetizaiton.openiab;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gallanex.monetizaiton.openiab.async.IResponseListener;
import com.gallanex.monetizaiton.openiab.async.MonetizationAsyncHelper;
import com.gallanex.monetizaiton.openiab.async.Response;
import com.gallanex.monetizaiton.openiab.async.ResponseMessageType;

import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class InapsHelper {

    /**
     * Set by initIab and read by every other billing method here; it stays null until initIab
     * runs.
     */
    public static OpenIabHelper mHelper= null;

    public static final void initIab(IabHelper.OnIabSetupFinishedListener listenerSetup,
            Context context){
        // The numeric search-strategy and verify-mode codes go straight to the OpenIAB options
        // builder; the keys map supplies the public key for each store it names.
        OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
        .setStoreSearchStrategy(2)
        .setVerifyMode(0)
        .addStoreKeys(com.gallanex.monetizaiton.openiab.OpenIabConfig.STORE_KEYS_MAP);
        // Setup finishes asynchronously and reports through listenerSetup, so callers should wait
        // for that callback before querying or purchasing.
        mHelper = new OpenIabHelper(context, builder.build());
        
        // prepare to work with billing service
        mHelper.startSetup(listenerSetup);
    }

    /**
     * Asks for inventory plus details of the four SKUs in OpenIabConfig.STORE_SKUS. If mHelper is
     * null, or starting the query throws, the exception is only printed and the listener is never
     * called.
     */
    public static void querySkuList(IabHelper.QueryInventoryFinishedListener listener){

        try {
        if ( mHelper != null ){
            mHelper.queryInventoryAsync(true, com.gallanex.monetizaiton.openiab.OpenIabConfig.STORE_SKUS, listener);
        }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Same as querySkuList but without naming extra SKUs, so the result covers owned purchases.
     * The listener again gets nothing when mHelper is null or starting the query throws.
     */
    public static void queryPurchasedSkus(IabHelper.QueryInventoryFinishedListener listener){
        try {
            if ( mHelper != null ){
                mHelper.queryInventoryAsync(true, listener);
            }
            }catch (Exception ex){
                ex.printStackTrace();
            }
    }

    public static void purchase(final Activity activity, final SkuDetails skuDetails, 
            final IResponseListener listener){
        // One failure result with status false and no errorType, reused for an empty nonce, a
        // failed purchase flow and any exception while parsing or launching.
        final Response errorResponse = new Response();
        errorResponse.status = false;
        MonetizationAsyncHelper.getNonce(activity, skuDetails.getSku(), new IResponseListener() {

            @Override
            public void result(Response response) {
                if(response.status){
                    String nonce = null;
                    try {
                        // The server body must be JSON with a nonce field; a non-JSON body or a
                        // missing field throws and ends in the catch below.
                        nonce = new JSONObject(response.responseBody).getString("nonce");
                        if(TextUtils.isEmpty(nonce)){
                            listener.result(errorResponse);
                        }else{
                            // The request code must come back through handleActivityResult for
                            // this flow's listener to fire, and the nonce is passed as the flow's
                            // extra data.
                            mHelper.launchPurchaseFlow(activity, 
                                    skuDetails.getSku(), com.gallanex.monetizaiton.openiab.OpenIabConfig.RC_REQUEST,
                                    new IabHelper.OnIabPurchaseFinishedListener() {

                                @Override
                                public void onIabPurchaseFinished(IabResult result,
                                        final Purchase purchase) {

                                    // Any failed flow, including one the user cancels, reports
                                    // only the shared errorResponse, so the IabResult details are
                                    // not passed on.
                                    if(result.isFailure()){
                                        listener.result(errorResponse);
                                    }  else {
                                        // A successful purchase is checked on the server and then
                                        // consumed inside verify, and the response that verify
                                        // delivers is handed on unchanged.
                                        verify(activity, purchase, new IResponseListener() {

                                            @Override
                                            public void result(Response response) {
                                                listener.result(response);
                                            }

                                        });
                                    }
                                }
                            }, nonce);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse or launch exceptions still give the caller exactly one callback,
                        // carrying the shared failure.
                        listener.result(errorResponse);
                    }
                }else{
                    // Every failed nonce response leaves here with its errorType replaced by
                    // GET_NONCE_ERROR. This includes the one getNonce builds at once when there is
                    // no account, whose NO_ACCAUNT is overwritten.
                    response.errorType = ResponseMessageType.GET_NONCE_ERROR;
                    listener.result(response);
                }
            }
        });
    }

    /**
     * Sends the purchase to the server, then starts consumption for every server response. Only
     * after consumption ends does listenerMainResponse get the server response, with errorType set
     * to VERIFICATION_ERROR; the consume result itself is not passed on.
     */
    public static void verify(final Activity activity, final Purchase purchase, 
            final IResponseListener listenerMainResponse){

        MonetizationAsyncHelper.verify(activity, purchase, new IResponseListener() {

            @Override
            public void result(final Response response) {
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {

                    @Override
                    public void onConsumeFinished(Purchase purchase,
                            IabResult result) {
                        response.errorType = ResponseMessageType.VERIFICATION_ERROR;
                        listenerMainResponse.result(response);
                    }
                });
            }
        });
    }

    /**
     * Does nothing, and never calls the listener, when initIab has not run.
     */
    public static void consume(Purchase purchase, IabHelper.OnConsumeFinishedListener listener){
        if(mHelper != null)
            mHelper.consumeAsync(purchase, listener);
    }

    /**
     * The host activity's onActivityResult must call this so a flow started by purchase can
     * finish. A false return means the result was not handled here, which includes the case where
     * there is no helper.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        if(mHelper != null)
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        else
            return false;
    }

    /**
     * Returns the first device account of the type that matches the configured store, formatted
     * for that store, or an empty string when there is none. An empty result makes every
     * MonetizationAsyncHelper call fail early with NO_ACCAUNT.
     */
    public static String getAccount(Context context){
        String accauntStringType = "";
        String accauntFomat = "%s";
        switch (MonetizationSettings.getStoreType()) {
            case GOOGLE:
                accauntStringType = "com.google";
                accauntFomat = "%s";
                break;
            case YANDEX:
                accauntStringType = "com.yandex.passport";
                accauntFomat = "%s@yandex.ru";
                break;

        }

        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(accauntStringType);
        String accountString = null;
        // Only the first account is used, so with several accounts of the type, the order
        // AccountManager returns decides which one identifies the user.
        if(accounts.length >= 1){
            accountString = accounts[0].name;
        }
        // An empty name stays empty instead of being formatted. For GOOGLE a name is returned as
        // is, and for YANDEX the fixed suffix from accauntFomat is appended.
        if(TextUtils.isEmpty(accountString)){
            accountString = "";
        }else{
            accountString = String.format(accauntFomat, accountString);
        }
        return accountString;
    }
    
    /**
     * Saves the server URL that HttpManager posts to and the branch that getAccountId mixes into
     * the account hash. Call this before any server request, since an unset URL reads back as
     * empty.
     */
    public static void init(Context context, String serverUrl, String branch){
        PrefsSettingsHelper.savePrefSettingsServer(serverUrl, context);
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
    }
}
