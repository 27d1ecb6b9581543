/*
 * At each broadcast, checks whether an active network is connected or connecting and, if so, asks
 * the main activity to register. The listener it passes does nothing on success. Any Exception
 * raised on the way, for example from a missing game instance or main activity, is printed and
 * swallowed.
 */
package com.dalviria.madcallme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo() returns null when there is no active network, which counts as
            // not connected.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if(isConnected){
                VoiceChangerGame.getInstance().getMainActivity().register(new IRegistrationListener() {
                    @Override
                    public void successConfirm() {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
