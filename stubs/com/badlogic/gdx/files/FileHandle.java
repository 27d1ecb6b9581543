/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.files;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/** A file of the app's assets. */
public class FileHandle {
	private final AssetManager assets;
	private final String path;

	public FileHandle(AssetManager assets, String path) {
		this.assets = assets;
		this.path = path;
	}

	public String path() {
		return path;
	}

	/** The handle of a file beside this one. */
	public FileHandle sibling(String name) {
		int slash = path.lastIndexOf('/');
		return new FileHandle(assets, slash < 0 ? name : path.substring(0, slash + 1) + name);
	}

	public InputStream read() {
		try {
			return assets.open(path);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't read asset " + path, e);
		}
	}
}
