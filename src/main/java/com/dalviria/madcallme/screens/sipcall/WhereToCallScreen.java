package com.dalviria.madcallme.screens.sipcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.AuthorizationCurrent;
import com.dalviria.madcallme.Build;
import com.dalviria.madcallme.BuildTypes;
import com.dalviria.madcallme.DialogListener;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.ParamsHelper;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.SoundManager;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.AbstractBaseScreen;
import com.dalviria.madcallme.screens.character.CharacterAnimationData;
import com.dalviria.madcallme.screens.character.CharacterView;
import com.dalviria.madcallme.screens.character.Characters;
import com.dalviria.madcallme.screens.contacts.AndroidContact;
import com.dalviria.madcallme.screens.contacts.Contact;
import com.dalviria.madcallme.screens.contacts.ContactsScreen;
import com.dalviria.madcallme.screens.credits.CreditsScreen;
import com.dalviria.madcallme.screens.view.BalanceView;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.dalviria.madcallme.screens.view.SmallBalanceView;
import com.dalviria.madcallme.screens.view.TongueView;
import com.dalviria.madcallme.screens.view.help.CallHelpView;
import com.dalviria.madcallme.utils.Helper;
import com.dalviria.madcallme.utils.UpdateHelper;
import com.dalviria.madcallme.utils.PhoneNumberHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Экран выбора, куда звонить
public class WhereToCallScreen extends AbstractBaseScreen implements TongueView.IOnEventTongueListener {
    // Список кнопок
    private final ArrayList<Button> mButton;

    private final Activity mContext;
    // Кнопка вызова
    private Button mCallNowButton; // кнопка вызова
    // Изображение кнопки
    private Image mCallNowDisabledButton; //изображение кнопки
    // Текстуры
    private Texture mCallNowUnpressedTexture; //текстуры кнопки unpressed
    private Texture mCallNowPressedTexture; //текстуры кнопки pressed
    private Texture mCallNowDisabledTexture; // неактивная поверхность
    private Texture mEnterNuberUnpressedTexture; // текстура кнопки ввода
    private Texture mEnterNuberPressedTexture; // текстура нажатой кнопки ввода
    private Texture mSelectContactUnpressedTexture; // кнопка выбора контакта текстура unpressed
    private Texture mSelectContactPressedTexture; // кнопка выбора контакта текстура pressed
    private Texture mEnterNumberButtonsPanelBackgroundTexture; // подложка панели кнопок
    private Texture mInfoUnpressedTexture; // текстура кнопки информации
    private Texture mInfoPressedTexture; // текстура нажатой кнопки информации
    private Texture mSettingsUnpressedTexture; // Кнопка настроек
    private Texture mSettingsPressedTexture; // текстура кнопки настроек
    private Button mInfoButton; // кнопка информации
    private Button mSettingsButton; // кнопка настроек
    private CharacterView mCharacterView;
    protected LabelUpdateFont mNumberLabel;

    // Панель кнопок ввода
    protected Group mEnterNumberButtonsPanel; // панель кнопок ввода
    // Кнопка ввода номера
    private Button mEnterNumberButton; // кнопка ввода
    // Фон для кнопки ввода
    private Button mEnterNumberButtonsPanelBackground;
    // Кнопка выбора контакта
    private Button mSelectContactButton;
    // Маленький вид баланса
    private SmallBalanceView mSmallBalance;
    /**
     * One help view lives for the whole screen. Its isVisible flag decides on each show() whether
     * the buttons start untouchable.
     */
    private final CallHelpView mHelpView;
    // Если открыт с экрана выбора персонажа -> флаг = true
    private static boolean openedFromCharSelectScreen = false;

    public WhereToCallScreen(Activity context) {
        // пустой список кнопок
        mButton = new ArrayList<>();

        // ссылка на активити
        mContext = context;

        // Если Build.buildType = sip
        if (Build.buildType.equals(BuildTypes.SIP)) {
            // Создание маленького вида баланса
            mSmallBalance = new SmallBalanceView();
        }

        // Создание вида помощи
        mHelpView = new CallHelpView(context);
    }

    /**
     * Every texture created here must be released in free(). show() builds its buttons from these
     * textures, so init() must run first.
     */
    @Override
    public void init() {
        super.init();
        // Текстура кнопки вызова
        mCallNowUnpressedTexture = GLTextures.getInstance().createTexture("Images/call_button.png");
        // Нажатая кнопка вызова
        mCallNowPressedTexture = GLTextures.getInstance().createTexture("Images/call_button_press.png");
        // Неактивная кнопка вызова
        mCallNowDisabledTexture = GLTextures.getInstance().createTexture("Images/call_button_disabled.png");

        // Текстура кнопки ввода номера
        mEnterNuberUnpressedTexture = GLTextures.getInstance().createTexture("Images/edit_button.png");
        // Нажатая кнопка ввода номера
        mEnterNuberPressedTexture = GLTextures.getInstance().createTexture("Images/edit_button_press.png");
        // Отображение выбора кнопки изображения телефонной книги
        mSelectContactUnpressedTexture = GLTextures.getInstance().createTexture("Images/contacts_button.png");
        // Отображение изображения нажатой кнопки телефонной книги
        mSelectContactPressedTexture = GLTextures.getInstance().createTexture("Images/contacts_button_press.png");
        // задний фон
        mEnterNumberButtonsPanelBackgroundTexture = GLTextures.getInstance().createTexture("Images/call_bg.png");

        // Отображение изображения кнопки информации
        mInfoUnpressedTexture = GLTextures.getInstance().createTexture("Images/info.png");
        // Нажатое изображение кнопки информации
        mInfoPressedTexture = GLTextures.getInstance().createTexture("Images/info_pressed.png");

        // Отображение изображения кнопки настроек
        mSettingsUnpressedTexture = GLTextures.getInstance().createTexture("Images/settings_button.png");
        // Нажатая кнопка настроек
        mSettingsPressedTexture = GLTextures.getInstance().createTexture("Images/settings_button_press.png");

        // Инициализация маленького вида баланса
        if (Build.buildType.equals(BuildTypes.SIP)) {
            // mSmallBalance exists only in SIP builds, since the constructor creates it only then.
            // Every use must sit behind this same build check.
            mSmallBalance.init();
        }
        // Инициализация вида помощи
        mHelpView.init();
    }

    // Освобождение ресурсов
    @Override
    public void free() {
        // The list matches the textures created in init(), one to one.
        super.free();
        // Освобождение текстур кнопок
        GLTextures.getInstance().disposeTexture(mCallNowUnpressedTexture); // текстуры кнопки unpressed
        GLTextures.getInstance().disposeTexture(mCallNowPressedTexture); //текстуры кнопки pressed
        GLTextures.getInstance().disposeTexture(mCallNowDisabledTexture); // неактивная поверхность
        GLTextures.getInstance().disposeTexture(mEnterNuberUnpressedTexture); // текстура кнопки ввода
        GLTextures.getInstance().disposeTexture(mEnterNuberPressedTexture); // текстура нажатой кнопки ввода
        GLTextures.getInstance().disposeTexture(mSelectContactUnpressedTexture); // кнопка выбора контакта текстура unpressed
        GLTextures.getInstance().disposeTexture(mSelectContactPressedTexture); // кнопка выбора контакта текстура pressed
        GLTextures.getInstance().disposeTexture(mEnterNumberButtonsPanelBackgroundTexture); // подложка панели кнопок
        GLTextures.getInstance().disposeTexture(mInfoUnpressedTexture); // текстура кнопки информации
        GLTextures.getInstance().disposeTexture(mInfoPressedTexture); // текстура нажатой кнопки информации
        GLTextures.getInstance().disposeTexture(mSettingsPressedTexture); // текстура кнопки настроек
        GLTextures.getInstance().disposeTexture(mSettingsUnpressedTexture); // Кнопка настроек

        // освобождение маленького вида баланса
        if (Build.buildType.equals(BuildTypes.SIP)) {
            mSmallBalance.free();
        }
        // Освобождение вида помощи
        mHelpView.free();
    }

    @Override
    public String getNavigatorLabel() {
        return mContext.getResources().getString(R.string.make_call);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Обработка родителем
        boolean res = super.touchUp(x, y, pointer, button);
        // Если помощь видна
        if (mHelpView.isVisible) {
            // Скрыть помощь
            hideHelpView();
        }
        // Возвращает результат
        return res;
    }

    // Показать
    @Override
    public void show() {
        // Actors are rebuilt on every show(), including a new CharacterView.
        super.show();
        addButtons(); // добавить кнопки
        // The panel is created before the character view and the help view because both
        // bannerShown/bannerHidden and addHelpView read its position.
        addEnterNumberButtonsPanel(167); //добавить панель ввода номера
        // новый вид персонажа
        mCharacterView = new CharacterView();
        // Включить анимацию ожидания
        mCharacterView.enableWaiting();
        // Данные текущего персонажа
        CharacterAnimationData data = VoiceChangerGame.getInstance().getCharacterDataController().getCurrentCharacterData();
        // Установить данные персонажа
        mCharacterView.setData(data);
        // Проверить, задан ли звук 0
        if (!VoiceChangerGame.getInstance().isSoundValid(SoundManager.CHAR_SELECTED)) {
            // Установить звук 0 текущего персонажа
            VoiceChangerGame.getInstance().setSound(SoundManager.CHAR_SELECTED, Characters.SELECTED_SOUND_PATHES[VoiceChangerGame.getInstance().getCharacterDataController().getCurrentCharacter()], null);
        }
        // Добавить в корень
        mRoot.addActor(mCharacterView);
        // Если номер для звонка задан
        if (CurrentCallSettings.number != null && !CurrentCallSettings.number.equals("")) {
            // Показать кнопку вызова
            mCallNowButton.visible = true;
            // Скрыть неактивную кнопку
            mCallNowDisabledButton.visible = false;
        }
        // Иначе
        else {
            // Скрыть кнопку вызова
            mCallNowButton.visible = false;
            // Показать неактивную кнопку
            mCallNowDisabledButton.visible = true;
        }
        addTopBar(); // добавить верхнюю панель
        // This must run after addButtons, the panel and addTopBar, because it reads their final
        // positions. It is added last, so it is drawn above the other actors.
        addHelpView(); // добавить вид помощи
        // Кнопки активны, только если помощь скрыта
        setButtonsTouchable(mHelpView.isVisible ? false : true);
        // Обновить UI с учетом баннера
        updateUIAccordingBanner();
    }

    @Override
    public void hide() {
        // The event fires only if no click has happened since the flag was set, because every
        // click clears the flag.
        if (isOpenedFromCharSelectScreen()) {
            FlurryAgent.logEvent("call_screen_close_no_other");
        }
        super.hide();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    // Добавить вид помощи
    private void addHelpView() {
        // если помощь видна
        if (mHelpView.isVisible) {
            mHelpView.layout(mStageWidth, mStageHeight);
            mHelpView.layoutCall(mCallNowButton.x,
                    mCallNowButton.y,
                    mCallNowButton.width,
                    mCallNowButton.height);
            // The contact and number buttons are children of the panel group, so their coordinates
            // are local. The group offset is added to get stage coordinates.
            mHelpView.layoutContacts(mEnterNumberButtonsPanel.x + mSelectContactButton.x,
                    mEnterNumberButtonsPanel.y + mSelectContactButton.y,
                    mSelectContactButton.width, mSelectContactButton.height);
            mHelpView.layoutNumber(mEnterNumberButtonsPanel.x + mEnterNumberButton.x,
                    mEnterNumberButtonsPanel.y + mEnterNumberButton.y,
                    mEnterNumberButton.width, mEnterNumberButton.height);
            mHelpView.layoutSettings(mSettingsButton.x, mSettingsButton.y,
                    mSettingsButton.width, mSettingsButton.height);

            // Если сборка сип
            if (Build.buildType.equals(BuildTypes.SIP)) {
                mHelpView.layoutCoins(mSmallBalance.x, mSmallBalance.y,
                        mSmallBalance.width, mSmallBalance.height);
            }

            // добавить в корень вид помощи
            mRoot.addActor(mHelpView);
        }
    }

    // добавить основные кнопки для работы
    private void addButtons() {
        // отображение кнопки
        mCallNowButton = new Button(new TextureRegion(mCallNowUnpressedTexture), new TextureRegion(mCallNowPressedTexture));
        // позиция х
        mCallNowButton.x = mLimitWidth / 2 - (mCallNowButton.width / 2) - 2;
        // позиция у
        mCallNowButton.y = 7;


        // слушатель
        mCallNowButton.setClickListener(this);
        // касание запрещено, пока видна помощь
        mCallNowButton.touchable = mHelpView.isVisible ? false : true;

        // добавить кнопку в корень
        mRoot.addActor(mCallNowButton);

        // Неактивная кнопка вызова
        // текстура
        mCallNowDisabledButton = new Image(mCallNowDisabledTexture);
        // ширина = предпочтительной ширине кнопки вызова
        mCallNowDisabledButton.width = mCallNowButton.getPrefWidth();
        // высота = предпочтительной высоте кнопки вызова
        mCallNowDisabledButton.height = mCallNowButton.getPrefHeight();
        // позиция х
        mCallNowDisabledButton.x = mLimitWidth / 2 - (mCallNowButton.width / 2) - 2;
        //позиция у
        mCallNowDisabledButton.y = 7;

        // добавление к корню
        // The disabled image covers the same spot as the call button and is added after it, so it
        // is drawn on top. show() makes exactly one of the two visible.
        mRoot.addActor(mCallNowDisabledButton);
    }

    // добавляет панель
    private void addEnterNumberButtonsPanel(float bottomPosition) {
        // фон панели
        mEnterNumberButtonsPanelBackground = new Button(new TextureRegion(mEnterNumberButtonsPanelBackgroundTexture));
        // позиция по х
        mEnterNumberButtonsPanelBackground.x = mLimitWidth / 2 - mEnterNumberButtonsPanelBackground.width / 2;
        // позиция у
        mEnterNumberButtonsPanelBackground.y = 5;

        // слушатель
        mEnterNumberButtonsPanelBackground.setClickListener(this);


        // Панель кнопок ввода
        mEnterNumberButtonsPanel = new Group();
        // позиция х
        mEnterNumberButtonsPanel.x = 0f;
        // позиция у
        mEnterNumberButtonsPanel.y = bottomPosition;
        // ширина панели = ширина экрана
        mEnterNumberButtonsPanel.width = mStageWidth;
        // высота панели = высоте фона
        mEnterNumberButtonsPanel.height = mEnterNumberButtonsPanelBackground.height;

        // Кнопка выбора контакта
        // отображение
        mSelectContactButton = new Button(new TextureRegion(mSelectContactUnpressedTexture), new TextureRegion(mSelectContactPressedTexture));
        // позиция х
        mSelectContactButton.x = 4;
        // позиция у
        mSelectContactButton.y = (mSelectContactButton.height / 2) - mEnterNumberButtonsPanelBackground.height / 2 + 13;
        // слушатель
        mSelectContactButton.setClickListener(this);


        // ручной ввод номера телефона
        // отображение
        mEnterNumberButton = new Button(new TextureRegion(mEnterNuberUnpressedTexture), new TextureRegion(mEnterNuberPressedTexture));
        // позиция х
        mEnterNumberButton.x = mLimitWidth - mEnterNumberButton.width - 2;
        // позиция у
        mEnterNumberButton.y = (mEnterNumberButton.height / 2) - mEnterNumberButtonsPanelBackground.height / 2 + 13;

        // слушатель
        mEnterNumberButton.setClickListener(this);


        //  надпись номер телефона
        mNumberLabel = new LabelUpdateFont((CurrentCallSettings.callText != null && !CurrentCallSettings.callText.equals("")) ? CurrentCallSettings.callText : CurrentCallSettings.number, GLFonts.ENTER_NUMBER, mLimitWidth);
        // позиция х
        mNumberLabel.x = (mLimitWidth - mNumberLabel.width) / 2;
        // позиция у
        mNumberLabel.y = ((mEnterNumberButtonsPanel.height - mNumberLabel.height) / 2) + 13;

        // Добавить актера на панель ввода
        mEnterNumberButtonsPanel.addActor(mEnterNumberButtonsPanelBackground);
        // The background is added first, so the label and buttons are drawn over it.
        mEnterNumberButtonsPanel.addActor(mNumberLabel);
        mEnterNumberButtonsPanel.addActor(mEnterNumberButton);
        mEnterNumberButtonsPanel.addActor(mSelectContactButton);
        // добавить панель в корень
        mRoot.addActor(mEnterNumberButtonsPanel);
    }

    // добавить верхнюю панель
    private void addTopBar() {
        // Если сборка сип
        if (Build.buildType.equals(BuildTypes.SIP)) {
            // разметка вида баланса
            mSmallBalance.layout();
        }

        // изображение кнопки информации (не нажатое изображение)
        mInfoButton = new Button(new TextureRegion(mInfoUnpressedTexture), new TextureRegion(mInfoPressedTexture));
        // слушатель
        mInfoButton.setClickListener(this);
        // касание запрещено, пока видна помощь
        mInfoButton.touchable = mHelpView.isVisible ? false : true;
        // позиция х
        mInfoButton.x = (mRoot.width - mInfoButton.width - 7);
        // позиция у
        mInfoButton.y = mLimitHeight - 7 - mInfoButton.height;
        //Добавить в корень
        mRoot.addActor(mInfoButton);

        // Изображение настройки кнопки
        mSettingsButton = new Button(new TextureRegion(mSettingsUnpressedTexture), new TextureRegion(mSettingsPressedTexture));
        // слушатель
        mSettingsButton.setClickListener(this);
        // касание запрещено, пока видна помощь
        mSettingsButton.touchable = mHelpView.isVisible ? false : true;
        // позиция х
        mSettingsButton.x = mRoot.width - mInfoButton.width - 14 - mSettingsButton.width;
        // позиция у
        mSettingsButton.y = mLimitHeight - 7 - mSettingsButton.height;
        // добавить в корень
        mRoot.addActor(mSettingsButton);

        // Если сборка сип
        if (Build.buildType.equals(BuildTypes.SIP)) {
            // позиция х
            mSmallBalance.x = 7;
            // позиция у
            mSmallBalance.y = mLimitHeight - 7 - mSmallBalance.height;
            // добавить в корень
            mRoot.addActor(mSmallBalance);
            // слушатель для вида баланса
            mSmallBalance.setOnClickListener(new ClickListener() {

                @Override
                public void click(Actor actor, float x, float y) {
                    // The click sound plays before the switch to the balance screen.
                    FlurryAgent.logEvent("call_screen_ballance");
                    clickSound();
                    // Credits is also the screen opened from the no-minutes dialog.
                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CREDITS_ID);
                }
            });
        }
    }

    // с учетом скрытого баннера
    @Override
    public void bannerHidden() {
        super.bannerHidden();

        // Banner callbacks can arrive before show() has built the actors, so each one is checked
        // for null. The panel is used unchecked here; show() always creates it before
        // mCharacterView.
        if (mRoot != null) {
            if (mInfoButton != null) {
                mInfoButton.y = mLimitHeight - 7 - mInfoButton.height;
            }
            if (mSettingsButton != null) {
                mSettingsButton.y = mLimitHeight - 7 - mSettingsButton.height;
            }
            if (mSmallBalance != null) {
                mSmallBalance.y = mLimitHeight - 7 - mSmallBalance.height;
            }
            if (mCharacterView != null) {
                // The character's bottom edge sits 90 units below the top of the number panel, so
                // the two overlap. The view is scaled to fill the space from there up to
                // mLimitHeight. For example, with a panel at y 167 and height 100, and
                // mLimitHeight 800, bottom is 177 and scale is 623 / height.
                float bottom = (mEnterNumberButtonsPanel.y + mEnterNumberButtonsPanel.height - 90);
                float top = mLimitHeight;
                float scale = (top - bottom) / mCharacterView.height;
                mCharacterView.scaleX = scale;
                mCharacterView.scaleY = scale;
                mCharacterView.y = bottom;
                // Centring uses the scaled width, because the scale changes the drawn size and not
                // width.
                mCharacterView.x = (mStageWidth - mCharacterView.width * mCharacterView.scaleX) / 2;
            }
        }
    }

    // с учетом показанного баннера
    @Override
    public void bannerShown() {
        super.bannerShown();

        if (mRoot != null) {
            if (mInfoButton != null) {
                // With the banner shown, the top-bar items sit directly under the banner, without
                // the 7-unit margin used when it is hidden.
                mInfoButton.y = mLimitHeight - mInfoButton.height - getBannerHeight();
            }
            if (mSettingsButton != null) {
                mSettingsButton.y = mLimitHeight - mSettingsButton.height - getBannerHeight();
            }
            if (mSmallBalance != null) {
                mSmallBalance.y = mLimitHeight - mSmallBalance.height - getBannerHeight();
            }
            if (mCharacterView != null) {
                float bottom = mEnterNumberButtonsPanel.y + mEnterNumberButtonsPanel.height - 90;
                // With a banner, the top limit drops by the banner height, so the character
                // shrinks and does not slide under it.
                float top = mLimitHeight - getBannerHeight();
                float scale = (top - bottom) / mCharacterView.height;
                mCharacterView.scaleX = scale;
                mCharacterView.scaleY = scale;
                mCharacterView.y = bottom;
                mCharacterView.x = (mStageWidth - mCharacterView.width * mCharacterView.scaleX) / 2;
            }
        }
    }

    // Звонок в SIP-сборке
    private void makeSipCall() {
        FlurryAgent.logEvent("call_screen_call_now");

        // Если есть минуты
        if (BalanceView.getAvailableMinutes() > 0) {
            // Проверяю правильность номера
            String number = PhoneNumberHelper.validateNumber(
                    VoiceChangerGame.getInstance().getMainActivity(),
                    CurrentCallSettings.number,
                    VoiceChangerGame.getInstance().getMainActivity().
                            getString(R.string.no_server_unlim).equals("0"));
            // Если номер содержит ошибку
            if (number.equals("ErrorFormat")) {
                VoiceChangerGame.getInstance().showDialog(
                        mContext.getResources().getString(R.string.error_wrong_number_format),
                        mContext.getResources().getString(R.string.confirmation_code_dialog_yes),
                        new DialogListener() {

                            @Override
                            public void run() {
                                Gdx.app.postRunnable(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The dial-number screen is the same one opened for
                                        // manual number entry, so the user can correct it.
                                        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_DIAL_NUMBER_ID);
                                    }
                                });

                            }
                        }, null, null);
            }
            // В остальных случаях
            else {
                // Если есть интернет
                if (Helper.isOnline(mContext)) {
                    // The SIP call screen opens only when online. Offline, the user gets a dialog whose
                    // button does nothing.
                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SIP_CALL_ID);
                }
                // Иначе
                else {
                    // Показать диалог
                    VoiceChangerGame.getInstance().showDialog(
                            mContext.getResources().getString(R.string.no_internet),
                            mContext.getResources().getString(R.string.confirmation_code_dialog_yes),
                            new DialogListener() {

                                @Override
                                public void run() {
                                }
                            }, null, null);
                }
            }
        } else {
            DialogListener posRunnable = new DialogListener() {

                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            // The flag is set before the screen switch so the credits screen knows
                            // where to return.
                            CreditsScreen.returnToWhereToCall = true;
                            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CREDITS_ID);
                        }
                    });
                }
            };
            DialogListener negRunnable = new DialogListener() {

                @Override
                public void run() {
                }
            };
            VoiceChangerGame
                    .getInstance()
                    .getMainActivity()
                    .showDialog(mContext.getString(R.string.dialog_no_minutes_message),
                            mContext.getString(R.string.exit_dialog_pos_button_text), posRunnable,
                            mContext.getString(R.string.exit_dialog_neg_button_text), negRunnable, true, false, true);
        }
    }

    // Звонок через телефонную сеть
    private void makeIviarCall() {
        // флаг первого вызова
        final SharedPreferences prefs = VoiceChangerGame.getInstance().getMainActivity().getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
        // The "first_call" flag defaults to false and is set to true only when the cost dialog is
        // confirmed. The "blocked" check is reached only after that confirmation.
        boolean isFirstCall = prefs.getBoolean("first_call", false);
        if (!isFirstCall) {
            createFirstCallDialog();
        }
        // Если заблокирован
        else if (prefs.getBoolean("blocked", false)) {
            UpdateHelper.getInstance(VoiceChangerGame.getInstance().getMainActivity()).createUpdateDialog(mContext);
        }
        // Если все норм
        else {
            makeCall();
        }
    }

    // Диалог первого вызова
    private void createFirstCallDialog() {
        // Цена звонка
        Long callCost = ParamsHelper.getCallCost(mContext);
        // номер телефона
        String phoneNumber = ParamsHelper.getPhoneNumberForShow(mContext);
        // Null is turned into an empty string because String.replace throws NullPointerException
        // on a null replacement.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        // Валюта
        String currency = ParamsHelper.getCurrency(mContext);
        if (currency == null) {
            currency = "";
        }

        // callCost counts hundredths of the currency unit. For example, 1550 becomes 15.5 and is
        // shown as "15.50". DecimalFormat uses the default locale, so the decimal separator may be
        // a comma.
        float fCallCost = ((float) callCost) / 100;
        DecimalFormat format = new DecimalFormat("0.00");
        String costString = format.format(fCallCost);
        SharedPreferences prefs = VoiceChangerGame.getInstance().getMainActivity().getSharedPreferences("voicechanger", Context.MODE_PRIVATE);

        // Информация о сети мобильной связи (Оператор, интернет и т.д)
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);


        String message = mContext.getString(R.string.first_call_alert);
        // The alert string must hold the {#phone#}, {#currency#} and {#price#} placeholders. A
        // placeholder that is missing is simply not replaced.
        message = message.replace("{#phone#}", phoneNumber).replace("{#currency#}", currency).replace("{#price#}", costString);
        VoiceChangerGame.getInstance().showDialog(message, mContext.getResources().getString(R.string.confirmation_code_dialog_yes), new DialogListener() {

            @Override
            public void run() {
                // The work is posted to the libGDX render thread, because screen and preference
                // changes from the dialog callback must not touch scene state off that thread.
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("first_call", true);
                        // commit() writes the flag synchronously before makeCall(), so the next
                        // tap on the call button skips the cost dialog.
                        editor.commit();
                        makeCall();
                    }
                });
            }
        }, mContext.getResources().getString(R.string.confirmation_code_dialog_no), new DialogListener() {

            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        });


    }

    // Звонок через номер сервиса
    private void makeCall() {

        // Номер сервиса
        String number = ParamsHelper.getPhoneNumber(mContext);
        // Если номера для страны нет
        if (number == null) {

            // Without a service number for the country, no call is placed and the dialog only
            // informs the user.
            VoiceChangerGame.getInstance().showDialog(
                    mContext.getResources().getString(R.string.no_service_country),
                    mContext.getResources().getString(R.string.confirmation_code_dialog_yes),
                    new DialogListener() {

                        @Override
                        public void run() {
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });
                        }
                    }, null, null);
        }

        // Иначе проверяем номер

        else {

            // The raw number is kept for analytics before validation replaces it.
            String processedNumber = CurrentCallSettings.number;
            String notProcessedNumber = processedNumber;


            // Интент вызова
            Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
            // Проверяю правильность номера
            processedNumber = PhoneNumberHelper.validateNumber(mContext, processedNumber);
            // Если содержит ошибку
            if (processedNumber.equalsIgnoreCase("ErrorFormat")) {

                VoiceChangerGame.getInstance().showDialog(
                        mContext.getResources().getString(R.string.error_wrong_number_format),
                        mContext.getResources().getString(R.string.confirmation_code_dialog_yes),
                        new DialogListener() {

                            @Override
                            public void run() {
                                Gdx.app.postRunnable(new Runnable() {

                                    @Override
                                    public void run() {
                                        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_DIAL_NUMBER_ID);
                                    }
                                });
                            }
                        }, null, null);
            } else {
                // Оставить только цифры
                processedNumber = processedNumber.replaceAll("[^\\d]", "");

                // код выбранного персонажа
                String selectID = Characters.CHARACTER_CALL_IDS[AuthorizationCurrent.loadLastSelectedCharecterId()];
                // Набираемая строка с кодами
                final String dialStr = "tel:" + number + "," + ParamsHelper.getChannelCode(mContext) + "*" + selectID + "*0*"
                        + processedNumber + "*";
                // установить набираемый номер
                callIntent.setData(Uri.parse(dialStr));

                // flurry log
                Map<String, String> flurryParams = new HashMap<String, String>();
                // presetCode is the character code built into the dial URI. For example, with
                // service number N, channel code C, character code S and digits 12345, the URI is
                // tel:N,C*S*0*12345*. The comma keeps the later part out of the number that is
                // dialled first.
                flurryParams.put("presetCode", selectID);
                // The logged dial string is the complete URI passed to the call intent.
                flurryParams.put("dial", dialStr);
                // phone_clear holds only the digits that were dialled. phone holds the number as
                // the user entered it.
                flurryParams.put("phone_clear", processedNumber);
                flurryParams.put("phone", notProcessedNumber);
                // Both language values come from the device's default locale at the moment of the
                // call.
                flurryParams.put("language", Locale.getDefault().getDisplayLanguage());
                flurryParams.put("languageCode", Locale.getDefault().getLanguage());
                // The event is logged before startActivity, so it is recorded even if the call
                // activity fails to start.
                FlurryAgent.logEvent("log: call", flurryParams);

                // начать вызов
                mContext.startActivity(callIntent);
            }
        }
    }

    // Обработка нажатий
    @Override
    public void click(Actor actor, float x, float y) {
        // Сбросить флаг открытия с экрана выбора персонажа
        setOpenedFromCharSelectScreen(false);

        // кнопки из списка
        if (mButton.contains(actor)) {
            super.click(null, x, y);
        } else {
            // The base class handles the click first. The branches below then dispatch on which
            // actor was clicked.
            super.click(actor, x, y);

            // Вызов
            if (mCallNowButton.equals(actor)) {
                // A SIP build bills from in-app minutes. Other builds dial through the service
                // number over the phone network.
                if (Build.buildType.equals(BuildTypes.SIP)) {
                    makeSipCall();
                } else {
                    makeIviarCall();
                }
            }

            // Нажата кнопка информации
            else if (mInfoButton.equals(actor)) {
                FlurryAgent.logEvent("call_screen_info");
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_INFO_ID);
            }
            // Нажата кнопка настроек
            else if (mSettingsButton.equals(actor)) {
                FlurryAgent.logEvent("char_screen_settings");
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SETTINGS_ID);
            }

            // Если кнопка ручного ввода
            else if (mEnterNumberButton.equals(actor)) {
                FlurryAgent.logEvent("call_screen_number");
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_DIAL_NUMBER_ID);
            }
            // Фон панели
            else if (mEnterNumberButtonsPanelBackground.equals(actor)) {
                FlurryAgent.logEvent("call_screen_panel");
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_DIAL_NUMBER_ID);
            }
            // если контакты
            else if (mSelectContactButton.equals(actor)) {
                FlurryAgent.logEvent("call_screen_contacts");

                ContactsScreen.ContactsListener listener = new ContactsScreen.ContactsListener() {
                    // при клике на контакт
                    @Override
                    public void onContactClick(Contact contact) {
                        // если контакт android
                        if (contact instanceof AndroidContact) {
                            // Only Android contacts set the number and name. Other contact types
                            // leave the settings unchanged and stay on the contacts screen.
                            AndroidContact androidContact = (AndroidContact) contact;
                            // номер текущего звонка = номер контакта
                            CurrentCallSettings.number = androidContact.getNumber();
                            // имя текущего звонка = имени
                            CurrentCallSettings.callText = androidContact.getName();
                            // добавить в рабочую очередь
                            VoiceChangerGame.getInstance().addToQueue(new Runnable() {

                                // The screen switch is queued and not done inline, so it runs
                                // after the contacts callback returns.
                                @Override
                                public void run() {
                                    // показать экран 11
                                    VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID);
                                }
                            });
                        }
                    }

                    // при выходе
                    @Override
                    public void onBackPressed() {
                        // показать экран 11
                        VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID);
                    }

                    // режим списка контактов
                    @Override
                    public int getMode() {
                        return ContactsScreen.MODE_ANDROID;
                    }
                };
                // показать экран контактов
                VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CONTACTS_ID, listener);
            }
        }
    }

    @Override
    protected String getSpentFlurryId() {
        return "call_screen_spent_time";
    }

    // BackKey
    @Override
    public boolean backKeyPressed() {
        // если помощь видима - спрятать вид помощи
        if (mHelpView.isVisible) {
            // The first back press only closes the help. A second one leaves for the character screen.
            // Returning true consumes the key either way.
            hideHelpView();
        }
        // иначе показать экран 8
        else {
            VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CHAR_SELECT_ID);
        }
        // возвращаем истину
        return true;
    }

    // спрятать вид помощи
    private void hideHelpView() {
        // спрячь
        mHelpView.hide();
        // и удалить актер из корня
        mRoot.removeActor(mHelpView);
        // установить группу кнопок для касания
        setButtonsTouchable(true);
    }

    /**
     * The panel background is not in this list, so its touchable flag is left unchanged.
     */
    private void setButtonsTouchable(boolean touchable) {
        mInfoButton.touchable = touchable;
        mSettingsButton.touchable = touchable;
        mCallNowButton.touchable = touchable;
        if (Build.buildType.equals(BuildTypes.SIP)) {
            // In non-SIP builds mSmallBalance is null, so this guard is required.
            mSmallBalance.touchable = touchable;
        }
        mEnterNumberButton.touchable = touchable;
        mSelectContactButton.touchable = touchable;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Every touch-down is logged, even those that hit no button.
        FlurryAgent.logEvent("call_screen_screen_touch");
        return super.touchDown(x, y, pointer, button);
    }

    /**
     * This screen takes no action on tongue events. The empty bodies only satisfy the listener
     * interface.
     */
    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public void onDrag(float diff) {

    }

    @Override
    public void onClick(float x, float y, float diff) {

    }

    public CharacterView getCharacterView() {
        return mCharacterView;
    }

    /**
     * The flag is static, so it is shared by all instances and outlives any single show or hide.
     */
    public static boolean isOpenedFromCharSelectScreen() {
        return openedFromCharSelectScreen;
    }

    public static void setOpenedFromCharSelectScreen(boolean openedFromCharSelectScreen) {
        WhereToCallScreen.openedFromCharSelectScreen = openedFromCharSelectScreen;
    }
}
