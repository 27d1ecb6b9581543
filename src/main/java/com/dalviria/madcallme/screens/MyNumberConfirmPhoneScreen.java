/*
 * Confirmation-code screen built on KeyboardScreen. init clears the number and loads the OK
 * textures after the base init. show hides the keypad and adds a wrapped description between the
 * OK button and the number panel, and OK becomes active whenever any text is entered. The back key
 * returns to the where-to-call screen, passing the screen stored by setBackScreen.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;

public class MyNumberConfirmPhoneScreen extends KeyboardScreen {

    private int mBackScreen;

    private LabelUpdateFont mText;

    public MyNumberConfirmPhoneScreen(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        // Clears any number left from an earlier visit, so show starts with OK inactive.
        mEnterNumber = "";

        // Loaded here so that KeyboardScreen.show can build the OK button and its inactive image
        // from them.
        mOKUnpressedTexture = GLTextures.getInstance().createTexture("Images/ok.png");
        mOKPressedTexture = GLTextures.getInstance().createTexture("Images/ok_pr.png");
        mOKDisactiveTexture = GLTextures.getInstance().createTexture("Images/ok_dis.png");
    }

    @Override
    public void free() {
        super.free();
        GLTextures.getInstance().disposeTexture(mOKUnpressedTexture);
        GLTextures.getInstance().disposeTexture(mOKPressedTexture);
        GLTextures.getInstance().disposeTexture(mOKDisactiveTexture);
    }

    @Override
    public boolean backKeyPressed() {
        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID,mBackScreen);
        return true;
    }

    @Override
    public String getNavigatorLabel() {
        return mContext.getResources().getString(R.string.phone_confirmation);
    }

    @Override
    public String getCaptionLabel() {
        return mContext.getResources().getString(R.string.enter_confirmation_code);
    }

    @Override
    public void show() {
        super.show();

        hideKeyboard();

        String str = mContext.getResources().getString(R.string.confirmation_code_description);
        int fontId = GLFonts.ENTER_NUMBER;
        // Russian text gets its own font; every other locale uses the number font.
        if(MainActivity.isRU()){
            fontId = GLFonts.SMS_DESCRIPTION_RUSSIAN;
        }

        mText = new LabelUpdateFont(str, fontId);
        mText.width = mKeyboard.width;
        // Fills the space between the panel and the OK button's top with a 10-unit margin at each
        // end: panel y 500, OK y 7 and height 60 give height 413 and y 77, which is 10 above the
        // OK top at 67.
        mText.height = (mNumberPanel.y - mOKButton.y-mOKButton.height * mOKButton.scaleY)-20;
        mText.x = (mLimitWidth-mText.width)/2;
        mText.setWrap(true);
        mText.y = mNumberPanel.y - mText.height-10;
        mRoot.addActor(mText);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        super.click(actor, x, y);
        if(actor.equals(mOKButton)){
        }
    }

    @Override
    protected String getSpentFlurryId() {
        return "my_number_confirm_phone_screen_spent_time";
    }

    @Override
    public void updateNumberText() {
        super.updateNumberText();
        // Any non-empty input, even a single character, activates OK.
        if (mEnterNumber.length() > 0){
            enableButton();
        }else {
            disableButton();
        }
    }

    private boolean verification(String number){
        boolean phoneNumber = false;

        int len = number.length();

        if(!number.contains(("+")) && len == 4){
            phoneNumber = true;
        }

        return phoneNumber;
    }

    public void setBackScreen(int backScreen){
        mBackScreen = backScreen;
    }
}
