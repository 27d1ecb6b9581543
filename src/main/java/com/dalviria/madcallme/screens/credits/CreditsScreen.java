/*
 * Shows the credits purchase screen: a balance header at the top, a title, and a CreditsTable
 * listing in-app products fetched from the billing service. show() resets per-visit state, starts
 * billing setup on the Android main thread and builds the widgets. Setup results arrive in
 * msetupListener, which sends past purchases for verification and fetches the product list.
 * Results reach the table through showLabel or showSkus, which post the rebuild to the libGDX
 * render thread. addBalanceGroup must run before addCreditsGroup because it writes y, and mTitle
 * must exist before any posted showLabel or showSkus runnable runs.
 */
package com.dalviria.madcallme.screens.credits;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.IRegistrationListener;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.network.model.TariffModel;
import com.dalviria.madcallme.screens.AbstractBaseScreen;
import com.dalviria.madcallme.screens.view.BigBalanceView;
import com.dalviria.madcallme.screens.view.IBalanceViewChangeListener;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.dalviria.madcallme.utils.StringNaturalComparer;
import com.gallanex.monetizaiton.openiab.InapsHelper;
import com.gallanex.monetizaiton.openiab.async.IResponseListener;
import com.gallanex.monetizaiton.openiab.async.Response;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.onepf.oms.appstore.googleUtils.Base64;
import org.onepf.oms.appstore.googleUtils.Base64DecoderException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class CreditsScreen extends AbstractBaseScreen {

	/**
	 * Log tag for the signature and key helpers below.
	 */
	public static final String TAG = "verify";
	public static boolean returnToWhereToCall = false;
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	/**
	 * Static, so one list is shared by every instance; show() replaces it with an empty list on
	 * each visit.
	 */
	private static ArrayList<TariffModel> mListOfTariffs;

	private final CreditsTable mCreditsTable;
	private final Context mContext;
	private final BigBalanceView mBigBalance;
	/**
	 * Filled by the product query callback and sorted by title; a fresh list is built on each
	 * successful query.
	 */
	List<SkuDetails> mSkuDetails;
	/**
	 * Set by a row's onClick, reset in show() and read in hide() to decide whether to log the
	 * close event.
	 */
	boolean inapClicked = false;

	/**
	 * Поле y обеспечивает наложение друг на друга элементов экрана.
	 */
	private float y = 0;
	private LabelUpdateFont mTitle;

	/**
	 * Checks a SHA1withRSA signature over signedData, whose bytes come from getBytes() with the
	 * platform default charset; the signature is Base64 text and is decoded first. Returns true
	 * only when verification succeeds. A mismatch, or any of the caught algorithm, key, signature
	 * or decoding exceptions, is logged and yields false rather than being thrown.
	 */
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		Signature sig;
		try {
			sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());

			if (!sig.verify(Base64.decode(signature))) {
				Log.e(TAG, "Signature verification failed.");
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "NoSuchAlgorithmException.");
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Invalid key specification.");
		} catch (SignatureException e) {
			Log.e(TAG, "Signature exception.");
		} catch (Base64DecoderException e) {
			Log.e(TAG, "Base64 decoding failed.");
		}
		return false;
	}

	/**
	 * Builds an RSA public key from Base64 text holding an X.509 encoded key. Unlike verify, it
	 * throws: a missing RSA provider becomes a RuntimeException, while bad Base64 or a malformed
	 * key spec is logged and rethrown as IllegalArgumentException.
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			Log.e(TAG, "Invalid key specification.");
			throw new IllegalArgumentException(e);
		} catch (Base64DecoderException e) {
			Log.e(TAG, "Base64 decoding failed.");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * id экрана, на который нужно перейти после нажатия кнопки Back.
	 */
	private int backScreenId = VoiceChangerGame.SCREEN_CHAR_SELECT_ID;

	/**
	 * Only creates the widgets; their resources are loaded in init(). The table receives this
	 * screen so its rows can play the click sound, set inapClicked and refresh the balance.
	 */
	public CreditsScreen(Context ctx) {
		mContext = ctx;
		mBigBalance = new BigBalanceView();
		mCreditsTable = new CreditsTable(this);
	}

	public void setBackScreenId(int id) {
		backScreenId = id;
	}

	@Override
	public void init() {
		super.init();
		mBigBalance.init();
		mCreditsTable.init();
	}

	@Override
	public void free() {
		super.free();
		mBigBalance.free();
		mCreditsTable.free();
	}

	@Override
	public void handleSMNotification(Message msg) {

	}

	@Override
	protected String getSpentFlurryId() {
		return "credits_screen_spent_time";
	}

	@Override
	public void show() {
		super.show();
		inapClicked = false;
		mListOfTariffs = new ArrayList<TariffModel>();

		// Billing setup is started through the activity's runOnUiThread, so it runs on the Android
		// main thread; its outcome is delivered to msetupListener.
		VoiceChangerGame.getInstance().getMainActivity()
		.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InapsHelper.initIab(msetupListener, mContext);
			}
		});


		// Builds the layout right away; it also posts a loading label, so the table shows text
		// until the product query answers.
		update();

		// Once registration is confirmed, the balance is fetched from the server.
		VoiceChangerGame.getInstance().getMainActivity().register(new IRegistrationListener() {
			@Override
			public void successConfirm() {
				updateMinutesFromServer();
			}
		});
	}

	public void updateMinutesFromServer() {
		// Posting moves the balance refresh onto the render thread, so billing and registration
		// callbacks on other threads can call this.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				mBigBalance.updateAvailableMinutesFromServer();
			}
		});
	}

	@Override
	public void hide() {
		super.hide();
		// Logs the event only when no product row was tapped during this visit.
		if (!inapClicked)
			FlurryAgent.logEvent("credits_screen_close_no_other");
	}

	/**
	 * Order matters: addBalanceGroup sets y, which addCreditsGroup uses to place the title.
	 */
	public void update() {
		addBalanceGroup();
		addCreditsGroup();
	}

	private void addCreditsGroup() {
		mTitle = new LabelUpdateFont(mContext.getResources().getString(R.string.purchase_prompt), GLFonts.CREDIT_TABLE_TITLE, mLimitWidth);
		mTitle.x = (mLimitWidth - mTitle.width) / 2;
		// Title sits 12 px below y, the bottom of the balance view.
		mTitle.y = y - mTitle.height - 12;
		mRoot.addActor(mTitle);
		// Starting height is the space below the title minus 30. For example, mTitle.y = 500 gives
		// 470; layout() may later shrink it.
		mCreditsTable.height = mTitle.y - 30;
		mCreditsTable.width = 420;
		mCreditsTable.x = (mLimitWidth - mCreditsTable.width) / 2;
		// The label is applied in a posted runnable, so it takes effect on a later frame, after
		// the table has been added below.
		showLabel(mContext.getString(R.string.load_shop));
		mRoot.addActor(mCreditsTable);
	}

	public void showLabel(final String text) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Height is reset on every call because layout() shrinks height to its content;
				// without the reset, a short label would cap the height of a later product list.
				mCreditsTable.height = mTitle.y - 30;
				mCreditsTable.setLabel(text);
				mCreditsTable.layout();
				// Anchors the table's top edge 15 px below the title. For example, with mTitle.y =
				// 500 and a laid-out height of 200, y = 285 and the top is at 485.
				mCreditsTable.y = mTitle.y - 15 - mCreditsTable.height;
			}
		});
	}

	/**
	 * Same steps as showLabel, but switches the table to product rows.
	 */
	public void showSkus(final List<SkuDetails> skuDetailsList) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				mCreditsTable.height = mTitle.y - 30;
				mCreditsTable.setSkuDetailses(skuDetailsList);
				mCreditsTable.layout();
				mCreditsTable.y = mTitle.y - 15 - mCreditsTable.height;
			}
		});
	}

	private void addBalanceGroup() {
		LabelUpdateFont topBalanceLabel = new LabelUpdateFont(mContext.getResources().getString(R.string.balance_prompt),
				GLFonts.CREDIT_BALANCE_LABEL, mLimitWidth);
		topBalanceLabel.x = (mLimitWidth - topBalanceLabel.width) / 2;
		// Label top sits 10 px below the top of the limit area.
		topBalanceLabel.y = mLimitHeight - topBalanceLabel.height - 10;
		mRoot.addActor(topBalanceLabel);

		// Layout first, so width and height are known before centering.
		mBigBalance.layout();
		mBigBalance.x = (mLimitWidth - mBigBalance.width) / 2;
		mBigBalance.y = topBalanceLabel.y - mBigBalance.height - 15;
		mRoot.addActor(mBigBalance);
		mBigBalance.addBalanceViewChangeListener(new IBalanceViewChangeListener() {
			@Override
			public void availableMinutes(int minutes) {
			}
		});

		// Bottom of the balance view becomes the anchor used by addCreditsGroup.
		y = mBigBalance.y;
	}

	@Override
	public String getNavigatorLabel() {
		return mContext.getResources().getString(R.string.credits);
	}

	@Override
	public boolean backKeyPressed() {
		// Navigates to backScreenId, the character select screen unless setBackScreenId changed
		// it.
		VoiceChangerGame.getInstance().showScreen(backScreenId);
		return true;
	}

	/**
	 * Проверка на поддержку покупок через Google Play.
	 */
	IabHelper.OnIabSetupFinishedListener msetupListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			// When setup fails, only the message is shown; neither query is made.
			if (!result.isSuccess()) {
				showLabel(mContext.getResources().getString(R.string.no_internet));
			} else {
				// Each owned purchase is passed to InapsHelper.verify, and the response is
				// ignored. Exceptions in the loop are printed and swallowed, so they don't
				// propagate out of the callback.
				InapsHelper.queryPurchasedSkus(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult res, Inventory inv) {
						try {
							if (res.isSuccess()) {
								for (String key : inv.getPurchaseMap().keySet()) {
                                    Purchase purchase = inv.getPurchaseMap().get(key);
									InapsHelper.verify(VoiceChangerGame.getInstance().getMainActivity(), purchase, new IResponseListener() {
										@Override
										public void result(Response response) {
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Issued right after the purchase query without waiting for it; the two callbacks
				// are independent.
				InapsHelper.querySkuList(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						if (result.isSuccess()) {
							mSkuDetails = new ArrayList<SkuDetails>();
							for (String key : inventory.getSkuMap().keySet()) {
								SkuDetails skuDetails = inventory.getSkuMap().get(key);
								mSkuDetails.add(skuDetails);
							}

							// A successful query with no products shows a dedicated message
							// instead of an empty table.
							if (mSkuDetails.size() == 0) {
								showLabel(mContext.getResources().getString(R.string.empty_sku_list));
							} else {
								// Titles are ordered with StringNaturalComparer, so the rows'
								// order doesn't depend on the order the inventory map yields.
								Collections.sort(mSkuDetails, new Comparator<SkuDetails>() {
									@Override
									public int compare(SkuDetails o1, SkuDetails o2) {
										return StringNaturalComparer.compare(o1.getTitle(), o2.getTitle());
									}
								});

								showSkus(mSkuDetails);
							}
						} else {
							// A failed product query is reported as billing not supported.
							showLabel(mContext.getResources().getString(R.string.error_billing_not_supported));
						}
					}
				});
			}
		}
	};
}
