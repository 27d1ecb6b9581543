/*
 * Runs the character-selection screen: a full-screen pager of character pages, an animated
 * character in the centre, a bottom panel of small avatar icons that slides between y -100
 * (closed) and 0 (open), and buttons that lead to other screens. A choice reaches the character
 * data controller by two paths. An icon click is stored and handled on the next render, and a
 * finished page swipe is applied at once or after a 500 ms timer posted back to the render thread.
 * Applying loads the new character's animations when they differ from the current ones, then
 * restarts voice listening, while a service listener chains listening, recording and playback. The
 * flags wasHidden, mIsSharSlide, mIsCharSelecting and mIsPanelClosed are shared by input handlers,
 * timers and render; init must run before show, and free disposes what init created.
 */
package com.dalviria.madcallme.screens.character;

import android.app.Activity;
import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.AuthorizationCurrent;
import com.dalviria.madcallme.Build;
import com.dalviria.madcallme.BuildTypes;
import com.dalviria.madcallme.DialogListener;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.IRegistrationListener;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.SoundManager;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.AbstractScreen;
import com.dalviria.madcallme.screens.RecordScreen;
import com.dalviria.madcallme.screens.sipcall.WhereToCallScreen;
import com.dalviria.madcallme.screens.view.SmallBalanceView;
import com.dalviria.madcallme.screens.view.TongueView;
import com.dalviria.madcallme.screens.view.help.CharSelectHelpView;
import com.dalviria.madcallme.voicechanger.IVoicechangerServiceListener;
import com.dalviria.madcallme.voicechanger.SoundUtils;
import com.dalviria.madcallme.voicechanger.VoicechangerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the tongue listener so that drags, taps and touch-downs on the bottom handle move the
 * panel.
 */
public class CharSelectScreen extends AbstractScreen implements TongueView.IOnEventTongueListener {
    /**
     * Milliseconds before listening restarts after a selection or an error; each new schedule
     * cancels the one before it.
     */
    private static final int TIMER_LENGTH = 1200;
    /**
     * Milliseconds a finished swipe waits before a new character is applied, so a fresh drag
     * within that window cancels it.
     */
    private static final int TIMER_APPLY_CHARACTER_LENGTH = 500;
    /**
     * Icon size in the bottom strip; icon i sits at x = i * 100, and the glow position is derived
     * from the same width.
     */
    private static final int SLIDE_ICON_WIDTH = 100;
    private static final int SLIDE_ICON_HEIGHT = SLIDE_ICON_WIDTH;
    /**
     * Height of both the tongue handle and the icon strip.
     */
    private static final int SLIDE_HEIGHT = 125;
    /**
     * Milliseconds the open panel may sit untouched before render slides it closed.
     */
    private static final float ACTIVE_TIME_DELAY = 3000;
    /**
     * Seconds for a full 100-unit panel move; shorter moves get a proportional share.
     */
    private static final float ANIMATION_DURATION = 0.2f;

    private Texture mCharSelectMenuTexture;
    private TextureAtlas mBigAvatarAtlas;

    private Texture mCharGlowTexture;

    /**
     * One background texture per character, in Characters order, so index i serves page i of the
     * pager.
     */
    List<Texture> mBGTextures = new ArrayList<Texture>();

    /**
     * Icon index stored by click and consumed by render.
     */
    private int mCharSelectedIndex;
    /**
     * Set by an icon click and cleared in render after the selection runs; while it is set, clicks
     * and tongue drags are ignored and no listening timer is scheduled.
     */
    private boolean mIsCharSelecting;
    private Button mCallNowButton;
    private Button mAllVoicesButton;
    private Texture mCallNowUnpressedTexture;
    private Texture mCallNowPressedTexture;
    protected Texture mPostMePressedTexture;
    private Texture mPostMeUnpressedTexture;
    protected Texture mAllVoicesPressedTexture;
    private Texture mAllVoicesUnpressedTexture;
    private Button mInfoButton;
    private Texture mInfoUnpressedTexture;
    private Texture mInfoPressedTexture;
    private Button mSettingsButton;
    private Texture mSettingsUnpressedTexture;
    private Texture mSettingsPressedTexture;
    private Button mPostMeButton;
    /**
     * Start time of the auto-hide countdown, compared against mActiveTimerDelay in render.
     */
    private long mActiveTimer;
    private float mActiveTimerDelay;
    SlidePanel mSlidePane;

    Group mCharactersSlideGroup;
    /**
     * Static big avatars on the pages, shown only during a swipe in place of the animated
     * CharacterView.
     */
    List<Image> slideAvatars = new ArrayList<Image>();
    /**
     * True while the auto-hide countdown is running.
     */
    private boolean mIsActive;
    protected Image mBG;
    /**
     * True once the panel has been closed; the open and close handlers use it so that each
     * transition acts only once.
     */
    private boolean wasHidden;
    private TextureAtlas mAvatarAtlas;
    /**
     * Icon buttons in character order; the list index of a clicked icon is the character index.
     */
    private final ArrayList<Button> mButton = new ArrayList<Button>();
    private Group mCharScrollGroup;

    private Image mCharSelectMenu;
    private TongueView mTongue;
    private Group mBottomPaneGroup;
    private CharFlickScrollPane mCharScrollPane;
    private Image mCharGlow;
    /**
     * Running panel move, or null; render and touchDown start an auto-hide only when it is null.
     */
    private MoveTo mCharSwitchAnimation;
    private CharacterView mCharacterView;
    private Timer startListeningTimer = null;

    /**
     * True from a pager touch until the swiped page is applied; meanwhile it blocks clicks, tongue
     * taps, balance taps and the exit dialog.
     */
    private boolean mIsSharSlide = false;
    /**
     * Cleared by hide(), so the exit event is logged only when this screen has not been left since
     * it was built.
     */
    boolean exitNoOtherScreens = true;
    private final Activity mContext;
    private final CharSelectHelpView mHelpView;
    private SmallBalanceView mSmallBalance;
    /**
     * Set when an animated close finishes; render then plays the panel sound and applies the
     * character on the next frame.
     */
    private boolean mIsPanelClosed;

    /**
     * Time the current character was last applied, used for the time-on-character analytics event.
     */
    Date charDate = new Date();
    private Timer applyCharacterTimer = null;

    public CharSelectScreen(final Activity context) {
        mContext = context;

        // The balance view is built only for SIP builds and stays null otherwise.
        if (Build.buildType.equals(BuildTypes.SIP)) {
            mSmallBalance = new SmallBalanceView();
        }
        mHelpView = new CharSelectHelpView(context);
    }

    @Override
    public void init() {
        // CHAR_COUNT characters throughout this screen. The count must match the Characters arrays,
        // the SlidePanel page limit of 5 and the icon strip width.
        for (int i = 0; i < Characters.CHAR_COUNT; i++) {
            Texture bgRegion = GLTextures.getInstance().createTexture(Characters.BACKGROUND_PATHES[i]);
            mBGTextures.add(bgRegion);
        }

        // Small avatars feed the icon strip; big avatars feed the pager pages.
        mAvatarAtlas = GLTextures.getInstance().createAtlas("Characters/small_avatars_atlas");

        mBigAvatarAtlas = GLTextures.getInstance().createAtlas("Characters/big_avatar_atlas");
        mCharGlowTexture = GLTextures.getInstance().createTexture(
                "Images/glow.png");
        mCharSelectMenuTexture = GLTextures.getInstance().createTexture(
                "Images/char_select_menu_bg.png");

        mCallNowUnpressedTexture = GLTextures.getInstance().createTexture(
                "Images/call_button.png");
        mCallNowPressedTexture = GLTextures.getInstance().createTexture(
                "Images/call_button_press.png");

        mPostMeUnpressedTexture = GLTextures.getInstance().createTexture(
                "Images/post_button.png");
        mPostMePressedTexture = GLTextures.getInstance().createTexture(
                "Images/post_button_press.png");

        mAllVoicesUnpressedTexture = GLTextures.getInstance().createTexture(
                "Images/allvoices_button.png");
        mAllVoicesPressedTexture = GLTextures.getInstance().createTexture(
                "Images/allvoices_button_press.png");

        mInfoUnpressedTexture = GLTextures.getInstance().createTexture(
                "Images/info.png");
        mInfoPressedTexture = GLTextures.getInstance().createTexture(
                "Images/info_pressed.png");

        mSettingsUnpressedTexture = GLTextures.getInstance().createTexture(
                "Images/settings_button.png");
        mSettingsPressedTexture = GLTextures.getInstance().createTexture(
                "Images/settings_button_press.png");

        if (Build.buildType.equals(BuildTypes.SIP)) {
            mSmallBalance.init();
        }
        mHelpView.init();
    }

    @Override
    public void free() {
        // Assumes init() ran and filled all CHAR_COUNT entries.
        for (int i = 0; i < Characters.CHAR_COUNT; i++) {
            GLTextures.getInstance().disposeTexture(mBGTextures.get(i));
        }
        // Clearing the list lets a later init refill it from index 0, which addCharSlidePane reads
        // by index.
        mBGTextures.clear();

        GLTextures.getInstance().disposeAtlas(mAvatarAtlas);
        GLTextures.getInstance().disposeAtlas(mBigAvatarAtlas);
        GLTextures.getInstance().disposeTexture(mCharGlowTexture);
        GLTextures.getInstance().disposeTexture(mCharSelectMenuTexture);
        GLTextures.getInstance().disposeTexture(mCallNowUnpressedTexture);
        GLTextures.getInstance().disposeTexture(mCallNowPressedTexture);
        GLTextures.getInstance().disposeTexture(mPostMePressedTexture);
        GLTextures.getInstance().disposeTexture(mPostMeUnpressedTexture);
        GLTextures.getInstance().disposeTexture(mAllVoicesPressedTexture);
        GLTextures.getInstance().disposeTexture(mAllVoicesUnpressedTexture);
        GLTextures.getInstance().disposeTexture(mInfoUnpressedTexture);
        GLTextures.getInstance().disposeTexture(mInfoPressedTexture);
        GLTextures.getInstance().disposeTexture(mSettingsPressedTexture);
        GLTextures.getInstance().disposeTexture(mSettingsUnpressedTexture);

        if (Build.buildType.equals(BuildTypes.SIP)) {
            mSmallBalance.free();
        }
        mHelpView.free();
    }

    @Override
    public void show() {
        super.show();

        // The pager is added first so it lies beneath the character view, panel and buttons that
        // are added after it and drawn over it.
        addCharSlidePane();

        mCharacterView = new CharacterView();
        // Centres the animated character on the stage.
        mCharacterView.x = (mStageWidth - mCharacterView.width) / 2;
        mCharacterView.y = (mStageHeight - mCharacterView.height) / 2;
        // The view starts with the current character's data; a different selection is loaded later
        // by applyCharacter.
        CharacterAnimationData data = VoiceChangerGame.getInstance().getCharacterDataController().getCurrentCharacterData();
        mCharacterView.setData(data);
        mRoot.addActor(mCharacterView);

        // Loads the current character's preview only when the slot holds no valid sound, so an
        // existing one is kept when the screen returns.
        if (!VoiceChangerGame.getInstance().isSoundValid(SoundManager.CHAR_SELECTED)) {
            VoiceChangerGame.getInstance().setSound(SoundManager.CHAR_SELECTED, Characters.SELECTED_SOUND_PATHES[VoiceChangerGame.getInstance().getCharacterDataController().getCurrentCharacter()], null);
        }

        addCharScrollPane();
        addButtons();
        addTopBar();

        // addHelpView reads the positions of the buttons, the bottom panel and the top bar, so it
        // must follow those three calls. With no help shown, the panel counts as closed and the
        // selection is applied at once, without sound.
        if (!addHelpView()) {
            onCharSwitchClosed(false);
        }

        mIsCharSelecting = false;

        // Registered here and removed in hide and onActivityPause, so service events reach this
        // screen only while it is visible and active.
        VoicechangerService.addIVoicechangerServiceListener(listener);
        SoundUtils.getInstance().selectCharecter();

        // Reloads the silent preview and schedules listening in 1200 ms, unless help is up.
        selectNoAnimationAndSound();

        // Jumps the pager to the saved character, then issues a smooth scroll to the same page,
        // which leaves curPos at that index.
        mSlidePane.setCurrent(AuthorizationCurrent.loadLastSelectedCharecterId());
        mSlidePane.setCurrentSmooth(AuthorizationCurrent.loadLastSelectedCharecterId());
        // At rest the animated view is shown, not the static page avatar.
        enableSlideAvatars(false);

        // Once registration is confirmed, the balance refresh is posted to the render thread.
        VoiceChangerGame.getInstance().getMainActivity().register(new IRegistrationListener() {

            @Override
            public void successConfirm() {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        mSmallBalance.updateAvailableMinutesFromServer();
                    }
                });
            }
        });
    }

    @Override
    protected void drawBG() {
        // Covers the whole stage with the shared background; the centring terms come to zero
        // because width and height equal the stage size.
        mBG = new Image(GLTextures.getInstance().getTexture(GLTextures.BACKGROUND));
        mBG.width = mStageWidth;
        mBG.height = mStageHeight;
        mBG.x = (mStageWidth - mBG.width) / 2;
        mBG.y = (mStageHeight - mBG.height) / 2;

        mRoot.addActor(mBG);
    }

    @Override
    public void hide() {
        super.hide();

        // From here on, the exit dialog no longer logs the exit-without-other-screens event.
        exitNoOtherScreens = false;
        SoundUtils.getInstance().stopManually();
        VoicechangerService.removeIVoicechangerServiceListener(listener);
        stopStartListeningTimer();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // An icon click only records its index, and the selection runs here on the render thread
        // one frame later. selectCharacter runs while mIsCharSelecting is still true, so it does
        // not schedule the listening timer.
        if (mIsCharSelecting) {
            selectCharacter(mCharSelectedIndex, true);
            mSlidePane.setCurrentSmooth(mCharSelectedIndex);

            updateActiveTimer(1f);
            mIsCharSelecting = false;
        }
        // Auto-hide: once the countdown passes, the panel slides closed unless a move is already
        // running or the panel is hidden.
        if (mIsActive) {
            if (System.currentTimeMillis() - mActiveTimer > mActiveTimerDelay) {
                mIsActive = false;
                if (mCharSwitchAnimation == null && !wasHidden) {
                    animationHideCharSwitch();
                }
            }
        }

        // Deferred work of an animated close: stop the preview, play the panel sound, then apply
        // the selection.
        if (mIsPanelClosed) {

            VoiceChangerGame.getInstance().stopSound(SoundManager.CHAR_SELECTED);

            VoiceChangerGame.getInstance().playSound(SoundManager.PANEL_OPEN);

            applyCharacter();
            mIsPanelClosed = false;
        }
    }

    /**
     * Commits the selection. When it differs from the current character, logs how long the
     * previous one was used, loads the new animations behind a progress dialog and restarts the
     * clock. Listening restarts in either case.
     */
    public void applyCharacter() {
        final int selectedCharacter = VoiceChangerGame.getInstance().getCharacterDataController().getSelectedCharacter();
        final int currentCharacter = VoiceChangerGame.getInstance().getCharacterDataController().getCurrentCharacter();
        if (selectedCharacter != currentCharacter) {
            Date curDate = new Date();
            // Example: 7500 ms since the last apply gives time_in_seconds 7, by integer division,
            // and time_in_miliseconds 7500.
            long time = curDate.getTime() - charDate.getTime();

            long timeInSeconds = time / 1000;

            Map<String, String> map = new HashMap<String, String>();
            map.put("time_in_seconds", String.valueOf(timeInSeconds));
            map.put("time_in_miliseconds", String.valueOf(time));
            map.put("current_character", String.valueOf(currentCharacter));
            map.put("current_character_name", String.valueOf(Characters.CHARACTER_VIDEO_IDS[currentCharacter]));

            FlurryAgent.logEvent("char_screen_char_time", map);

            VoiceChangerGame.getInstance().enableProgressDialog(
                    mContext.getResources().getString(R.string.load_character_data), false);
            // Loading the full animations is what makes the selected character current for later
            // comparisons.
            VoiceChangerGame.getInstance().getCharacterDataController().loadAnimations(selectedCharacter);
            CharacterAnimationData data = VoiceChangerGame.getInstance().getCharacterDataController().getSelectedCharacterData();
            mCharacterView.setData(data);
            SoundUtils.getInstance().selectCharecter();
            VoiceChangerGame.getInstance().disableProgressDialog();

            // The clock restarts only when the character actually changed.
            charDate = new Date();
        }
        SoundUtils.getInstance().startListening();
    }

    /**
     * Previews character tag without committing it: its select animation is loaded and shown, the
     * glow moves under its icon, and with sound the preview plays. Picking the character that is
     * already selected only reloads the silent preview.
     */
    private void selectCharacter(int tag, boolean sound) {

        VoiceChangerGame.getInstance().stopSound(SoundManager.CHAR_SELECTED);
        if (tag == VoiceChangerGame.getInstance().getCharacterDataController().getSelectedCharacter()) {
            selectNoAnimationAndSound();
        } else {
            VoiceChangerGame.getInstance().getCharacterDataController().loadSelectAnimation(tag);
            CharacterAnimationData data = VoiceChangerGame.getInstance().getCharacterDataController().getSelectedCharacterData();
            mCharacterView.setData(data);
            updateGlowPosition();
            if (sound) {
                selectAnimationAndSound();
            } else {
                selectNoAnimationAndSound();
            }
        }
    }

    /**
     * Does nothing while help is shown. Otherwise it loads the preview sound without playing it,
     * stops manual audio and, unless an icon selection is pending, restarts listening after 1200
     * ms.
     */
    private void selectNoAnimationAndSound() {
        if (!mHelpView.isVisible) {
            updateCharacterSound(false);
            SoundUtils.getInstance().stopManually();
            if (!mIsCharSelecting) {
                runStartListeningTimer();
            }
        }
    }

    /**
     * Stops the current audio before the preview loads and plays, then starts the select animation
     * and schedules listening under the same help and pending-selection guards.
     */
    private void selectAnimationAndSound() {
        if (!mHelpView.isVisible) {
            SoundUtils.getInstance().stopManually();
            updateCharacterSound(true);
            mCharacterView.playSelect();
            if (!mIsCharSelecting) {
                runStartListeningTimer();
            }
        }
    }

    /**
     * Loads the selected character's preview into the CHAR_SELECTED sound slot. The load callback
     * plays it only if loading succeeded (status 0) and the loaded sample is still the one in that
     * slot, so a slower earlier load finishing after a newer selection stays silent.
     */
    private void updateCharacterSound(final boolean isPlaying) {
        // The selection is read when the call is made; the callback checks the loaded sample
        // against the slot's current sample.
        int selectedCharId = VoiceChangerGame.getInstance().getCharacterDataController().getSelectedCharacter();
        VoiceChangerGame.getInstance().setSound(
                SoundManager.CHAR_SELECTED,
                Characters.SELECTED_SOUND_PATHES[selectedCharId],
                new SoundPool.OnLoadCompleteListener() {

                    @Override
                    public void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
                        if (status == 0) {
                            if (sampleId == VoiceChangerGame.getInstance().getSoundId(SoundManager.CHAR_SELECTED)) {
                                if (isPlaying) {
                                    VoiceChangerGame.getInstance().playSound(SoundManager.CHAR_SELECTED);

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Adds the help overlay when it is visible, with its callouts placed over the real controls,
     * and reports whether it did; the caller treats false as a closed panel.
     */
    private boolean addHelpView() {

        boolean res = false;

        if (mHelpView.isVisible) {

            mHelpView.layout(mStageWidth, mStageHeight);
            mHelpView.layoutCall(mCallNowButton.x, mCallNowButton.y, mCallNowButton.width, mCallNowButton.height);
            mHelpView.layoutPost(mPostMeButton.x, mPostMeButton.y, mPostMeButton.width, mPostMeButton.height);
            // The character-selection callout is placed 45 units below the bottom panel's origin.
            mHelpView.layoutSelectChar(mBottomPaneGroup.x, mBottomPaneGroup.y - 45, mBottomPaneGroup.width, mBottomPaneGroup.height);
            if (Build.buildType.equals(BuildTypes.SIP)) {
                mHelpView.layoutBalance(mSmallBalance.x, mSmallBalance.y, mSmallBalance.width, mSmallBalance.height);
            }
            mHelpView.layoutInfo(mInfoButton.x, mInfoButton.y, mInfoButton.width, mInfoButton.height);
            mHelpView.layoutTalk();

            mRoot.addActor(mHelpView);
            res = true;
        }

        return res;
    }

    /**
     * Info sits 7 units in from the top-right corner, settings 7 units to its left, and the SIP
     * balance 7 units in from the top-left; none of them take touches while help is shown.
     */
    private void addTopBar() {
        if (Build.buildType.equals(BuildTypes.SIP)) {
            mSmallBalance.layout();
        }

        mInfoButton = new Button(new TextureRegion(mInfoUnpressedTexture),
                new TextureRegion(mInfoPressedTexture));
        mInfoButton.setClickListener(this);
        mInfoButton.touchable = !mHelpView.isVisible;
        mInfoButton.x = mRoot.width - mInfoButton.width - 7;
        mInfoButton.y = mRoot.height - 7 - mInfoButton.height;
        mRoot.addActor(mInfoButton);

        mSettingsButton = new Button(new TextureRegion(mSettingsUnpressedTexture),
                new TextureRegion(mSettingsPressedTexture));
        mSettingsButton.setClickListener(this);
        mSettingsButton.touchable = !mHelpView.isVisible;
        // Example: root width 480 with 50-unit buttons puts info at x 423 and settings at 480 - 50
        // - 14 - 50 = 366, leaving a 7-unit gap between them.
        mSettingsButton.x = mRoot.width - mInfoButton.width - 14 - mSettingsButton.width;
        mSettingsButton.y = mRoot.height - 7 - mSettingsButton.height;
        mRoot.addActor(mSettingsButton);

        if (Build.buildType.equals(BuildTypes.SIP)) {
            mSmallBalance.x = 7;
            mSmallBalance.y = mRoot.height - 7 - mSmallBalance.height;
            mRoot.addActor(mSmallBalance);
            // Balance taps pass the same three guards as button clicks before opening the credits
            // screen.
            mSmallBalance.setOnClickListener(new ClickListener() {

                @Override
                public void click(Actor actor, float x, float y) {
                    if (!mIsCharSelecting && !mHelpView.isVisible && !mIsSharSlide) {
                        clickSound();
                        FlurryAgent.logEvent("char_screen_ballance");
                        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CREDITS_ID);
                    }
                }
            });
        }

        updateUIAccordingBanner();
    }

    @Override
    public void bannerHidden() {
        super.bannerHidden();

        // The null checks allow this call before show has built the bar; items return to 7 units
        // below the top edge.
        if (mRoot != null) {
            if (mInfoButton != null) {
                mInfoButton.y = mRoot.height - 7 - mInfoButton.height;
            }
            if (mSettingsButton != null) {
                mSettingsButton.y = mRoot.height - 7 - mSettingsButton.height;
            }

            if (mSmallBalance != null) {
                mSmallBalance.y = mRoot.height - 7 - mSmallBalance.height;
            }
        }
    }

    @Override
    public void bannerShown() {
        super.bannerShown();

        // While the banner is shown, items sit directly under it, with no 7-unit gap.
        if (mRoot != null) {
            if (mInfoButton != null) {
                mInfoButton.y = mRoot.height - mInfoButton.height - getBannerHeight();
            }

            if (mSettingsButton != null) {
                mSettingsButton.y = mRoot.height - mSettingsButton.height - getBannerHeight();
            }

            if (mSmallBalance != null) {
                mSmallBalance.y = mRoot.height - mSmallBalance.height - getBannerHeight();
            }
        }
    }

    /**
     * Bottom row at y 7: post at the left, call centred (shifted 2 units left) and all-voices at
     * the right, placed by mLimitWidth rather than the stage width.
     */
    private void addButtons() {
        mCallNowButton = new Button(new TextureRegion(mCallNowUnpressedTexture),
                new TextureRegion(mCallNowPressedTexture));
        mCallNowButton.x = mLimitWidth / 2 - mCallNowButton.width / 2 - 2;
        mCallNowButton.y = 7;
        mCallNowButton.setClickListener(this);
        mCallNowButton.touchable = !mHelpView.isVisible;
        mRoot.addActor(mCallNowButton);

        mAllVoicesButton = new Button(new TextureRegion(mAllVoicesUnpressedTexture),
                new TextureRegion(mAllVoicesPressedTexture));
        mAllVoicesButton.x = mLimitWidth - mAllVoicesButton.width - 7;
        mAllVoicesButton.y = 7;
        mAllVoicesButton.setClickListener(this);
        mAllVoicesButton.touchable = !mHelpView.isVisible;
        mRoot.addActor(mAllVoicesButton);

        mPostMeButton = new Button(new TextureRegion(mPostMeUnpressedTexture),
                new TextureRegion(mPostMePressedTexture));
        mPostMeButton.x = 7;
        mPostMeButton.y = 7;
        mPostMeButton.setClickListener(this);
        mPostMeButton.touchable = !mHelpView.isVisible;
        mRoot.addActor(mPostMeButton);
    }

    /**
     * Builds one stage-sized page per character, side by side, each holding its background and its
     * big avatar, and wraps them in the pager.
     */
    private void addCharSlidePane() {
        float picWidth = mStageWidth;
        float picHeight = mStageHeight;
        // The stage's excess over the 480x800 design; half of each excess is added to centre the
        // avatar. Example: a 540x960 stage gives border 60 and margin 160, which shifts avatars 30
        // units right and 80 units up.
        float border = (picWidth - 480);
        float margin = (picHeight - 800);

        mCharactersSlideGroup = new Group();
        // Room for six pages, matching the pager's last index of 5.
        mCharactersSlideGroup.width = mLimitWidth * 6;
        mCharactersSlideGroup.height = picHeight;
        mCharactersSlideGroup.x = 0;
        mCharactersSlideGroup.y = 0;

        float startDrawX = 0;
        float startDrawY = 0;
        for (int i = 0; i < Characters.CHAR_COUNT; i++) {
            Image bgRegion = new Image(mBGTextures.get(i));
            bgRegion.width = mStageWidth;
            bgRegion.height = mStageHeight;
            // The centring term is zero, so page i starts at i times the stage width.
            bgRegion.x = (mStageWidth - bgRegion.width) / 2 + startDrawX;
            bgRegion.y = (mStageHeight - bgRegion.height) / 2 + startDrawY;
            mCharactersSlideGroup.addActor(bgRegion);

            TextureAtlas.AtlasRegion region = mBigAvatarAtlas.findRegion(Characters.BIG_AVATAR_REGION_NAMES[i]);

            Image image = new Image(region);

            // Avatars are laid out for a 480x800 design and scaled to the stage
            float regionWidth = region.packedWidth;
            float regionHeight = region.packedHeight;
            float regionOriginWidth = region.originalWidth;
            float regionOriginHeight = region.originalHeight;
            // Scales map the atlas region's original size onto the design size; a region whose
            // original size is 480x800 gets a scale of 1.
            float scaleHeight = 800 / regionOriginHeight;
            float scaleWidth = 480 / regionOriginWidth;
            float regionOffsetX = region.offsetX;
            float regionOffsetY = region.offsetY;

            image.rotation = 0;
            image.width = regionWidth * scaleWidth;
            image.height = regionHeight * scaleHeight;
            image.x = regionOffsetX * scaleWidth + startDrawX + border / 2;
            // Example: original 480x800, packed 300x500, offsetX 90 and offsetY 100 on an exact
            // 480x800 stage give width 300, height 500, x 90 and y (800 - 500 - 100) = 200 on the
            // page.
            image.y = (regionOriginHeight - regionHeight - regionOffsetY) * scaleHeight + startDrawY + margin / 2;

            slideAvatars.add(image);

            // Advances by one stage width so each avatar lands on its own page.
            startDrawX += picWidth;

            mCharactersSlideGroup.addActor(image);
        }

        mSlidePane = new SlidePanel(mCharactersSlideGroup);
        mSlidePane.width = mStageWidth;
        mSlidePane.height = mStageHeight;
        mSlidePane.x = 0;
        mSlidePane.y = 0;
        mRoot.addActor(mSlidePane);
        mSlidePane.setOverscroll(true);
    }

    /**
     * Switches between the static page avatars, used during a swipe, and the animated view, used
     * at rest; exactly one of the two is visible. Enabling also logs when the service is playing
     * at that moment.
     */
    public void enableSlideAvatars(boolean isEnable) {
        synchronized (mCharacterView) {
            for (Image avatarImage : slideAvatars) {
                avatarImage.visible = isEnable;
            }

            mCharacterView.visible = !isEnable;
        }

        if (isEnable) {

            if (VoicechangerService.getState() == VoicechangerService.State.PLAYING) {
                FlurryAgent.logEvent("char_screen_screen_touch_was_playing");
            }
        }
    }

    /**
     * Builds the bottom panel: a hidden menu background, the tongue handle at y 100 and a
     * horizontally scrolling strip with one icon per character and a glow under the selected one.
     */
    private void addCharScrollPane() {
        mBottomPaneGroup = new Group();
        mCharSelectMenu = new Image(mCharSelectMenuTexture);
        mCharSelectMenu.x = (mLimitWidth - mCharSelectMenu.width) / 2;
        mBottomPaneGroup.width = mCharSelectMenu.width;
        mBottomPaneGroup.height = mCharSelectMenu.height;
        // Menu background and strip stay hidden until the panel opens.
        mCharSelectMenu.visible = false;
        mBottomPaneGroup.addActor(mCharSelectMenu);

        mTongue = new TongueView();
        mTongue.setEventListener(this);
        mTongue.height = SLIDE_HEIGHT;
        mTongue.width = mLimitWidth;
        mTongue.x = (mLimitWidth - mTongue.width) / 2;
        mTongue.y = 100;
        mBottomPaneGroup.addActor(mTongue);

        mCharScrollGroup = new Group();
        // The strip is sized for six 100-unit icons.
        mCharScrollGroup.width = SLIDE_ICON_WIDTH * 6;
        mCharScrollGroup.height = SLIDE_HEIGHT;
        mCharScrollPane = new CharFlickScrollPane(mCharScrollGroup);
        mCharScrollPane.width = mLimitWidth;
        mCharScrollPane.height = SLIDE_HEIGHT;
        mCharScrollPane.x = 0;
        mCharScrollPane.y = 0;

        mCharGlow = new Image(mCharGlowTexture);
        mCharGlow.scaleX = 0.7f;
        mCharGlow.scaleY = 0.7f;

        // The glow is added before the icons so it is drawn behind them.
        mCharScrollGroup.addActor(mCharGlow);
        updateGlowPosition();

        float left = 0;
        mButton.clear();
        for (int i = 0; i < Characters.CHAR_COUNT; i++) {
            Button characterIcon = new Button(mAvatarAtlas.findRegion(Characters.AVATAR_REGION_NAMES[i]),
                    mAvatarAtlas.findRegion(Characters.AVATAR_REGION_NAMES[i]));

            // Released icons are drawn in full white and pressed ones at half brightness.
            characterIcon.getStyle().up.setColor(new Color(1f, 1f, 1f, 1f));
            characterIcon.getStyle().down.setColor(new Color(0.5f, 0.5f, 0.5f, 1f));
            characterIcon.x = left;
            characterIcon.y = 0;
            characterIcon.width = SLIDE_ICON_WIDTH;
            characterIcon.height = SLIDE_ICON_HEIGHT;
            characterIcon.setClickListener(this);

            mCharScrollGroup.addActor(characterIcon);
            left += SLIDE_ICON_WIDTH;

            mButton.add(characterIcon);
        }

        mBottomPaneGroup.addActor(mCharScrollPane);
        mRoot.addActor(mBottomPaneGroup);
        mCharScrollPane.visible = false;

        // Starts closed at y -100, which leaves the tongue at screen y 0.
        mBottomPaneGroup.y = -100;
    }

    private void updateGlowPosition() {
        // Example: selected character 2 gives x = 200 - 50 + 10 = 160, with y at -45, below the
        // strip.
        mCharGlow.x = VoiceChangerGame.getInstance().getCharacterDataController()
                .getSelectedCharacter() * SLIDE_ICON_WIDTH - SLIDE_ICON_WIDTH / 2 + SLIDE_ICON_WIDTH / 10;
        mCharGlow.y = -45;
    }

    /**
     * Reopening after a close resets the animation, stops listening and plays the PANEL_OPEN
     * sound. Every open restarts the auto-hide countdown.
     */
    private void onCharSwitchOpened() {
        if (wasHidden) {
            mCharacterView.resetAnimation();
            SoundUtils.getInstance().stopManually();
            VoiceChangerGame.getInstance().playSound(SoundManager.PANEL_OPEN);
        }
        wasHidden = false;
        // Every open restarts the auto-hide countdown from now.
        updateActiveTimer();
    }

    /**
     * Only the first close after an open has an effect. From animations and drags (isSound true),
     * the work is deferred to render, which stops the preview, plays the PANEL_OPEN sound and
     * applies. Otherwise the character is applied immediately with no sound.
     */
    private void onCharSwitchClosed(boolean isSound) {
        if (!wasHidden) {
            if (isSound) {
                mIsPanelClosed = true;
            } else {
                applyCharacter();
            }
        }
        // Marked hidden in every case, which also stops updateActiveTimer from re-arming the
        // auto-hide.
        wasHidden = true;
    }

    /**
     * Cancels any running move before starting a new one. On completion it hides the strip and
     * runs the close with sound.
     */
    private void animationHideCharSwitch() {
        if (mCharSwitchAnimation != null)
            mBottomPaneGroup.clearActions();

        // Duration scales with the remaining distance: from y -40 it is 0.2 * 60 / 100 = 0.12 s.
        mCharSwitchAnimation = MoveTo.$(0, -100, ANIMATION_DURATION * (100 + mBottomPaneGroup.y) / 100);
        mCharSwitchAnimation.setCompletionListener(new OnActionCompleted() {

            @Override
            public void completed(final Action action) {
                mCharSwitchAnimation = null;
                hideCharSwitch();
                onCharSwitchClosed(true);
            }
        });
        mBottomPaneGroup.action(mCharSwitchAnimation);
    }

    private void animationShowCharSwitch() {
        if (mCharSwitchAnimation != null)
            mBottomPaneGroup.clearActions();

        // From y -100 the opening takes the full 0.2 s; from -25 it takes 0.05 s.
        mCharSwitchAnimation = MoveTo.$(0, 0, ANIMATION_DURATION * (0 - mBottomPaneGroup.y) / 100);
        mCharSwitchAnimation.setCompletionListener(new OnActionCompleted() {

            @Override
            public void completed(final Action action) {
                mCharSwitchAnimation = null;
                onCharSwitchOpened();
            }
        });
        mBottomPaneGroup.action(mCharSwitchAnimation);
    }

    /**
     * Panel closed: the pager is usable again and the bottom buttons return.
     */
    private void hideCharSwitch() {
        mSlidePane.disable(false);
        showButtons(true);

        mCharSelectMenu.visible = false;
        mCharScrollPane.visible = false;
    }

    /**
     * Panel open: the pager is frozen so swipes cannot turn pages under it, and the bottom buttons
     * are hidden.
     */
    private void showCharSwitch() {
        mSlidePane.disable(true);
        showButtons(false);

        mCharSelectMenu.visible = true;
        mCharScrollPane.visible = true;
    }

    private void showButtons(boolean visible) {
        mCallNowButton.visible = visible;
        mAllVoicesButton.visible = visible;
        mPostMeButton.visible = visible;
    }

    /**
     * Ignored while an icon selection is pending, help is shown or a swipe is in progress. Icon
     * clicks pass a null actor to the base class and leave the work to render; other buttons open
     * screens or the panel. Every accepted click restarts the auto-hide countdown.
     */
    @Override
    public void click(final Actor actor, float x, float y) {
        if (!mIsCharSelecting && !mHelpView.isVisible && !mIsSharSlide) {
            if (mButton.contains(actor)) {
                super.click(null, x, y);
                mIsCharSelecting = true;
                mCharSelectedIndex = mButton.indexOf(actor);
            } else {
                super.click(actor, x, y);

                if (mPostMeButton.equals(actor)) {
                    RecordScreen.setOpenedFromCharSelectScreen(true);

                    // Log Flurry event for post me button
                    FlurryAgent.logEvent("char_screen_post_me");

                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_RECORD_ID);
                } else if (mCallNowButton.equals(actor)) {
                    // The call screen opens from the dialog helper's callback, posted to the
                    // render thread, and passes this screen's id along with the target.
                    VoiceChangerGame.getInstance().getMainActivity().showSocialDialogIfNeed(new DialogListener() {

                        @Override
                        public void run() {
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    // Log Flurry event for pressing call now
                                    FlurryAgent.logEvent("char_screen_call_now");

                                    WhereToCallScreen.setOpenedFromCharSelectScreen(true);
                                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID, VoiceChangerGame.SCREEN_CHAR_SELECT_ID);

                                }
                            });
                        }
                    });
                } else if (mInfoButton.equals(actor)) {

                    FlurryAgent.logEvent("char_screen_info");

                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_INFO_ID);
                } else if (mSettingsButton.equals(actor)) {

                    FlurryAgent.logEvent("char_screen_settings");

                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SETTINGS_ID);
                } else if (mAllVoicesButton.equals(actor)) {

                    FlurryAgent.logEvent("char_screen_all_voices");

                    // Makes the strip visible before the panel slides up.
                    showCharSwitch();
                    animationShowCharSwitch();
                }
            }
            updateActiveTimer();
        }
    }

    @Override
    protected String getSpentFlurryId() {
        return "char_screen_spent_time";
    }

    @Override
    public boolean backKeyPressed() {
        // Always consumes the key. Back first closes help; otherwise, unless a swipe is running,
        // audio stops and the exit dialog appears, whose negative choice resumes listening.
        if (mHelpView.isVisible) {
            hideHelpView();
        } else {
            if (!mIsSharSlide) {
                mCharacterView.resetAnimation();
                SoundUtils.getInstance().stopManually();
                VoiceChangerGame.getInstance().showDialog(
                        mContext.getResources().getString(R.string.exit_dialog_text),
                        mContext.getResources().getString(R.string.exit_dialog_pos_button_text),
                        new DialogListener() {

                            @Override
                            public void run() {
                                if (exitNoOtherScreens) {
                                    FlurryAgent.logEvent("char_screen_exit_no_other");
                                }
                                finishActivity();
                            }
                        },
                        mContext.getResources().getString(R.string.exit_dialog_neg_button_text),
                        new DialogListener() {

                            @Override
                            public void run() {
                                SoundUtils.getInstance().startListening();
                            }
                        }, false);

            }

        }
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        FlurryAgent.logEvent("char_screen_screen_touch");

        // Any screen touch closes an open panel, unless an animated close is still waiting for
        // render or a move is running; the touch then goes on to the base handling.
        if (!mIsPanelClosed) {
            mIsActive = false;
            if (mCharSwitchAnimation == null && !wasHidden) {
                animationHideCharSwitch();
            }
        }

        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean res = super.touchUp(x, y, pointer, button);
        // After help is dismissed, or after a release on anything but the five buttons or the
        // bottom panel, the silent preview is reloaded and listening rescheduled.
        if (mHelpView.isVisible) {
            hideHelpView();

            selectNoAnimationAndSound();
        } else {
            if (        mLastClickActor != mInfoButton && mLastClickActor != mSettingsButton && mLastClickActor != mPostMeButton &&
                        mLastClickActor != mCallNowButton && mLastClickActor != mAllVoicesButton &&
                        mLastClickActor != mBottomPaneGroup) {
                selectNoAnimationAndSound();
            }
        }

        return res;
    }

    /**
     * Restores touch on all five buttons and applies the current selection without sound.
     */
    private void hideHelpView() {
        mHelpView.hide();

        mRoot.removeActor(mHelpView);

        mInfoButton.touchable = true;
        mSettingsButton.touchable = true;
        mCallNowButton.touchable = true;
        mAllVoicesButton.touchable = true;
        mPostMeButton.touchable = true;

        onCharSwitchClosed(false);
    }

    /**
     * Restarts the auto-hide countdown at firstKoef times 3000 ms; it arms only while the panel is
     * not hidden.
     */
    private void updateActiveTimer(float firstKoef) {
        mActiveTimer = System.currentTimeMillis();
        mActiveTimerDelay = ACTIVE_TIME_DELAY * firstKoef;
        mIsActive = !wasHidden;
    }

    private void updateActiveTimer() {
        updateActiveTimer(1);
    }

    /**
     * Pager over the character pages. A release snaps to the next, previous or same page by drag
     * distance, and a finished smooth scroll applies that page's character. It is disabled while
     * the panel is open.
     */
    class SlidePanel extends ScrollPaneSmooth {

        float beginX = 0;
        /**
         * Current page index, from 0 to 5, which also serves as the character index.
         */
        int curPos = 0;

        public SlidePanel(Actor widget) {
            super(widget);

            setListener(new ScrollPaneSmooth.Listener() {

                @Override
                public void onSmoothScrollComplete() {
                    // No apply runs while the panel is open.
                    if (!disabled) {
                        runApplyCharacterTimer();
                    }
                }

                @Override
                public void onFlinged() {
                }
            });
        }

        @Override
        public boolean touchDown(float x, float y, int pointer) {
            // While disabled, the touch is left unhandled here.
            if (disabled) {
                return false;
            }
            beginX = x;
            // The swipe flag stays set until runApplyCharacterTimer applies the page.
            mIsSharSlide = true;
            enableSlideAvatars(true);
            SoundUtils.getInstance().stopManually();

            return super.touchDown(x, y, pointer);
        }

        @Override
        public void touchDragged(float x, float y, int pointer) {
            if (!disabled) {
                // A new drag cancels any apply scheduled by the previous swipe.
                stopApplyCharacterTimer();
                super.touchDragged(x, y, pointer);
            }
        }

        @Override
        public void touchUp(float x, float y, int pointer) {
            if (!disabled) {
                super.touchUp(x, y, pointer);

                CharSelectScreen.this.mSlidePane.setFlingTime(0);
                // A page turn needs a drag of more than 40% of the pager width; for width 480 that
                // is 192 units. Dragging right shows the previous page and dragging left the next
                // one.
                float epsilon = width / 2.5f;
                if ((x - beginX) > epsilon) {
                    FlurryAgent.logEvent("char_screen_swipe_left");
                    scrollLeft();
                } else if ((x - beginX) < -epsilon) {
                    FlurryAgent.logEvent("char_screen_swipe_right");
                    scrollRight();
                } else {
                    scrollCurrent();
                }
            }
        }

        private void scrollRight() {
            // Page 5 is the last; past it, or before page 0, the pane springs back to the current
            // page.
            if (curPos < 5) {
                curPos++;
                smoothScrollTo(width * curPos, 0);
            } else {
                scrollCurrent();
            }
        }

        private void scrollLeft() {
            if (curPos > 0) {
                curPos--;
                smoothScrollTo(width * curPos, 0);
            } else {
                scrollCurrent();
            }
        }

        /**
         * Jumps to the page without animation.
         */
        public void setCurrent(final int index) {
            curPos = index;
            setScrollX(width * curPos);
        }

        public void setCurrentSmooth(final int index) {
            curPos = index;
            smoothScrollTo(width * curPos, 0);
        }

        private void scrollCurrent() {
            smoothScrollTo(width * curPos, 0);
        }

    }

    /**
     * Icon strip whose touches and drags restart the auto-hide countdown, so the open panel stays
     * up while it is in use.
     */
    class CharFlickScrollPane extends FlickScrollPane {

        public CharFlickScrollPane(Actor widget) {
            super(widget);
        }

        @Override
        public boolean touchDown(float x, float y, int pointer) {
            updateActiveTimer();
            return super.touchDown(x, y, pointer);
        }

        @Override
        public void touchDragged(float x, float y, int pointer) {
            updateActiveTimer();
            super.touchDragged(x, y, pointer);
        }

    }

    /**
     * Moves the panel with the tongue, clamped to -100..0. Reaching 0 counts as opened and
     * reaching -100 as closed with sound. The strip shows once the panel is more than 3 units
     * above -100 and hides below that. A running move is cancelled first so the finger takes over.
     */
    @Override
    public void onDrag(float offsetY) {
        if (!mIsCharSelecting && !mHelpView.isVisible) {
            if (mCharSwitchAnimation != null)
                mBottomPaneGroup.clearActions();
            // Drags are ignored while the panel sits outside -100..0.
            if (mBottomPaneGroup.y > 0) {
            } else if (mBottomPaneGroup.y < -100) {
            } else {
                mBottomPaneGroup.y += offsetY;
                if (mBottomPaneGroup.y > 0) {
                    mBottomPaneGroup.y = 0;
                    onCharSwitchOpened();
                } else if (mBottomPaneGroup.y < -100) {
                    mBottomPaneGroup.y = -100;
                    onCharSwitchClosed(true);
                }
                if (mCharScrollPane.visible && mBottomPaneGroup.y < -100 + 3) {
                    hideCharSwitch();
                } else if (!mCharScrollPane.visible && mBottomPaneGroup.y > -100 + 3) {
                    showCharSwitch();
                }
            }
        }
    }

    @Override
    public void onTouchDown(float x, float y) {
        // Touching the tongue restarts the auto-hide countdown.
        updateActiveTimer();
    }

    @Override
    public void onClick(float x, float y, float offsetY) {
        // A tap settles the panel. While hidden, it opens only if already raised more than 3 units
        // above -100; while open, it stays open only if within 3 units of 0. Otherwise it animates
        // closed.
        if (!mIsCharSelecting && !mHelpView.isVisible && !mIsSharSlide) {
            if (wasHidden) {
                if (mBottomPaneGroup.y > -100 + 3) {
                    animationShowCharSwitch();
                } else {
                    animationHideCharSwitch();
                }
            } else {
                if (mBottomPaneGroup.y > -100 + 97) {
                    animationShowCharSwitch();
                } else {
                    animationHideCharSwitch();
                }
            }
        }
    }

    public CharacterView getCharacterView() {
        return mCharacterView;
    }

    /**
     * Service callbacks drive the voice loop: detected sound starts an auto-stopping recording, a
     * finished recording starts playback, and finished playback resumes listening. An error shows
     * the waiting state and retries listening after 1200 ms.
     */
    private IVoicechangerServiceListener listener = new IVoicechangerServiceListener() {

        public void recordStopped() {
            SoundUtils.getInstance().stopRecordAnimation();
            SoundUtils.getInstance().startPlayAnimation();
            VoicechangerService.sendMessage(VoiceChangerGame.getInstance().getMainActivity(), VoicechangerService.INTENT_EXTRA_START_PLAYING);
        }

        public void playingStopped() {
            SoundUtils.getInstance().stopPlayAnimation();
            SoundUtils.getInstance().startListening();
        }

        public void hasSound() {
            SoundUtils.getInstance().startRecordAutoStop();
        }

        public void error(final Exception exception) {
            SoundUtils.getInstance().enableWaiting();
            runStartListeningTimer();
        }


        public void charecterSelected() {
        }
    };

    @Override
    public void onActivityPause() {
        // Same steps as hide(): audio stopped, listener removed and any pending listening start
        // cancelled.
        super.onActivityPause();

        SoundUtils.getInstance().stopManually();
        VoicechangerService.removeIVoicechangerServiceListener(listener);
        stopStartListeningTimer();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // Resume re-registers the listener and starts listening at once, with no timer.
        SoundUtils.getInstance().selectCharecter();
        VoicechangerService.addIVoicechangerServiceListener(listener);
        SoundUtils.getInstance().startListening();
    }

    /**
     * Replaces any pending start with a new one 1200 ms ahead; the task runs on the Timer's own
     * thread, not the render thread.
     */
    private void runStartListeningTimer() {
        stopStartListeningTimer();

        startListeningTimer = new Timer();
        startListeningTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                SoundUtils.getInstance().startListening();
            }
        }, TIMER_LENGTH);

    }

    private void stopStartListeningTimer() {
        if (startListeningTimer != null) {
            // Cancelling leaves the field set, and cancelling an already cancelled Timer has no
            // effect.
            startListeningTimer.cancel();
        }
    }

    /**
     * Applies the page the pager settled on, and any pending apply is cancelled first.
     */
    private void runApplyCharacterTimer() {
        stopApplyCharacterTimer();

        // A page that already matches the selected character is applied at once, with no wait.
        if (mSlidePane.curPos == VoiceChangerGame.getInstance().getCharacterDataController().getSelectedCharacter()) {
            mIsSharSlide = false;

            selectCharacter(mSlidePane.curPos, false);
            applyCharacter();
            enableSlideAvatars(false);
        } else {

            // Otherwise it waits 500 ms on a Timer thread, then posts the selection to the render
            // thread; a new drag in between cancels it.
            applyCharacterTimer = new Timer();
            applyCharacterTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            mIsSharSlide = false;

                            selectCharacter(mSlidePane.curPos, false);
                            applyCharacter();
                            enableSlideAvatars(false);
                        }
                    });
                }
            }, TIMER_APPLY_CHARACTER_LENGTH);
        }
    }

    private void stopApplyCharacterTimer() {
        if (applyCharacterTimer != null) {
            applyCharacterTimer.cancel();
        }
    }
}
