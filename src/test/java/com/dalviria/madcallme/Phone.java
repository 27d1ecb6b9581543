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

import servers.Servers;

/**
 * The phone the app runs on under Robolectric: it launches the launcher activity, lets time
 * pass, touches the screen, presses keys, types and takes pictures of the screen.
 */
public class Phone implements AutoCloseable {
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
			open(intent);
		}
		// An activity of the app that finished goes, and the one under it comes back.
		while (!others.isEmpty() && others.get(others.size() - 1).get().isFinishing()) {
			others.remove(others.size() - 1).pause().stop().destroy();
			if (others.isEmpty() && controller != null && !controller.get().isFinishing()) controller.resume();
		}
	}

	private final List<ActivityController<? extends Activity>> others = new ArrayList<ActivityController<? extends Activity>>();

	/** An intent for an activity: one of the app opens over the others, a web page goes to the browser, the rest to other apps. */
	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(new Intent(intent).setPackage(app.getPackageName()), 0);
		String name = intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())
				? intent.getComponent().getClassName() : found.isEmpty() ? null : found.get(0).activityInfo.name;
		if (name != null) {
			if (controller != null && controller.get().getClass().getName().equals(name)) {
				controller.newIntent(intent);
				return;
			}
			for (ActivityController<? extends Activity> other : others) {
				if (other.get().getClass().getName().equals(name)) {
					other.newIntent(intent);
					return;
				}
			}
			if (others.isEmpty()) controller.pause();
			others.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
		} else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && intent.getData().getScheme().startsWith("http")) {
			browse(intent.getData().toString());
		} else {
			System.out.println("phone: opens another app: " + describe(intent));
			outsideIntents.add(intent);
		}
	}

	/** An intent as a person sees it leave: its action, data and extras; a chooser shows the intent inside it. */
	private static String describe(Intent intent) {
		Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
		if (inner != null) return "chooser of " + describe(inner);
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) s.append(' ').append(intent.getData());
		if (intent.getExtras() != null)
			for (String key : intent.getExtras().keySet())
				s.append(", ").append(key).append('=').append(intent.getExtras().get(key));
		return s.toString();
	}

	/** The browser: it opens the page, and a page that sends it on to an app's own link hands that to the app. */
	private void browse(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.getResponseCode();
		c.disconnect();
		if (location != null && !location.startsWith("http"))
			open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE));
	}

	public static final String ACCOUNT = "caller@gmail.com";

	public final Servers servers;
	private volatile byte[] mic = new byte[0];
	private volatile int micPos;

	/**
	 * A phone with a Russian SIM, one Google account, a few contacts and a proximity sensor, on a machine where the app's servers
	 * run; its microphone hears silence until {@link #speak} is given a recording.
	 */
	public Phone() throws Exception {
		servers = Servers.start(new File("target/servers"));
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				return hear(audioData, offsetInBytes, sizeInBytes);
			}
		});
		org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> fdPath(fd));
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMs(source), 0));
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account(ACCOUNT, "com.google"));
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("ru");
		shadowOf(tm).setNetworkCountryIso("ru");
		shadowOf(tm).setSimOperator("25001");
		shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		shadowOf((android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE))
				.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_PROXIMITY));
		Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
	}

	/** The microphone hears this WAV (any rate, 16-bit) from now on, then 4 s of silence, again and again. */
	public void speak(File wav) throws Exception {
		byte[] speech = Wav.read(wav, 16000);
		mic = java.util.Arrays.copyOf(speech, speech.length + 4 * 32000);
		micPos = 0;
	}

	/** Microphone data in real time: 16 kHz, mono, 16-bit. */
	private int hear(byte[] out, int offset, int size) {
		size &= ~1;
		byte[] data = mic;
		for (int i = 0; i < size; i++)
			out[offset + i] = data.length == 0 ? 0 : data[(micPos + i) % data.length];
		micPos = data.length == 0 ? 0 : (micPos + size) % data.length;
		try {
			Thread.sleep(size * 1000L / 32000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}

	/** The path of an open file, so that the media player can know what it plays. */
	private static String fdPath(java.io.FileDescriptor fd) {
		try {
			java.lang.reflect.Field f = java.io.FileDescriptor.class.getDeclaredField("fd");
			f.setAccessible(true);
			return java.nio.file.Files.readSymbolicLink(new File("/proc/self/fd/" + f.getInt(fd)).toPath()).toString();
		} catch (Exception e) {
			return fd.toString();
		}
	}

	/** The length of a WAV file the player opens; other sources play for a second. */
	private static int durationMs(org.robolectric.shadows.util.DataSource source) {
		try {
			java.lang.reflect.Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			File file = new File((String) f.get(source));
			if (file.isFile() && file.getName().endsWith(".wav")) return Wav.durationMs(file);
		} catch (Exception e) {
			// not a file of the app's
		}
		return 1000;
	}

	/** Closes the app as the system does when it goes: its activity and services end. */
	public void close() throws Exception {
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		for (Service service : services.values())
			service.onDestroy();
		services.clear();
	}

	/** A phone whose app has started and shows the character screen, its first help put away with Back. */
	public static Phone started() throws Exception {
		Phone phone = new Phone();
		phone.launch();
		phone.waitMs(1000);
		phone.key(KeyEvent.KEYCODE_BACK);
		return phone;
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

	/** Lets ms of the app's time pass, as much real time as that. */
	public void waitMs(long ms) throws Exception {
		long start = System.currentTimeMillis();
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			runStarted();
			// The app's clock keeps pace with the real one, which its threads and the microphone run on.
			long ahead = start + t + 20 - System.currentTimeMillis();
			if (ahead > 0) Thread.sleep(ahead);
		}
		shadowOf(Looper.getMainLooper()).idle();
		runStarted();
	}

	/** Lets time pass until the condition holds, at most ms; says whether it held. */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			if (condition.getAsBoolean()) return true;
			waitMs(100);
		}
		return condition.getAsBoolean();
	}

	/** The dialog on top, if one shows. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The text of the dialog on top, or null. */
	public String dialogText() {
		Dialog d = dialog();
		if (d == null) return null;
		android.widget.TextView text = d.findViewById(R.id.alert_text);
		return text == null ? null : text.getText().toString();
	}

	/** Taps a button of the dialog on top. */
	public void dialogButton(int id) throws Exception {
		dialog().findViewById(id).performClick();
		waitMs(100);
	}

	/** Sets the text field of the dialog on top. */
	public void dialogEdit(String text) throws Exception {
		((EditText) dialog().findViewById(R.id.edit_text)).setText(text);
	}

	/** The account id the app registers with: the upper-case MD5 of the account and the branch. */
	public String accountId() throws Exception {
		byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((ACCOUNT + "madcallme").getBytes());
		return String.format("%032X", new java.math.BigInteger(1, md5));
	}

	/** Posts "json=" and the object to a server of this machine; answers the reply's JSON. */
	public static org.json.JSONObject post(String url, org.json.JSONObject json) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(("json=" + json).getBytes("UTF-8"));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	public VoiceChangerGame game() {
		return VoiceChangerGame.getInstance();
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
