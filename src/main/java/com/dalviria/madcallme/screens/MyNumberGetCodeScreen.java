/*
 * Phone-number entry screen that leads to an SMS code request. It shares the keypad and OK button
 * of KeyboardScreen, hides the keypad on show, and adds a wrapped description above the OK button.
 * An empty number shows a template string in a template font. Pressing OK with a number that fails
 * verification opens an error dialog. The back key goes straight to the screen set by
 * setBackScreen.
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

public class MyNumberGetCodeScreen extends KeyboardScreen {

    private int mBackScreen;

    private LabelUpdateFont mText;

    public MyNumberGetCodeScreen(Context context) {
        super(context);
    }

    @Override
    public String getNavigatorLabel() {
        return mContext.getResources().getString(R.string.phone_confirmation);
    }

    @Override
    public void init() {
        super.init();

        mEnterNumber = "";

        mOKUnpressedTexture = GLTextures.getInstance().createTexture("Images/getcode_button.png");
        mOKPressedTexture = GLTextures.getInstance().createTexture("Images/getcode_button_press.png");
        mOKDisactiveTexture = GLTextures.getInstance().createTexture("Images/getcode_button_dis.png");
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
        VoiceChangerGame.getInstance().showScreen(mBackScreen);
        return true;
    }

    @Override
    public void show() {
        super.show();

        hideKeyboard();

        String str = mContext.getResources().getString(R.string.sms_request_description);
        int fontId = GLFonts.ENTER_NUMBER;
        if(MainActivity.isRU()){
            fontId = GLFonts.SMS_DESCRIPTION_RUSSIAN;
        }

        mText = new LabelUpdateFont(str, fontId);
        mText.width = mKeyboard.width;
        // Same margins as the confirmation screen: 10 units under the number panel and 10 above
        // the top of the OK button.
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
            // OK is already active for any non-empty input, so the format is checked only at press
            // time.
            if(!verification(mEnterNumber)){
                VoiceChangerGame.getInstance().showErrorDialog(mContext.getResources().getString(R.string.error_wrong_number_format));
            }
        }
    }

    @Override
    protected String getSpentFlurryId() {
        return "my_number_get_code_screen_spent_time";
    }

    @Override
    public String getCaptionLabel() {
        return mContext.getResources().getString(R.string.enter_your_number);
    }

    @Override
    public void updateNumberText() {
        super.updateNumberText();
        // Any non-empty entry, even a lone "+", activates OK.
        if (mEnterNumber.length() > 0){
            enableButton();
        }else {
            disableButton();
        }
    }

    @Override
    protected void limit() {
        // Caps the number at 11 characters, or 12 when it starts with "+": "+7912345678901" (14
        // characters) is cut to "+79123456789".
        int h = 11;

        if(mEnterNumber.startsWith("+")){
            h++;
        }

        if(mEnterNumber.length() > h){
            mEnterNumber = mEnterNumber.substring(0, h);
        }
    }

    @Override
    protected String formatNumberText() {
        String text;
        if (mEnterNumber.length()==0){
            // The font is switched on the label before the text is returned, so updateNumberText
            // measures and centres the template in its own font.
            mNumberLabel.setFontId(GLFonts.ENTER_NUMBER_TEMPLATE);
            text = mContext.getString(R.string.number_template);
        }else {
            mNumberLabel.setFontId(GLFonts.ENTER_NUMBER);
            text = mEnterNumber;
        }
        return text;
    }

    // Accepts "+7" followed by 10 digits or "8" followed by 10 digits
    private boolean verification(String number){
        boolean phoneNumber1 = false;
        boolean phoneNumber2 = false;

        int len = number.length();

        // lastIndexOf("+") == 0 rejects any second plus, such as "+7+1234...". "89123456789"
        // passes through the second branch with its 11 characters.
        if(number.startsWith("+7") && number.lastIndexOf("+") == 0 && len == 12){
            phoneNumber1 = true;
        }else if(number.startsWith("8") && !number.contains(("+")) && len == 11){
            phoneNumber2 = true;
        }

        return phoneNumber1 || phoneNumber2;
    }

    public void setBackScreen(int backScreen){
        mBackScreen = backScreen;
    }
}
