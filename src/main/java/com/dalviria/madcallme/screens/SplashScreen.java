/*
 * Shows a splash image and runs the heavy asset loading a few frames after it appears, then opens
 * the character-select screen. render counts its calls. Three calls pass with only the counter
 * rising, the fourth loads textures, fonts and character data and resets the counter, three more
 * pass, and the eighth opens the first screen. This lets the splash be drawn before the blocking
 * load runs inside render.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.Build;
import com.dalviria.madcallme.BuildTypes;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;

public class SplashScreen extends AbstractScreen
{
    /**
     * Preference key: once it is stored as true, openFirstRunDialog never shows the terms again.
     */
    private static final String SHARED_PREF_TERMS_OF_USE = "terms_of_use";

    private final Context mContext;

    private static final int DELAY_RENDER_COUNT = 3;
    private int mDelayTimer;
    private boolean mIsLoaded;

    private Texture mBgTexture;
    private Image mBG;

    public SplashScreen(Context context)
    {
        mContext = context;
        mIsLoaded = false;
        mDelayTimer = 0;
        showIsOnline = false;
    }

    @Override
    public void free()
    {
        GLTextures.getInstance().disposeTexture(mBgTexture);
    }

    @Override
    public void init()
    {
        mBgTexture = GLTextures.getInstance().createTexture("Images/splash.png");
    }

    @Override
    public boolean backKeyPressed()
    {
        return false;
    }

    @Override
    protected String getSpentFlurryId()
    {
        return "splash_screen_spent_time";
    }

    @Override
    public void show()
    {
        super.show();

        mBG = new Image(mBgTexture);

        // Fits the image to the stage height. For example, an 800px-tall image on a 1280px stage
        // gives scale 1.6, so a width of 480 becomes 768. If that is still narrower than the
        // stage, the width is stretched to the stage width, which changes the aspect.
        float scale = mStageHeight / mBG.height;
        mBG.height = mStageHeight;
        mBG.width = mBG.width * scale;

        if(mBG.width < mStageWidth)
        {
            mBG.width = mStageWidth;
        }

        // Centers within the limit area; x goes negative when the image is wider than it.
        mBG.x = (mLimitWidth - mBG.width) / 2.0f;
        mBG.y = (mLimitHeight - mBG.height) / 2.0f;
        mRoot.addActor(mBG);
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);

        if (mDelayTimer == DELAY_RENDER_COUNT)
        {
            if(mIsLoaded)
            {
                openFirstScreen();
            }
            else
            {
                // load resets the counter to zero, so opening the first screen waits three more
                // render calls.
                load();
            }

        }
        else
        {
            mDelayTimer++;
        }
    }

    public void openFirstScreen()
    {
        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CHAR_SELECT_ID, false);
    }

    private void openFirstRunDialog()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isTermsOfUse = settings.getBoolean(SHARED_PREF_TERMS_OF_USE, false);

        // Shown only for the SIP build type, and only once. The flag is committed before the
        // dialog opens.
        if (!isTermsOfUse && Build.buildType.equals(BuildTypes.SIP))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(SHARED_PREF_TERMS_OF_USE, true);
            editor.commit();

            VoiceChangerGame.getInstance().showInfoDialog(mContext.getResources().getString(R.string.terms_of_use));
        }
    }

    public void load()
    {
        GLTextures.getInstance().load();
        GLFonts.getInstance().load();

        VoiceChangerGame.getInstance().getCharacterDataController().loadData(mContext);

        mDelayTimer = 0;
        mIsLoaded = true;
    }
}
