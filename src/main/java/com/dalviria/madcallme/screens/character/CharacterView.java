/*
 * Drives one 480x800 CharacterAnimationView through named fragments: listening while recording,
 * talking during playback, and idle or select at rest. The stop listener chains started_listening
 * into a looping listen and returns other finished animations to a rest frame. While waiting is
 * enabled, act plays idle first at 10 s and then about every 15 s.
 */
package com.dalviria.madcallme.screens.character;

import com.badlogic.gdx.scenes.scene2d.Group;

public class CharacterView extends Group
{
	/**
	 * Seconds of waiting before the first idle play.
	 */
	public static final float TIMEOUT_SUP_7 = 10f;
	/**
	 * Seconds between later idle plays.
	 */
	public static final float TIMEOUT_SUP_9 = 15f;
	
	private float mWaitingTimeout = 0f;
	private boolean mWaitingActive = false;
	
	CharacterAnimationView mCharacterView = new CharacterAnimationView();
	

	

	public CharacterView()
	{
		mCharacterView.layout(480f, 800f);
		width = 480f;
		height = 800f;
		
		mCharacterView.setEventListener(new CharacterAnimationView.IOnEventAnimation()
		{
			@Override
			public void onStopAnimation(String nameAnimation, int frameId)
			{
				// started_listening ends at the fragment's own lastFrame when it is set, otherwise
				// at the last frame of its animation.
				CharacterAnimationData.FragmentData lData = mCharacterView.getFragmentData("listening", "started_listening");
				int lastFrame = mCharacterView.getSizeAnimation(lData.animationName)-1;
				if (lData.lastFrame != -1)
					lastFrame = lData.lastFrame;
				if (nameAnimation.equals(lData.animationName) && frameId==lastFrame)
				{
					mCharacterView.playFragment("listening", "listen", true);
				}
				else
				{
					lastFrame = mCharacterView.getSizeAnimation(nameAnimation)-1;
					if (frameId==lastFrame)
					{
						// The listening animation stopping elsewhere is left as it is; any other
						// animation that reaches its last frame goes back to the rest frame.
						if (!nameAnimation.equals(lData.animationName))
							resetAnimation();
					}
				}
			}
		});
		
		addActor(mCharacterView);
	}
	
	
	public void startRecordAnimation()
	{
		mCharacterView.playFragment("listening", "started_listening", false);
		
		disableWaiting();
	}
	
	
	public void stopRecordAnimation()
	{
		mCharacterView.playFragment("listening", "finished_listening", false);
	}
	
	public void progressPlayAnimation(int progress)
	{
		// progress is used directly as the frame index inside the talking fragment.
		mCharacterView.setFragmentFrame("talking", "talking", progress);
	}
	
	
	public void startPlayAnimation()
	{
		mCharacterView.playFragment("talking", "talking", true);
	}
	
	
	public void stopPlayAnimation()
	{
		// While listening, the end of playback neither changes the animation nor restarts the idle
		// timer.
		if (!mCharacterView.getCurrentAnimation().equals("listening"))
		{
			// If no idle fragment plays (false), the view jumps to its rest frame instead.
			if (!mCharacterView.playFragment("idle", "idle", false))
			{
				resetAnimation();
			}
			
			enableWaiting();
		}
	}
	
	
	public void resetAnimation()
	{
		// A character without an idle fragment rests on frame 0 of select.
		if (!mCharacterView.setFragmentFrame("idle", "idle", 0))
			mCharacterView.setFragmentFrame("select", "select", 0);
	}
	
	
	public void enableWaiting()
	{
		mWaitingActive = true;
		mWaitingTimeout = 0;
	}
	
	
	protected void disableWaiting()
	{
		mWaitingActive = false;
		mWaitingTimeout = 0;
	}
	

	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		if (mWaitingActive)
		{
			mWaitingTimeout += delta;
			// This fires once, on the frame that crosses 10 s: for example, 9.8 + 0.5 gives 10.3,
			// and the previous value 9.8 was below 10.
			if (mWaitingTimeout - delta < TIMEOUT_SUP_7 && mWaitingTimeout >= TIMEOUT_SUP_7)
			{
				playIdle();
			}
			else
			{
				// Past 25 s, idle plays and 15 is subtracted: for example, 25.2 becomes 10.2, so
				// the next play comes about 15 s later.
				if (mWaitingTimeout > TIMEOUT_SUP_9 + TIMEOUT_SUP_7)
				{
					playIdle();
					
					mWaitingTimeout -= TIMEOUT_SUP_9;
				}
			}
		}
	}
	
	
	public void playIdle()
	{
		mCharacterView.playFragment("idle", "idle", false);
	}
	
	public void playSelect()
	{
		mCharacterView.playFragment("select", "select", false);
		// Each select play restarts the idle countdown from zero.
		enableWaiting();
	}
	
	public void setData(CharacterAnimationData data)
	{
		mCharacterView.setData(data);
		// Resetting before updateAnimation makes the new data show its rest frame.
		resetAnimation();
		mCharacterView.updateAnimation();
	}
}
