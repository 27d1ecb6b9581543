/*
 * Lets the user edit a message and either share it to Twitter or Facebook, or send it as a
 * Facebook chat message to one contact, as chosen by setMode (and by setContact for sending)
 * before show. The libGDX side puts a Post button in the navigator panel, while the text entry is
 * a native Android layout laid over the activity. Every change to Android views goes through
 * runOnUiThread. Clicking Post hides the keyboard and calls post. In the share modes, post shows
 * the progress screen and sends asynchronously, and a network listener later shows a result dialog
 * and goes back to the share screen. In send mode, post sends directly and goes back to the send
 * screen.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.dalviria.madcallme.DialogListener;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.network.NetworkModule;
import com.dalviria.madcallme.screens.contacts.Contact;
import com.dalviria.madcallme.screens.contacts.ContactsScreen;
import com.dalviria.madcallme.screens.contacts.FacebookContact;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.dalviria.madcallme.screens.view.MessageEditText;

import org.json.JSONObject;

public class PostMessageScreen extends AbstractBaseScreen {

	/**
	 * Chained mode values 0, 1 and 2, compared with mMode by the navigator label, by the back
	 * handling and by post.
	 */
	public static final int FACEBOOK_SHARE_MODE = 0;
	public static final int FACEBOOK_SEND_MODE = FACEBOOK_SHARE_MODE + 1;
	public static final int TWITTER_SHARE_MODE = FACEBOOK_SEND_MODE + 1;
	private Button mPostButton;
	private Texture mPostButtonTexture;
	private Texture mPostButtonPressTexture;
	private final MainActivity mActivity;
	private int mMode;
	private RelativeLayout mMessageView;
	private MessageEditText mEditText;
	private LinearLayout mContactView;
	private TextView mContactTextView;
	private FacebookContact mContact;

	@Override
	public String getNavigatorLabel() {
		// Only Twitter mode gets the Twitter label; both Facebook modes use the Facebook label.
		return mMode == TWITTER_SHARE_MODE ? mActivity.getResources().getString(
				R.string.post_twitter) : mActivity.getResources().getString(R.string.post_facebook);
	}

	public PostMessageScreen(MainActivity context) {
		mActivity = context;
	}

	@Override
	public boolean backKeyPressed() {
		// The share modes go back to the share screen. Send mode instead reopens the contact
		// picker in Facebook mode, and picking a contact there reopens this screen in send mode
		// for that contact. Any other mode does nothing, but true is still returned.
		if (mMode == FACEBOOK_SHARE_MODE || mMode == TWITTER_SHARE_MODE) {
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
		} else if (mMode == FACEBOOK_SEND_MODE) {
			ContactsScreen.ContactsListener listener = new ContactsScreen.ContactsListener() {

				@Override
				public void onContactClick(Contact contact) {
					if (contact instanceof FacebookContact) {
						final FacebookContact facebookContact = (FacebookContact) contact;
						// The switch back is queued through addToQueue rather than made inside the
						// contacts screen callback, and only Facebook contacts are handled.
						VoiceChangerGame.getInstance().addToQueue(new Runnable() {

							@Override
							public void run() {
								VoiceChangerGame.getInstance().showScreen(
										VoiceChangerGame.SCREEN_POST_MESSAGE_ID, FACEBOOK_SEND_MODE,
										facebookContact);
							}
						});
					}
				}

				@Override
				public void onBackPressed() {
					VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
				}

				@Override
				public int getMode() {
					return ContactsScreen.MODE_FACEBOOK;
				}

			};
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CONTACTS_ID, listener);
		}
		return true;
	}

	/**
	 * Runs backKeyPressed later through the game's queue instead of on the calling thread.
	 */
	public void onActivityBackPressed() {
		VoiceChangerGame.getInstance().addToQueue(new Runnable() {

			@Override
			public void run() {
				backKeyPressed();
			}
		});
	}

	@Override
	public void init() {
		super.init();
		mPostButtonTexture = GLTextures.getInstance().createTexture(
				"Images/button.png");
		mPostButtonPressTexture = GLTextures.getInstance().createTexture(
				"Images/button_press.png");
	}

	@Override
	public void free() {
		super.free();
		GLTextures.getInstance().disposeTexture(mPostButtonTexture);
		GLTextures.getInstance().disposeTexture(mPostButtonPressTexture);
	}

	/**
	 * Inflates a fresh message layout on the UI thread on each show; removeAndroidUi takes it off
	 * again. The top margin turns the stage gap into pixels: stage height 480, limit height 400
	 * and scale 1.5 give (480 - 400) * 1.5 = 120.
	 */
	public void initMessageView() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mMessageView = (RelativeLayout) mActivity.getLayoutInflater().inflate(
						R.layout.message, null, false);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = (int) ((mStageHeight - mLimitHeight) * mScaleX);
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				layoutParams.bottomMargin = 10;
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				mMessageView.setLayoutParams(layoutParams);
				mActivity.addView(mMessageView);
				mEditText = (MessageEditText) mMessageView.findViewById(R.id.message_edit_text);
				mEditText.setBackgroundColor(Color.TRANSPARENT);
				// Prefills the editor with the placeholder string formatted with the current video
				// URL.
				String text = String.format(mActivity.getResources().getString(
						R.string.post_message_place_holder), VoiceChangerGame.getInstance()
						.getVideoModel().videoUrl);
				mEditText.setText(text);
				mEditText.setTypeface(GLFonts.getInstance().getHelveticaTypeFace(mActivity));
				mEditText.setEnabled(true);

				// init contact view
				mContactView = (LinearLayout) mMessageView.findViewById(R.id.message_contact_view);
				mContactTextView = (TextView) mMessageView.findViewById(R.id.message_contact_name);
				// Without a contact the contact row is hidden and the editor takes the whole
				// background height; with one, the editor is made shorter by the contact icon's
				// height.
				if (mContact == null) {
					mContactView.setVisibility(View.GONE);
					mEditText.setHeight(mMessageView.getBackground().getIntrinsicHeight());
				} else {
					mContactView.setVisibility(View.VISIBLE);
					mContactTextView.setText(mContact.getName());
					ImageView icon = (ImageView) mMessageView
							.findViewById(R.id.message_contact_icon);
					mEditText.setHeight(mMessageView.getBackground().getIntrinsicHeight()
							- icon.getDrawable().getIntrinsicHeight());
				}

				InputMethodManager mgr = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Asks for the soft keyboard on the editor, which is enabled just above.
				mgr.showSoftInput(mEditText, 0);
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// The label is drawn over the button inside one group. A label wider than the button
		// widens it, for example label 130 and button 120 give 140, and the label is then centred
		// in the group.
		Group buttonPanel = new Group();
		TextureRegion up = new TextureRegion(mPostButtonTexture);
		TextureRegion down = new TextureRegion(mPostButtonPressTexture);
		mPostButton = new Button(up, down);
		mPostButton.setClickListener(this);
		buttonPanel.addActor(mPostButton);

		LabelUpdateFont postLabel = new LabelUpdateFont(mActivity.getResources().getString(
				R.string.post), GLFonts.BUTTON_LABEL, mLimitWidth);
		postLabel.touchable = false;
		buttonPanel.addActor(postLabel);
		if (postLabel.width > mPostButton.width) {
			mPostButton.width = postLabel.width + 10;
		}
		buttonPanel.width = mPostButton.width;
		buttonPanel.height = mPostButton.height;
		postLabel.x = (buttonPanel.width - postLabel.width) / 2f;
		postLabel.y = (buttonPanel.height - postLabel.height) / 2f;
		mNavigatorPanel.addRightActor(buttonPanel);

		// Must follow the button setup only in that it also runs during show; the native view
		// appears when the UI thread gets to it.
		initMessageView();
	}

	@Override
	public void hide() {
		super.hide();
		// mEditText stays null until the first initMessageView runnable has run. hide only hides
		// the keyboard and disables editing; removing the view is done in removeAndroidUi.
		if (mEditText != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					InputMethodManager mgr = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					mEditText.clearFocus();
					mEditText.setEnabled(false);
				}
			});
		}
	}

	@Override
	public void removeAndroidUi() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mActivity.removeView(mMessageView);
			}
		});
	}

	@Override
	public void click(Actor actor, float x, float y) {
		super.click(actor, x, y);
		// The text is read in post, so the editor must exist; the keyboard is hidden on the UI
		// thread while post goes on here.
		if (mPostButton.equals(actor) && mEditText != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					InputMethodManager mgr = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					mEditText.clearFocus();
					mEditText.setEnabled(false);
				}
			});
			post();
		}
	}

	@Override
	protected String getSpentFlurryId() {
		return "post_message_screen_spent_time";
	}

	private void post() {
		// The dialogs' second button, labelled as the main screen, uses this to queue a switch to
		// character selection.
		final DialogListener negRunnable = new DialogListener() {

			@Override
			public void run() {
				VoiceChangerGame.getInstance().addToQueue(new Runnable() {

					@Override
					public void run() {
						VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CHAR_SELECT_ID);
					}
				});

			}
		};
		// The text and the success wording are fixed here, before any asynchronous send, so the
		// listener uses these values.
		final String message = mEditText.getText().toString();
		final String successMessage = mMode == TWITTER_SHARE_MODE ? mActivity.getResources()
				.getString(R.string.tw_message_send) : mActivity.getResources().getString(
				R.string.fb_message_send);

		NetworkModule.NetworkMessageListener listener = new NetworkModule.NetworkMessageListener() {

			@Override
			public void onResponse(final String url, final JSONObject result) {
				VoiceChangerGame.getInstance().showDialog(
						successMessage,
						mActivity.getResources().getString(R.string.ok),
						null,
						mActivity.getResources().getString(R.string.main),
						negRunnable);
				VoiceChangerGame.getInstance().addToQueue(new Runnable() {

					@Override
					public void run() {
						VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
					}
				});

				if (mMode == FACEBOOK_SHARE_MODE) {
				} else if (mMode == TWITTER_SHARE_MODE) {
				}
			}

			@Override
			public void onError(final String url, int code) {
				VoiceChangerGame.getInstance().showDialog(
						mActivity.getResources().getString(R.string.failed_to_send_message),
						mActivity.getResources().getString(R.string.ok),
						null,
						mActivity.getResources().getString(R.string.main),
						negRunnable);
				VoiceChangerGame.getInstance().addToQueue(new Runnable() {

					@Override
					public void run() {
						VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
					}
				});
			}
		};

		// Runs the progress screen in auto mode with no title and a posting label; pressing back
		// there returns to the share screen.
		ProgressScreen.ProgressListener progressListener = new ProgressScreen.ProgressListener() {

			@Override
			public void onBackPressed() {
				VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public int getMode() {
				return ProgressScreen.MODE_AUTO;
			}

			@Override
			public String getLabel() {
				return mActivity.getResources().getString(R.string.posting_message);
			}
		};

		// In the share modes the progress screen is shown first and the send is then started; the
		// result arrives later through listener.
		if (mMode == TWITTER_SHARE_MODE) {
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_PROGRESS_ID,
					progressListener);
			NetworkModule.getInstance().sendToTwitter(VoiceChangerGame.getInstance().getVideoModel(),
					message, listener);
		} else if (mMode == FACEBOOK_SHARE_MODE) {
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_PROGRESS_ID,
					progressListener);
			NetworkModule.getInstance().sendToFacebook(VoiceChangerGame.getInstance().getVideoModel(),
					message, null, listener);
		} else if (mMode == FACEBOOK_SEND_MODE) {
			// Send mode returns a boolean right away and shows no progress screen. mContact must
			// have been set through setContact, and the send screen is shown after the dialog is
			// requested.
			boolean success = NetworkModule.getInstance().sendChatMessageToFacebook(mContact.getId(), message);
			String dialogTitle = success ? mActivity.getResources().getString(R.string.info) : mActivity.getResources().getString(R.string.error);
			String dialogMessage = success ? mActivity.getResources().getString(R.string.fb_message_send) : mActivity.getResources().getString(R.string.failed_to_send_message);
			VoiceChangerGame.getInstance().showDialog(
					dialogMessage,
					mActivity.getResources().getString(R.string.ok),
					null,
					mActivity.getResources().getString(R.string.main),
					negRunnable);
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
		}
	}

	/**
	 * Read by the navigator label, the back handling and post, so it is set before the screen is
	 * shown.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}

	/**
	 * Read by initMessageView to pick the layout, and used by post in send mode.
	 */
	public void setContact(FacebookContact contact) {
		mContact = contact;
	}
}
