/*
 * Plays one character animation as a scene2d Image, switching atlas frames at a fixed rate and
 * fitting each trimmed frame into the actor's box. setData must supply a CharacterAnimationData
 * with the animation loaded before any play or update call. The play methods set a frame range and
 * start playback. act calls updateAnimation each time the frame interval passes. updateAnimation
 * picks the region, computes the drawing rectangle for the current frame and steps toward the
 * target frame, and draw uses that rectangle. When a non-cyclic range reaches its target, the
 * listener gets onStopAnimation.
 */
package com.dalviria.madcallme.screens.character;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class CharacterAnimationView extends Image
{
    protected static final String TAG = "TalkingCharacterView";

    /**
     * act advances only after more than 1/10 s has built up, then resets the timer to zero and
     * drops the excess. With 16 ms ticks, the seventh tick (0.112 s) changes the frame.
     */
    protected static final int FRAME_PER_SECOND = 10;

    protected CharacterAnimationData mData;

    private String mDisposeAnimation;
    private String mCurrentAnimation;
    private boolean mIsPlay = false;
    private int mCurrentFrame;
    /**
     * Target frame; stepping moves toward it, forward or backward.
     */
    private int mRequiredFrame;

    private float mTimer;
    /**
     * Frame that a cyclic range restarts from.
     */
    private int mStartFrame;
    private boolean mIsCyclic;
    private IOnEventAnimation mEventListener;

    /**
     * Per-frame drawing rectangle set in updateAnimation. The actor's own x, y, width and height
     * stay the layout box.
     */
    private final Rectangle mRectangleImage = new Rectangle();

    private float mRotation;

    public CharacterAnimationView()
    {
        super();
        mRotation = 0;

        mCurrentFrame = 0;
        mRequiredFrame = -1;
        mStartFrame = 0;
        mIsCyclic = false;
    }

    /**
     * Sets the box that frames are scaled into; updateAnimation reads it, so a change shows from
     * the next frame.
     */
    public void layout(float spaceX, float spaceY)
    {
        width = spaceX;
        height = spaceY;
    }

    @Override
    public void draw(SpriteBatch spriteBatch, float parentAlpha)
    {
        if (getRegion() != null)
        {
            // The actor bounds are swapped for the frame rectangle so the base Image draws the
            // trimmed region in place. They are then put back so layout and the next scale
            // computation still see the box. The rotation applies only to this call and is left at
            // 0.
            float lastWidth = width;
            float lastHeight = height;

            float lastX = x;
            float lastY = y;

            x = mRectangleImage.x;
            y = mRectangleImage.y;

            width = mRectangleImage.width;
            height = mRectangleImage.height;

            rotation = mRotation;

            super.draw(spriteBatch, parentAlpha);

            rotation = 0;

            width = lastWidth;
            height = lastHeight;

            x = lastX;
            y = lastY;
        }
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        if (mIsPlay == true)
        {
            mTimer += delta;

            if (mTimer > 1.0f / (float) FRAME_PER_SECOND)
            {
                mTimer = 0;

                updateAnimation();
            }
        }
        else
        {
            // Clearing the timer while stopped means a restart waits a full interval before the
            // first frame.
            mTimer = 0;
        }
    }

    public void setEventListener(IOnEventAnimation eventListener)
    {
        mEventListener = eventListener;
    }

    public boolean playFragment(String animation, String frame, boolean isCyclic)
    {
        boolean result;

        // Returns false when the animation is not loaded or has no such fragment; playback state
        // is then untouched.
        if(mData.containsFrame(animation, frame) == false)
        {
            result = false;
        }
        else
        {
            CharacterAnimationData.FragmentData fragment = mData.getFragment(animation, frame);

            // A -1 bound becomes the full range. For example, 12 frames with first_frame 4 and no
            // last_frame plays frames 4 to 11.
            int firstFrame = 0;
            int lastFrame = mData.getAnimation(fragment.animationName).getCountFrame() - 1;

            if(fragment.firstFrame != -1)
            {
                firstFrame = fragment.firstFrame;
            }

            if(fragment.lastFrame != -1)
            {
                lastFrame = fragment.lastFrame;
            }

            playAnimation(fragment.animationName, firstFrame, lastFrame, isCyclic);

            result = true;
        }

        return result;
    }

    public boolean setFragmentFrame(String animation, String frame, int procent)
    {
        boolean result;

        if(mData.containsFrame(animation, frame) == false)
        {
            result = false;
        }
        else
        {
            CharacterAnimationData.FragmentData fragment = mData.getFragment(animation, frame);

            // procent is used directly as a frame index for both ends, clamped, so one frame is
            // shown and playback then reports its finish.
            playAnimation(fragment.animationName, procent, procent, false);

            result = true;
        }

        return result;
    }

    public void playAnimation(String name)
    {
        mCurrentAnimation = name;
        mStartFrame = 0;
        // Plays the whole animation once from frame 0.
        mRequiredFrame = mData.getAnimation(name).getCountFrame() - 1;
        mCurrentFrame = 0;

        mIsCyclic = false;
        mIsPlay = true;
    }

    public void playAnimation(String name, int fromFrame, int toFrame, boolean isCyclic)
    {
        mCurrentAnimation = name;
        mStartFrame = clampFrame(name, fromFrame);
        mRequiredFrame = clampFrame(name, toFrame);
        mCurrentFrame = mStartFrame;

        mIsCyclic = isCyclic;
        mIsPlay = true;
    }

    /**
     * With the same animation, playback heads from the current frame to the new target, possibly
     * backward. A different animation restarts at frame 0.
     */
    public void playAnimation(String name, int frame)
    {
        mRequiredFrame = clampFrame(name, frame);

        if (mCurrentAnimation == null || mCurrentAnimation.compareTo(name) != 0)
        {
            mCurrentAnimation = name;
            mStartFrame = 0;
            mCurrentFrame = 0;
        }

        mIsCyclic = false;
        mIsPlay = true;
    }

    private int clampFrame(String name, int frame)
    {
        // For 12 frames, 15 becomes 11 and -3 becomes 0. It calls getAnimation, so the animation
        // must be loaded.
        if (frame >= mData.getAnimation(name).getCountFrame())
        {
            frame = mData.getAnimation(name).getCountFrame() - 1;
        }
        else if (frame < 0)
        {
            frame = 0;
        }

        return frame;
    }

    public void stopAnimation()
    {
        // The listener is told before playback clears, with the frame reached so far.
        if(mEventListener != null)
        {
            mEventListener.onStopAnimation(mCurrentAnimation, mCurrentFrame);
        }

        mIsPlay = false;
    }

    public int getSizeAnimation(String animation)
    {
        return mData.containsAnimationResource(animation) ?
                mData.getAnimation(animation).getCountFrame() : 0;
    }

    public CharacterAnimationData.FragmentData getFragmentData(String animation, String frame)
    {
        return mData.getFragment(animation, frame);
    }

    public String getCurrentAnimation()
    {
        return mCurrentAnimation;
    }

    public boolean updateAnimation()
    {
        boolean result = false;

        // Nothing happens until an animation is chosen. A null texture (not loaded) leaves the
        // current region in place.
        if (mCurrentAnimation != null && mCurrentFrame >= 0)
        {
            Texture texture = mData.getTexture(mCurrentAnimation);

            if (texture != null)
            {
                TextureRegion region = mData.getAnimation(mCurrentAnimation).getTextureRegion(texture, mCurrentFrame);
                setRegion(region);

                boolean isRotate = mData.getAnimation(mCurrentAnimation).getRotate(mCurrentFrame);
                float offsetLeft = mData.getAnimation(mCurrentAnimation).getOffsetX(mCurrentFrame);
                float offsetTop = mData.getAnimation(mCurrentAnimation).getOffsetY(mCurrentFrame);

                float originWidth = mData.getAnimation(mCurrentAnimation).getOriginWidth(mCurrentFrame);
                float originHeight = mData.getAnimation(mCurrentAnimation).getOriginHeight(mCurrentFrame);

                float regionWidth = mData.getAnimation(mCurrentAnimation).getWidth(mCurrentFrame);
                float regionHeight = mData.getAnimation(mCurrentAnimation).getHeight(mCurrentFrame);

                // Scales from the original untrimmed frame size to the box. Offsets are measured
                // from the frame's top-left, so y is flipped for scene2d's upward axis. For
                // example, a 200x400 box over a 100x200 original gives scale 2, and a 60x150
                // region at offset 10,20 becomes 120x300 at x+20, y+(200-150-20)*2 = y+60.
                float scaleY = height / originHeight;
                float scaleX = width / originWidth;

                // Rotated atlas regions are drawn at 90 degrees, so the scales swap axes and x is
                // shifted right by the region height.
                if (isRotate)
                {
                    mRotation = 90.0f;

                    mRectangleImage.width = regionWidth * scaleY;
                    mRectangleImage.height = regionHeight * scaleX;

                    mRectangleImage.x = x + (regionHeight + offsetLeft) * scaleX;
                    mRectangleImage.y = y + (originHeight - regionWidth - offsetTop) * scaleY;
                }
                else
                {
                    mRotation = 0;

                    mRectangleImage.width = regionWidth * scaleX;
                    mRectangleImage.height = regionHeight * scaleY;

                    mRectangleImage.x = x + offsetLeft * scaleX;
                    mRectangleImage.y = y + (originHeight - regionHeight -  offsetTop) * scaleY;
                }

                int iterator = 0;

                // Step is +1 toward a higher target or when the target is negative, -1 toward a
                // lower one, and 0 once the current frame equals the target.
                if (mRequiredFrame > mCurrentFrame || mRequiredFrame < 0)
                {
                    iterator = 1;
                }
                else if (mRequiredFrame < mCurrentFrame)
                {
                    iterator = -1;
                }

                mCurrentFrame += iterator;

                // This matches only on a tick that draws the target frame (step 0). For example,
                // range 0 to 3 draws 0, 1, 2, 3 and lands here while drawing 3. Cyclic play jumps
                // back to mStartFrame. Non-cyclic play stays on the target and reports the finish,
                // again on every later tick until stopped.
                if (mCurrentFrame == mRequiredFrame + iterator)
                {
                    if (mIsCyclic)
                    {
                        mCurrentFrame = mStartFrame;
                    }
                    else
                    {
                        result = true;
                    }
                }
                else if (mCurrentFrame >= mData.getAnimation(mCurrentAnimation).getCountFrame())
                {
                    // Keeps the index inside the animation by wrapping to mStartFrame.
                    mCurrentFrame = mStartFrame;
                }

                if(result == true && mEventListener != null)
                {
                    mEventListener.onStopAnimation(mCurrentAnimation, mCurrentFrame);
                }
            }
        }

        return result;
    }

    /**
     * Receives the animation name and the frame index reached, from stopAnimation and from a
     * finished non-cyclic range.
     */
    public interface IOnEventAnimation
    {
        void onStopAnimation(String animation, int currentFrame);
    }

    /**
     * Must be set before any play, clamp or update call, since all of them read mData.
     */
    public void setData(CharacterAnimationData data)
    {
        mData = data;
    }

    public CharacterAnimationData getData()
    {
        return mData;
    }
}
