/*
 * Checks the server for a newer app version, downloads the APK into the app's files directory on a
 * background thread, and opens the package installer on it. checkForUpdate fetches and caches the
 * UpdateStatus that downloadUpdate and blockApplication read later, so it has to run first.
 * Blocking and unblocking set and clear the blocked and new_version keys in the voicechanger
 * preferences that RegistrationHelper reads, and unblocking also deletes any downloaded APK.
 * createUpdateDialog offers the download or closes the main activity.
 */
package com.dalviria.madcallme.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.data.RemoteService;
import com.dalviria.madcallme.model.UpdateStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateHelper {

	/**
	 * Single shared instance; getInstance replaces its context with each caller's.
	 */
	private static UpdateHelper updateHelper;
	private Context context;

	private SharedPreferences.Editor editor;

	/**
	 * Set while a download thread runs, so downloadUpdate refuses a second start until it is
	 * cleared.
	 */
	private boolean update = false;
	private UpdateStatus updateStatus;

	/**
	 * Bound to the looper of the thread that built the helper, so toasts posted from the download
	 * thread show there; what 0 means started, any other value an error.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0)
				ToastDialog.showMessage(context, context.getString(R.string.download_started));
			else
				ToastDialog.showMessage(context, context.getString(R.string.download_error));

		}

	};

	private UpdateHelper(Context context) {

		this.context = context;

		// One editor is kept and reused for every later preference write.
		editor = context.getSharedPreferences("voicechanger", 0).edit();
	}

	public static UpdateHelper getInstance(Context context) {

		// Only the first caller's context reaches the constructor; later calls replace just the
		// context field.
		if (updateHelper == null) {
			synchronized (UpdateHelper.class) {
				if (updateHelper == null) {
					updateHelper = new UpdateHelper(context);
				}
			}
		} else
			updateHelper.context = context;

		return updateHelper;
	}

	public void installUpdate() {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Points the installer at the file that downloadUpdate writes, through a file URI.
		intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), "voicechanger.apk")), "application/vnd.android.package-archive");
		context.startActivity(intent);

	}

	public boolean checkForUpdate() {

		String version = AppManager.getApplicationVersion(context);

		if (AppManager.checkInternetConnection(context)) {

			updateStatus = RemoteService.getInstance().getUpdateStatus();

			float serverVersion = 0;

			try {
				// Versions compare as floats, so "2.1" beats "2.05". A missing or non-numeric
				// server version leaves 0, which never beats a non-negative app version.
				serverVersion = Float.valueOf(updateStatus.getVersion());
			} catch (Exception e) {

			}

			// A non-numeric app version throws here, and nothing in this method catches it.
			if (serverVersion > Float.valueOf(version)) {
				return true;
			} else {
				// With no newer version, or no connection, any earlier block is lifted.
				unblockApplication();
			}
		} else {
			unblockApplication();
		}
		return false;
	}

	public void downloadUpdate() {

		if (update) {
			ToastDialog.showMessage(context, context.getString(R.string.already_downloading));
		} else {

			if (AppManager.checkInternetConnection(context)) {

				update = true;

				new Thread(new Runnable() {

					@Override
					public void run() {

						// Signals the start to the handler's thread before any network work.
						handler.sendEmptyMessage(0);

						String link = updateStatus.getLink();

						try {
							URL url = new URL(link);
							HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

							urlConnection.connect();

							// The app's own folder, which no other app can write to.
							String PATH = context.getFilesDir() + "/";

							File file = new File(PATH);

							file.mkdirs();

							File outputFile = new File(file, "voicechanger.apk");

							// Clears a leftover APK so the new copy starts from an empty file.
							if (outputFile.exists()) {
								outputFile.delete();
							}

							FileOutputStream fOS = new FileOutputStream(outputFile);

							InputStream is = urlConnection.getInputStream();

							byte[] buffer = new byte[1024];

							int bufferLength = 0;

							try {
								// Copies 1 KB at a time until read returns -1 at end of stream.
								while ((bufferLength = is.read(buffer)) > 0) {
									fOS.write(buffer, 0, bufferLength);
								}
							} finally {
								// The streams close even if the copy fails, and the outer catch
								// then deletes the partial file.
								fOS.close();
								is.close();
								urlConnection.disconnect();
							}
							// Readable by the package installer, which checks the APK's signature.
							outputFile.setReadable(true, false);

							// Cleared before opening the installer so a later tap can download
							// again.
							update = false;

							// Starts the installer from this worker thread, using whichever
							// context was stored last.
							installUpdate();
						} catch (Exception e) {
							update = false;

							handler.sendEmptyMessage(1);

							File outputFile = new File(context.getFilesDir(), "voicechanger.apk");
							if (outputFile.exists()) {
								try {
									outputFile.delete();
								} catch (Exception ex) {

								}
							}

						}

					}

				}).start();

			} else {
				ToastDialog.showMessage(context, context.getString(R.string.download_error));
			}
		}
	}

	public void blockApplication() {

		if (editor != null) {
			editor.putBoolean("blocked", true);
			// Needs updateStatus from checkForUpdate, and stores the version that
			// unblockApplication looks for.
			editor.putString("new_version", updateStatus.getVersion());
			editor.commit();
		}

	}

	public void unblockApplication() {

		String PATH = context.getFilesDir() + "/";

		File file = new File(PATH);

		File outputFile = new File(file, "voicechanger.apk");

		float version = Float.valueOf(AppManager.getApplicationVersion(context));

		float targetVersion = -1;

		SharedPreferences sPfs = context.getSharedPreferences("voicechanger", 0);

		// The default "-1" means no block was recorded; any stored version clears both keys and
		// deletes the APK.
		targetVersion = Float.valueOf(sPfs.getString("new_version", "-1"));

		if (targetVersion != -1) {

			editor.remove("blocked");
			editor.remove("new_version");

			editor.commit();

			if (outputFile.exists()) {
				outputFile.delete();
			}

		}

	}

	/**
	 * Builds the dialog with the context passed in, not the stored one that downloadUpdate uses.
	 */
	public void createUpdateDialog(Context context) {

		final Dialog mDialog = new Dialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View mContainer = inflater.inflate(R.layout.dialog2buttons, null);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		((TextView) mContainer.findViewById(R.id.alert_text)).setText(R.string.update_found);

		Button button_yes = (Button) mContainer.findViewById(R.id.button_yes);
		button_yes.setText(R.string.ok);

		mContainer.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				downloadUpdate();

			}
		});

		mContainer.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Declining the update closes the main activity.
				VoiceChangerGame.getInstance().getMainActivity().finish();

			}
		});

		mDialog.setContentView(mContainer);

		mDialog.show();

	}

}
