package com.dalviria.madcallme.voicechanger;

import android.content.Context;

import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.character.CharacterView;
import com.dalviria.madcallme.screens.character.Characters;

/**
 * What the screens ask of the voice: it drives the VoicechangerService by its messages and
 * moves the character shown on the current screen along. Callable from any thread.
 */
public class SoundUtils {
	private static SoundUtils sInstance;

	public static synchronized SoundUtils getInstance() {
		if (sInstance == null) {
			sInstance = new SoundUtils();
		}
		return sInstance;
	}

	private Context context() {
		return VoiceChangerGame.getInstance().getMainActivity();
	}

	private CharacterView view() {
		return VoiceChangerGame.getInstance().getCurrentCharacterView();
	}

	private void send(String extra) {
		VoicechangerService.sendMessage(context(), extra);
	}

	/** Gives the service the voice of the character on screen. */
	public void selectCharecter() {
		int character = VoiceChangerGame.getInstance().getCharacterDataController().getCurrentCharacter();
		VoicechangerService.selectCharecter(context(), Characters.PRESET_ABSOLUTE_PATHES[character]);
	}

	public void startListening() {
		send(VoicechangerService.INTENT_EXTRA_START_LISTENING);
	}

	/** Stops whatever runs without keeping it: no one is told. */
	public void stopManually() {
		send(VoicechangerService.INTENT_EXTRA_STOP_MANUALLY);
	}

	/** Records until silence; the character listens meanwhile. */
	public void startRecordAutoStop() {
		send(VoicechangerService.INTENT_EXTRA_START_AUTOSTOP_RECORD);
		CharacterView view = view();
		if (view != null) view.startRecordAnimation();
	}

	public void startRecordManually() {
		send(VoicechangerService.INTENT_EXTRA_START_RECORD);
	}

	/** Stops the recording and keeps it: the listeners hear recordStopped. */
	public void stopRecordManually() {
		send(VoicechangerService.INTENT_EXTRA_STOP);
	}

	/** Plays the recording while the character talks. */
	public void startPlayManually() {
		send(VoicechangerService.INTENT_EXTRA_START_PLAYING);
		startPlayAnimation();
	}

	public void stopPlayManually() {
		send(VoicechangerService.INTENT_EXTRA_STOP_MANUALLY);
		stopPlayAnimation();
	}

	public void stopRecordAnimation() {
		CharacterView view = view();
		if (view != null) view.stopRecordAnimation();
	}

	public void startPlayAnimation() {
		CharacterView view = view();
		if (view != null) view.startPlayAnimation();
	}

	public void stopPlayAnimation() {
		CharacterView view = view();
		if (view != null) view.stopPlayAnimation();
	}

	public void enableWaiting() {
		CharacterView view = view();
		if (view != null) view.enableWaiting();
	}

	public void resetAnimation() {
		CharacterView view = view();
		if (view != null) view.resetAnimation();
	}
}
