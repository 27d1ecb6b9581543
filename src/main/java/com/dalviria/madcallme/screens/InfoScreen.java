/*
 * Shows an Android TextView over the GL screen, filled with text read from a raw resource and
 * rendered as HTML with tappable links. For the IVIAR build type, placeholders in that text are
 * filled with the call price, phone number, currency and a color. The view is added, removed and
 * moved only on the activity UI thread, and adding and removing it are guarded by
 * showingScreenLocker. Its top margin tracks the navigator panel and, while shown, the banner.
 * Back returns to backScreenId, which defaults to the character select screen.
 */
package com.dalviria.madcallme.screens;

import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviria.madcallme.Build;
import com.dalviria.madcallme.BuildTypes;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.ParamsHelper;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class InfoScreen extends AbstractBaseScreen {
    private final MainActivity mActivity;
    /**
     * This is the screen that back leads to; setBackScreenId changes it.
     */
    private int backScreenId = VoiceChangerGame.SCREEN_CHAR_SELECT_ID;
    private RelativeLayout mInfoView;

    public InfoScreen(MainActivity activity) {
        super();
        mActivity = activity;
    }

    public void setBackScreenId(int id) {
        backScreenId = id;
    }

    @Override
    public String getNavigatorLabel() {
        return mActivity.getResources().getString(R.string.info);
    }

    @Override
    public boolean backKeyPressed() {
        VoiceChangerGame.getInstance().showScreen(backScreenId);
        return true;
    }

    @Override
    protected String getSpentFlurryId() {
        return "info_screen_spent_time";
    }

    @Override
    public void show() {
        super.show();
        initInfoView();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void removeAndroidUi() {
        // Removal is posted to the UI thread because Android views may only be changed there, and
        // the lock keeps it from interleaving with initInfoView.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (showingScreenLocker) {
                    mActivity.removeView(mInfoView);
                }
            }
        });
    }

    private void initInfoView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (showingScreenLocker) {
                    // Any earlier view is removed first so repeated shows do not stack copies.
                    // isShowed is checked again inside the lock because the runnable runs later,
                    // and the screen may have been hidden in between.
                    mActivity.removeView(mInfoView);

                    if (isShowed) {
                        mInfoView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.info, null, false);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        // The navigator panel height is converted to pixels with mScaleY so the
                        // text starts below the panel.
                        params.topMargin = (int) (getNavigatorPanelHeight() * mScaleY);
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                        mInfoView.setLayoutParams(params);

                        mActivity.addView(mInfoView);
                        TextView textView = (TextView) mInfoView.findViewById(R.id.info_text_view);
                        Typeface typeFace = GLFonts.getInstance().getHelveticaTypeFace(mActivity);
                        textView.setTypeface(typeFace);
                        textView.setLineSpacing(0.0f, 1.3f);

                        String text = "";
                        try {
                            BufferedReader in =
                                    new BufferedReader(new InputStreamReader(mActivity.getResources().openRawResource(R.raw.info)));
                            String line;
                            // Lines are joined with no separator, so the resource's own line
                            // breaks are dropped before HTML parsing.
                            while ((line = in.readLine()) != null) {
                                text += line;
                            }
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.buildType.equals(BuildTypes.IVIAR)) {
                            Long callCost = ParamsHelper.getCallCost(VoiceChangerGame.getInstance().getMainActivity());
                            String phoneNumber = ParamsHelper.getPhoneNumberForShow(VoiceChangerGame.getInstance().getMainActivity());
                            if (phoneNumber == null) {
                                phoneNumber = "";
                            }
                            String currency = ParamsHelper.getCurrency(VoiceChangerGame.getInstance().getMainActivity());
                            if (currency == null) {
                                currency = "";
                            }
                            // The cost is divided by 100 and formatted with two decimals; for
                            // example, 250 becomes "2.50".
                            float price = callCost / 100.0f;
                            DecimalFormat df = new DecimalFormat("0.00");
                            String priceStr = df.format(price);
                            // Each placeholder is replaced wherever it appears; a missing phone
                            // number or currency becomes an empty string rather than "null".
                            text = text.replace("{#price#}", priceStr);
                            text = text.replace("{#phone#}", phoneNumber);
                            text = text.replace("{#currency#}", currency);
                            text = text.replace("{#color#}", "#aaaaaa");
                        }
                        textView.setText(Html.fromHtml(text));
                        // LinkMovementMethod makes links in the HTML respond to taps.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());

                    }

                    // This runs even when the screen is no longer showing, so banner-dependent UI
                    // is updated in both cases.
                    updateUIAccordingBanner();
                }
            }
        });

    }

    @Override
    public void bannerHidden() {
        super.bannerHidden();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers banner events that arrive before the view was first
                // inflated. Here the margin drops back to the navigator height alone.
                if (mInfoView != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mInfoView.getLayoutParams();
                    params.setMargins(0, (int) (getNavigatorPanelHeight() * mScaleY), 0, 0);
                    mInfoView.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public void bannerShown() {
        super.bannerShown();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInfoView != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mInfoView.getLayoutParams();
                    // With a banner shown, the margin also adds getBannerHeight, which is added
                    // without scaling, unlike the navigator height.
                    params.setMargins(0, (int) (getNavigatorPanelHeight() * mScaleY + getBannerHeight()), 0, 0);
                    mInfoView.setLayoutParams(params);
                }
            }
        });
    }
}
