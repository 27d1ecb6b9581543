/*
 * Shows a message in a centered toast built from the custom_toast layout. One Toast is reused
 * while the same context keeps calling, and a new one is made when the context changes.
 */
package com.dalviria.madcallme.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviria.madcallme.R;

public class ToastDialog {
	private static Toast lastToast = null;
	private static Context lastContext = null;
	
	public static void showMessage(Context context, String message) {
		showMessage(context, message, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(Context context, String message, int toastDuration) {
		// Compares references, so a different Context object, even for the same screen, creates a
		// new Toast.
		if(lastContext != context || lastToast == null) {
			lastToast = Toast.makeText(context, "", toastDuration);
		}
		
		lastToast.setGravity(Gravity.CENTER, 0, 0);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated on every call, and it must contain a TextView with id
		// android.R.id.message.
		View layout = inflater.inflate(R.layout.custom_toast, null);
		lastToast.setView(layout);
		
		TextView textViewMessage = (TextView)layout.findViewById(android.R.id.message);
		textViewMessage.setText(message);
		
		lastToast.show();
		// Kept in a static field until the next call replaces it.
		lastContext = context;
	}
}
