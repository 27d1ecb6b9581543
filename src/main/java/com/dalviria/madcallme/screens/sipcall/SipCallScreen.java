/*
 * Runs the in-call screen for an outgoing SIP call. It shows a background, the current character
 * scaled into the space above the number panel, the number or its label, a balance view, and
 * cancel and speaker controls. show() builds the layout, posts the call to the render thread
 * through the Receiver engine, and registers both a SIP state listener and the proximity sensor.
 * Near readings swap the clickable controls for disabled images, and the speaker buttons switch
 * audio routing. The SIP idle state, a busy microphone, the cancel button, the back key and
 * activity stop all go through finishCall, whose flag lets it act once per show(). init() must run
 * before show(), because addButtons builds its buttons from textures that init() creates.
 */
package com.dalviria.madcallme.screens.sipcall;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.AuthorizationCurrent;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.SoundManager;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.AbstractScreen;
import com.dalviria.madcallme.screens.character.CharacterAnimationData;
import com.dalviria.madcallme.screens.character.CharacterView;
import com.dalviria.madcallme.screens.character.Characters;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.dalviria.madcallme.screens.view.SmallBalanceView;
import com.dalviria.madcallme.screens.view.TongueView;
import com.tech.golosomenyalka.sip.sipua.ui.ISipReceiverListener;
import com.tech.golosomenyalka.sip.sipua.ui.Receiver;
import com.dalviria.madcallme.utils.PhoneNumberHelper;

import java.util.ArrayList;

public class SipCallScreen extends AbstractScreen implements TongueView.IOnEventTongueListener, SensorEventListener {

	/**
	 * The same listener instance is registered in show() and removed in finishCall, so the field
	 * must keep the reference between the two calls.
	 */
	ISipReceiverListener sipReceiverListener;
	private final ArrayList<Button> mButton;

	protected Group mEnterNumberButtonsPanel;
	
	
	/**
	 * Filled from a string-array resource in init() and indexed by the last selected character id
	 * when the call is placed, so the array order must follow those ids.
	 */
	private String[] presetCodes;
	
	protected LabelUpdateFont mNumberLabel;
	private Button mCancelCallButton;

	private Image mSpeakerDisabledButtonOff;
	private Image mSpeakerDisabledButtonOn;
	private Image mCancelCallDisabledButton;

	private Image mBackgroundImage;
	private CharacterView mCharacterView;

	private Button mSpeakerButtonOff;
	private Button mSpeakerButtonOn;

	private Texture mCancelCallTexture;
	private Texture mCancelCallDisabledTexture;
	private Texture mCancelCallPressedTexture;


	private Texture mEnterNumberButtonsPanelBackgroundTexture;
	private Image mEnterNumberButtonsPanelBackground;

	private Texture mSpeakerOffTexture;
	private Texture mSpeakerOnTexture;
	private Texture mSpeakerOffPressedTexture;
	private Texture mSpeakerOnPressedTexture;
	private Texture mSpeakerOffDisabledTexture;
	private Texture mSpeakerOnDisabledTexture;

	private final Activity mContext;
	private final SmallBalanceView mSmallBalance;

	private static final float ENTER_NUMBER_BUTTONS_PANEL_POSITION = 167f;

	/**
	 * Guard for finishCall. show() resets it to false, and finishCall sets it to true. Later
	 * triggers from the SIP listener, back key, cancel button or activity stop then do nothing.
	 */
	boolean callFinished=false;
	
	private SensorManager mSensorManager;
	private Sensor mSensor;
	boolean screenIsOff = false;
	/**
	 * Starts true to match the initial layout, where the off speaker button is visible and the on
	 * button is hidden. The click handler and the proximity handlers read it to decide which
	 * speaker control to show.
	 */
	boolean speakerIsOff = true;
	
	public SipCallScreen(Activity context) {
		mButton = new ArrayList<Button>();
		mContext = context;
		mSmallBalance = new SmallBalanceView();
	}
	 @Override
	    public void onSensorChanged(SensorEvent event) {
	        // A reading below the sensor's maximum range counts as near. For example, with a range
	        // of 5, a reading of 0 disables the controls and a reading of 5 restores them.
	        float distance = event.values[0];

	        if (distance < event.sensor.getMaximumRange()) { 
	        	turnOffScreen();
	        } else {
	        	turnOnScreen();
	        }

	    }

	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {

	    }
	
	@Override
	public boolean isBannerVisible(){
		return false;
	}
	
	@Override	
	public void onActivityStop(){	
		super.onActivityStop();
		finishCall();
	}
	
	/**
	 * Restores the clickable cancel button and whichever speaker button matches speakerIsOff, and
	 * hides both disabled speaker images. It needs the actors created in addButtons, which show()
	 * runs before registering the sensor.
	 */
	protected void turnOnScreen(){
		screenIsOff = false;
		mCancelCallDisabledButton.visible=false;
		mCancelCallButton.visible=true;
		if(speakerIsOff){
			mSpeakerButtonOff.visible = true;
    		mSpeakerButtonOn.visible = false;
    		mSpeakerDisabledButtonOff.visible=false;
			mSpeakerDisabledButtonOn.visible=false;
		}
		else{
			mSpeakerButtonOff.visible = false;
    		mSpeakerButtonOn.visible = true;
    		mSpeakerDisabledButtonOff.visible=false;
			mSpeakerDisabledButtonOn.visible=false;
		}
		
	}
	
	/**
	 * Only changes visibility. Each clickable control is replaced at the same spot by an Image
	 * with no click listener set. The disabled speaker image shown is the one that matches the
	 * current speaker state.
	 */
	protected void turnOffScreen(){
		screenIsOff = true;
		mCancelCallDisabledButton.visible=true;
		mCancelCallButton.visible=false;		
		
		if(speakerIsOff){
			mSpeakerDisabledButtonOff.visible=true;
			mSpeakerDisabledButtonOn.visible=false;
			mSpeakerButtonOff.visible = false;
    		mSpeakerButtonOn.visible = false;
		}
		else{
			mSpeakerDisabledButtonOff.visible=false;
			mSpeakerDisabledButtonOn.visible=true;
			mSpeakerButtonOff.visible = false;
    		mSpeakerButtonOn.visible = false;
		}
		
	}
	
	@Override
	public void init() {
		// Each texture created here has a matching disposeTexture call in free().
		presetCodes = mContext.getResources().getStringArray(R.array.presets_code);

		mSpeakerOffTexture = GLTextures.getInstance().createTexture("Images/speaker_button_off.png");
		mSpeakerOffDisabledTexture = GLTextures.getInstance().createTexture("Images/speaker_button_off_disabled.png");
		mSpeakerOffPressedTexture = GLTextures.getInstance().createTexture("Images/speaker_button_off_press.png");

		
		mSpeakerOnTexture = GLTextures.getInstance().createTexture("Images/speaker_button_on.png");
		mSpeakerOnDisabledTexture = GLTextures.getInstance().createTexture("Images/speaker_button_on_disabled.png");
		mSpeakerOnPressedTexture = GLTextures.getInstance().createTexture("Images/speaker_button_on_press.png");
		
		mCancelCallTexture = GLTextures.getInstance().createTexture("Images/cancel_call.png");
		mCancelCallPressedTexture = GLTextures.getInstance().createTexture("Images/cancel_call_press.png");
		mCancelCallDisabledTexture = GLTextures.getInstance().createTexture("Images/cancel_call_disabled.png");

		mEnterNumberButtonsPanelBackgroundTexture = GLTextures.getInstance().createTexture("Images/call_bg.png");

		// Paired with mSmallBalance.free() in free().
		mSmallBalance.init();
	}

	@Override
	public void free() {
		GLTextures.getInstance().disposeTexture(mEnterNumberButtonsPanelBackgroundTexture);

		GLTextures.getInstance().disposeTexture(mSpeakerOffTexture);
		GLTextures.getInstance().disposeTexture(mSpeakerOffDisabledTexture);
		GLTextures.getInstance().disposeTexture(mSpeakerOffPressedTexture);

		GLTextures.getInstance().disposeTexture(mSpeakerOnTexture);
		GLTextures.getInstance().disposeTexture(mSpeakerOnDisabledTexture);
		GLTextures.getInstance().disposeTexture(mSpeakerOnPressedTexture);
		
		GLTextures.getInstance().disposeTexture(mCancelCallTexture);
		GLTextures.getInstance().disposeTexture(mCancelCallPressedTexture);
		GLTextures.getInstance().disposeTexture(mCancelCallDisabledTexture);

		mSmallBalance.free();
	}

	@Override
	public void show() {
		// Reset first so that finishCall can act again when this screen instance is shown for
		// another call.
		callFinished = false;
		super.show();

		mBackgroundImage = new Image();
		// This x is provisional; updateBackground recomputes it after setting the real size.
		mBackgroundImage.x = (mLimitWidth - mBackgroundImage.width) / 2;
		mRoot.addActor(mBackgroundImage);
		updateBackground();

		addButtons();
		// The panel must exist before the character is laid out, because topPos is derived from
		// its y and height.
		addEnterNumberButtonsPanel(ENTER_NUMBER_BUTTONS_PANEL_POSITION);

		mCharacterView = new CharacterView();

		// The character sits 90 units below the panel's top edge and is scaled to fill up to the
		// stage top. For example, panel y 167 and height 200 give topPos 277; with stage height
		// 800 and character height 400, the scale is 523 / 400 ≈ 1.31.
		float topPos = mEnterNumberButtonsPanel.y + mEnterNumberButtonsPanel.height - 90;
		float scale = (mStageHeight - topPos) / mCharacterView.height;

		mCharacterView.scaleX = scale;
		mCharacterView.scaleY = scale;

		// Centers the scaled width horizontally.
		mCharacterView.x = (mStageWidth - mCharacterView.width * mCharacterView.scaleX) / 2;
		mCharacterView.y = topPos;

		mCharacterView.enableWaiting();

		CharacterAnimationData characterData = VoiceChangerGame.getInstance().getCharacterDataController()
				.getCurrentCharacterData();
		mCharacterView.setData(characterData);

		// The CHAR_SELECTED sound slot falls back to the current character's selected sound when it is not valid.
		if (VoiceChangerGame.getInstance().isSoundValid(SoundManager.CHAR_SELECTED) == false) {
			VoiceChangerGame.getInstance().setSound(SoundManager.CHAR_SELECTED,
					Characters.SELECTED_SOUND_PATHES[VoiceChangerGame.getInstance().getCharacterDataController()
							.getCurrentCharacter()], null);
		}
		mRoot.addActor(mCharacterView);

		// Added last, so the balance view is drawn above the actors added earlier.
		addTopBar();

		try{
			// Only the posting of the runnable is inside the try. Its body runs later on the
			// render thread.
			Gdx.app.postRunnable(new Runnable() {
	            @Override
	            public void run() {	        
					// This local shadows the Activity field with the application context.
					final Context mContext = VoiceChangerGame.getInstance().getMainActivity().getApplicationContext();
					// Picks the preset code for the character last saved as selected.
					String preset_code = presetCodes[AuthorizationCurrent.loadLastSelectedCharecterId()];
					
					// The number is passed through validateNumber together with a flag that is
					// true when the no_server_unlim string resource equals "0". The call is placed
					// with that result and the preset code.
					Receiver.engine(mContext).callWithDefaltExt(PhoneNumberHelper.validateNumber(mContext,CurrentCallSettings.number, VoiceChangerGame.getInstance().getMainActivity().getString(R.string.no_server_unlim).equals("0")),preset_code);
					
	        }
    		});	
    	}catch(Exception e){
    		Log.e("VC","Unable to make call: "+e.toString(),e);
    	}
		// Only the idle and microphone-busy states end the call. The outgoing state is logged, and
		// the in-call and hold states are ignored.
		sipReceiverListener = new ISipReceiverListener(){

			@Override
			public void onStateOutgoingCall() {
				Log.d("te", "onStateOutgoingCall");
			}

			@Override
			public void onStateIdle() {
				Log.d("te", "onStateIdle");
				finishCall();
			}

			@Override
			public void onStateIncall() {
				
			}

			@Override
			public void onStateHold() {
				
			}

			@Override
			public void onStateMicrophoneIsBusy() {
				finishCall();
			}
			
		};


		Receiver.addSipReceiverListener(sipReceiverListener);
		// This local holds the same Activity as the field and is used for the sensor service
		// lookup.
		Activity mContext;
		mContext = SipCallScreen.this.mContext;
		
		// Proximity sensor hides the controls while the phone is at the ear
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		// Audio starts in in-call mode, consistent with speakerIsOff being true.
		Receiver.engine(SipCallScreen.this.mContext).speaker(SipCallScreen.this.mContext,AudioManager.MODE_IN_CALL);
	}

	/**
	 * Runs the teardown once per show(). It shows the banner, detaches the SIP listener and the
	 * sensor, rejects the call, and sets the flag. The beep and screen switch are then posted to
	 * the render thread whatever thread called this method.
	 */
	private void finishCall(){
		if(!callFinished){
			VoiceChangerGame.getInstance().getMainActivity().showFullScreenBanner();
			Receiver.removeSipReceiverListener(sipReceiverListener);
			mSensorManager.unregisterListener(this);
			Receiver.engine(mContext).rejectcall();
			callFinished=true;			

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {		
					makeBeep();
					VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_WHERE_TO_CALL_ID);
				}
			});
		}
	}
	
	MediaPlayer mp=null;
	/**
	 * Creates and starts the end-of-call sound only while mp is null. The completion listener
	 * stops the player if it is still playing and then releases it.
	 */
	private void makeBeep(){
		if(mp==null){
			mp = MediaPlayer.create(mContext, R.raw.call_end);
			mp.start();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				  @Override
				  public void onCompletion(MediaPlayer mediaPlayer) {
					  if(mediaPlayer!=null && mediaPlayer.isPlaying()){
						  mediaPlayer.stop();
					  }
					  if(mediaPlayer!=null){
						  mediaPlayer.release();
					  }
					  
				  }
				});
		}
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
	}
	
	private void updateBackground() {
		// The background is fixed at 480x800 and centered on the stage. For example, a 480x854
		// stage gives x 0 and y 27.
		mBackgroundImage.setRegion(new TextureRegion(GLTextures.getInstance().getTexture(GLTextures.BACKGROUND)));
		mBackgroundImage.width = 480f;
		mBackgroundImage.height = 800f;
		mBackgroundImage.x = (mStageWidth - mBackgroundImage.width) / 2;
		mBackgroundImage.y = (mStageHeight - mBackgroundImage.height) / 2;
	}

	/**
	 * The cancel button sits 12 units from the left edge and both speaker buttons sit 12 units
	 * from mLimitWidth. All of them are centered vertically on y 70, so a preferred height of 100
	 * gives y 20. The two speaker buttons share one spot, and only one is visible at a time.
	 */
	private void addButtons() {

		// Cancel call button
		mCancelCallButton = new Button(new TextureRegion(mCancelCallTexture), new TextureRegion(mCancelCallPressedTexture));
		mCancelCallButton.x = 12 ;
		mCancelCallButton.y = 70 - mCancelCallButton.getPrefHeight() / 2;
		mCancelCallButton.setClickListener(this);

		// Disabled
		mCancelCallDisabledButton = new Image(mCancelCallDisabledTexture);
		// Each disabled image copies its button's preferred size and position, so swapping
		// visibility never shifts the layout.
		mCancelCallDisabledButton.width = mCancelCallButton.getPrefWidth();
		mCancelCallDisabledButton.height = mCancelCallButton.getPrefHeight();
		mCancelCallDisabledButton.x = mCancelCallButton.x;
		mCancelCallDisabledButton.y = mCancelCallButton.y;
		mCancelCallDisabledButton.visible = false;

		mSpeakerButtonOff= new Button(new TextureRegion(mSpeakerOffTexture), new TextureRegion(mSpeakerOffPressedTexture));
		mSpeakerButtonOff.x = mLimitWidth - 12 - mSpeakerButtonOff.getPrefWidth();
		mSpeakerButtonOff.y = 70 - mSpeakerButtonOff.getPrefHeight() / 2;
		mSpeakerButtonOff.setClickListener(this);

		// Disabled
		mSpeakerDisabledButtonOff = new Image(mSpeakerOffDisabledTexture);
		mSpeakerDisabledButtonOff.width = mSpeakerButtonOff.getPrefWidth();
		mSpeakerDisabledButtonOff.height = mSpeakerButtonOff.getPrefHeight();
		mSpeakerDisabledButtonOff.x = mSpeakerButtonOff.x;
		mSpeakerDisabledButtonOff.y = mSpeakerButtonOff.y;
		mSpeakerDisabledButtonOff.visible = false;
		
		
		mSpeakerButtonOn= new Button(new TextureRegion(mSpeakerOnTexture), new TextureRegion(mSpeakerOnPressedTexture));
		mSpeakerButtonOn.x = mLimitWidth - 12 - mSpeakerButtonOn.getPrefWidth();
		mSpeakerButtonOn.y = 70 - mSpeakerButtonOn.getPrefHeight() / 2;
		mSpeakerButtonOn.setClickListener(this);
		mSpeakerButtonOn.visible = false;
		
		// Disabled
		mSpeakerDisabledButtonOn = new Image(mSpeakerOnDisabledTexture);
		mSpeakerDisabledButtonOn.width = mSpeakerButtonOn.getPrefWidth();
		mSpeakerDisabledButtonOn.height = mSpeakerButtonOn.getPrefHeight();
		mSpeakerDisabledButtonOn.x = mSpeakerButtonOn.x;
		mSpeakerDisabledButtonOn.y = mSpeakerButtonOn.y;
		mSpeakerDisabledButtonOn.visible = false;

		// Add to root
		mRoot.addActor(mCancelCallButton);
		mRoot.addActor(mCancelCallDisabledButton);
		mRoot.addActor(mSpeakerButtonOff);
		mRoot.addActor(mSpeakerButtonOn);
		mRoot.addActor(mSpeakerDisabledButtonOff);
		mRoot.addActor(mSpeakerDisabledButtonOn);

	}

	private void addEnterNumberButtonsPanel(float y) {
		// Panel background image

		float posX = 0f;

		mEnterNumberButtonsPanelBackground = new Image(new TextureRegion(mEnterNumberButtonsPanelBackgroundTexture));
		mEnterNumberButtonsPanelBackground.x = mLimitWidth / 2 - mEnterNumberButtonsPanelBackground.getPrefWidth() / 2;
		// Offset inside the panel group, whose own y is the parameter passed in.
		mEnterNumberButtonsPanelBackground.y = 5f;

		mEnterNumberButtonsPanel = new Group();
		mEnterNumberButtonsPanel.x = posX;
		mEnterNumberButtonsPanel.y = y;
		mEnterNumberButtonsPanel.width = mStageWidth;
		mEnterNumberButtonsPanel.height = mEnterNumberButtonsPanelBackground.getPrefHeight();

		// Number text label
		String cloneCallText = CurrentCallSettings.number;
		if(CurrentCallSettings.callText!=null && !CurrentCallSettings.callText.equals("")){
			cloneCallText = CurrentCallSettings.callText;
		}
		mNumberLabel = new LabelUpdateFont(cloneCallText,GLFonts.ENTER_NUMBER,mLimitWidth);
		
		mNumberLabel.x = (mLimitWidth - mNumberLabel.width) / 2;
		// Centered vertically in the panel, then raised by 13.
		mNumberLabel.y = (mEnterNumberButtonsPanel.height - mNumberLabel.height) / 2 + 13;

		
		mEnterNumberButtonsPanel.addActor(mEnterNumberButtonsPanelBackground);
		mEnterNumberButtonsPanel.addActor(mNumberLabel);
		mRoot.addActor(mEnterNumberButtonsPanel);
	}

	private void addTopBar() {
		mSmallBalance.layout();
		mSmallBalance.x = 7;
		// Places the balance view in the top-left corner with a 7-unit margin, since y is measured
		// from the bottom of mRoot.
		mSmallBalance.y = mRoot.height - 7 - mSmallBalance.height;

		mRoot.addActor(mSmallBalance);
	}

	@Override
	public void click(Actor actor, float x, float y) {

		// Actors held in mButton are passed to the base handler with a null actor. Every other
		// actor is passed as itself and then checked against the call controls.
		if (mButton.contains(actor)) {
			super.click(null, x, y);
		} else {
			super.click(actor, x, y);
		
			
			if (mCancelCallButton.equals(actor)) {
				// Cancel call
				finishCall();	    
			} else if (mSpeakerButtonOff.equals(actor)) {


				// Turning the speaker on switches the engine to MODE_NORMAL, and the hardware
				// volume keys then control the music stream.
				mSpeakerButtonOff.visible = false;
				mSpeakerButtonOn.visible = true;
				speakerIsOff=false;
				Receiver.engine(mContext).speaker(mContext,AudioManager.MODE_NORMAL);	
				mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);


			} else if (mSpeakerButtonOn.equals(actor)) {
				// Turning the speaker off returns the engine to MODE_IN_CALL and points the volume
				// keys back at the voice-call stream.
				mSpeakerButtonOn.visible = false;
				mSpeakerButtonOff.visible = true;
				speakerIsOff=true;
				Receiver.engine(mContext).speaker(mContext,AudioManager.MODE_IN_CALL);	
				mContext.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);	
			}
		}
	}

	@Override
	protected String getSpentFlurryId() {
		return "sip_call_screen_spent_time";
	}

	/**
	 * The back key ends the call through the same guarded path and returns true.
	 */
	@Override
	public boolean backKeyPressed() {
		finishCall();
		return true;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public void onDrag(float diff) {

	}

	@Override
	public void onTouchDown(float x, float y) {
	}

	@Override
	public void onClick(float x, float y, float diff) {
	}

	/**
	 * Returns null until show() has created the view.
	 */
	public CharacterView getCharacterView() {
		return mCharacterView;
	}
	

}
