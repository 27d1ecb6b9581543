/*
 * Runs the periodic social refresh. Each start command first re-arms the repeating alarm, then, if
 * the module is active, refreshes the selected network's data and checks whether any birthday
 * notifications are due. The listener from updateListener turns refresh outcomes into the
 * authorisation-error flags. The service is started by startService, by ServiceStartReceiver and
 * by the alarm, and asks to be recreated if killed.
 */
package com.gallanex.social.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.gallanex.social.odnoklassniki.OdnoklassnikiHelper;
import com.gallanex.social.vk.VkHelper;

public class SocialNotificationService extends Service  {

    public SocialNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void doTimerActivity() {
        // Re-arming happens before any check, so the alarm stays scheduled even when the module is
        // inactive or the refresh throws.
        SocialSystemAlarmReceiver.runTimer(this);
        try {
            if (SocialHelper.isActive(this)) {
                try {
                    switch (SocialHelper.getCurrentSocial(this)) {
                        // VK is initialised with a listener that ignores the result and then
                        // refreshed. FACEBOOK and NONE match no case, so they skip the refresh but
                        // still reach the notification check.
                        case VK:
                            VkHelper.Initialize(this, new IRequestListener() {
                                public void success() {

                                }

                                public void error() {

                                }
                            });
                            VkHelper.updateData(updateListener(isOnline()), this);
                            break;
                        case ODNOKLASSNIKI:
                            OdnoklassnikiHelper.updateData(updateListener(isOnline()), this);
                            break;
                    }
                } catch (Exception ex) {// just ignore
                }
                SocialNotifications.showSocialNotification(this);
            }
        } catch (Exception ex) {// just ignore
        }
    }

    /**
     * Hears a network's refresh. Connectivity is read before the request; error() counts an
     * authorisation failure only if the device was online both before and after it.
     */
    private IRequestListener updateListener(final boolean wasOnline) {
        return new IRequestListener() {
            public void success() {
                SocialHelper.saveAuthorisationError(false, SocialNotificationService.this);
            }

            public void error() {
                if (wasOnline && isOnline()) {
                    // isError is true only when the flag was false before, so the first-time flag
                    // is set once on each transition into the error state, not on every failure.
                    boolean isError = !SocialHelper.isAuthorisationError(SocialNotificationService.this);
                    SocialHelper.saveAuthorisationError(true, SocialNotificationService.this);
                    if (isError) {
                        SocialHelper.saveAuthorisationErrorFirstTime(true, SocialNotificationService.this);
                    }
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        doTimerActivity();
        // START_STICKY asks the system to recreate the service after it is killed, and then intent
        // may be null; doTimerActivity never reads it.
        return START_STICKY;
    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Stores the branch tag that Notification adds to each broadcast.
     */
    public static void init(String branch, Context context) {
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
    }

    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, SocialNotificationService.class);
        context.startService(serviceIntent);
    }
}
