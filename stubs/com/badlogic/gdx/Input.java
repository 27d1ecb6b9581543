/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

public interface Input {
	class Keys {
		public static final int BACK = 4;
	}

	void setInputProcessor(InputProcessor processor);

	/** With true, the Back key goes to the input processor instead of the activity. */
	void setCatchBackKey(boolean catchBack);
}
