/*
 * Holds the integer ids of the six characters and parallel per-character arrays indexed by those
 * ids. Every array has CHAR_COUNT entries in id order, so a new character needs an entry at the
 * same position in each array.
 */
package com.dalviria.madcallme.screens.character;

import com.dalviria.madcallme.AuthorizationCurrent;

public class Characters
{
	/**
	 * -1 is never a valid array index; it marks "no character".
	 */
	public static final int NONE = -1;
	public static final int CHAR_CHIP = 0;
	public static final int CHAR_SCREAM = 1;
	public static final int CHAR_KITTY = 2;
	public static final int CHAR_DOG = 3;
	public static final int CHAR_CARTOON_HERO = 4;
	public static final int CHAR_PARROT = 5;
	
	public static final int CHAR_COUNT = 6;
	/**
	 * Read once, when this class is initialised, from the id saved by
	 * CharacterDataController.loadAnimations; later selections do not change it during the same
	 * process.
	 */
	public static final int CHAR_DEFAULT = AuthorizationCurrent.loadLastSelectedCharecterId();
	
	public static final String[] AVATAR_REGION_NAMES = 
	{
		"Chip_avatar",
		"Scream_avatar",
		"kitty_avatar",
		"Dog_avatar",
		"CartoonHero_avatar",
		"Parrot_avatar"
	};
	
	public static final String[] BIG_AVATAR_REGION_NAMES = 
	{
		"chip",
		"Scream",
		"kitty", 
		"Dog",
		"Cartoon-Hero",
		"Parrot"
	};
	
	public static final String[] PRESET_ABSOLUTE_PATHES =
	{
		"madcallme_chipmunk.vcpreset",
		"madcallme_maniac.vcpreset",
		"madcallme_cat.vcpreset",
		"madcallme_robodog.vcpreset",
		"madcallme_girl.vcpreset",
		"madcallme_darkside.vcpreset"
	};
	
	public static final String[] CHARACTER_VIDEO_IDS = 
	{
		"Chip",
		"Scream",
		"kitty", 
		"Dog",
		"CartoonHero",
		"Parrot"
	};
	
	public static final String[] CHARACTER_CALL_IDS = 
	{
		"04",
		"26",
		"25", 
		"24",
		"22",
		"23"
	};
	
	/**
	 * CharacterDataController uses these paths for the CHARACTER_BACKGROUND texture.
	 */
	public static final String[] BACKGROUND_PATHES = 
	{
		"Characters/Chip/back0.png",
		"Characters/Scream/back1.png", 
		"Characters/kitty/back2.png", 
		"Characters/Dog/back3.png",
		"Characters/CartoonHero/back4.png", 
		"Characters/Parrot/back5.png"
	};
	
	public static final String[] SELECTED_SOUND_PATHES = 
	{
		"Characters/Chip/Chip_selected.mp3",
		"Characters/Scream/Scream_selected.mp3", 
		"Characters/kitty/kitty_selected.mp3", 
		"Characters/Dog/Dog_selected.mp3",
		"Characters/CartoonHero/CartoonHero_selected.mp3",
		"Characters/Parrot/Parrot_selected.mp3"
	};
}
