/*
 * Builds the SoundManager service through Robolectric, binds it, calls create on the bound
 * instance and checks which sound slots hold a loaded sound. The CLICK and PANEL_OPEN slots are
 * valid after create. The CHAR_SELECTED slot stays invalid, with id 0, until setSound gives it a
 * file, and becomes invalid again when setSound is given a null path.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	/**
	 * The manager is taken from the LocalBinder that onBind returns, and create is then called on
	 * it explicitly, since the checks below rely on the sounds it loads.
	 */
	private SoundManager bind() {
		SoundManager.LocalBinder binder = (SoundManager.LocalBinder) Robolectric
				.buildService(SoundManager.class).create().get().onBind(new Intent());
		SoundManager manager = binder.getService();
		manager.create();
		return manager;
	}

	@Test
	public void assetSoundsLoadAndCharacterSlotWaitsForSetSound() {
		SoundManager manager = bind();

		assertTrue(manager.isSoundValid(SoundManager.CLICK));
		assertTrue(manager.isSoundValid(SoundManager.PANEL_OPEN));
		assertFalse(manager.isSoundValid(SoundManager.CHAR_SELECTED));
		// An empty slot reports sound id 0.
		assertEquals(0, manager.getSoundId(SoundManager.CHAR_SELECTED));

		manager.setSound(SoundManager.CHAR_SELECTED, "Sounds/moneys.wav", null);
		assertTrue(manager.isSoundValid(SoundManager.CHAR_SELECTED));

		// A null path empties the slot that was filled a line above.
		manager.setSound(SoundManager.CHAR_SELECTED, null, null);
		assertFalse(manager.isSoundValid(SoundManager.CHAR_SELECTED));
	}
}
