/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

public interface Files {
	/** A file of the app's assets. */
	FileHandle internal(String path);
}
