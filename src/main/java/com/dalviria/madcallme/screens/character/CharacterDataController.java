/*
 * Keeps one CharacterAnimationData per character and tracks two ids: the current character, whose
 * full animation set is loaded, and the selected character, whose "select" animation is loaded for
 * preview. loadData must run first, because it fills the list in id order and then loads the saved
 * default character. loadSelectAnimation and loadAnimations each load the new character's data
 * before disposing of the old. The ids index the list directly.
 */
package com.dalviria.madcallme.screens.character;

import android.content.Context;

import com.dalviria.madcallme.AuthorizationCurrent;
import com.dalviria.madcallme.GLTextures;

import java.io.IOException;
import java.util.ArrayList;

public class CharacterDataController
{
	
	/**
	 * NONE (-1) means nothing is loaded; any other value is an index into mCharactersDataArray.
	 */
	private int mCurrentCharacter = Characters.NONE;
	private int mSelectedCharacter = Characters.NONE;
	/**
	 * The order of entries must match the Characters ids, from CHAR_CHIP = 0 to CHAR_PARROT = 5,
	 * because getters and loaders call get(id) directly.
	 */
	private final ArrayList<CharacterAnimationData> mCharactersDataArray = new ArrayList<CharacterAnimationData>();
	
	public void create()
	{
		mCurrentCharacter = Characters.NONE;
		mSelectedCharacter = Characters.NONE;
	}

	public void dispose()
	{
		// The size check lets dispose run before loadData has filled the list.
		if (mCurrentCharacter != Characters.NONE && mCurrentCharacter < mCharactersDataArray.size())
		{
			mCharactersDataArray.get(mCurrentCharacter).dispose();
		}
		// When selected and current are the same character, its data is disposed only once.
		if (mSelectedCharacter != Characters.NONE && mSelectedCharacter != mCurrentCharacter && mSelectedCharacter < mCharactersDataArray.size())
		{
			mCharactersDataArray.get(mSelectedCharacter).dispose();
		}
	}
	
	public int getCurrentCharacter()
	{
		return mCurrentCharacter;
	}
	
	public int getSelectedCharacter()
	{
		return mSelectedCharacter;
	}
	
	public void loadData(final Context context)
	{
		mCharactersDataArray.add(new CharacterAnimationData(
				context,
				"Characters/Chip", "Chip_animation.xml" ));
		mCharactersDataArray.add(new CharacterAnimationData(
				context,
				"Characters/Scream", "Scream_animation.xml" ));
		mCharactersDataArray.add(new CharacterAnimationData(
				context,
				"Characters/kitty", "kitty_animation.xml" ));
		mCharactersDataArray.add(new CharacterAnimationData(
				context,
				"Characters/Dog", "Dog_animation.xml" ));
		mCharactersDataArray.add(new CharacterAnimationData(
				context,
				"Characters/CartoonHero", "CartoonHero_animation.xml" ));
		mCharactersDataArray.add(new CharacterAnimationData(
				context, 
				"Characters/Parrot", "Parrot_animation.xml" ));
		
		// Both ids are NONE at this point, so the saved default always passes the charId !=
		// mCurrentCharacter test and gets loaded.
		loadCharacter(Characters.CHAR_DEFAULT);
	}

	
	private void loadCharacter(int charId)
	{
		loadAnimations(charId);
		// This reads mCurrentCharacter after loadAnimations has set it, so the background is set
		// even when charId was already current.
		GLTextures.getInstance().setTexture(GLTextures.CHARACTER_BACKGROUND, Characters.BACKGROUND_PATHES[mCurrentCharacter]);
	}
	
	
	public void loadSelectAnimation(int charId)
	{
		// Choosing the already selected id does nothing, so repeated taps do not reload the select
		// animation.
		if (charId != mSelectedCharacter)
		{
			try
			{
				// A failed load is only printed; the selection and background still switch to
				// charId.
				mCharactersDataArray.get(charId).loadAnimation("select");
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			
			if (mSelectedCharacter != Characters.NONE)
			{
				mCharactersDataArray.get(mSelectedCharacter).dispose("select");
			}
			mSelectedCharacter = charId;
			GLTextures.getInstance().setTexture(GLTextures.CHARACTER_BACKGROUND, 
					Characters.BACKGROUND_PATHES[mSelectedCharacter]);
		}
	}
	
	public void loadAnimations(int charId)
	{
		// The new character's animations are loaded before the old ones are disposed.
		if (charId != mCurrentCharacter)
		{
			try
			{
				mCharactersDataArray.get(charId).loadAnimations();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			
			if (mCurrentCharacter != Characters.NONE)
			{
				mCharactersDataArray.get(mCurrentCharacter).dispose();
			}
			// A select animation loaded for another character goes too.
			if (mSelectedCharacter != Characters.NONE && mSelectedCharacter != mCurrentCharacter && mSelectedCharacter != charId)
			{
				mCharactersDataArray.get(mSelectedCharacter).dispose("select");
			}
			mCurrentCharacter = charId;
			// After a full load, selected and current agree. The saved id becomes
			// Characters.CHAR_DEFAULT the next time that class is initialised.
			mSelectedCharacter = charId;
			
			AuthorizationCurrent.saveLastSelectedCharecterId(charId);
		}
	}
	
	public CharacterAnimationData getCurrentCharacterData()
	{
		// Call only after a character is loaded; with NONE this calls get(-1), which throws.
		return mCharactersDataArray.get(mCurrentCharacter);
	}
	
	public CharacterAnimationData getSelectedCharacterData()
	{
		return mCharactersDataArray.get(mSelectedCharacter);
	}

}
