/*
 * Receives incoming SMS broadcasts and, if the internet check passes, sends the message's code to
 * the server on a background task to confirm the user's number. goAsync keeps the broadcast open
 * until onPostExecute. On a confirmed message, onPostExecute marks registration CONFIRMED,
 * broadcasts voicechanger.num_confirmed and aborts the broadcast.
 */
package com.dalviria.madcallme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dalviria.madcallme.R;
import com.dalviria.madcallme.data.RemoteService;

public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Only the first PDU is parsed, so a multipart message yields just its first segment.
		Object[] objects = (Object[]) bundle.get("pdus");
		final SmsMessage messageReceived = SmsMessage.createFromPdu((byte[]) objects[0]);
		
		Log.d("VoiceChanger", "Sms Received");

        // Without a connection nothing is sent, and the SMS passes on to other receivers as usual.
        if(RemoteService.getInstance().checkInternet(context, context.getResources().getString(R.string.no_internet_iviar))) {
            // The broadcast waits for the server's answer, so only the confirming SMS is kept
            // from other receivers.
            final PendingResult result = goAsync();
            AsyncTask<Void, Void, Boolean> sms = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... arg0) {
                    // the confirmation code follows the first 14 characters of the message
                    String body = messageReceived.getDisplayMessageBody();
                    // A 20-character body sends its last 6 characters as the code; bodies of 14
                    // characters or fewer are never sent.
                    return body.length() > 14 && RemoteService.getInstance().confirmNumber(body.substring(14));
                }

                @Override
                protected void onPostExecute(Boolean confirmed) {
                    if(confirmed) {
                        RegistrationHelper.getInstance().setRegistrationStatus(RegistrationHelper.REGISTRATION_STATUS_CONFIRMED);
                        Intent numberConfirmedIntent = new Intent("voicechanger.num_confirmed");
                        context.sendBroadcast(numberConfirmedIntent);
                        result.abortBroadcast(); // Keep other receivers from getting this SMS
                    }
                    // finish has to run on both paths so the system can release the held
                    // broadcast.
                    result.finish();
                }
            };

            sms.execute((Void[]) null);
        }
	}

}
