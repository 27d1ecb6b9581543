/*
 * Shows a share screen with two image buttons, one per social service, centered in the screen's
 * limit area, and starts a share flow when one is clicked. init loads the four button textures,
 * show builds the buttons from them and lays them out, and free releases them. So init must run
 * before show, which reads the texture heights. Either button follows the same steps: fetch the
 * video model if none is held, authorize with the service, then queue a switch to the post-message
 * screen in that service's mode. Every screen switch made inside a network or authorization
 * callback is handed to the game's addToQueue rather than called inline.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.network.NetworkModule;

import org.json.JSONObject;

public class ShareScreen extends AbstractBaseScreen
{
    /**
     * Context is kept only to read the localized navigator label in getNavigatorLabel.
     */
    private final Context mContext;
    /**
     * Buttons are created anew on every show and matched against the clicked actor in click to
     * pick the service.
     */
    private Button mFacebookButton;
    private Button mTwitterButton;

    /**
     * Normal and pressed textures for each button are created in init and released in free, and
     * are shared by every show call in between.
     */
    private Texture mTwitterButtonTexture;
    private Texture mTwitterButtonClickTexture;

    private Texture mFacebookButtonTexture;
    private Texture mFacebookButtonClickTexture;


    public ShareScreen(Context context)
    {
        mContext = context;
    }

    @Override
    public void free()
    {
        // The base screen is freed first, then the four button textures are released.
        super.free();

        GLTextures.getInstance().disposeTexture(mTwitterButtonTexture);
        GLTextures.getInstance().disposeTexture(mTwitterButtonClickTexture);

        GLTextures.getInstance().disposeTexture(mFacebookButtonTexture);
        GLTextures.getInstance().disposeTexture(mFacebookButtonClickTexture);
    }

    @Override
    public void init()
    {
        super.init();

        mTwitterButtonTexture = GLTextures.getInstance().createTexture("Images/twitter_button.png");
        mTwitterButtonClickTexture = GLTextures.getInstance()
                .createTexture("Images/twitter_button_press.png");

        mFacebookButtonTexture = GLTextures.getInstance().createTexture("Images/facebook_button.png");
        mFacebookButtonClickTexture = GLTextures.getInstance()
                .createTexture("Images/facebook_button_press.png");
    }

    @Override
    public boolean backKeyPressed()
    {
        // Back is consumed, returning true, and goes to the select-method screen.
        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SELECT_METHOD_ID);
        return true;
    }

    @Override
    public void show()
    {
        super.show();

        Group centerPanel = new Group();
        centerPanel.width = mLimitWidth;
        // The panel is exactly as tall as the two button images stacked, with no gap between them.
        centerPanel.height = mTwitterButtonTexture.getHeight() + mFacebookButtonTexture.getHeight();

        // The panel only ever shrinks, and both axes use one factor to keep the aspect. For
        // example, two 200px buttons give a height of 400, and a limit height of 300 gives a scale
        // of 0.75.
        if(centerPanel.height > mLimitHeight)
        {
            centerPanel.scaleX = mLimitHeight / centerPanel.height;
            centerPanel.scaleY = mLimitHeight / centerPanel.height;
        }

        // Centers the scaled panel. With the numbers above, y = (300 - 400 * 0.75) / 2 = 0, and x
        // = mLimitWidth * 0.125, since the panel is as wide as the limit area.
        centerPanel.x = (mLimitWidth - centerPanel.width * centerPanel.scaleX) / 2.0f;
        centerPanel.y = (mLimitHeight - centerPanel.height * centerPanel.scaleY) / 2.0f;

        // Twitter share button
        {
            TextureRegion textureRegionUp = new TextureRegion(mTwitterButtonTexture);
            TextureRegion textureRegionDown = new TextureRegion(mTwitterButtonClickTexture);
            mTwitterButton = new Button(textureRegionUp, textureRegionDown);
            // The screen itself listens for clicks, so both buttons arrive in click below.
            mTwitterButton.setClickListener(this);

            mTwitterButton.x = (centerPanel.width - mTwitterButton.width) / 2.0f;
            // The Twitter button's top edge sits on the panel's vertical middle; scene2d's y axis
            // grows upward, so this is the lower button.
            mTwitterButton.y = centerPanel.height / 2 - mTwitterButton.height;
            centerPanel.addActor(mTwitterButton);
        }

        // Facebook share button
        {
            TextureRegion textureRegionUp = new TextureRegion(mFacebookButtonTexture);
            TextureRegion textureRegionDown = new TextureRegion(mFacebookButtonClickTexture);
            mFacebookButton = new Button(textureRegionUp, textureRegionDown);
            mFacebookButton.setClickListener(this);

            mFacebookButton.x = (centerPanel.width - mFacebookButton.width) / 2.0f;
            // The Facebook button's bottom edge sits on the middle, directly above the Twitter
            // button. With two 200px buttons, Twitter is at y 0 and Facebook at y 200.
            mFacebookButton.y = centerPanel.height / 2;
            centerPanel.addActor(mFacebookButton);
        }

        mRoot.addActor(centerPanel);
    }

    @Override
    public void click(Actor actor, float x, float y)
    {
        // The base click runs first; then the actor is compared with each button, and any other
        // actor does nothing here.
        super.click(actor, x, y);

        if (mFacebookButton.equals(actor))
        {
           shareToFacebook();
        }
        else if (mTwitterButton.equals(actor))
        {
            shareToTwitter();
        }
    }

    @Override
    protected String getSpentFlurryId()
    {
        return "share_screen_spent_time";
    }

    private void shareToFacebook()
    {
        // The model is read from the game singleton; null sends the flow through a fetch first.
        if(VoiceChangerGame.getInstance().getVideoModel() == null)
        {
            // With no cached model, the fetch runs first. Both the response and the error queue a
            // switch to the share screen. Only the response goes on to authorize.
            VoiceChangerGame.getInstance().retrieveVideoModel(new NetworkModule.NetworkMessageListener()
            {
                @Override
                public void onResponse(String tag, JSONObject data)
                {
                    // The share-screen switch is only queued here, and the authorization call
                    // below starts right away without waiting for it. The model passed in is read
                    // again from the game after the response.
                    VoiceChangerGame.getInstance().addToQueue(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
                        }
                    });

                    // Authorize
                    NetworkModule.getInstance().authorizeToFacebookShare(VoiceChangerGame.getInstance().getVideoModel(),
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    VoiceChangerGame.getInstance().addToQueue(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Both services open the post-message screen. Only
                                            // the mode differs: Facebook's here, Twitter's below.
                                            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_POST_MESSAGE_ID, PostMessageScreen.FACEBOOK_SHARE_MODE);
                                        }
                                    });
                                }
                            });

                }

                @Override
                public void onError(String tag, int errorCode)
                {
                    // Errors only queue the return to this screen; errorCode is not used and no
                    // authorization starts.
                    VoiceChangerGame.getInstance().addToQueue(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
                        }
                    });
                }
            });
        }
        else
        {
            // Authorize
            NetworkModule.getInstance().authorizeToFacebookShare(VoiceChangerGame.getInstance().getVideoModel(),
                    new Runnable()
                    {
                        // Cached model: the authorization callback just queues the switch to the
                        // post-message screen in Facebook mode.
                        @Override
                        public void run()
                        {
                            VoiceChangerGame.getInstance().addToQueue(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_POST_MESSAGE_ID, PostMessageScreen.FACEBOOK_SHARE_MODE);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Follows the same steps as shareToFacebook, using authorizeToTwitter and the Twitter share
     * mode instead.
     */
    private void shareToTwitter()
    {
        if(VoiceChangerGame.getInstance().getVideoModel() == null)
        {
            VoiceChangerGame.getInstance().retrieveVideoModel(new NetworkModule.NetworkMessageListener()
            {
                @Override
                public void onResponse(String tag, JSONObject data)
                {
                    VoiceChangerGame.getInstance().addToQueue(new Runnable()
                    {
                       @Override
                       public void run()
                       {
                           VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
                       }
                    });

                    // Authorize
                    NetworkModule.getInstance().authorizeToTwitter(VoiceChangerGame.getInstance().getVideoModel(),
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    VoiceChangerGame.getInstance().addToQueue(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_POST_MESSAGE_ID, PostMessageScreen.TWITTER_SHARE_MODE);
                                        }
                                    });
                                }
                            });

                }

                @Override
                public void onError(String tag, int errorCode)
                {
                    // As with Facebook, a failed fetch only queues the return to this screen.
                    VoiceChangerGame.getInstance().addToQueue(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
                        }
                    });
                }
            });
        }
        else
        {
            // Cached-model path: authorize straight away, with no switch to the share screen.
            NetworkModule.getInstance().authorizeToTwitter(VoiceChangerGame.getInstance().getVideoModel(),
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VoiceChangerGame.getInstance().addToQueue(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_POST_MESSAGE_ID, PostMessageScreen.TWITTER_SHARE_MODE);
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public String getNavigatorLabel()
    {
        // The label comes from the R.string.share resource through the stored context, so it
        // follows the device locale.
        return mContext.getResources().getString(R.string.share);
    }
}
