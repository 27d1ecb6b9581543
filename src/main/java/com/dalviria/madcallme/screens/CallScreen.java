/*
 * Builds a call screen out of scene2d actors: a bottom panel with a call button and a row holding
 * a contacts button, the current number or contact name, and an edit button; a scaled avatar
 * centered above that panel; and a top bar with a settings button and a balance view. Textures are
 * created in init and disposed in free, while show builds new actors from them on each call. While
 * the help overlay is visible, the buttons are not touchable and the first touch or back press
 * only hides it. Otherwise clicks lead to the contacts, dial-number, settings and credits screens.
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
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.contacts.AndroidContact;
import com.dalviria.madcallme.screens.contacts.Contact;
import com.dalviria.madcallme.screens.contacts.ContactsScreen;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.dalviria.madcallme.screens.view.SmallBalanceView;
import com.dalviria.madcallme.screens.view.help.CallHelpView;

public class CallScreen extends AbstractBaseScreen {
    private final Context mContext;

    private final CallHelpView mHelpView;
    private final SmallBalanceView mSmallBalance;

    private Texture mCallTexture;
    private Texture mCallClickTexture;
    private Button mCallButton;
    private Texture mContactsTexture;
    private Texture mContactsClickTexture;
    private Button mContactsButton;
    private Texture mEditTexture;
    private Texture mEditClickTexture;
    private Button mEditButton;
    private Texture mCallBGTexture;
    private Image mCallBG;
    private Texture mSettingsTexture;
    private Texture mSettingsClickTexture;
    private Button mSettingsButton;
    private Group mTopPanel;
    private LabelUpdateFont mCallLabel;
    private Group mEditPanel;
    private Group mCallPanel;
    private Texture mAvatarTexture;
    private Image mAvatar;
    /**
     * mNumber and mName persist between shows until backKeyPressed clears them; setNumber and
     * setName fill them, and addCallPanel reads them to choose the label text.
     */
    private String mNumber;
    private String mName;

    public CallScreen(Context context) {
        super();
        mContext = context;
        mSmallBalance = new SmallBalanceView();
        mHelpView = new CallHelpView(context);
    }

    @Override
    public void init() {
        super.init();
        mCallTexture = GLTextures.getInstance().createTexture("Images/call_button.png");
        mCallClickTexture = GLTextures.getInstance().createTexture("Images/call_button_press.png");
        mContactsTexture = GLTextures.getInstance().createTexture("Images/contacts_button.png");
        mContactsClickTexture = GLTextures.getInstance().createTexture("Images/contacts_button_press.png");
        mEditTexture = GLTextures.getInstance().createTexture("Images/edit_button.png");
        mEditClickTexture = GLTextures.getInstance().createTexture("Images/edit_button_press.png");
        mSettingsTexture = GLTextures.getInstance().createTexture("Images/settings_button.png");
        mSettingsClickTexture = GLTextures.getInstance().createTexture("Images/settings_button_press.png");
        mCallBGTexture = GLTextures.getInstance().createTexture("Images/call_bg.png");

        mSmallBalance.init();
        mHelpView.init();
    }

    @Override
    public void free() {
        super.free();
        GLTextures.getInstance().disposeTexture(mCallTexture);
        GLTextures.getInstance().disposeTexture(mCallClickTexture);
        GLTextures.getInstance().disposeTexture(mContactsTexture);
        GLTextures.getInstance().disposeTexture(mContactsClickTexture);
        GLTextures.getInstance().disposeTexture(mEditTexture);
        GLTextures.getInstance().disposeTexture(mEditClickTexture);
        GLTextures.getInstance().disposeTexture(mSettingsTexture);
        GLTextures.getInstance().disposeTexture(mSettingsClickTexture);
        GLTextures.getInstance().disposeTexture(mCallBGTexture);
        GLTextures.getInstance().disposeTexture(mAvatarTexture);
        mSmallBalance.free();
        mHelpView.free();
    }

    @Override
    public boolean backKeyPressed() {
        // While the help overlay is up, a back press only hides it. A later back press clears the
        // stored number and name, so the next visit starts without a label, then switches to the
        // character select screen; returning true marks the key as handled.
        if (mHelpView.isVisible) {
            hideHelpView();
        } else {
            mNumber = null;
            mName = null;
            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CHAR_SELECT_ID);
        }
        return true;
    }

    @Override
    public String getNavigatorLabel() {
        return null;
    }

    @Override
    public void show() {
        super.show();

        // Order matters: addAvatar sizes itself from mCallPanel.height, and addHelpView reads the
        // positions of buttons created by the two panel builders. The help view is also added last
        // so it sits above every other root actor.
        addCallPanel();
        addAvatar();
        addTopBar();
        addHelpView();
    }

    private void addHelpView() {
        if (mHelpView.isVisible) {
            // Help targets are given in root coordinates by adding each parent group's offset to
            // the button's own position, so the contacts and edit buttons are offset by both
            // mCallPanel and mEditPanel.
            mHelpView.layout(mStageWidth, mStageHeight);
            mHelpView.layoutCall(mCallPanel.x + mCallButton.x, mCallPanel.y + mCallButton.y, mCallButton.width, mCallButton.height);
            mHelpView.layoutContacts(mCallPanel.x + mEditPanel.x + mContactsButton.x, mCallPanel.y + mEditPanel.y + mContactsButton.y, mContactsButton.width, mContactsButton.height);
            mHelpView.layoutNumber(mCallPanel.x + mEditPanel.x + mEditButton.x, mCallPanel.y + mEditPanel.y + mEditButton.y, mEditButton.width, mEditButton.height);
            mHelpView.layoutSettings(mTopPanel.x + mSettingsButton.x, mTopPanel.y + mSettingsButton.y, mSettingsButton.width, mSettingsButton.height);
            mHelpView.layoutCoins(mTopPanel.x + mSmallBalance.x, mTopPanel.y + mSmallBalance.y, mSmallBalance.width, mSmallBalance.height);
            mRoot.addActor(mHelpView);
        }
    }

    private void addAvatar() {
        mAvatar = new Image(mAvatarTexture);
        // The avatar is only ever shrunk, never enlarged, to fit the height left above the call
        // panel. Example: limit height 800, panel height 300 and avatar height 600 give scale 500
        // / 600 ≈ 0.83 on both axes.
        if (mAvatar.height > mLimitHeight - mCallPanel.height) {
            mAvatar.scaleX = (mLimitHeight - mCallPanel.height) / mAvatar.height;
            mAvatar.scaleY = mAvatar.scaleX;
        }
        // Position uses the scaled size; continuing the example, the 500-high avatar gets y = (800
        // + 300 - 500) / 2 = 300, which centers it in the band from 300 to 800 above the panel.
        mAvatar.x = (mLimitWidth - mAvatar.width * mAvatar.scaleX) / 2;
        mAvatar.y = (mLimitHeight + mCallPanel.height - mAvatar.height * mAvatar.scaleY) / 2;
        mRoot.addActor(mAvatar);

    }

    private void addCallPanel() {
        mCallPanel = new Group();
        mCallPanel.width = mLimitWidth;
        // The panel is tall enough to stack the contacts row on the call button; mEditPanel below
        // is raised by the call button height minus 20, so the two overlap by that amount.
        mCallPanel.height = mContactsTexture.getHeight() + mCallTexture.getHeight();
        mCallPanel.x = 0;
        mCallPanel.y = 0;
        mRoot.addActor(mCallPanel);

        TextureRegion callUp = new TextureRegion(mCallTexture);
        TextureRegion callDown = new TextureRegion(mCallClickTexture);
        mCallButton = new Button(callUp, callDown);
        mCallButton.setClickListener(this);
        // Buttons are created untouchable while the help overlay is showing; hideHelpView turns
        // them back on.
        mCallButton.touchable = !mHelpView.isVisible;
        mCallButton.x = (mLimitWidth - mCallButton.width) / 2;
        mCallButton.y = 0;
        mCallPanel.addActor(mCallButton);

        mEditPanel = new Group();
        mEditPanel.width = mCallPanel.width;
        mEditPanel.height = mContactsTexture.getHeight();
        mEditPanel.x = 0;
        mEditPanel.y = mCallButton.height - 20;
        mCallPanel.addActor(mEditPanel);

        mCallBG = new Image(mCallBGTexture);
        mCallBG.x = 0;
        mCallBG.y = 14;
        mEditPanel.addActor(mCallBG);

        TextureRegion contactsUp = new TextureRegion(mContactsTexture);
        TextureRegion contactsDown = new TextureRegion(mContactsClickTexture);
        mContactsButton = new Button(contactsUp, contactsDown);
        mContactsButton.setClickListener(this);
        mContactsButton.touchable = !mHelpView.isVisible;
        mContactsButton.x = 0;
        mContactsButton.y = 0;

        TextureRegion editUp = new TextureRegion(mEditTexture);
        TextureRegion editDown = new TextureRegion(mEditClickTexture);
        mEditButton = new Button(editUp, editDown);
        mEditButton.setClickListener(this);
        mEditButton.touchable = !mHelpView.isVisible;
        mEditButton.x = mCallPanel.width - mEditButton.width;
        mEditButton.y = 0;

        // No label is added when no number is set. A name replaces the number only when every one
        // of its characters passes the check below; otherwise the digits are shown.
        if (mNumber != null) {
            String callLabelText = mNumber;
            if (mName != null) {
                // The name is shown only if the label font can render all of its characters (printable ASCII or Cyrillic)
                boolean isSuport = true;
                for (char c : mName.toCharArray()) {
                    if ((c < 32 || c > 122) && (c < 1040 || c > 1103)) {
                        isSuport = false;
                        break;
                    }
                }
                if (isSuport) {
                    callLabelText = mName;
                }
            }
            // The label fills the gap between the contacts and edit buttons; for example, a
            // 480-wide panel with two 120-wide buttons leaves 240 for the wrapped, centered text.
            mCallLabel = new LabelUpdateFont(callLabelText, GLFonts.CALL_NUMBER, mCallPanel.width - mContactsButton.width - mEditButton.width);
            mCallLabel.setAlignment(1);
            mCallLabel.setWrap(true);
            mCallLabel.x = mContactsButton.x + mContactsButton.width;
            mCallLabel.width = mEditPanel.width - mContactsButton.width - mEditButton.width;
            mCallLabel.y = (mEditPanel.height - mCallLabel.height) / 2 + 10;
            mEditPanel.addActor(mCallLabel);
        }
        // The buttons are added after the background and label so they are drawn on top of them.
        mEditPanel.addActor(mContactsButton);
        mEditPanel.addActor(mEditButton);
    }

    private void addTopBar() {
        mTopPanel = new Group();
        mTopPanel.width = mLimitWidth;
        mTopPanel.height = mSettingsTexture.getHeight();
        mTopPanel.x = 0;
        mTopPanel.y = mLimitHeight - mTopPanel.height;
        mRoot.addActor(mTopPanel);

        TextureRegion settingsUp = new TextureRegion(mSettingsTexture);
        TextureRegion settingsDown = new TextureRegion(mSettingsClickTexture);
        mSettingsButton = new Button(settingsUp, settingsDown);
        mSettingsButton.setClickListener(this);
        // Settings sits at the right edge of the top bar, and the bar itself is pinned to the top
        // of the limit area.
        mSettingsButton.x = mTopPanel.width - mSettingsButton.width;
        mSettingsButton.y = 0;
        mSettingsButton.touchable = !mHelpView.isVisible;
        mTopPanel.addActor(mSettingsButton);

        // The balance view is laid out first so its height is known when it is centered vertically
        // (plus 5) within the bar.
        mSmallBalance.layout();
        mSmallBalance.y = (mTopPanel.height - mSmallBalance.height) / 2 + 5;
        mTopPanel.addActor(mSmallBalance);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // Clicks are ignored entirely while the help overlay is visible.
        if (!mHelpView.isVisible) {
            super.click(actor, x, y);
            if (actor.equals(mContactsButton)) {
                ContactsScreen.ContactsListener listener = new ContactsScreen.ContactsListener() {
                    @Override
                    public void onContactClick(Contact contact) {
                        // Only AndroidContact entries lead anywhere. The screen switch is queued
                        // on the game rather than run inside the contacts callback, and it passes
                        // the contact's number and name along.
                        if (contact instanceof AndroidContact) {
                            final AndroidContact androidContact = (AndroidContact) contact;
                            VoiceChangerGame.getInstance().addToQueue(new Runnable() {
                                @Override
                                public void run() {
                                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SIP_CALL_ID, androidContact.getNumber(), androidContact.getName());
                                }
                            });
                        }
                    }

                    @Override
                    public void onBackPressed() {
                        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SIP_CALL_ID);
                    }

                    @Override
                    public int getMode() {
                        return ContactsScreen.MODE_ANDROID;
                    }
                };
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CONTACTS_ID, listener);
            } else if (actor.equals(mEditButton)) {
                // The current number is handed to the dial screen so that editing starts from it.
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_DIAL_NUMBER_ID, mNumber);
            } else if (actor.equals(mSettingsButton)) {
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_MY_PHONE_ID);
            } else if (actor.equals(mCallButton)) {
            }
        }
    }

    @Override
    protected String getSpentFlurryId() {
        return "call_screen_spent_time";
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean res = super.touchUp(screenX, screenY, pointer, button);
        // Any touch release while the help overlay is visible hides it. The balance view has no
        // click listener, so a tap on it is detected here by comparing it with mLastClickActor,
        // and that tap leads to the credits screen.
        if (mHelpView.isVisible) {
            hideHelpView();
        } else {
            if (mSmallBalance == mLastClickActor) {
                clickSound();
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CREDITS_ID);
            }
        }
        return res;
    }

    private void hideHelpView() {
        // Removing the overlay from mRoot and re-enabling the four buttons undoes what addHelpView
        // and the touchable flags set up in show.
        mHelpView.hide();
        mRoot.removeActor(mHelpView);
        mCallButton.touchable = true;
        mContactsButton.touchable = true;
        mEditButton.touchable = true;
        mSettingsButton.touchable = true;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNumber(String number) {
        if (number != null) {
            // Formatting characters are stripped, so "+1 (555) 123-4567" becomes "+15551234567".
            // Null is stored as is, and then no label is shown.
            number = number.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
        }
        mNumber = number;
    }
}
