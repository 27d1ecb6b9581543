/*
 * Abstract scene2d group that shows the user's remaining minutes. Subclasses load textures in
 * init, build the background button and label in layout, and format the text in setString. The
 * balance is cached in a static field that every instance shares. updateAvailableMinutesFromServer
 * fetches the balance, reads the JSON "balance" field and logs the outcome with FlurryAgent.
 * setBalance then moves the text update and listener calls onto the render thread.
 */
package com.dalviria.madcallme.screens.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.gallanex.monetizaiton.openiab.async.IResponseListener;
import com.gallanex.monetizaiton.openiab.async.MonetizationAsyncHelper;
import com.gallanex.monetizaiton.openiab.async.Response;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class BalanceView extends Group {
	protected Button mBalanceBG;
	protected LabelUpdateFont mLabel;
    protected Image mBalanceIcon;


    protected Texture mBalanceBGTexture;
    protected Texture mBalanceIconTexture;
	
	/**
	 * Null means no server reply has set it yet. getAvailableMinutes reports that as 0, and
	 * BigBalanceView.layout then asks the server.
	 */
	protected static Integer availableMinutes = null;
	/**
	 * When true, BigBalanceView.layout asks the server again even though a balance is cached. It
	 * is reset only by a reply that contains "balance".
	 */
	public static boolean updateAvailableMinutesForse = false;
    
    /**
     * Because this is a HashSet, a listener added twice is still notified once per update.
     */
    protected Set<IBalanceViewChangeListener> listeners = new HashSet<IBalanceViewChangeListener>();
    public void addBalanceViewChangeListener(IBalanceViewChangeListener balanceViewChangeListener){
    	listeners.add(balanceViewChangeListener);
    }
    public void removeBalanceViewChangeListener(IBalanceViewChangeListener balanceViewChangeListener){
    	listeners.remove(balanceViewChangeListener);
    }
    

	public void init() {
	}
	
	/**
	 * clear() removes all child actors; subclasses dispose their textures after calling this.
	 */
	public void free() {
		clear();
	}
	
	/**
	 * A no_server_unlim resource equal to "1" means unlimited mode, which always returns 9999.
	 * Otherwise it returns the cached value, or 0 before any reply.
	 */
	public static int getAvailableMinutes() {
        return VoiceChangerGame.getInstance().getMainActivity().getString(R.string.no_server_unlim).equals("1") ? 9999 : (availableMinutes == null ? 0 : availableMinutes);
	}
    public void updateAvailableMinutesFromServer(){
        // Async get minutes
        // an onReceive of async is call setBalance
    	VoiceChangerGame.getInstance().getMainActivity().runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				MonetizationAsyncHelper.getBallance(VoiceChangerGame.getInstance().getMainActivity(), new IResponseListener() {
					@Override
					public void result(Response response) {
						if (response.status) {
							String data = response.responseBody;
							try {
								JSONObject jsonObject = new JSONObject(data);
								// A reply without "balance" leaves both the cache and the force
								// flag unchanged.
								if (jsonObject.has("balance")) {
									availableMinutes = jsonObject.getInt("balance");
									updateAvailableMinutesForse = false;
									
									Map<String, String> sMap = new HashMap<String, String>();
									sMap.put("minutes", String.valueOf(availableMinutes));
								    FlurryAgent.logEvent("sip: updateAvailableMinutesFromServer success", sMap);
								} else {
								    FlurryAgent.logEvent("sip: updateAvailableMinutesFromServer error no minutes in response");
								}		
							} catch (Exception e) {
								e.printStackTrace();
								Map<String, String> exMap = new HashMap<String, String>();
								exMap.put("message", e.getMessage());
							    FlurryAgent.logEvent("sip: updateAvailableMinutesFromServer error Exception", exMap);
							}
						} else {
							Map<String, String> exMap = new HashMap<String, String>();
							exMap.put("errorCode", String.valueOf(response.responseCode));
						    FlurryAgent.logEvent("sip: updateAvailableMinutesFromServer error Exception", exMap);
						}
						// Runs on every outcome, so the view is refreshed even after an error and
						// shows the old cache, 0 or 9999.
						setBalance(getAvailableMinutes());
					}
				});
	        }
        });
    }
	protected void setBalance(final int balance) {
		// The reply may arrive off the render thread, so the label change and listener calls are
		// posted to run with the next libGdx frame.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				String balanceString = String.valueOf(balance);
				// Left-pads with zeros to five characters, e.g. 42 becomes "00042"; numbers with
				// five or more digits stay as they are.
				while (balanceString.length() < 5) {
					balanceString = "0" + balanceString;
				}
				setString(balanceString);
				for(IBalanceViewChangeListener listener : listeners){
					listener.availableMinutes(balance);
				}
			}
		});
		
	}

    public abstract void layout();

    protected abstract void setString(String balanceString);

	public void clearBalance() {
		// Requires layout to have created mLabel.
		mLabel.setText("");
	}
	
	public Actor hit(float x, float y) {
		// Only points strictly inside the group's local bounds hit; the edges are excluded, so (0,
		// 5) misses. The group itself is returned, never a child.
		if (x > 0 && x < width && y > 0 && y < height) {
			return this;
		}
		return null;
	}

	public void setOnClickListener(ClickListener listener){
		// Requires layout to have created mBalanceBG.
		mBalanceBG.setClickListener(listener);
	}
	
}
