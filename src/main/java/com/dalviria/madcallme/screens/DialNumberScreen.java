/*
 * Number entry screen built on KeyboardScreen: the OK button is enabled only while some digits are
 * entered, and pressing it validates them with PhoneNumberHelper. A valid number is stored in
 * CurrentCallSettings before returning to the where-to-call screen. An invalid one logs an
 * analytics event and shows an error dialog.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.sipcall.CurrentCallSettings;
import com.dalviria.madcallme.utils.PhoneNumberHelper;

import java.util.HashMap;
import java.util.Map;

public class DialNumberScreen extends KeyboardScreen {
    public DialNumberScreen(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        // The OK textures are fields of the base class; they are created here after super.init and
        // released in free.
        mOKUnpressedTexture = GLTextures.getInstance().createTexture("Images/ok.png");
        mOKPressedTexture = GLTextures.getInstance().createTexture("Images/ok_pr.png");
        mOKDisactiveTexture = GLTextures.getInstance().createTexture("Images/ok_dis.png");
    }

    @Override
    public void free() {
        super.free();
        GLTextures.getInstance().disposeTexture(mOKPressedTexture);
        GLTextures.getInstance().disposeTexture(mOKUnpressedTexture);
        GLTextures.getInstance().disposeTexture(mOKDisactiveTexture);
    }

    @Override
    public boolean backKeyPressed() {
        // Back returns to the where-to-call screen without touching CurrentCallSettings.
        FlurryAgent.logEvent("diad_number_screen_close_no_other");
        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID);
        return true;
    }

    @Override
    public String getNavigatorLabel() {
        return mContext.getResources().getString(R.string.dial_number);
    }

    @Override
    public void updateNumberText() {
        super.updateNumberText();
        // Re-evaluated on every text update: any non-empty entry enables OK, and an empty one
        // disables it.
        if (mEnterNumber.length() > 0) {
            enableButton();
        } else {
            disableButton();
        }
    }

    @Override
    public void click(Actor actor, float x, float y) {
        super.click(actor, x, y);
        if (actor.equals(mOKButton)) {
            boolean sipAccount;
            // The account type depends on a string resource: "0" selects SIP validation rules, and
            // any other value does not.
            if (VoiceChangerGame.getInstance().getMainActivity().getString(R.string.no_server_unlim).equals("0")) {
                sipAccount = true;
            } else {
                sipAccount = false;
            }
            String number = PhoneNumberHelper.validateNumber(VoiceChangerGame.getInstance().getMainActivity(), mEnterNumber, sipAccount);
            // Only the literal "ErrorFormat" counts as failure. On success the raw entered text,
            // not the validated result, becomes the call number, and any previous call text is
            // cleared.
            if (!number.equals("ErrorFormat")) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("number", mEnterNumber);
                FlurryAgent.logEvent("diad_number_screen_ok_success", params);
                CurrentCallSettings.callText = "";
                CurrentCallSettings.number = mEnterNumber;
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("number", mEnterNumber);
                FlurryAgent.logEvent("diad_number_screen_ok_error", params);
                VoiceChangerGame.getInstance().showErrorDialog(mContext.getResources().getString(R.string.error_wrong_number_format));
            }
        }
    }

    @Override
    protected String getSpentFlurryId() {
        return "diad_number_screen_spent_time";
    }

    @Override
    public String getCaptionLabel() {
        return " ";
    }

    @Override
    protected String formatNumberText() {
        String caption;
        // An empty entry shows the template string in the template font; otherwise the digits are
        // shown in the normal entry font.
        if (mEnterNumber.length() == 0) {
            mNumberLabel.setFontId(GLFonts.ENTER_NUMBER_TEMPLATE);
            caption = mContext.getString(R.string.number_template);
        } else {
            mNumberLabel.setFontId(GLFonts.ENTER_NUMBER);
            caption = mEnterNumber;
        }
        return caption;
    }
}
