/*
 * Base for one-time help overlays. Each subclass supplies a preference key and an atlas path, and
 * visibility is read from default shared preferences at construction. The atlas is created in init
 * and released in free only while the overlay is visible. hide stores the dismissal, removes the
 * children and drops the atlas, so later instances with the same key start hidden.
 */
package com.dalviria.madcallme.screens.view.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dalviria.madcallme.GLTextures;

public abstract class HelpView extends Group {

	public boolean isVisible;
	protected Context mContext;
	protected TextureAtlas mAtlas;
	private final String mPrefKey;

	public HelpView(Context context, String prefKey) {
		super("help");
		mContext = context;
		mPrefKey = prefKey;
		updateVisibility();
	}

	private void updateVisibility() {
		// Shown until hide() has stored false under this view's key.
		isVisible = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mPrefKey, true);
	}

	public void init() {
		if (isVisible) {
			mAtlas = GLTextures.getInstance().createAtlas(getAtlasPath());
		}
	}

	public void free() {
		if (isVisible) {
			clear();
			GLTextures.getInstance().disposeAtlas(mAtlas);
		}
	}

	@Override
	public Actor hit(float x, float y) {
		// Only points strictly inside the bounds return this group, letting the overlay catch
		// touches over its area; points on the edges or outside return null.
		if (x > 0 && x < width && y > 0 && y < height) {
			return this;
		}
		return null;
	}

	public void hide() {
		if (isVisible) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(mPrefKey, false);
			// commit writes synchronously, so the dismissal is stored before the overlay is torn
			// down.
			editor.commit();
			clear();
			if (mAtlas != null) {
				mAtlas.dispose();
				mAtlas = null;
			}
			isVisible = false;
		}
	}

	protected abstract String getAtlasPath();

}
