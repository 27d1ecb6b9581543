package com.dalviria.madcallme.voicechanger;

/** Told by the AudioRecorder, on its capture thread, when sound starts and when it has stopped. */
public interface IExtAudioRecorderListener {
	void hasSound();

	void noSound();

	void error(Exception ex);
}
