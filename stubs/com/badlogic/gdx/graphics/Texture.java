/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;

/** An image of the app's assets, sized by its file. */
public class Texture {
	public enum TextureFilter {
		Nearest, Linear
	}

	private Bitmap bitmap;
	private final int width, height;

	public Texture(String internalPath) {
		this(Gdx.files.internal(internalPath));
	}

	public Texture(FileHandle file) {
		InputStream in = file.read();
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (bitmap == null) throw new RuntimeException("Couldn't decode image " + file.path());
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The pixels, or null once disposed. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void dispose() {
		bitmap = null;
	}
}
