/*
 * Base for number-entry screens: a 3x4 keypad edits the string mEnterNumber, which is echoed in a
 * label over a background panel, with an OK button that subclasses toggle between an active button
 * and an inactive image. The constructor makes twelve Key holders, and init fills them with atlas
 * regions. Then show builds the widgets top-down: OK button, help label, number panel, then
 * keypad, because each later layout reads the positions of earlier ones. Subclasses must assign
 * the three OK textures before show runs, supply the caption, and may override formatNumberText
 * and updateNumberText.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;

import java.util.ArrayList;

public abstract class KeyboardScreen  extends AbstractBaseScreen{
    /**
     * Assigned by subclasses in their init rather than here; show wraps them into mOKButton and
     * mOKDisactive.
     */
    protected Texture mOKUnpressedTexture;
    protected Texture mOKPressedTexture;
    protected Texture mOKDisactiveTexture;

    protected Button mOKButton;
    protected Group mNumberPanel;
    protected Texture mNumberBgTexture;
    protected Button mNumberBg;
    protected LabelUpdateFont mNumberLabel;
    protected LabelUpdateFont mHelpLabel;
    protected LabelUpdateFont mCaptionLabel;
    protected Group mKeyboard;
    /**
     * Twelve entries in keypad order: indexes 0-8 are digits 1-9, 9 is plus, 10 is zero and 11 is
     * delete; click maps an index back to its character by the same order.
     */
    protected ArrayList<Key> mKey;
    protected Image mOKDisactive;

    protected Context mContext;

    /**
     * Raw entered text; click caps it at 15 characters, and formatNumberText decides what the
     * label actually displays.
     */
    protected String mEnterNumber = "";

    private TextureAtlas mNumpadAtlas;

    /**
     * Below 1 when the usable height is shorter than the screen minus the navigator panel;
     * recomputed on every show.
     */
    protected float mScale = 1f;

    public KeyboardScreen(Context context) {
        mContext = context;
        mKey = new ArrayList<Key>();
        for (int i=0;i<12;i++){
            mKey.add(new Key());
        }
    }

    @Override
    public void init() {
        super.init();

        // Region names follow the order of mKey: "1" to "9" for indexes 0-8, each with a "press"
        // variant for the pressed state.
        mNumpadAtlas = GLTextures.getInstance().createAtlas("Images/numpad");

        for (int i=0;i<9;i++){
            mKey.get(i).setTexture(mNumpadAtlas.findRegion(String.valueOf(i+1)),mNumpadAtlas.findRegion((i+1)+"press"));
        }
        mKey.get(9).setTexture(mNumpadAtlas.findRegion("plus"), mNumpadAtlas.findRegion("pluspress"));
        mKey.get(10).setTexture(mNumpadAtlas.findRegion("0") , mNumpadAtlas.findRegion("0press"));
        mKey.get(11).setTexture(mNumpadAtlas.findRegion("del"), mNumpadAtlas.findRegion("delpress"));

        mNumberBgTexture = GLTextures.getInstance().createTexture("Images/my_number_bgr.png");
    }

    @Override
    public void free() {
        super.free();
        GLTextures.getInstance().disposeAtlas(mNumpadAtlas);
        GLTextures.getInstance().disposeTexture(mNumberBgTexture);
    }

    @Override
    public void show() {
        super.show();
        // Example: mLimitHeight 600, SCREEN_HEIGHT 800 and a navigator of 100 give 600/700, about
        // 0.857; when the full 700 fits, the scale stays 1.
        if(mLimitHeight < (VoiceChangerGame.SCREEN_HEIGHT-mNavigatorPanel.height)){
            mScale = mLimitHeight/(VoiceChangerGame.SCREEN_HEIGHT-mNavigatorPanel.height);
        }else{
            mScale = 1f;
        }

        mOKButton = new Button(new TextureRegion(mOKUnpressedTexture), new TextureRegion(mOKPressedTexture));
        mOKButton.setClickListener(this);
        mOKButton.width *= mScale;
        mOKButton.height *= mScale;
        mOKButton.x = (mLimitWidth - mOKButton.width) / 2;
        // OK starts hidden with the inactive image drawn in its place; enableButton and
        // disableButton swap which of the two is visible.
        mOKButton.y = 7;
        mOKButton.visible = false;
        mRoot.addActor(mOKButton);

        mOKDisactive = new Image(mOKDisactiveTexture);
        mOKDisactive.width *= mScale;
        mOKDisactive.height *= mScale;
        mOKDisactive.x = mOKButton.x;
        mOKDisactive.y = mOKButton.y;
        mOKDisactive.visible = true;
        mRoot.addActor(mOKDisactive);

        // Order matters: the number panel is placed under mHelpLabel.y, and the keypad is centred
        // between the OK button and mNumberPanel.y.
        createHelpLabel();
        createNumberPanel();
        createKeyboard();

        // Subclass overrides run here, so the OK state and label text match mEnterNumber as soon
        // as the screen appears.
        updateNumberText();
    }

    @Override
    public boolean isBannerVisible() {
        return false;
    }

    protected void createKeyboard(){
        mKeyboard = new Group();
        // The group is sized from the unscaled pressed regions, using the first row's widths and
        // the first column's heights, and is scaled as a whole through scaleX and scaleY.
        mKeyboard.width = mKey.get(0).presedTexture.getRegionWidth() + mKey.get(1).presedTexture.getRegionWidth() + mKey.get(2).presedTexture.getRegionWidth();
        mKeyboard.height = mKey.get(0).presedTexture.getRegionHeight() + mKey.get(3).presedTexture.getRegionHeight() + mKey.get(6).presedTexture.getRegionHeight() + mKey.get(9).presedTexture.getRegionHeight();
        mKeyboard.scaleX = mScale;
        mKeyboard.scaleY = mScale;

        for (int i=0;i<12;i++){
            Button btn = new Button(mKey.get(i).unpresedTexture,mKey.get(i).presedTexture);
            btn.setClickListener(this);

            // Column is i%3 and row is i/3; x adds the widths of the first-row buttons to the
            // left, which already exist because earlier iterations built them. Example: i=7 (digit
            // 8) is column 1, row 2, so x is key 0's width.
            for (int m=0;m<i%3;m++){
                btn.x = btn.x + mKey.get(m).button.width;
            }

            btn.y = mKeyboard.height - btn.height;

            // y starts at the top edge and drops by the heights of the first-column buttons in the
            // rows above; for i=7 those are keys 0 and 3.
            for (int m=0;m<i/3;m++){
                btn.y -= mKey.get(m*3).button.height;
            }

            mKey.get(i).button = btn;

            mKeyboard.addActor(btn);
        }

        mKeyboard.x = (mLimitWidth - mKeyboard.width*mKeyboard.scaleX) / 2;
        // Centres the scaled keypad in the gap between the top of the OK button and the bottom of
        // the number panel: gap start plus half the gap minus half the scaled height.
        mKeyboard.y = (mOKButton.y+mOKButton.height) + ((mNumberPanel.y)-(mOKButton.y+mOKButton.height))/2 - mKeyboard.height*mKeyboard.scaleY/2;

        mRoot.addActor(mKeyboard);
    }

    protected void showKeyboard(){ mKeyboard.visible = true; }

    protected void hideKeyboard(){ mKeyboard.visible = false; }

    protected void createNumberPanel(){
        mNumberPanel = new Group();

        mNumberBg =  new Button(new TextureRegion(mNumberBgTexture));
        mNumberBg.x = (mLimitWidth-mNumberBg.width)/2;
        mNumberBg.y = 0;
        // Only the height is scaled; x was already centred from the unscaled width.
        mNumberBg.height *= mScale;
        mNumberPanel.addActor(mNumberBg);
        mNumberBg.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                FlurryAgent.logEvent("diad_number_screen_number_panel");
            }
        });

        mNumberLabel = new LabelUpdateFont(mEnterNumber, GLFonts.ENTER_NUMBER,mLimitWidth);
        possMNumberLabel();
        mNumberLabel.height *= mScale;
        mNumberLabel.width *= mScale;
        mNumberPanel.addActor(mNumberLabel);

        mCaptionLabel = new LabelUpdateFont(getCaptionLabel(), GLFonts.LABEL, mLimitWidth);
        mCaptionLabel.x =  (mLimitWidth-mCaptionLabel.width)/2;
        mCaptionLabel.y = mNumberBg.height;
        mCaptionLabel.height *= mScale;
        mCaptionLabel.width *= mScale;

        // A caption wider than the usable width is narrowed to it, pinned 5 units from the left
        // and wrapped.
        if(mCaptionLabel.width > mLimitWidth){
            float scale = mLimitWidth/mCaptionLabel.width;
            mCaptionLabel.width *= scale;
            mCaptionLabel.x = 5;
            mCaptionLabel.setWrap(true);
        }
        mNumberPanel.addActor(mCaptionLabel);

        mNumberPanel.width =  mLimitWidth;
        // Height covers the background plus one caption line, measured as the bounds of "0" in the
        // caption font.
        mNumberPanel.height = (mNumberBg.height +
                mCaptionLabel.getStyle().font.getBounds("0").height);
        mNumberPanel.x = 0;
        // Sits 10 units below the help label, which createHelpLabel must already have placed.
        mNumberPanel.y = mHelpLabel.y-mNumberPanel.height-10;
        mRoot.addActor(mNumberPanel);
    }

    protected void createHelpLabel(){
        mHelpLabel = new LabelUpdateFont(VoiceChangerGame.getInstance().getMainActivity().getString(R.string.enter_your_number), GLFonts.HELP_TEXT, mLimitWidth);
        mHelpLabel.x = mLimitWidth/2 - mHelpLabel.width/2;
        mHelpLabel.y = mLimitHeight - mHelpLabel.height-20;
        mRoot.addActor(mHelpLabel);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        super.click(actor, x, y);
        for (int i=0;i < 12;i++){
            if(actor.equals(mKey.get(i).button)){
                // Additions stop at 15 characters; delete is checked separately, so it still works
                // on a full string and does nothing on an empty one.
                if(mEnterNumber.length()< 15){
                    if(i > -1 && i < 9)
                    {
                        mEnterNumber += String.valueOf(i+1);
                        updateNumberText();
                    }else if(i == 10){
                        mEnterNumber += "0";
                        updateNumberText();
                    }else if(i == 9){
                        mEnterNumber += "+";
                        updateNumberText();
                    }
                }
                if(i == 11 && mEnterNumber.length()>0){
                    mEnterNumber = mEnterNumber.substring(0, mEnterNumber.length()-1);
                    updateNumberText();
                }
                // Stops at the first matching key, since one actor matches at most one keypad
                // button.
                break;
            }
        }
    }

    /**
     * Empty hook here; MyNumberGetCodeScreen overrides it to trim the number.
     */
    protected void limit(){

    }

    protected void updateNumberText(){
        String text = formatNumberText();

        mNumberLabel.setText(text);
        // The font's measured text width centres the label first; possMNumberLabel then recentres
        // it from the label's own width.
        float w = mNumberLabel.getStyle().font.getBounds(text).width;
        mNumberLabel.x = (mLimitWidth-w)/2;
        possMNumberLabel();
        mNumberLabel.height *= mScale;
        mNumberLabel.width *= mScale;
    }

    private void possMNumberLabel(){
        mNumberLabel.x = (mLimitWidth-mNumberLabel.width)/2;
        // Centres the label vertically over the background with a 5-unit bias: a background of 80
        // and a label of 30 give (85-30)/2+5 = 32.5.
        mNumberLabel.y = (mNumberBg.height + 5 - mNumberLabel.height)/2 + 5;
    }

    public abstract String getCaptionLabel();

    /**
     * Pairs a key's normal and pressed regions with the Button that createKeyboard builds from
     * them.
     */
    protected class Key{
        public TextureRegion unpresedTexture;
        public TextureRegion presedTexture;

        public Button button;

        public  void setTexture(TextureRegion unpreset, TextureRegion preset){
            this.unpresedTexture=unpreset;
            this.presedTexture = preset;
        }
    }

    protected String formatNumberText(){
        return mEnterNumber;
    }

    protected void enableButton(){
        mOKDisactive.visible = false;
        mOKButton.visible = true;
    }

    protected void disableButton(){
        mOKDisactive.visible = true;
        mOKButton.visible = false;
    }

    /**
     * Only stores the value, turning null into an empty string; the label changes on the next
     * updateNumberText call.
     */
    public void setNumber(String num){
        if (num!=null){
            mEnterNumber = num;
        }else {
            mEnterNumber ="";
        }
    }
}
