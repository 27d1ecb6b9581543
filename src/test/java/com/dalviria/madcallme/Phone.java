package com.dalviria.madcallme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone the app runs on under Robolectric: it launches the launcher activity, lets time
 * pass, touches the screen, presses keys, types and takes pictures of the screen.
 */
public class Phone {
	public static final int WIDTH = 480, HEIGHT = 800;

	private ActivityController<? extends Activity> controller;
	private final Map<String, Service> services = new HashMap<String, Service>();
	/** What the app asked other apps to do (SMS, mail, browser...), oldest first. */
	public final List<Intent> outsideIntents = new ArrayList<Intent>();

	/** A service of the app, created once, as the system does on its first start or bind. */
	@SuppressWarnings("unchecked")
	public Service service(String className) throws Exception {
		Service service = services.get(className);
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create().get();
			services.put(className, service);
		}
		return service;
	}

	/** Binding a service of the app gives its binder, as on a phone. */
	private void offerBinders() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : infos) {
			Intent intent = new Intent().setClassName(app, info.name);
			IBinder binder = service(info.name).onBind(intent);
			if (binder != null)
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), binder);
		}
	}

	/** Runs what the app started: its services get their start command, its activities open. */
	private void runStarted() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			outsideIntents.add(intent);
		}
	}

	public static final String ACCOUNT = "caller@gmail.com";

	/** A phone with a Russian SIM and one Google account. */
	public Phone() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account(ACCOUNT, "com.google"));
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("ru");
		shadowOf(tm).setNetworkCountryIso("ru");
		shadowOf(tm).setSimOperator("25001");
		shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	public Activity launch() throws Exception {
		offerBinders();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		controller = Robolectric.buildActivity(launcher, main).setup();
		runStarted();
		return controller.get();
	}

	public Activity activity() {
		return controller.get();
	}

	public ActivityController<? extends Activity> controller() {
		return controller;
	}

	/** Lets ms of the app's time pass, with real time for its threads to work in. */
	public void waitMs(long ms) throws Exception {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			runStarted();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		runStarted();
	}

	/** The dialog on top, if one shows. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private View target() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
	}

	/** Touches the screen at x, y (a dialog, when one shows, gets the touch, centred on the screen). */
	public void tap(int x, int y) throws Exception {
		View v = target();
		int dx = 0, dy = 0;
		if (dialog() != null) {
			dx = (WIDTH - v.getWidth()) / 2;
			dy = (HEIGHT - v.getHeight()) / 2;
		}
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - dx, y - dy, 0));
		waitMs(60);
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
		waitMs(100);
	}

	/** Drags from one point to another in steps. */
	public void swipe(int x1, int y1, int x2, int y2) throws Exception {
		View v = target();
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			waitMs(20);
			v.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		waitMs(20);
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x2, y2, 0));
		waitMs(100);
	}

	public void key(int keyCode) throws Exception {
		Dialog d = dialog();
		if (d != null) {
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		} else {
			activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
		waitMs(100);
	}

	/** Types into the focused text field. */
	public void type(String text) throws Exception {
		View focused = target().findFocus();
		if (focused instanceof EditText) ((EditText) focused).append(text);
		waitMs(100);
	}

	/** The whole screen: the activity's views with the game frame, and the dialog over them. */
	public Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		activity().getWindow().getDecorView().draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View v = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate((WIDTH - v.getWidth()) / 2f, (HEIGHT - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	public void shot(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
