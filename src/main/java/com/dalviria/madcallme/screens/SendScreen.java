/*
 * Shows two centred image buttons, mail and SMS, and shares the current video's URL through the
 * chosen channel. Button textures are loaded in init and released in free, and show builds the
 * buttons from them, so init must run before show. Each send path first makes sure the game holds
 * a video model, fetching it over the network when it is absent; a failed fetch queues a switch
 * back to this screen. Game screen switches go through the game's queue, while Android intents are
 * started from the activity. A social-network path authorizes, picks a contact and moves on to the
 * post-message screen.
 */
package com.dalviria.madcallme.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.network.NetworkModule;
import com.dalviria.madcallme.screens.contacts.AndroidContact;
import com.dalviria.madcallme.screens.contacts.Contact;
import com.dalviria.madcallme.screens.contacts.ContactsScreen;
import com.dalviria.madcallme.screens.contacts.FacebookContact;

import org.json.JSONObject;

public class SendScreen extends AbstractBaseScreen {

	/**
	 * Activity used for string resources, the telephony service, runOnUiThread and starting share
	 * intents.
	 */
	private final Activity mContext;
	
	private Texture mSmsButtonTexture;
	private Texture mSmsButtonClickTexture;
	private Button mSmsButton;
	private Texture mMailButtonTexture;
	private Texture mMailButtonClickTexture;
	private Button mMailButton;
	private Texture mFacebookButtonTexture;
	private Texture mFacebookButtonClickTexture;
	
	public SendScreen(Activity context) {
		super();
		mContext = context;
	}
	
	@Override
	public void init() {
		super.init();
		// Each channel has a normal and a pressed texture; free disposes all six through the same
		// GLTextures instance.
		mMailButtonTexture = GLTextures.getInstance().createTexture("Images/mail_button.png");
		mMailButtonClickTexture = GLTextures.getInstance().createTexture("Images/mail_button_press.png");
		mSmsButtonTexture = GLTextures.getInstance().createTexture("Images/sms_button.png");
		mSmsButtonClickTexture = GLTextures.getInstance().createTexture("Images/sms_button_press.png");
		mFacebookButtonTexture = GLTextures.getInstance().createTexture("Images/facebook_button.png");
		mFacebookButtonClickTexture = GLTextures.getInstance().createTexture("Images/facebook_button_press.png");		
	}
	
	@Override
	public void free() {
		super.free();
		GLTextures.getInstance().disposeTexture(mSmsButtonTexture);
		GLTextures.getInstance().disposeTexture(mSmsButtonClickTexture);
		GLTextures.getInstance().disposeTexture(mMailButtonTexture);
		GLTextures.getInstance().disposeTexture(mMailButtonClickTexture);
		GLTextures.getInstance().disposeTexture(mFacebookButtonTexture);
		GLTextures.getInstance().disposeTexture(mFacebookButtonClickTexture);
	}
	
	/**
	 * Back always goes to the select-method screen; returning true marks the key as handled.
	 */
	@Override
	public boolean backKeyPressed() {
		VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SELECT_METHOD_ID);
		return true;
	};
	
	@Override
	public void show() {
		super.show();
		
		Group centerPanel = new Group();
		centerPanel.width = mLimitWidth;
		// The two buttons are stacked vertically, so the panel is as tall as both images. If that
		// exceeds mLimitHeight, both axes shrink by the same factor: images of 300 and 300 against
		// a limit of 480 give a scale of 480/600 = 0.8.
		centerPanel.height = mSmsButtonTexture.getHeight() + mMailButtonTexture.getHeight();
		if (centerPanel.height > mLimitHeight) {
			centerPanel.scaleX = mLimitHeight / centerPanel.height;
			centerPanel.scaleY = mLimitHeight / centerPanel.height;
		}
	  	// Centres the scaled panel: with mLimitWidth 800 and scale 0.8, x = (800 - 640) / 2 = 80.
	  	centerPanel.x = (mLimitWidth - centerPanel.width * centerPanel.scaleX) / 2;
        centerPanel.y = (mLimitHeight - centerPanel.height * centerPanel.scaleY) / 2;
        
        mMailButton = new Button(
        		new TextureRegion(mMailButtonTexture),
        		new TextureRegion(mMailButtonClickTexture));
        mMailButton.setClickListener(this);
        mMailButton.x = (centerPanel.width - mMailButton.width) / 2;
        // Mail sits below a band as tall as the SMS image; when each button is as tall as its
        // image, this gives y = 0.
        mMailButton.y = centerPanel.height - mSmsButtonTexture.getHeight() - mMailButton.height;
		centerPanel.addActor(mMailButton);
		
        mSmsButton = new Button(
        		new TextureRegion(mSmsButtonTexture),
        		new TextureRegion(mSmsButtonClickTexture));
        mSmsButton.setClickListener(this);
        mSmsButton.x = (centerPanel.width - mSmsButton.width) / 2;
        // The SMS button is stacked directly above the mail button.
        mSmsButton.y = mMailButton.y + mMailButton.height;
		centerPanel.addActor(mSmsButton);
		
		
		mRoot.addActor(centerPanel);
	}
	
    @Override
    public String getNavigatorLabel() {
    	return mContext.getResources().getString(R.string.send);
    }
    
    @Override
    public void click(Actor actor, float x, float y) {
    	super.click(actor, x, y);
    	// Dispatches on the two buttons created in show; clicks on other actors only reach the
    	// base class.
    	if (mSmsButton.equals(actor)) {
    		 onSendSmsClick();
    	} else if (mMailButton.equals(actor)) {
    		onSendEmailClick();
    	}
    }
	
	@Override
	protected String getSpentFlurryId() {
		return "send_screen_spent_time";
	}
	
	private void onSendEmailClick() {
		// sendEmail reads videoUrl from the game's video model, so it runs only once the model
		// exists or the fetch has answered.
		if (VoiceChangerGame.getInstance().getVideoModel() == null) {
			VoiceChangerGame.getInstance().retrieveVideoModel(new NetworkModule.NetworkMessageListener() {
				@Override
				public void onResponse(String requestData, JSONObject response) {
					VoiceChangerGame.getInstance().addToQueue(new Runnable() {
						
						@Override
						public void run() {
							VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
						}
					});
					
					sendEmail();
				}
				
				@Override
				public void onError(String requestData, int errorCode) {
					// A failed fetch sends no email; only the queued return to this screen
					// happens.
					VoiceChangerGame.getInstance().addToQueue( new Runnable() {
						@Override
						public void run() {
							VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
						}
					});
				}
			});
		} else {
			sendEmail();
		}
	}
	
	private void sendEmail() {
		// Intent building and the chooser launch are posted to the Android UI thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle mail.
				email.setType("message/rfc822");

				String emailSubject = mContext.getResources().getString(R.string.send_mail_subject);
				email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				
				String emailBody = mContext.getResources().getString(R.string.send_mail_body);
				// The localized body is a format string that receives the video URL.
				emailBody = String.format(emailBody, VoiceChangerGame.getInstance().getVideoModel().videoUrl);
				email.putExtra(Intent.EXTRA_TEXT, emailBody);

				// If no activity can take the chooser intent, the exception is swallowed and
				// nothing is shown.
				try {
					mContext.startActivity(Intent.createChooser(email,
							mContext.getResources().getString(R.string.email_select_dialog_title)));
				} catch (android.content.ActivityNotFoundException ex) {
				}
			}	
		});
	}
	
	private void onSendSmsClick() {
		// SMS sending needs SIM_STATE_READY; any other SIM state shows the no_sms error dialog
		// instead.
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
			if (VoiceChangerGame.getInstance().getVideoModel() == null) {
				VoiceChangerGame.getInstance().retrieveVideoModel(new NetworkModule.NetworkMessageListener() {
					
					@Override
					public void onResponse(String requestData, JSONObject response) {
						// No switch to the send screen here, because sendSms moves to the contacts
						// screen itself.
						sendSms();
					}
					
					@Override
					public void onError(String requestData, int errorCode) {
						// On a failed fetch no contact picker opens; the screen is re-shown
						// through the queue.
						VoiceChangerGame.getInstance().addToQueue( new Runnable() {
							@Override
							public void run() {
								VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
							}
						});
					}
				});
			} else {
				sendSms();
			}
		} else {
			VoiceChangerGame.getInstance().showErrorDialog(
					mContext.getResources().getString(R.string.no_sms));
		}
	}

	/**
	 * Opens the contacts screen with a listener that builds an SMS for the picked contact.
	 */
	private void sendSms() {
		// Listener given to the contacts screen in MODE_ANDROID; only AndroidContact clicks build
		// an SMS, and other contact types are ignored.
		final ContactsScreen.ContactsListener contactListener = new ContactsScreen.ContactsListener() {
			
			@Override
			public void onContactClick( final Contact contact) {
				if (contact instanceof AndroidContact) {
					AndroidContact androidContact = (AndroidContact)contact;
					// The smsto: URI carries the number, and the sms_body extra pre-fills the text
					// with the formatted video URL.
					final Uri uri = Uri.parse("smsto:" + androidContact.getNumber());
					Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
					String smsBody = mContext.getResources().getString(R.string.send_sms_body);
					smsBody = String.format(smsBody, VoiceChangerGame.getInstance().getVideoModel().videoUrl);
					sms.putExtra("sms_body", smsBody);
					try {
						mContext.startActivity(sms);
					} catch (ActivityNotFoundException e) {
					}
					
				}
			}
			
			@Override
			public void onBackPressed() {
				// Back from the contacts list returns to this screen.
				VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
			}
			
			@Override
			public int getMode() {
				return ContactsScreen.MODE_ANDROID;
			}
		};
		// The switch to the contacts screen is queued on the game rather than made directly.
		VoiceChangerGame.getInstance().addToQueue(
				new Runnable() {
					@Override
					public void run() {
						VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CONTACTS_ID, contactListener);
					}
				});
	}
	
	private void onSendToFacebookClick() {
		// Same fetch-then-send pattern as the email path.
		if (VoiceChangerGame.getInstance().getVideoModel() == null) {
			VoiceChangerGame.getInstance().retrieveVideoModel(new NetworkModule.NetworkMessageListener() {
				
				@Override
				public void onResponse(String requestData, JSONObject response) {
					VoiceChangerGame.getInstance().addToQueue(
							new Runnable() {
								
								@Override
								public void run() {
									VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
								}
							});
					sendToFacebook();
				}
				
				@Override
				public void onError(String requestData, int errorCode) {
					VoiceChangerGame.getInstance().addToQueue( new Runnable() {
						@Override
						public void run() {
							VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
						}
					});
				}
			});
		} else {
			sendToFacebook();
		}
	}
	
	private void sendToFacebook() {
		final ContactsScreen.ContactsListener contactListener = new ContactsScreen.ContactsListener() {
			
			@Override
			public void onContactClick( final Contact contact) {
				// Only FacebookContact picks act: a queued switch opens the post-message screen in
				// FACEBOOK_SEND_MODE for that contact.
				if (contact instanceof FacebookContact) {
					final FacebookContact facebookContact = (FacebookContact)contact;
					VoiceChangerGame.getInstance().addToQueue(
							new Runnable() {
								
								@Override
								public void run() {
									VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_POST_MESSAGE_ID,
											PostMessageScreen.FACEBOOK_SEND_MODE, facebookContact);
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
		
		// Authorization receives the video model, and the contacts screen in MODE_FACEBOOK opens
		// only when its completion runnable runs.
		NetworkModule.getInstance().authorizeToFacebookSend(VoiceChangerGame.getInstance().getVideoModel(), new Runnable() {
			
			@Override
			public void run() {
				VoiceChangerGame.getInstance().addToQueue(new Runnable() {
					@Override
					public void run() {
						VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CONTACTS_ID, contactListener);
					}
				});
			}
		});
	}
}
