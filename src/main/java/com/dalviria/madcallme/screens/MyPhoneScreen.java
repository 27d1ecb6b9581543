/*
 * Settings screen that shows the user's number panel with a "your number" caption and a Change
 * button below it, split at the vertical middle of the usable area. Textures are loaded in init
 * and released in free. show builds the panel first and then the button. Change opens the
 * where-to-call screen with this screen's id as the second argument, and the back key opens the
 * SIP call screen.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;

public class MyPhoneScreen extends AbstractBaseScreen {

    protected Texture mChangeUnpressedTexture;
    protected Texture mChangePressedTexture;

    protected Texture mNumberBgTexture;
    protected Image mNumberBg;
    protected Group mNumberPanel;
    protected LabelUpdateFont mNumberLabel;


    protected Button mChangeButton;

    protected LabelUpdateFont mCaptionLabel;

    private final Context mContext;

    public MyPhoneScreen(Context context) {
        mContext = context;
    }

    @Override
    public void init() {
        super.init();
        mNumberBgTexture = GLTextures.getInstance().createTexture("Images/my_number_bgr.png");

        mChangeUnpressedTexture = GLTextures.getInstance().createTexture("Images/change_button.png");
        mChangePressedTexture = GLTextures.getInstance().createTexture("Images/change_button_press.png");
    }

    @Override
    public void free() {
        // Releases the three textures that init loaded.
        GLTextures.getInstance().disposeTexture(mNumberBgTexture);
        GLTextures.getInstance().disposeTexture(mChangePressedTexture);
        GLTextures.getInstance().disposeTexture(mChangeUnpressedTexture);
    }

    @Override
    public boolean backKeyPressed() {
        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SIP_CALL_ID);
        return true;
    }

    @Override
    public void show() {
        super.show();

        createNumberPanel();

        mChangeButton = new Button(new TextureRegion(mChangeUnpressedTexture), new TextureRegion(mChangePressedTexture));
        mChangeButton.setClickListener(this);
        mChangeButton.x = (mLimitWidth - mChangeButton.width)/2;
        // Puts the button's top 5 units below the middle, mirroring the panel's bottom 5 units
        // above it, which leaves a 10-unit gap.
        mChangeButton.y = (mLimitHeight/2 - 5) - mChangeButton.height;
        mRoot.addActor(mChangeButton);
    }

    protected void createNumberPanel(){
        String text = "";

        mNumberPanel = new Group();

        mNumberBg =  new Image(mNumberBgTexture);
        mNumberBg.x = (mLimitWidth-mNumberBg.width)/2;
        mNumberBg.y = 0;
        mNumberPanel.addActor(mNumberBg);

        mNumberLabel = new LabelUpdateFont(text, GLFonts.ENTER_NUMBER, mLimitWidth);
        mNumberLabel.x = (mLimitWidth-mNumberLabel.width)/2;
        // Centres the label vertically over the background as (bgHeight + 5 - labelHeight)/2; for
        // example, 80 and 30 give 27.5.
        mNumberLabel.y = (mNumberBg.height + 5 - mNumberLabel.height)/2;
        mNumberPanel.addActor(mNumberLabel);

        mCaptionLabel = new LabelUpdateFont(mContext.getResources().getString(R.string.your_number), GLFonts.ENTER_NUMBER_HIGHLIGHT, mLimitWidth);

        // A caption wider than the usable area is shrunk in both width and height by the same
        // factor: a width of 600 against a limit of 480 gives a scale of 0.8.
        if(mCaptionLabel.width > mLimitWidth){
            float scale = mLimitWidth/mCaptionLabel.width;
            mCaptionLabel.height *= scale;
            mCaptionLabel.width *= scale;
        }

        mCaptionLabel.x = (mLimitWidth-mCaptionLabel.width)/2;
        mCaptionLabel.y = mNumberBg.height;

        // If the caption is still wider after the shrink, it gets the narrow, pin-left and wrap
        // layout that KeyboardScreen uses.
        if(mCaptionLabel.width > mLimitWidth){
            float scale = mLimitWidth/mCaptionLabel.width;
            mCaptionLabel.width *= scale;
            mCaptionLabel.x = 5;
            mCaptionLabel.setWrap(true);
        }

        mNumberPanel.addActor(mCaptionLabel);

        mNumberPanel.width =  mLimitWidth;
        // One caption line is counted as the height of "0" in the caption font.
        mNumberPanel.height = (mNumberBg.height +
                mCaptionLabel.getStyle().font.getBounds("0").height);
        mNumberPanel.x = 0;
        // The panel's bottom edge sits 5 units above the vertical middle of the usable area.
        mNumberPanel.y = mLimitHeight/2 + 5;
        mRoot.addActor(mNumberPanel);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        super.click(actor, x, y);
        if(actor.equals(mChangeButton)){
            // The second argument is this screen's id, the same form of call that the confirmation
            // screen's back key makes with its stored back screen.
            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID, VoiceChangerGame.SCREEN_MY_PHONE_ID);
        }
    }

    @Override
    protected String getSpentFlurryId() {
        return "settings_screen_spent_time";
    }

    @Override
    public String getNavigatorLabel() {
        return mContext.getResources().getString(R.string.settings);
    }
}
