/*
 * Reacts to an incoming SMS that carries a confirmation code. It reads the first PDU and strips
 * the expected prefix. If the remaining code is four characters long and SMModule has a phone
 * waiting, it shows a dialog whose yes button sends the code through
 * SMModule.confirmNumberWithCode.
 */
package com.dalviria.madcallme.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dalviria.madcallme.DialogListener;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;

public class SmsReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
       //---get the SMS message passed in---
       Bundle bundle = intent.getExtras();
       //---retrieve the SMS message received---
       Object[] pdus = (Object[]) bundle.get("pdus");
       // Only the first PDU is read, so in a multi-part message the text after its first part is
       // ignored.
       SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[0]);
       String smsText = sms.getDisplayMessageBody();
       
       final String confirmationText = "Your personal code is: "; 
       
	   if (smsText.startsWith(confirmationText) && smsText.length() > confirmationText.length()) {
		   // Example: "Your personal code is: 1234 " becomes "1234" after substring and trim,
		   // which passes the length check below.
		   smsText = smsText.substring(confirmationText.length());
		   smsText = smsText.trim();
		   
           // Exactly four characters are needed, with no check that they are digits.
           if (smsText.length() == 4 && SMModule.getInstance().isTemporaryClientPhone()) {
        	   Resources res = context.getResources();
			   res.getString(R.string.info);
			   String text = String.format(res.getString(R.string.confirmation_code_dialog_text), smsText);
			   String positiveText = res.getString(R.string.confirmation_code_dialog_yes);
			   String negativeText = res.getString(R.string.confirmation_code_dialog_no);
			   
			   final String code = smsText;
			   
			   DialogListener positiveListener = new DialogListener(){
					@Override
					public void run() {
						SMModule.getInstance().confirmNumberWithCode(code);
					}				  
			   };
			   VoiceChangerGame.getInstance().showDialog(text, positiveText, positiveListener, negativeText, null);
			   
			   // Stops lower-priority receivers from getting this ordered broadcast; this happens
			   // only when the dialog was shown.
			   this.abortBroadcast();
           }
	   }
   }
}
