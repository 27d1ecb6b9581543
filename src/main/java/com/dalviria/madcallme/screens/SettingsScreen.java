/*
 * Lays an inflated Android layout over the game stage so the user can pick a social network and
 * turn social features on or off. show inflates the view on the UI thread under
 * showingScreenLocker, replacing any earlier one, and only while the screen is still showing;
 * removeAndroidUi removes it under the same lock. updateSocialUI reads the active flag and the
 * current network from SocialHelper and redraws the checkbox, both network buttons and the
 * authorization-error notice, and every click outcome below ends by calling it. Banner callbacks
 * move the view's top margin, and back returns to backScreenId.
 */
package com.dalviria.madcallme.screens;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalviria.madcallme.DialogListener;
import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialType;

public class SettingsScreen extends AbstractBaseScreen {

	private final MainActivity mActivity;
	private RelativeLayout mSettingsView;
	/**
	 * Back target, defaulting to character select; callers change it with setBackScreenId before
	 * back is pressed.
	 */
	private int backScreenId = VoiceChangerGame.SCREEN_CHAR_SELECT_ID;
	
	/**
	 * These views are bound in initInfoView and stay null until the layout is first inflated,
	 * which updateSocialUI relies on.
	 */
	ImageView vkButton;
	ImageView odnoklassnikiButton;
	CheckBox turnOnSocials;
	View errorAuthorisation;
	
	public SettingsScreen(MainActivity context) {
		super();
		mActivity = context;
	}
	
	public void setBackScreenId(int backScreenId) {
		this.backScreenId = backScreenId;
	}
	
    @Override
    public String getNavigatorLabel() {
    	return mActivity.getResources().getString(R.string.settings);
    }
    
    @Override
    public boolean backKeyPressed() {
    	VoiceChangerGame.getInstance().showScreen(backScreenId);
	    return true;
    }
	
	@Override
	protected String getSpentFlurryId() {
		return "settings_screen_spent_time";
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
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same lock as initInfoView, so removing and re-inflating the view cannot
				// interleave.
				synchronized(showingScreenLocker) {
					mActivity.removeView(mSettingsView);					
				}
			}
		});
	}
	
	private void updateSocialUI() {
		
		boolean isSocialActive = SocialHelper.isActive(mActivity);
		SocialType socialType = SocialHelper.getCurrentSocial(mActivity);
		
		turnOnSocials.setChecked(isSocialActive);
		// Only the current network's button gets its enabled image; with NONE both show disabled.
		if(socialType == SocialType.VK){
			vkButton.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.vk_button));
		} else {
			vkButton.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.vk_button_disabled));
		}
		if(socialType == SocialType.ODNOKLASSNIKI){
			odnoklassnikiButton.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.odnoklassniki_button));
		} else {
			odnoklassnikiButton.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.odnoklassniki_button_disabled));
		}
		
		// The error notice appears only when social features are on, a network is chosen and
		// SocialHelper reports an authorization error.
		if(isSocialActive && socialType != SocialType.NONE && SocialHelper.isAuthorisationError(mActivity)){
			errorAuthorisation.setVisibility(View.VISIBLE);
		} else {
			errorAuthorisation.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void bannerHidden() {
		super.bannerHidden();
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The banner may change before the layout has been inflated, so a missing view is
				// skipped.
				if (mSettingsView != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSettingsView.getLayoutParams();
					// With the banner hidden, the top margin is the navigator panel height scaled
					// by mScaleY: a 60-unit panel at scale 1.5 gives 90 px; bannerShown adds
					// getBannerHeight on top of that.
					params.setMargins(0, (int)(getNavigatorPanelHeight() * mScaleY), 0, 0);
					mSettingsView.setLayoutParams(params);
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
				if (mSettingsView != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSettingsView.getLayoutParams();
					params.setMargins(0, (int)(getNavigatorPanelHeight() * mScaleY + getBannerHeight()), 0, 0);
					mSettingsView.setLayoutParams(params);
				}
			}
		});
	}	

	private void initInfoView() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized(showingScreenLocker) {
					// Removing the earlier view first keeps repeated show calls from stacking
					// layouts; isShowed skips inflation if the screen was hidden before this
					// runnable ran.
					mActivity.removeView(mSettingsView);
					if (isShowed) {
						mSettingsView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.settings, null, false);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						// The top margin leaves room for the navigator panel above the settings
						// layout.
						params.topMargin = (int)(getNavigatorPanelHeight() * mScaleY);
						params.gravity = Gravity.TOP | Gravity.LEFT;
				        mSettingsView.setLayoutParams(params);
						mActivity.addView(mSettingsView);
						
						vkButton = (ImageView)mSettingsView.findViewById(R.id.vk);
						odnoklassnikiButton = (ImageView)mSettingsView.findViewById(R.id.odnoklassniki);
						turnOnSocials = (CheckBox)mSettingsView.findViewById(R.id.checkbox_turn_on_socials);
						errorAuthorisation = mSettingsView.findViewById(R.id.error_authorisation);
						
						updateSocialUI();
						
						vkButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								SocialType socialType = SocialHelper.getCurrentSocial(mActivity);
								// Clicking the current network, or any network while none is
								// chosen, goes straight to processVkClick; switching from another
								// network first asks for confirmation with social_change_social.
								// Both success and error refresh the UI.
								if(socialType == SocialType.VK || socialType == SocialType.NONE){
									mActivity.processVkClick(new IRequestListener() {
										
										@Override
										public void success() {
											updateSocialUI();
										}
										
										@Override
										public void error() {
											updateSocialUI();
										}
									});
								} else {
									mActivity.showDialog(mActivity.getString(R.string.social_change_social),
											new DialogListener() {

												@Override
												public void run() {
													mActivity.processVkClick(new IRequestListener() {
														
														@Override
														public void success() {
															updateSocialUI();
														}
														
														@Override
														public void error() {
															updateSocialUI();
														}
													});
												}
											}, null, true);
								}
							}
						});
						odnoklassnikiButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								SocialType socialType = SocialHelper.getCurrentSocial(mActivity);
								// Mirrors the VK handler for the other network.
								if(socialType == SocialType.ODNOKLASSNIKI || socialType == SocialType.NONE){
									mActivity.processOdnorklassnikiClick(new IRequestListener() {
										
										@Override
										public void success() {
											updateSocialUI();
										}
										
										@Override
										public void error() {
											updateSocialUI();
										}
									});
								} else {
									mActivity.showDialog(mActivity.getString(R.string.social_change_social),
											new DialogListener() {

												@Override
												public void run() {
													mActivity.processOdnorklassnikiClick(new IRequestListener() {
														
														@Override
														public void success() {
															updateSocialUI();
														}
														
														@Override
														public void error() {
															updateSocialUI();
														}
													});
												}
											}, null, true);
								}
							}
						});
						turnOnSocials.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								boolean isSocialActive = SocialHelper.isActive(mActivity);
								SocialType socialType = SocialHelper.getCurrentSocial(mActivity);
								// If social features are on, the checkbox turns them off; if off
								// with no network chosen, the social dialog opens and either
								// outcome refreshes; if off with a network chosen, they are
								// switched back on.
								if (isSocialActive) {
									SocialHelper.saveActive(false, mActivity);
									updateSocialUI();
								} else {
									if (socialType == SocialType.NONE) {
										mActivity.showSocialDialog(new DialogListener() {
											
											@Override
											public void run() {
												updateSocialUI();
											}
										}, new DialogListener() {
											
											@Override
											public void run() {
												updateSocialUI();
											}
										});
									} else {
										SocialHelper.saveActive(true, mActivity);
										updateSocialUI();
									}
								}
							}
						});
					}
					// Banner margins are applied while still holding the lock, even when the
					// screen was no longer showing.
					updateUIAccordingBanner();
				}
			}
		});
    }

}
