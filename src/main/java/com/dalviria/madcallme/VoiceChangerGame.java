/*
 * Central libGDX game object that owns one instance of every app screen and switches between them
 * by integer id. It also forwards activity lifecycle, dialog, progress and sound calls to the
 * MainActivity it was built with. create() builds all screens up front and starts on the splash
 * screen. showScreen maps an id plus optional parameters onto the matching screen, then removes
 * the old screen's Android UI. Work from other threads is handed to the render thread through a
 * concurrent queue that is drained after each frame. retrieveVideoModel shows the progress screen,
 * asks the network module to create a video for the current character, and caches the parsed
 * result until clearRecordedVideo resets it.
 */
package com.dalviria.madcallme;

import android.app.Dialog;
import android.media.SoundPool;

import com.badlogic.gdx.Game;
import com.dalviria.madcallme.network.NetworkModule;
import com.dalviria.madcallme.network.media.ResponseVideo;
import com.dalviria.madcallme.network.model.ResponseVideoModel;
import com.dalviria.madcallme.screens.AbstractScreen;
import com.dalviria.madcallme.screens.DialNumberScreen;
import com.dalviria.madcallme.screens.InfoScreen;
import com.dalviria.madcallme.screens.MyNumberConfirmPhoneScreen;
import com.dalviria.madcallme.screens.MyPhoneScreen;
import com.dalviria.madcallme.screens.PlayScreen;
import com.dalviria.madcallme.screens.PostMessageScreen;
import com.dalviria.madcallme.screens.ProgressScreen;
import com.dalviria.madcallme.screens.RecordScreen;
import com.dalviria.madcallme.screens.SelectMethodScreen;
import com.dalviria.madcallme.screens.SendScreen;
import com.dalviria.madcallme.screens.SettingsScreen;
import com.dalviria.madcallme.screens.ShareScreen;
import com.dalviria.madcallme.screens.SplashScreen;
import com.dalviria.madcallme.screens.character.CharSelectScreen;
import com.dalviria.madcallme.screens.character.CharacterDataController;
import com.dalviria.madcallme.screens.character.CharacterView;
import com.dalviria.madcallme.screens.character.Characters;
import com.dalviria.madcallme.screens.contacts.ContactsScreen;
import com.dalviria.madcallme.screens.contacts.FacebookContact;
import com.dalviria.madcallme.screens.credits.CreditsScreen;
import com.dalviria.madcallme.screens.sipcall.CurrentCallSettings;
import com.dalviria.madcallme.screens.sipcall.SipCallScreen;
import com.dalviria.madcallme.screens.sipcall.WhereToCallScreen;
import com.dalviria.madcallme.screens.view.BalanceView;
import com.dalviria.madcallme.utils.PhoneNumberHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public final class VoiceChangerGame extends Game {

	public static final int SCREEN_HEIGHT = 800;
	public static final int SCREEN_WIDTH = 480;

	/**
	 * Ids accepted by showScreen, each mapped to one screen field in its switch. The value passed
	 * is kept in mCurrentScreenID, so screens opened with a back target can return to it.
	 */
	public static final int SCREEN_SHARE_ID = 0;
	public static final int SCREEN_SEND_ID = 1;
	public static final int SCREEN_SELECT_METHOD_ID = 2;
	public static final int SCREEN_SIP_CALL_ID = 3;
	public static final int SCREEN_CONTACTS_ID = 4;
	public static final int SCREEN_DIAL_NUMBER_ID = 5;
	public static final int SCREEN_PLAY_ID = 6;
	public static final int SCREEN_RECORD_ID = 7;
	public static final int SCREEN_CHAR_SELECT_ID = 8;
	public static final int SCREEN_MY_PHONE_ID = 9;
	public static final int SCREEN_PROGRESS_ID = 10;
	public static final int SCREEN_WHERE_TO_CALL_ID = 11;
	public static final int SCREEN_MY_NUMBER_CONFIRM_PHONE_ID = 12;
	public static final int SCREEN_CREDITS_ID = 13;
	public static final int SCREEN_POST_MESSAGE_ID = 14;
	public static final int SCREEN_INFO_ID = 15;
	public static final int SCREEN_SETTINGS_ID = 16;

	/**
	 * Id last passed to showScreen. It starts as the character select id, although create() shows
	 * the splash screen, which has no id of its own.
	 */
	private int mCurrentScreenID = SCREEN_CHAR_SELECT_ID;

	/**
	 * Set by onActivityStart, cleared by onActivityStop and read through isActive.
	 */
	private boolean mIsActive;

	private SplashScreen mSplashScreen;
	private ShareScreen mShareScreen;
	private SendScreen mSendScreen;
	private SelectMethodScreen mSelectMethodScreen;
	private SipCallScreen mCallScreen;
	private ContactsScreen mContactsScreen;
	private DialNumberScreen mDialNumberScreen;
	private PlayScreen mPlayScreen;
	private RecordScreen mRecordScreen;
	private CharSelectScreen mCharSelectScreen;
	private MyPhoneScreen mMyPhoneScreen;
	private ProgressScreen mProgressScreen;
	private WhereToCallScreen mWhereToCallScreen;
	private MyNumberConfirmPhoneScreen mMyNumberConfirmPhoneScreen;
	private CreditsScreen mCreditsScreen;
	private PostMessageScreen mPostMessageScreen;
	private InfoScreen mInfoScreen;
	private SettingsScreen mSettingsScreen;

	/**
	 * Single shared instance, created on the first getInstance call that passes a non-null
	 * activity and cleared by delete().
	 */
	private static VoiceChangerGame instance = null;

	private final MainActivity mActivity;
	/**
	 * True while a request started by retrieveVideoModel is still wanted. clearRecordedVideo and
	 * backing out of the progress screen clear it, after which late network replies are ignored.
	 */
	private boolean mIsNeedToRetrieveVideoModel;
	/**
	 * Parsed result of the last accepted video request, null until one arrives. While it is null,
	 * showScreen will not open the post message screen.
	 */
	private ResponseVideoModel mVideoModel;
	private final CharacterDataController mCharacterDataController;

	/**
	 * Runnables posted from any thread with addToQueue and run on the render thread at the end of
	 * each render() call.
	 */
	private final ConcurrentLinkedQueue<Runnable> mQueue;
	
	/**
	 * Drops the cached video and stops waiting on any pending request, so a late response is not
	 * stored and the next retrieveVideoModel starts fresh.
	 */
	public void clearRecordedVideo() {
		mIsNeedToRetrieveVideoModel = false;
		mVideoModel = null;
	}

	private VoiceChangerGame(final MainActivity activity) {
		super();
		mActivity = activity;
		mCharacterDataController = new CharacterDataController();
		mQueue = new ConcurrentLinkedQueue<Runnable>();
	}

	/**
	 * The activity is used only when the instance is first created; later calls return the
	 * existing instance and ignore the argument. Calling with null before creation throws
	 * IllegalStateException.
	 */
	public static VoiceChangerGame getInstance(final MainActivity activity) {
		if (instance == null) {
			if (activity == null) {
				throw new IllegalStateException(
						"context cannot be null on first call of VoiceChangerGame.getInstance");
			}
			instance = new VoiceChangerGame(activity);
		}
		return instance;
	}

	/**
	 * Works only after getInstance(activity) has created the instance; before that it throws.
	 */
	public static VoiceChangerGame getInstance() {
		return getInstance(null);
	}

	public int getCurrentScreenId() {
		return mCurrentScreenID;
	}

	/**
	 * After this, the next getInstance call must pass an activity again to build a new game.
	 */
	public static void delete() {
		instance = null;
	}

	@Override
	public void create() {

		// Character data is created before any screen is built.
		mCharacterDataController.create();

		mShareScreen = new ShareScreen(mActivity);
		mSendScreen = new SendScreen(mActivity);
		mSelectMethodScreen = new SelectMethodScreen(mActivity);
		mCallScreen = new SipCallScreen(mActivity);
		mContactsScreen = new ContactsScreen(mActivity);
		mDialNumberScreen = new DialNumberScreen(mActivity);
		mPlayScreen = new PlayScreen(mActivity);
		mRecordScreen = new RecordScreen(mActivity);
		mCharSelectScreen = new CharSelectScreen(mActivity);
		mMyPhoneScreen = new MyPhoneScreen(mActivity);
		mProgressScreen = new ProgressScreen(mActivity);
		mWhereToCallScreen = new WhereToCallScreen(mActivity);
		mMyNumberConfirmPhoneScreen = new MyNumberConfirmPhoneScreen(mActivity);
		mCreditsScreen = new CreditsScreen(mActivity);
		mPostMessageScreen = new PostMessageScreen(mActivity);
		mInfoScreen = new InfoScreen(mActivity);
		mSettingsScreen = new SettingsScreen(mActivity);
		
		// Every screen object is built once here and kept; showScreen swaps between these same
		// objects rather than creating new ones.
		mSplashScreen = new SplashScreen(mActivity);

		setScreen(mSplashScreen);

		if (Build.buildType.equals(BuildTypes.SIP)) {
		}
	}

	@Override
	public void dispose() {
		// Releases the shared font and texture singletons and the character data.
		GLFonts.getInstance().dispose();
		GLTextures.getInstance().dispose();
		mCharacterDataController.dispose();
	}

	@Override
	public void render() {
		// super.render() draws the current screen first, then queued runnables run on the same GL
		// thread. A screen switch posted from another thread therefore takes effect before the
		// next frame. Runnables added while the loop drains are run in the same pass.
		super.render();

		Runnable r;
		while ((r = mQueue.poll()) != null) {
			r.run();
		}

		handleSMNotification();
	}

	public MainActivity getMainActivity() {
		return mActivity;
	}

	/**
	 * Hands work to the render thread from any thread; the runnable runs after the next frame is
	 * drawn.
	 */
	public void addToQueue(Runnable r) {
		mQueue.add(r);
	}

	/**
	 * Applies any parameters the target screen takes, then switches to it. The id is recorded even
	 * when a case declines to switch, such as contacts or progress called with no parameters, or
	 * post message with no cached video. An unknown id leaves the screen as it is but still
	 * records the id.
	 */
	public void showScreen(final int screenID, Object... params) {
		// This static flag on BalanceView is set to true on every navigation.
		BalanceView.updateAvailableMinutesForse = true;
		// Captured before switching so its Android UI can be removed once the new screen is in
		// place.
		final AbstractScreen lastScreen = (AbstractScreen) getScreen();
		switch (screenID) {
			case SCREEN_SHARE_ID:
				setScreen(mShareScreen);
				break;
			case SCREEN_SEND_ID:
				setScreen(mSendScreen);
				break;
			case SCREEN_SELECT_METHOD_ID:
				setScreen(mSelectMethodScreen);
				break;
			case SCREEN_SIP_CALL_ID:
				setScreen(mCallScreen);
				break;
			case SCREEN_CONTACTS_ID:
				// Requires at least one parameter, otherwise the screen is not shown. A listener
				// in params[0] replaces the screen's listener; any other object keeps the current
				// one. The progress case below follows the same rule.
				if (params.length >= 1) {
					if (params[0] instanceof ContactsScreen.ContactsListener) {
						ContactsScreen.ContactsListener listener = (ContactsScreen.ContactsListener) params[0];
						mContactsScreen.setListener(listener);
					}
					setScreen(mContactsScreen);
				}
				break;
			case SCREEN_DIAL_NUMBER_ID: {
				// Validates the number held in CurrentCallSettings, passing true as the last
				// argument when the no_server_unlim string resource equals "0". If validation
				// returns the marker "ErrorFormat", the cleaned raw phone from CurrentCallSettings
				// is shown instead.
				String encodedNum = PhoneNumberHelper.validateNumber(mActivity, CurrentCallSettings.number, getInstance().getMainActivity().getString(R.string.no_server_unlim).equals("0"));
				String number = encodedNum.equals("ErrorFormat") ? CurrentCallSettings.getClearPhone() : encodedNum;
				mDialNumberScreen.setNumber(number);
				setScreen(mDialNumberScreen);
				break;
			}
			case SCREEN_PLAY_ID:
				setScreen(mPlayScreen);
				break;
			case SCREEN_RECORD_ID:
				setScreen(mRecordScreen);
				break;
			case SCREEN_CHAR_SELECT_ID:
				setScreen(mCharSelectScreen);
				break;
			case SCREEN_MY_PHONE_ID:
				setScreen(mMyPhoneScreen);
				break;
			case SCREEN_PROGRESS_ID:
				if (params.length >= 1) {
					if (params[0] instanceof ProgressScreen.ProgressListener) {
						ProgressScreen.ProgressListener listener = (ProgressScreen.ProgressListener) params[0];
						mProgressScreen.setListener(listener);
					}
					setScreen(mProgressScreen);
				}
				break;
			case SCREEN_WHERE_TO_CALL_ID:
				setScreen(mWhereToCallScreen);
				break;
			case SCREEN_MY_NUMBER_CONFIRM_PHONE_ID:
				// The back target is applied only when exactly one Integer is passed; otherwise
				// the screen keeps its previous back target.
				if (params.length == 1 && params[0] instanceof Integer) {
					mMyNumberConfirmPhoneScreen.setBackScreen((Integer)params[0]);
				}
				setScreen(mMyNumberConfirmPhoneScreen);
				break;
			case SCREEN_CREDITS_ID:
				// Reads the id before it is overwritten below, so credits returns to the screen
				// that opened it. Info and settings do the same.
				mCreditsScreen.setBackScreenId(mCurrentScreenID);
				setScreen(mCreditsScreen);
				break;
			case SCREEN_POST_MESSAGE_ID:
				// Opens only when a video is cached and at least one parameter is given. params[0]
				// as an Integer sets the mode. The contact is reset to null each time before an
				// optional contact in params[1] sets it, so showScreen(SCREEN_POST_MESSAGE_ID,
				// mode) never reuses an earlier contact.
				if (mVideoModel != null) {
					if (params.length >= 1) {
						if (params[0] instanceof Integer) {
							int mode = ((Integer) params[0]);
							mPostMessageScreen.setMode(mode);
						}
						mPostMessageScreen.setContact(null);
						if (params.length >= 2 && params[1] instanceof FacebookContact) {
							FacebookContact contact = (FacebookContact) params[1];
							mPostMessageScreen.setContact(contact);
						}
						setScreen(mPostMessageScreen);
					}
				}
				break;
			case SCREEN_INFO_ID:
				mInfoScreen.setBackScreenId(mCurrentScreenID);
				setScreen(mInfoScreen);
				break;
			case SCREEN_SETTINGS_ID:
				mSettingsScreen.setBackScreenId(mCurrentScreenID);
				setScreen(mSettingsScreen);
				break;
		}
		// Stored even when no case above changed the screen.
		mCurrentScreenID = screenID;
		final AbstractScreen newScreen = (AbstractScreen) getScreen();
		// Reference comparison: showing the same screen again, or a case that did not switch,
		// keeps that screen's Android UI.
		if (lastScreen != null && newScreen != lastScreen) {
			lastScreen.removeAndroidUi();
		}
	}

	public ResponseVideoModel getVideoModel() {
		return mVideoModel;
	}

	/**
	 * Marks the request as wanted before anything else, so the callbacks below act on a reply only
	 * until the user backs out or clearRecordedVideo runs.
	 */
	public void retrieveVideoModel(final NetworkModule.NetworkMessageListener listener) {
		mIsNeedToRetrieveVideoModel = true;
		// On back press the request is abandoned and the caller's listener gets onError with a
		// null tag and code 0.
		final ProgressScreen.ProgressListener progressListener = new ProgressScreen.ProgressListener() {

			@Override
			public void onBackPressed() {
				mIsNeedToRetrieveVideoModel = false;
				listener.onError(null, 0);
			}

			@Override
			public int getMode() {
				return ProgressScreen.MODE_AUTO;
			}

			@Override
			public String getLabel() {
				return mActivity.getResources().getString(R.string.getting_video_link);
			}

			@Override
			public String getTitle() {
				return null;
			}
		};
		// The progress screen is shown through the queue so the switch runs on the render thread,
		// whatever thread calls this method.
		addToQueue(new Runnable() {
			@Override
			public void run() {
				showScreen(SCREEN_PROGRESS_ID, progressListener);
			}
		});
		// The current character index picks the video id from Characters.CHARACTER_VIDEO_IDS, and
		// the background id is that index plus one; for example, character 0 uses background 1.
		final String currentCharacterId = Characters.CHARACTER_VIDEO_IDS[mCharacterDataController.getCurrentCharacter()];
		final int characterBackgoundId = mCharacterDataController.getCurrentCharacter() + 1;
		NetworkModule.getInstance().createVideoOnMediaServer(currentCharacterId, characterBackgoundId, new NetworkModule.NetworkMessageListener() {
			@Override
			public void onResponse(final String requestTag, final JSONObject jsonResponse) {
				// The reply is parsed and stored only if it is still wanted and no model is
				// cached. Duplicate replies, or replies after back or clear, are dropped without
				// calling the listener.
				if (mIsNeedToRetrieveVideoModel && mVideoModel == null) {
					final ResponseVideo histroy = new ResponseVideo();
					histroy.parseResponse(jsonResponse);
					mVideoModel = histroy.getModel();
					if (listener != null) {
						listener.onResponse(requestTag, jsonResponse);
					}
				}
			}

			@Override
			public void onError(final String requestTag, final int errorCode) {
				// Errors are forwarded only while the request is wanted, always with code 0 to the
				// caller. The received code picks the error dialog; codes not listed show none.
				if (mIsNeedToRetrieveVideoModel && listener != null) {
					listener.onError(requestTag, 0);
					switch (errorCode) {
					case ERROR_CODE_NO_CODE:
						showErrorDialog(mActivity.getResources().getString(R.string.error_record));
						break;
					case ERROR_CODE_SERVER_UNAVAILABLE:
						showErrorDialog(mActivity.getResources().getString(R.string.error_server_failed));
						break;
					case ERROR_CODE_OUT_OF_MEMORY:
						showErrorDialog(mActivity.getResources().getString(R.string.error_record));
						break;
					}
				}
			}
		});
	}

	public CharacterDataController getCharacterDataController() {
		return mCharacterDataController;
	}

	/**
	 * Returns the character view of character select, play or record, whichever is current, and
	 * null for any other screen. A screen must already be set, because equals is called on
	 * getScreen().
	 */
	public CharacterView getCurrentCharacterView() {
		return getScreen().equals(mCharSelectScreen) ? mCharSelectScreen.getCharacterView()
				: getScreen().equals(mPlayScreen) ? mPlayScreen.getCharacterView()
				: getScreen().equals(mRecordScreen) ? mRecordScreen.getCharacterView() : null;
	}

	/**
	 * Refreshes contacts only while the contacts screen is displayed; otherwise the call does
	 * nothing.
	 */
	public void updateContacts() {
		if (getScreen().equals(mContactsScreen)) {
			mContactsScreen.updateContacts();
		}
	}

	private void handleSMNotification() {
	}

	/**
	 * Only the contacts and post message screens receive the activity back press; other screens
	 * ignore it.
	 */
	public void onActivityBackPressed() {
		if (getScreen() != null) {
			if (getScreen().equals(mContactsScreen)) {
				mContactsScreen.onActivityBackPressed();
			} else if (getScreen().equals(mPostMessageScreen)) {
				mPostMessageScreen.onActivityBackPressed();
			}
		}
	}

	/**
	 * Each lifecycle call goes only to the current screen; screens not on display get no
	 * notification.
	 */
	public void onActivityDestroy() {
		if (getScreen() != null) {
			((AbstractScreen) getScreen()).onActivityDestroy();
		}
	}

	public void onActivityResume() {
		if (getScreen() != null) {
			((AbstractScreen) getScreen()).onActivityResume();
		}
	}

	public void onActivityPause() {
		if (getScreen() != null) {
			((AbstractScreen) getScreen()).onActivityPause();
		}
	}

	public void onActivityStart() {
		if (getScreen() != null) {
			((AbstractScreen) getScreen()).onActivityStart();
		}
		// Set after the screen has been notified; onActivityStop clears it in the same order.
		mIsActive = true;
	}

	public void onActivityStop() {
		if (getScreen() != null) {
			((AbstractScreen) getScreen()).onActivityStop();
		}
		mIsActive = false;
	}

	public boolean isActive() {
		return mIsActive;
	}

	/**
	 * Defaults to a cancelable progress dialog.
	 */
	public void enableProgressDialog(final String msg) {
		enableProgressDialog(msg, true);
	}

	public void enableProgressDialog(final String msg, final boolean isCancelable) {
		mActivity.enableProgressDialog(msg, isCancelable);
	}

	public void disableProgressDialog() {
		mActivity.disableProgressDialog();
	}

	/**
	 * Error and info dialogs are identical: the message with a single ok button and no callbacks.
	 */
	public void showErrorDialog(final String msg) {
		showDialog(msg, mActivity.getResources().getString(R.string.ok), null, null, null);
	}

	public void showInfoDialog(final String msg) {
		showDialog(msg, mActivity.getResources().getString(R.string.ok), null, null, null);
	}

	/**
	 * The overloads fill in defaults of not cancelable, not editable and close on click, and all
	 * end in MainActivity.showDialog.
	 */
	public Dialog showDialog(final String message, final String positive,
			final DialogListener onPositiveRunnable, final String negative,
			final DialogListener onNegativeRunnable) {
		return showDialog(message, positive, onPositiveRunnable, negative, onNegativeRunnable,
				false, false, true);
	}

	public Dialog showDialog(final String message, final String positive,
			final DialogListener onPositiveRunnable, final String negative,
			final DialogListener onNegativeRunnable, final boolean isCancelable) {
		return showDialog(message, positive, onPositiveRunnable, negative, onNegativeRunnable,
				isCancelable, false, true);
	}

	public Dialog showDialog(final String message, final String positive,
			final DialogListener onPositiveRunnable, final String negative,
			final DialogListener onNegativeRunnable, final boolean isCancelable,
			final boolean isEditable) {
		return showDialog(message, positive, onPositiveRunnable, negative, onNegativeRunnable,
				isCancelable, isEditable, true);
	}

	public Dialog showDialog(final String message, final String positive,
			final DialogListener onPositiveRunnable, final String negative,
			final DialogListener onNegativeRunnable, final boolean isCancelable,
			final boolean isEditable, final boolean isCloseDialogOnClick) {
		return mActivity.showDialog(message,
									positive, onPositiveRunnable,
									negative, onNegativeRunnable,
									isCancelable, isEditable, isCloseDialogOnClick);
	}

	/**
	 * Sound calls are passed to the activity unchanged.
	 */
	public void playSound(int id) {
		mActivity.playSound(id);
	}

	public void stopSound(int id) {
		mActivity.stopSound(id);
	}

	public void setSound(final int index, final String assetSound, final SoundPool.OnLoadCompleteListener listener) {
		mActivity.setSound(index, assetSound, listener);
	}

	public int getSoundId(final int id) {
		return mActivity.getSoundId(id);
	}

	public boolean isSoundValid(final int id) {
		return mActivity.isSoundValid(id);
	}
}
