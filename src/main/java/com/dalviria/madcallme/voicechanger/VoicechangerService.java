/*
 * Runs an Android service that records, listens for voice and plays back one recorded file, driven
 * by a small state machine held in the static `state` field. Commands arrive as local broadcasts
 * carrying a boolean extra. The receiver turns each one into a Handler message, so the command
 * methods run on the handler's looper. Recorder callbacks (`hasSound`, `noSound`) also post
 * messages; `error` acts directly. A timer posts a stop once a recording reaches its length limit,
 * and results reach registered listeners through the static notify methods. The recorder, the
 * player, the state and the listener set are static, so every instance and caller shares them.
 */
package com.dalviria.madcallme.voicechanger;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class VoicechangerService extends Service implements IExtAudioRecorderListener {
	public static final String TAG = "VoicechangerService";
	/**
	 * Gates every call to `log`; while false, nothing is written to logcat.
	 */
	private static boolean DEBUG = false;
	/**
	 * Passed as the last argument of every `startRecording` and `startListening` call.
	 */
	private static boolean CONVERT = true;
	/**
	 * Values for `Message.what` in the handler. `MAX_LENGTH_TIMER` is the code the length timer
	 * posts.
	 */
	public static final int MAX_LENGTH_TIMER = 0;
	public static final int START_RECORD = 1;
	public static final int START_AUTOSTOP_RECORD = 2;
	public static final int STOP = 3;
	public static final int START_PLAYING = 4;
	public static final int START_LISTENING = 5;
	public static final int HAS_SOUND = 6;
	public static final int SELECT_CHARECTER = 7;
	public static final int STOP_MANUALLY = 8;
	
	/**
	 * Seconds. `runMaxLengthTimer` multiplies by 1000, so 30 becomes a 30000 ms delay.
	 */
	public static final int RECORD_MAX_LENGTH = 30;

	public static enum State {

		RECORDING, RECORDING_AUTOSTOP, LISTENNING, IDDLE, PLAYING
	};
	/**
	 * `audioRecorder` is built once, at class initialisation, with the value held here then. Later
	 * `setRecordFileName` calls change only the name read by `startPlaying` and `getRecordPath`.
	 */
	private static String recordFileName = "record.wav";

	public static void setRecordFileName(String fileName) {
		recordFileName = fileName;
	}
	/**
	 * A HashSet, so adding the same listener twice registers it once. Each notify method loops
	 * over this set.
	 */
	public static Set<IVoicechangerServiceListener> listeners = new HashSet<IVoicechangerServiceListener>();

	public static void addIVoicechangerServiceListener(IVoicechangerServiceListener listener) {
		listeners.add(listener);
	}

	public static void removeIVoicechangerServiceListener(IVoicechangerServiceListener listener) {
		listeners.remove(listener);
	}

	public static AudioRecorder audioRecorder = new AudioRecorder(recordFileName);
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Changed only by the command methods and `error()`. Commands compare against it to skip
	 * repeating the current activity.
	 */
	static State state = State.IDDLE;

	public static State getState() {
		return state;
	}
	/**
	 * Serves both as the action the receiver filters on and as the action that `sendMessage` and
	 * `selectCharecter` broadcast.
	 */
	public static String INTENT_FILTER =VoicechangerService.class.getName()+".voicechanger_service_intent_filter";
	
	
	public static String INTENT_EXTRA_START_RECORD = VoicechangerService.class.getName()+".start_record";
	public static String INTENT_EXTRA_START_AUTOSTOP_RECORD = VoicechangerService.class.getName()+".start_autostop_record";
	/**
	 * Maps to `stop(true)`, which notifies listeners; `INTENT_EXTRA_STOP_MANUALLY` maps to
	 * `stop(false)`, which does not.
	 */
	public static String INTENT_EXTRA_STOP = VoicechangerService.class.getName()+".stopManually";
	public static String INTENT_EXTRA_STOP_MANUALLY = VoicechangerService.class.getName()+".stop_manually";
	public static String INTENT_EXTRA_START_PLAYING = VoicechangerService.class.getName()+".start_playing";
	public static String INTENT_EXTRA_START_LISTENING = VoicechangerService.class.getName()+".start_listening";
	public static String INTENT_EXTRA_SELECT_CHARECTER = VoicechangerService.class.getName()+".select_charecter";
	public static String INTENT_EXTRA_CHARECTER_FILE_NAME = VoicechangerService.class.getName()+".charecter_file_name";
	public VoicechangerService() {

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registration happens on each start command and is undone in `onDestroy`, so commands are
		// only received between those points.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver , new IntentFilter(INTENT_FILTER));
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void startService(Context context){
		Intent intent = new Intent(context,VoicechangerService.class);
		
		context.startService(intent);
		
	}
	
	public static void stopService(Context context){
		Intent intent = new Intent(context,VoicechangerService.class);
		
		context.stopService(intent);
	}
	
	private Timer maxLengthTimer;

	/**
	 * Matches `startRecord` except for the state it sets. That state is what lets `noSound` end
	 * the recording on silence. The service is passed twice: as the Context and as the recorder
	 * listener.
	 */
	private void startAutoStopRecord() {
		if (state != State.RECORDING_AUTOSTOP) {
			try {
				audioRecorder.startRecording(this, this, CONVERT);
				runMaxLengthTimer();
				state = State.RECORDING_AUTOSTOP;
				log("startAutoStopRecord");
			} catch (IOException e) {
				VoicechangerService.notifyError(e);
			}
		}
	}

	private void startListening() {
		if (state != State.LISTENNING) {
			try {
				// Listening has no length limit, so any timer left from a recording is cancelled
				// first.
				stopMaxLengthTimer();
				audioRecorder.startListening(this, CONVERT);
				state = State.LISTENNING;
				log("startListening");
			} catch (IOException e) {
				VoicechangerService.notifyError(e);
			}
		}
	}

	private void startRecord() {
		if (state != State.RECORDING) {
			try {
				audioRecorder.startRecording(this, this, CONVERT);
				runMaxLengthTimer();
				state = State.RECORDING;
				log("startRecord");
			} catch (IOException e) {
				VoicechangerService.notifyError(e);
			}
		}
	}

	/**
	 * A fresh player is made each time because `stopPlaying` releases the previous one and nulls
	 * the field.
	 */
	private void startPlaying() {
		if (state != State.PLAYING) {
			mediaPlayer = new MediaPlayer();
			try {
				FileInputStream fis = new FileInputStream(AudioRecorder.getFileByName(this,recordFileName));
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				// When the file ends, the player is released, the state returns to IDDLE and
				// listeners hear `playingStopped`.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						stopPlaying(true);

					}
				});
				// `prepare()` is synchronous, so `start()` can follow directly.
				mediaPlayer.prepare();
				mediaPlayer.start();
				state = State.PLAYING;
				log("startPlaying");
			} catch (IOException e) {
				// On failure the new player is released, the state is left as it was and listeners
				// get the error.
				mediaPlayer.release();
				VoicechangerService.notifyError(e);
			}
		}
	}

	/**
	 * After this call `mediaPlayer` is null until the next `startPlaying`.
	 */
	private void stopPlaying(boolean notify) {
		mediaPlayer.release();
		mediaPlayer = null;
		state = State.IDDLE;
		if (notify) {
			VoicechangerService.notifyPlayingStopped();
		}
		log("stopPlaying");
	}

	private void setCharacter(String id) {
		// Whatever is active stops silently before the character changes. Any exception from
		// `setCharecter` reaches listeners as an error.
		stop(false);
		try {
			audioRecorder.setCharecter(this,id);
			VoicechangerService.notifyCharecterSelected();
		} catch (Exception e) {
			VoicechangerService.notifyError(e);
		}
	}

	private void stop(boolean notify) {
		// In IDDLE nothing happens. `notify` decides only whether `recordStopped` or
		// `playingStopped` is sent.
		switch (state) {
		case RECORDING_AUTOSTOP:
		case RECORDING:
		case LISTENNING:
			try {
				audioRecorder.stop();
				// A recording's length limit ends with it, so it cannot cut a later playback.
				stopMaxLengthTimer();
				state = State.IDDLE;
				if (notify) {
					VoicechangerService.notifyRecordStopped();
				}
				log("stopManually");
			} catch (IOException e) {
				// If `audioRecorder.stop()` throws, the state and the timer are left unchanged.
				VoicechangerService.notifyError(e);
			}
			break;
		case PLAYING:
			stopPlaying(notify);
			break;
		default:
			break;
		}
	}

	/**
	 * The notify methods call listeners on whatever thread invokes them: the handler's looper for
	 * commands, and the recorder's calling thread for `error()`.
	 */
	private static void notifyError(Exception ex) {
		log("notifyError");
		for (IVoicechangerServiceListener listener : listeners) {
			listener.error(ex);
		}
	}

	private static void notifyRecordStopped() {
		log("notifyRecordStopped");
		for (IVoicechangerServiceListener listener : listeners) {
			listener.recordStopped();
		}
	}

	private static void notifyCharecterSelected() {
		log("notifyCharecterSelected");
		for (IVoicechangerServiceListener listener : listeners) {
			listener.charecterSelected();
		}
	}

	private static void notifyPlayingStopped() {
		log("notifyPlayingStopped");
		for (IVoicechangerServiceListener listener : listeners) {
			listener.playingStopped();
		}
	}
	
	private static void notifyHasSound() {
		for (IVoicechangerServiceListener listener : listeners) {
			listener.hasSound();
		}
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the service. Each case
	 * calls exactly one command method.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case START_RECORD:
				VoicechangerService.this.startRecord();
				break;
			case START_AUTOSTOP_RECORD:
				VoicechangerService.this.startAutoStopRecord();
				break;
			case STOP:
				VoicechangerService.this.stop(true);
				break;
			case STOP_MANUALLY:
				VoicechangerService.this.stop(false);
				break;
			case START_PLAYING:
				VoicechangerService.this.startPlaying();
				break;
			case START_LISTENING:
				VoicechangerService.this.startListening();
				break;
			case HAS_SOUND:
				VoicechangerService.notifyHasSound();
				break;
			case SELECT_CHARECTER:
				Bundle bundle = msg.getData();
				// The receiver stores the name under this key. It is null if the broadcast carried
				// none.
				String id = bundle.getString(INTENT_EXTRA_CHARECTER_FILE_NAME);
				VoicechangerService.this.setCharacter(id);
				break;
			case MAX_LENGTH_TIMER:
				// Reaching the length limit ends a recording exactly like a STOP command,
				// including the `recordStopped` notification.
				VoicechangerService.this.stop(true);
				break;
			}
			
		}
	};
	
	/**
	 * Cancels any earlier timer first, so at most one limit is pending. The task only posts to the
	 * handler, so `stop` never runs on the Timer's thread.
	 */
	private void runMaxLengthTimer() {
		stopMaxLengthTimer();
		maxLengthTimer = new Timer();
		maxLengthTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MAX_LENGTH_TIMER);
			}
		}, RECORD_MAX_LENGTH * 1000);
	}

	/**
	 * The field is not cleared, but calling `cancel()` again on a cancelled Timer has no effect,
	 * so repeated calls are harmless.
	 */
	private void stopMaxLengthTimer() {
		if (maxLengthTimer != null) {
			maxLengthTimer.cancel();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Puts the given extra as true. The receiver acts on the first extra it finds in its fixed
	 * order.
	 */
	public static void sendMessage(Context context, String INTENT_EXTRA ) {
		Intent intent = new Intent(VoicechangerService.INTENT_FILTER);
		intent.putExtra(INTENT_EXTRA, true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public static void selectCharecter(Context context , String charecterFileName){
		Intent intent = new Intent(VoicechangerService.INTENT_FILTER);
		intent.putExtra(VoicechangerService.INTENT_EXTRA_SELECT_CHARECTER, true);
		intent.putExtra(VoicechangerService.INTENT_EXTRA_CHARECTER_FILE_NAME , charecterFileName);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	/**
	 * The else-if chain handles one command per intent, in this order of precedence: record,
	 * autostop record, stop, stop manually, play, listen, select character.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if(intent.getBooleanExtra(INTENT_EXTRA_START_RECORD, false))handler.sendEmptyMessage(START_RECORD);
        		else if(intent.getBooleanExtra(INTENT_EXTRA_START_AUTOSTOP_RECORD, false))handler.sendEmptyMessage(START_AUTOSTOP_RECORD);
        			else if(intent.getBooleanExtra(INTENT_EXTRA_STOP , false))handler.sendEmptyMessage(STOP);
        				else if(intent.getBooleanExtra(INTENT_EXTRA_STOP_MANUALLY , false))handler.sendEmptyMessage(STOP_MANUALLY);
        					else if(intent.getBooleanExtra(INTENT_EXTRA_START_PLAYING , false))handler.sendEmptyMessage(START_PLAYING);
        						else if(intent.getBooleanExtra(INTENT_EXTRA_START_LISTENING, false))handler.sendEmptyMessage(START_LISTENING);
        							else if(intent.getBooleanExtra(INTENT_EXTRA_SELECT_CHARECTER, false)){
        								Message msg = handler.obtainMessage();
        								// `getData()` creates an empty Bundle when the message has
        								// none, so the name can be stored straight into it.
        								Bundle bundle = msg.getData();
        								bundle.putString(INTENT_EXTRA_CHARECTER_FILE_NAME, intent.getStringExtra(VoicechangerService.INTENT_EXTRA_CHARECTER_FILE_NAME));
        								msg.what = SELECT_CHARECTER;
        								handler.sendMessage(msg);
        							}
        }
    };

	@Override
	public void hasSound() {
		// Sound is reported only while listening; in any other state the callback is dropped.
		if (state == State.LISTENNING) {
			handler.sendEmptyMessage(HAS_SOUND);
			log("HAS_SOUND");
		}
	}

	@Override
	public void noSound() {
		// Silence stops only an autostop recording. It goes through the STOP message, so listeners
		// also get `recordStopped`.
		if (state == State.RECORDING_AUTOSTOP) {
			handler.sendEmptyMessage(STOP);
			log("noSound");
		}
	}

	@Override
	public void error(Exception ex) {
		// Runs on the caller's thread, not through the handler. It resets the state without
		// stopping the recorder or the timer.
		VoicechangerService.notifyError(ex);
			state = State.IDDLE;
			log("ERROR");
	}
	private static void log(String message){
		if(DEBUG)Log.d(TAG, message);
	}
	
	public static String getRecordPath(Context context){
		return AudioRecorder.getFileByName(context, recordFileName).getPath();
	}
}
