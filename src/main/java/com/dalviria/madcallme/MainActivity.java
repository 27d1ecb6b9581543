/*
 * Runs the whole app in one full-screen activity. A libGDX game view fills a FrameLayout, with a
 * top ad banner above it, and every dialog the game asks for is built here as a native Android
 * dialog. onCreate takes SIP and voice-changer settings from string resources, copies preset
 * assets to private storage and starts the background services. For the IVIAR build it then runs a
 * startup chain: SIM check, phone-number lookup, first-start agreement and update check.
 * Registration, code confirmation and social sign-in go through callbacks that open further
 * dialogs, and the sound methods forward to a bound SoundManager service once it connects.
 */
package com.dalviria.madcallme;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool.OnLoadCompleteListener;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dalviria.madcallme.SoundManager.LocalBinder;
import com.dalviria.madcallme.data.RemoteService;
import com.dalviria.madcallme.model.NumberInfo;
import com.dalviria.madcallme.network.NetworkModule;
import com.dalviria.madcallme.screens.AbstractScreen;
import com.dalviria.madcallme.sip.SipSettings;
import com.dalviria.madcallme.sip.SipUtiles;
import com.dalviria.madcallme.utils.AppManager;
import com.dalviria.madcallme.utils.RegistrationHelper;
import com.dalviria.madcallme.utils.UpdateHelper;
import com.dalviria.madcallme.voicechanger.VoicechangerService;
import com.moneytapp.sdk.android.IBannerViewListener;
import com.moneytapp.sdk.android.IFullScreenBannerViewListener;
import com.moneytapp.sdk.android.datasource.responce.BaseResponse;
import com.moneytapp.sdk.android.view.BannerSize;
import com.moneytapp.sdk.android.view.BannerView;
import com.moneytapp.sdk.android.view.FullScreenBanner;
import com.tech.golosomenyalka.VoiceChangerParams;
import com.dalviria.madcallme.utils.Helper;
import com.gallanex.gcm.notifications.GcmHelper;
import com.gallanex.localnotifications.services.NotificationService;
import com.gallanex.monetizaiton.openiab.InapsHelper;
import com.gallanex.monetizaiton.openiab.MonetizationSettings;
import com.gallanex.monetizaiton.openiab.StoreType;
import com.gallanex.monetizaiton.openiab.async.IResponseListener;
import com.gallanex.monetizaiton.openiab.async.MonetizationAsyncHelper;
import com.gallanex.monetizaiton.openiab.async.Response;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialNotificationService;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.odnoklassniki.OdnoklassnikiHelper;
import com.gallanex.social.vk.VkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import web.mutagen.WandelstimmeInstaller;

public class MainActivity extends AndroidApplication {

	public static final String TAG = "VoiceChanger";
	/**
	 * Value of Message.what that mHandler turns into a contact refresh; any other value is
	 * ignored.
	 */
	public static final int MESSAGE_FETCH_CONTACTS = 0;

	/**
	 * Root container; the game view is its first child, so views added later through addView draw
	 * above the game.
	 */
	FrameLayout mainView;
	/**
	 * Private "voicechanger" preferences; the first_start flag is written here when the agreement
	 * is accepted.
	 */
	private SharedPreferences prefs;
	FullScreenBanner mFullScreenBanner;

	/**
	 * Top banner from the main layout; it is resumed, paused and destroyed together with the
	 * activity.
	 */
	BannerView mTopBanner;
	/**
	 * Set true by the first banner load and never reset in this class, so screens are told about
	 * the banner at most once per activity.
	 */
	boolean bannerShown = false;
	
	/**
	 * Most recent dialog built by showDialog; enableProgressDialog opens nothing while this one is
	 * showing.
	 */
	public Dialog mDialog;
	public Dialog mProgressDialog;
	public Dialog mSocialDialog;
	
	/**
	 * Tells onStop whether the SoundManager connection has to be unbound.
	 */
	protected boolean mBound;
	/**
	 * Cached by getBannerHeight; being static, the value outlives this activity instance within
	 * the same process.
	 */
	public static int bannerHeightInPixels = -1;
	
	private Runnable posRunnable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		prefs = this.getSharedPreferences("voicechanger",
				Context.MODE_PRIVATE);
		
		SipSettings.DEFAULT_SERVER = getString(R.string.default_sip_server);
		SipSettings.DEFAULT_DOMAIN = getString(R.string.default_sip_domain);
		SipSettings.DEFAULT_EXT_USERNAME = getString(R.string.default_sip_username);

		SipSettings.X_VC_ProductId = getString(R.string.x_vc_productid);

		// Only a build whose unlimited string is exactly "1" switches the voice changer to
		// unlimited and debug mode and takes fixed account values from resources; any other value
		// leaves those statics untouched.
		if (getString(R.string.unlimited).equals("1")) {
			VoiceChangerParams.UNLIMITED = true;
			VoiceChangerParams.DEBUG = true;
			VoiceChangerParams.X_VC_Password_FOR_UNLIM = getString(R.string.sip_password);
			VoiceChangerParams.X_VC_Caller_FOR_UNLIM = getString(R.string.sip_caller);
			VoiceChangerParams.X_VC_AccountId_FOR_UNLIM = getString(R.string.sip_id);
		}

		// The window feature has to be requested before setContentView below, otherwise Android
		// throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		mainView = (FrameLayout) findViewById(R.id.main_view);

		// init gdx
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// useGL20 selects the OpenGL ES 2.0 backend for the libGDX view.
		config.useGL20 = true;

		// The game is a singleton tied to this activity; onDestroy drops it with
		// VoiceChangerGame.delete().
		mGame = VoiceChangerGame.getInstance(this);
		View gameView = initializeForView(mGame, config);

		((GLSurfaceView) gameView).getHolder().setFormat(
				PixelFormat.TRANSLUCENT);
		// The translucent surface format gives the GL view an alpha channel; because it is added
		// first, native views added afterwards sit on top of it.
		mainView.addView(gameView);

		// Runs on every start, so the preset copies are rewritten each time the activity is
		// created.
		writePresetsToInternalStorage();

		final String androidId = Secure.getString(getContentResolver(),
				Secure.ANDROID_ID);

		// The device's ANDROID_ID is handed to the network module as the identity of this install.
		NetworkModule.getInstance().initNetworkModule(androidId, this);

		SipUtiles.setSipParameters(this);

		// The flag is saved only after install returns normally, so an install that throws is
		// tried again on the next start.
		if (!AuthorizationCurrent.loadWandelstimmeInstalled()) {
			WandelstimmeInstaller.install(this);

			AuthorizationCurrent.saveWandelstimmeInstalled(true);
		}

		
		VoicechangerService.startService(this);

		NotificationService.init(getString(R.string.branch), this);
		NotificationService.startService(this);

		SocialHelper.initialize(this);
		SocialHelper.onCreate(this);
		SocialNotificationService.init(getString(R.string.branch), this);
		SocialNotificationService.startService(this);

		// Only the IVIAR build type runs the SIM, phone-number, agreement and update chain in
		// useSM.
		if (Build.buildType.equals(BuildTypes.IVIAR)) {
			useSM(savedInstanceState);
		}

		GcmHelper.registerInGcm(this,
				getString(R.string.url_data_server),
				ParamsHelper.getBranch(this),
				getString(R.string.lang)
				);
		
		mTopBanner = (BannerView)findViewById(R.id.top_banner);
		mTopBanner.setPlaceId("YOUR_TOP_BANNER_PLACE_ID");
		mTopBanner.setBannerSize(BannerSize.BANNER_SIZE_320x50);
		mTopBanner.loadNewBanner();
		
		// Only the first successful load sets bannerShown and notifies the current screen; later
		// loads, load errors and clicks change nothing.
		mTopBanner.setBannerViewListener(new IBannerViewListener() {
			@Override
			public void onBannerLoaded() {
				if(bannerShown == false) {
					bannerShown = true;
					updateScreens();
				}
			}

			@Override
			public void onBannerLoadError(BaseResponse baseResponse) {

			}

			@Override
			public void onBannerClick() {

			}
		});
	}
	
	/**
	 * Turns true only once a banner has loaded in this activity; a later load error or
	 * setBannerVisibility(false) does not turn it back to false.
	 */
	public boolean isBannerShown(){
		boolean result = ((mTopBanner != null) && bannerShown);
		
		return result;
	}
	
	/**
	 * Posted to the UI thread because views may only be changed there; the cast requires the
	 * banner's parent to be a RelativeLayout.
	 */
	public void setBannerViewMargin(final int margin){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mTopBanner != null){
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTopBanner.getLayoutParams();
					lp.setMargins(0, margin, 0, 0);
				
					mTopBanner.setLayoutParams(lp);
				}
			}
		});
		
	}
	
	/**
	 * deviceDensity is a fixed 70, so the <=160 branch always runs and the result is 50 dp in
	 * pixels: 50 at density 1.0, 100 at density 2.0. The first call caches the value in the static
	 * field for every later call.
	 */
	public int getBannerHeight(){
		if(bannerHeightInPixels == -1){
			int deviceDensity = 70;
			bannerHeightInPixels = deviceDensity;
			if(deviceDensity <= 160){
				bannerHeightInPixels = (int) TypedValue.applyDimension(
		                TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			}
		}
		
		return bannerHeightInPixels;
	}

	/**
	 * Hiding uses GONE rather than INVISIBLE, so the banner also gives up its space in the layout.
	 */
	public void setBannerVisibility(final boolean visibility){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mTopBanner != null)
					mTopBanner.setVisibility(visibility? View.VISIBLE: View.GONE);
			}
		});
	}
	
	/**
	 * Only screens derived from AbstractScreen are notified; any other libGDX Screen is left
	 * alone.
	 */
	private void updateScreens(){
		if(isBannerShown()){
			Screen screen = VoiceChangerGame.getInstance().getScreen();
			
			if(screen instanceof AbstractScreen){
				AbstractScreen currentScreen = (AbstractScreen)screen;
				currentScreen.bannerShown();
			}
		}else{
			Screen screen = VoiceChangerGame.getInstance().getScreen();
			
			if(screen instanceof AbstractScreen){
				AbstractScreen currentScreen = (AbstractScreen)screen;
				currentScreen.bannerHidden();
			}
		}
	}

	/**
	 * A background cookie fetch whose result is only printed, then a SIM check. Without a SIM
	 * country the user gets a dialog whose button closes the activity. Otherwise the phone number
	 * is looked up in the background before the first-start or update step.
	 */
	private void useSM(final Bundle savedInstanceState) {
		AsyncTask<Void, Void, String> asyncTaskGetCookie = new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... voids) {
				return RegistrationHelper.getInstance().getCookie();
			}

			@Override
			protected void onPostExecute(String cookie) {
				System.out.println("cookie = " + cookie);
			}

		};
		asyncTaskGetCookie.execute();

		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryISO = tMgr.getSimCountryIso();
		
		// An empty ISO code is handled the same way as null.
		if (countryISO == null || countryISO.equalsIgnoreCase("")) {
			
			VoiceChangerGame
					.getInstance()
					.showDialog(
							getResources().getString(R.string.no_sim),
							getResources().getString(
									R.string.confirmation_code_dialog_yes),
							new DialogListener() {
								@Override
								public void run() {
									finish();
								}
							}, null, null);
		} else {
			AsyncTask<Void, Void, Void> asyncTaskGetPhooneNumber = new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... voids) {
					Context context = MainActivity.this;
					final SharedPreferences prefs = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
					
					ParamsHelper.getPhoneNumber(context);

                    NumberInfo numberInfo = null;
					// The server is asked only when the device is online and the "blocked"
					// preference is not set; otherwise numberInfo stays null and no stored value
					// changes.
					if(AppManager.checkInternetConnection(context) && !prefs.getBoolean("blocked", false)){
						numberInfo = RemoteService.getInstance().getNumberInfo();
					}
					
					// A reply without a number leaves every stored value as it was. The cost is
					// saved only when present, so a null price keeps the earlier cost, while the
					// currency is passed on exactly as returned.
					if(numberInfo != null && numberInfo.getNumber() != null){
						final Editor phoneEditor = prefs.edit();

						String newPhone = numberInfo.getNumber();
						System.out.println("newPhone = " + newPhone);
						ParamsHelper.savePhoneNumber(context, newPhone);
						
						Long newCost = numberInfo.getPricePerMinute();
						System.out.println("newCost = " + newCost);
						if(newCost != null){
							ParamsHelper.saveCallCost(context, newCost != null? newCost.longValue(): 0);
						}
						
						String newCurrency = numberInfo.getCurrency();
						System.out.println("newCurrency = " + newCurrency);
						ParamsHelper.saveCurrency(context, newCurrency);
						
						phoneEditor.commit();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void voids) {
					// prefs here is the activity field, not the local from doInBackground; both
					// open the same "voicechanger" file. A first start on a fresh launch shows the
					// agreement, a first start restored from saved state shows nothing, and any
					// later start goes straight to the update check.
					if (!prefs.getBoolean("first_start", false)) {
						if(savedInstanceState == null){
							createFirstStartDialog();
						}
					} else {
						checkForUpdate();
					}
				}
			};
			
			asyncTaskGetPhooneNumber.execute();
			
		}
	}

	/**
	 * Without a displayable phone number the user can only close the app. The message says the
	 * country is not served when online, or that there is no internet when offline.
	 */
	private void createFirstStartDialog() {
		String phone = ParamsHelper.getPhoneNumberForShow(this);

		if(phone == null){
			if(Helper.isOnline()){
                VoiceChangerGame.getInstance().showDialog(
                        getResources().getString(R.string.no_service_country),
                        getResources().getString(
                                R.string.confirmation_code_dialog_yes),
                        new DialogListener() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, null, null);
            }
            else
            {
                VoiceChangerGame.getInstance().showDialog(
                        getResources().getString(R.string.no_internet_iviar),
                        getResources().getString(
                                R.string.confirmation_code_dialog_yes),
                        new DialogListener() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, null, null);
            }
		}else{
			String alertText = getString(R.string.agreement);
			// For example, text "Calls from {#phone#}" with phone 12345 becomes "Calls from
			// 12345".
			alertText = alertText.replace("{#phone#}", phone);
			
			VoiceChangerGame.getInstance()
					.showDialog(alertText,
							getResources().getString(R.string.confirmation_code_dialog_yes),
							new DialogListener() {
								@Override
								public void run() {
									// first_start is written only on acceptance, so an agreement
									// that was declined is shown again on the next launch.
									Editor editor = prefs.edit();
									editor.putBoolean("first_start", true);
									editor.commit();
		
									checkForUpdate();
								}
							},
							getResources().getString(R.string.confirmation_code_dialog_no),
							new DialogListener() {
								@Override
								public void run() {
									finish();
								}
							});
		}
	}
	
	/**
	 * The check runs off the UI thread. A true result blocks the app and shows the update dialog;
	 * a false result does nothing.
	 */
	private void checkForUpdate() {
		final UpdateHelper updateHelper = UpdateHelper.getInstance(this);
		
		AsyncTask<Void, Void, Boolean> asyncTaskIsUpdateAvailable = new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... voids) {
				return updateHelper.checkForUpdate();
			}

			@Override
			protected void onPostExecute(Boolean isUpdateAvailable) {
				if(isUpdateAvailable){
					updateHelper.blockApplication();
					
					updateHelper.createUpdateDialog(MainActivity.this);
				}
			}
		};
		
		asyncTaskIsUpdateAvailable.execute(new Void[]{null});
		
	}

	/**
	 * create() is called as soon as the binder arrives, and destroy() when the connection drops.
	 * Clearing mSoundManager on disconnect turns the sound methods into no-ops.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LocalBinder binder = (LocalBinder) service;

			mSoundManager = binder.getService();
			
			mSoundManager.create();

			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			if (mSoundManager != null) {
				mSoundManager.destroy();
				mSoundManager = null;
			}
			mBound = false;
		}
	};

	/**
	 * Copies the stored account id and password into the SIP settings with an empty caller; called
	 * after registration or code confirmation succeeds.
	 */
	private void updateSipLoginPassword() {
		SipUtiles.setLoginPasswordCaller(this, MonetizationAsyncHelper.getAccountId(this), MonetizationAsyncHelper.getPassword(this), "");
	}

	/**
	 * The store name is filled into the prompt for the two known store types and left empty for
	 * any other. The dialog's only button closes the activity.
	 */
	public void showEnterAccountDialog() {
		String accauntName = "";
		
		StoreType storeType = MonetizationSettings.getStoreType();
		
		switch (storeType) {
		case GOOGLE:
			accauntName = getString(R.string.google);
			break;
		case YANDEX:
			accauntName = getString(R.string.yandex);
			break;
		default:
			break;
		}
		
		String text = String.format(getString(R.string.please_enter_your_accaunt), accauntName);
		
		// Any earlier login dialog is dismissed first, so mLoginDialog refers to one dialog at a
		// time.
		closeLoginDialog();
		
		mLoginDialog = VoiceChangerGame.getInstance().showDialog(
				text, 
				getResources().getString(R.string.confirmation_code_dialog_yes),
				new DialogListener() {
					@Override
					public void run() {
						finish();
					}
				},
				null,
				null);
		
	}
	
	/**
	 * volatile, so a write made on one thread is seen by later reads on another.
	 */
	volatile Dialog mLoginDialog = null;
	
	/**
	 * The Yes button leaves the dialog open (closeOnClick false) while the code is being checked.
	 * Back cannot cancel it, the edit field is shown, and Cancel dismisses it.
	 */
	public void showDialogEnterCode(final IRegistrationListener registrationListener) {
		String text = String.format(getString(R.string.you_have_registered_enter_code), 
				InapsHelper.getAccount(this));

		// Only one enter-code dialog at a time. mLoginDialog is cleared by Cancel, by a successful
		// confirmation or by closeLoginDialog.
		if(mLoginDialog == null){
			closeLoginDialog();
			
			mLoginDialog = VoiceChangerGame.getInstance().showDialog(
					text, 
					getResources().getString(R.string.confirmation_code_dialog_yes),
					new DialogListener() {
						@Override
						public void run() {
							// this.dialog reads the static DialogListener.dialog, which holds
							// whichever dialog was most recently built with a listener.
							final TextView errorText = (TextView)this.dialog.findViewById(R.id.error_text);
							final ProgressBar progressBar = (ProgressBar)this.dialog.findViewById(R.id.progress_bar);
							final EditText editText = (EditText)this.dialog.findViewById(R.id.edit_text);

							// While the request runs only the progress bar is visible; the code is
							// read after the field is hidden, which keeps its text.
							errorText.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							editText.setVisibility(View.GONE);

							String confirmCode = editText.getText().toString();

							MonetizationAsyncHelper.confirmUser(MainActivity.this, confirmCode, new IResponseListener() {
								@Override
								public void result(Response response) {
									// On failure the form comes back. responseCode 1 shows the
									// wrong-code message and 2 the try-later message; any other
									// code leaves the error text unchanged.
									if(!response.status){
										errorText.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.GONE);
										editText.setVisibility(View.VISIBLE);
										
										switch (response.responseCode) {
										case 1:
											errorText.setText(getString(R.string.error_code));
											break;
										case 2:
											errorText.setText(getString(R.string.error_try_later));
											break;
										default:
											break;
										}
										
									}else{
										// SIP credentials are refreshed first. Then the dialog
										// closes and mLoginDialog is cleared so a later call can
										// open a new one, and finally the caller is told and a
										// confirmation is shown.
										updateSipLoginPassword();
										
										DialogListener.dialog.dismiss();
										mLoginDialog = null;

										registrationListener.successConfirm();

										VoiceChangerGame.getInstance().showDialog(
												getString(R.string.success_confirm), 
												getResources().getString(R.string.confirmation_code_dialog_yes),
												new DialogListener() {
													@Override
													public void run() {

													}
												},
												null,
												null);
									}
								}
							});
						}
					},
					getResources().getString(R.string.cancel), 
					new DialogListener() {
						@Override
						public void run() {
							this.dialog.dismiss();
							
							mLoginDialog = null;
						}
					},
					false, 
					true,
					false
				);
		}
	}
	
	/**
	 * InapsHelper is set up with the data-server URL and branch before registering. Success only
	 * refreshes the SIP credentials. NO_ACCAUNT asks for a store account, responseCode 1 shows a
	 * message whose button closes the app, 2 opens code entry, and any other outcome does nothing.
	 */
	public void register(final IRegistrationListener registrationListener) {
		InapsHelper.init(this, getString(R.string.url_data_server), ParamsHelper.getBranch(this));
		
		MonetizationAsyncHelper.register(this, new IResponseListener() {
			@Override
			public void result(Response response) {
				if(response.status){
					updateSipLoginPassword();
				}else{
					// The error type takes precedence; responseCode is looked at only when no
					// error type is set.
					if (response.errorType != null) {
						switch (response.errorType) {
						case NO_ACCAUNT:
							showEnterAccountDialog();
							break;
						default:
							break;
						}
					}else{
						switch (response.responseCode) {
						case 1:
							String text = getString(R.string.error_registration_try_later);
							
							closeLoginDialog();
							
							mLoginDialog = VoiceChangerGame.getInstance().showDialog(					
									text, 
									getResources().getString(R.string.confirmation_code_dialog_yes),
									new DialogListener() {
										@Override
										public void run() {
											finish();
										}
									},
									null,
									null);
							break;

						case 2:
							showDialogEnterCode(registrationListener);
							break;
						default:
							break;
						}
						
					}
				}
			}
		});
	}

	/**
	 * The banner reloads and SIP registration is repeated every time the activity comes back to
	 * the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mTopBanner.onResume();
		mTopBanner.loadNewBanner();
		
		mGame.onActivityResume();
		
		SipUtiles.registerSip(MainActivity.this);
		
		SocialHelper.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mTopBanner.onPause();
		mGame.onActivityPause();
	}

	/**
	 * Binding in onStart and unbinding in onStop hold the sound service only while the activity is
	 * visible. The service object arrives later through mConnection, and until then sound calls do
	 * nothing.
	 */
	@Override
	public void onStart() {
		super.onStart();

		mGame.onActivityStart();

		Intent intent = new Intent(this, SoundManager.class);

		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();

		mGame.onActivityStop();

		// mBound is true once bindService has registered the connection, even before
		// onServiceConnected. Unbinding a connection that is not registered throws
		// IllegalArgumentException.
		if (mBound) {
			
			unbindService(mConnection);
			
			mBound = false;
		}
	}

	/**
	 * The game hears about the destroy before its singleton is dropped with delete().
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTopBanner.onDestroy();
		mGame.onActivityDestroy();
		VoiceChangerGame.delete();
		SocialHelper.onDestroy(this);
	}

	/**
	 * super is not called, so Back does not finish the activity by default; the game decides what
	 * Back does.
	 */
	@Override
	public void onBackPressed() {

		mGame.onActivityBackPressed();

	}

	/**
	 * Created along with the activity on the main thread, so a message sent through getHandler()
	 * from any thread runs updateContacts on the main thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FETCH_CONTACTS:
				updateContacts();
				break;
			}
		};
	};

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Only the language code of the default locale is compared, so every locale with language "ru"
	 * returns true, whatever its country.
	 */
	public static boolean isRU() {
		if (Locale.getDefault().getLanguage().equals("ru")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Non-null only while the service connection is up: null before the first connection and after
	 * a disconnect.
	 */
	private SoundManager mSoundManager;

	private void updateContacts() {
		mGame.updateContacts();
	}

	/**
	 * Null views are ignored; a view added here draws above the game view.
	 */
	public void addView(View v) {
		if (v != null)
			mainView.addView(v);
	}

	public void removeView(View v) {
		if (v != null)
			mainView.removeView(v);
	}

	// Copies the first .fev preset of each character asset folder into the private "presets" dir
	private void writePresetsToInternalStorage() {
		InputStream in = null;
		OutputStream out = null;
		try {
			AssetManager assetManager = this.getAssets();
			// list() returns only names; in each character folder the first name ending in .fev is
			// the one that gets copied.
			String[] charactersList = assetManager.list("Characters");
			for (String character : charactersList) {
				String[] characterList = assetManager.list("Characters/"
						+ character);
				String presetFile = null;
				for (String s : characterList) {
					if (s.endsWith(".fev")) {
						presetFile = s;
						break;
					}
				}
				if (presetFile != null) {
					in = assetManager.open("Characters/" + character + "/"
							+ presetFile);
					// getDir makes the private "presets" directory if it is missing. Characters
					// whose preset files share a name overwrite each other, and the last folder
					// processed wins.
					File fileDir = this.getDir("presets", Context.MODE_PRIVATE);
					File preset = new File(fileDir, presetFile);

					// FileOutputStream truncates an existing file, so each start replaces the copy
					// rather than appending to it.
					out = new FileOutputStream(preset);

					int currentByte;
					// Copies one byte per read call until read returns -1 at the end of the asset.
					while ((currentByte = in.read()) != -1) {
						out.write(currentByte);
					}
					out.flush();
					// Each stream is nulled after closing so the finally block does not close it a
					// second time.
					in.close();
					in = null;
					out.close();
					out = null;
				}
			}
		} catch (IOException e1) {
			// An IOException ends the whole loop, so folders after the failing one are not copied
			// on this start.
			e1.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A result handled by the store helper returns early and skips super, the social helper
	    // and the network module.
	    if(InapsHelper.handleActivityResult(requestCode, resultCode, data))
            return;
		
		super.onActivityResult(requestCode, resultCode, data);
		
		SocialHelper.onActivityResult(this, requestCode, resultCode, data);
		
		if(NetworkModule.getInstance() != null)
			NetworkModule.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks only when no social network is active and the question was never shown. The shown flag
	 * is saved before the question appears, so it is not asked again. In each branch the caller's
	 * listener runs once the user gets past the last dialog: after a sign-in succeeds, or after
	 * the "you can" note when the user declines or cancels.
	 */
	public void showSocialDialogIfNeed(final DialogListener dialogListener) {
		if(SocialHelper.getCurrentSocial(this) == SocialType.NONE
				&& !PrefsSettingsHelper.getSocialDialogShown(this)){
			PrefsSettingsHelper.saveSocialDialogShown(true, this);
			showDialog(getString(R.string.social_do_you_want), 
					new DialogListener() {
						@Override
						public void run() {
							showSocialDialog(
									new DialogListener() {
										@Override
										public void run() {
											dialogListener.run();
										}
									},
									new DialogListener() {
										@Override
										public void run() {
											showDialog(getString(R.string.social_you_can), new DialogListener() {
												@Override
												public void run() {
													dialogListener.run();
												}
											}, null, false);
										}
									});
						}
					}, 
					new DialogListener() {
						@Override
						public void run() {
							showDialog(getString(R.string.social_you_can), new DialogListener() {
								@Override
								public void run() {
									dialogListener.run();
								}
							}, null, false);
						}
					},
					true);
		}else
			dialogListener.run();
	}
	
	/**
	 * Does nothing while a regular dialog is showing or the activity is finishing. A progress
	 * dialog that still shows is kept, and its text and cancellable flag are not updated.
	 */
	public void enableProgressDialog(final String text, final boolean cancancellable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if((mDialog == null || !mDialog.isShowing()) && !isFinishing()){
					try {
						if(mProgressDialog == null || !mProgressDialog.isShowing()){
							mProgressDialog = new Dialog(MainActivity.this);

							LayoutInflater layoutInflater = LayoutInflater
									.from(MainActivity.this);
							View dialog = layoutInflater.inflate(
									R.layout.progress_dialog, null);

							// A transparent window background leaves only the inflated layout
							// visible.
							mProgressDialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(android.graphics.Color.TRANSPARENT));
							
							mProgressDialog.setCancelable(cancancellable);

							((TextView) dialog.findViewById(R.id.alert_text)).setText(text);

							mProgressDialog.setContentView(dialog);

							mProgressDialog.show();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Clearing the field lets the next enableProgressDialog build a new dialog; when no progress
	 * dialog is showing, the call does nothing.
	 */
	public void disableProgressDialog(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Two steps: authorize, then load and save friends. Only after both succeed is this network
	 * stored as the active one and the authorisation error flag cleared. A failure at either step
	 * shows its own message and reports error.
	 */
	public void processOdnorklassnikiClick(final IRequestListener listener){
		OdnoklassnikiHelper.authorize(new IRequestListener() {
			@Override
			public void success() {
				OdnoklassnikiHelper.getAndSaveFriends(new IRequestListener() {
					@Override
					public void success() {
						SocialHelper.saveActive(true, MainActivity.this);
						SocialHelper.saveCurrentSocial(SocialType.ODNOKLASSNIKI, MainActivity.this);
						SocialHelper.saveAuthorisationError(false, MainActivity.this);
						listener.success();
					}

					@Override
					public void error() {
						showDialog(getString(R.string.social_error_loading_friends), new DialogListener() {
							@Override
							public void run() {
							}
						}, null, false);
						
						listener.error();
					}
				}, true, MainActivity.this);
			}

			@Override
			public void error() {
				showDialog(getString(R.string.social_error_authorization), new DialogListener() {
					@Override
					public void run() {
					}
				}, null, false);
				
				listener.error();
			}
		}, this);
	}

	/**
	 * Follows the same steps and stores the same flags as processOdnorklassnikiClick, but stores
	 * VK as the current network.
	 */
	public void processVkClick(final IRequestListener listener){
		VkHelper.Initialize(this, new IRequestListener() {
			@Override
			public void success() {
				VkHelper.getAndSaveFriends(new IRequestListener() {
					@Override
					public void success() {
						SocialHelper.saveActive(true, MainActivity.this);
						SocialHelper.saveCurrentSocial(SocialType.VK, MainActivity.this);
						SocialHelper.saveAuthorisationError(false, MainActivity.this);
						listener.success();
					}

					@Override
					public void error() {
						showDialog(getString(R.string.social_error_loading_friends), new DialogListener() {
							@Override
							public void run() {
							}
						}, null, false);
						
						listener.error();
					}
				}, true, MainActivity.this);
			}

			@Override
			public void error() {
				showDialog(getString(R.string.social_error_authorization), new DialogListener() {
					@Override
					public void run() {
					}
				}, null, false);
				
				listener.error();
			}
		});
		
		// Authorize takes no listener; its result reaches the callback passed to Initialize above,
		// so Initialize has to come first.
		VkHelper.Authorize();
	}
	
	/**
	 * Returns null without showing anything while the activity is finishing. Back cannot cancel
	 * the dialog, so it closes only through Cancel or a successful sign-in; a failed sign-in
	 * brings the buttons back for another try.
	 */
	public Dialog showSocialDialog(final DialogListener dialogListenerOk, final DialogListener dialogListenerCancel) {
		if (!isFinishing()) {
			mSocialDialog = new Dialog(this);
			final Dialog dialog = mSocialDialog;
			DialogListener.dialog = dialog;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View dialogItem = layoutInflater.inflate(R.layout.social_dialog, null);

			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			dialog.setCancelable(false);

			final View progressBar = dialogItem.findViewById(R.id.progressBar);
			final View socialButtons = dialogItem.findViewById(R.id.social_buttons);
			
			progressBar.setVisibility(View.GONE);
			socialButtons.setVisibility(View.VISIBLE);
			
			Button buttonCancel = (Button) dialogItem.findViewById(R.id.button_cancel);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					dialogListenerCancel.run();
				}
			});
			
			View vkButton = dialogItem.findViewById(R.id.vk);
			vkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The buttons stay hidden while a request runs, so a second tap cannot start
					// another request.
					progressBar.setVisibility(View.VISIBLE);
					socialButtons.setVisibility(View.GONE);
					
					processVkClick(new IRequestListener() {
						@Override
						public void success() {
							progressBar.setVisibility(View.GONE);
							socialButtons.setVisibility(View.VISIBLE);

							dialog.dismiss();

							dialogListenerOk.run();
						}

						@Override
						public void error() {
							progressBar.setVisibility(View.GONE);
							socialButtons.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			
			View odnoklassnikiButton = dialogItem.findViewById(R.id.odnoklassniki);
			odnoklassnikiButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressBar.setVisibility(View.VISIBLE);
					socialButtons.setVisibility(View.GONE);
					
					processOdnorklassnikiClick(new IRequestListener() {
						@Override
						public void success() {
							progressBar.setVisibility(View.GONE);
							socialButtons.setVisibility(View.VISIBLE);

							dialog.dismiss();

							dialogListenerOk.run();
						}

						@Override
						public void error() {
							progressBar.setVisibility(View.GONE);
							socialButtons.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			
			dialog.setContentView(dialogItem);

			dialog.show();
			
			return dialog;
		}
		
		return null;
	}
	
    /**
     * Each call builds a new full-screen banner and shows it as soon as it loads; a load error
     * shows nothing.
     */
    public void showFullScreenBanner(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFullScreenBanner = new FullScreenBanner(MainActivity.this);
                mFullScreenBanner.setPlaceId("YOUR_FULLSCREEN_BANNER_PLACE_ID");
                mFullScreenBanner.setFullScreenBannerViewListener(new IFullScreenBannerViewListener() {
                    @Override
                    public void onBannerClose() {

                    }

                    @Override
                    public void onBannerLoaded() {
                        mFullScreenBanner.showBanner();
                    }

                    @Override
                    public void onBannerLoadError(BaseResponse baseResponse) {

                    }

                    @Override
                    public void onBannerClick() {

                    }
                });
                mFullScreenBanner.loadBanner();
            }
        });



    }
	
	/**
	 * Short form: an OK button, a No button only if hasCancelButton, not cancellable, no edit
	 * field, and any click closes the dialog.
	 */
	public Dialog showDialog(String text, final DialogListener posDialogListener, final DialogListener negDialogListener, boolean hasCancelButton) {
		return showDialog(text, 
				getString(R.string.ok), 
				posDialogListener, 
				hasCancelButton? getString(R.string.no): null, 
				negDialogListener, 
				false, 
				false, 
				true);
	}
	
	/**
	 * Builds the dialog on the UI thread. Called from the UI thread, the block runs at once and
	 * the returned mDialog is the new dialog; from any other thread it is queued, and the return
	 * value is whatever mDialog held before.
	 */
	public Dialog showDialog(final String text, 
			final String posButtonText,
			final DialogListener posDialogListener, 
			final String negButtonText, 
			final DialogListener negDialogListener, 
			final boolean cancellable, 
			final boolean hasEditText,
			final boolean closeOnClick) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					final Dialog dialog = new Dialog(MainActivity.this);
					mDialog = dialog;

					// DialogListener.dialog is static and shared, so every listener now refers to
					// this newest dialog that has a listener.
					if(posDialogListener != null)
						DialogListener.dialog = dialog;
					
					if(negDialogListener != null)
						DialogListener.dialog = dialog;
					
					LayoutInflater layoutInflater = LayoutInflater
							.from(MainActivity.this);
					View dialogItem = layoutInflater.inflate(
							R.layout.dialog2buttons, null);

					EditText editText = (EditText)dialogItem.findViewById(R.id.edit_text);

					if(hasEditText){
						editText.setVisibility(View.VISIBLE);
					}else{
						editText.setVisibility(View.GONE);
					}
					
					((TextView)dialogItem.findViewById(R.id.error_text)).setVisibility(View.GONE);
					((ProgressBar)dialogItem.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
					
					dialog.setCancelable(cancellable);
					
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					
					// Cancelling, which is possible only when cancellable, runs the negative
					// listener just as the No button does.
					dialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							if(negDialogListener != null)
								negDialogListener.run();
						}
					});

					((TextView) dialogItem.findViewById(R.id.alert_text)).setText(text);

					Button buttonYes = (Button) dialogItem.findViewById(R.id.button_yes);

					// A null button text hides that button; with both texts null the dialog has no
					// buttons at all.
					if(posButtonText != null){
						buttonYes.setText(posButtonText);
						
						buttonYes.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// With closeOnClick false the dialog stays up after the click, and
								// the listener has to dismiss it.
								if(closeOnClick)
									dialog.dismiss();
								
								if(posDialogListener != null)
									posDialogListener.run();
							}
						});
					}else{
						buttonYes.setVisibility(View.GONE);
					}
					
					Button buttonNo = (Button) dialogItem.findViewById(R.id.button_no);
					
					if(negButtonText != null){
						buttonNo.setText(negButtonText);

						buttonNo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(closeOnClick)
									dialog.dismiss();
								
								if(negDialogListener != null)
									negDialogListener.run();
								
							}
						});
					}else{
						buttonNo.setVisibility(View.GONE);
					}
					
					dialog.setContentView(dialogItem);

					dialog.show();

				} catch (Exception e) {
				}
			}
		});
		
		return mDialog;
	}

	/**
	 * This method and the sound methods below forward to SoundManager only while it is connected;
	 * otherwise they do nothing or return 0 or false.
	 */
	public void playSound(int soundId) {
		if (mSoundManager != null)
			mSoundManager.playSound(soundId);
	}

	public void setSound(int soundId, String filePath,
			OnLoadCompleteListener listener) {
		if (mSoundManager != null)
			mSoundManager.setSound(soundId, filePath, listener);
	}

	public int getSoundId(int soundId) {
		if (mSoundManager != null)
			return mSoundManager.getSoundId(soundId);

		return 0;
	}

	public void stopSound(int soundId) {
		if (mSoundManager != null)
			mSoundManager.stopSound(soundId);
	}

	public boolean isSoundValid(int soundId) {
		if (mSoundManager != null)
			return mSoundManager.isSoundValid(soundId);

		return false;
	}

	/**
	 * If dismiss throws, the exception is swallowed and mLoginDialog keeps its old value.
	 */
	private void closeLoginDialog(){
		if(mLoginDialog != null){
			try {
			mLoginDialog.dismiss();
			mLoginDialog = null;
			
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Set in onCreate; every lifecycle callback from onStart to onDestroy, and Back as well,
	 * forwards to it.
	 */
	private VoiceChangerGame mGame;
}
