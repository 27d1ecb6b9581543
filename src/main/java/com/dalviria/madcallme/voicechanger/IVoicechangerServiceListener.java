package com.dalviria.madcallme.voicechanger;

/** Told by the VoicechangerService of the end of a recording or playback, of sound heard and of errors. */
public interface IVoicechangerServiceListener {
	void recordStopped();

	void playingStopped();

	void hasSound();

	void error(Exception e);

	void charecterSelected();
}
