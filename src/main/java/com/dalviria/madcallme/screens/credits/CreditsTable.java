/*
 * Scrollable list widget for the credits screen that shows either a single status message or one
 * tappable row per in-app product. The owning CreditsScreen calls setLabel or setSkuDetailses to
 * choose the mode and then layout(), which rebuilds the content and shrinks the table's height to
 * fit it. init() must load the texture atlas before any layout. Each row highlights while pressed
 * and, when released inside its bounds, starts a purchase and reports the outcome through a
 * balance refresh or a dialog. The background nine-patch is drawn only in product mode.
 */
package com.dalviria.madcallme.screens.credits;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.DialogListener;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.IRegistrationListener;
import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.gallanex.monetizaiton.openiab.InapsHelper;
import com.gallanex.monetizaiton.openiab.async.IResponseListener;
import com.gallanex.monetizaiton.openiab.async.Response;
import com.gallanex.monetizaiton.openiab.async.ResponseMessageType;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class CreditsTable extends Group {

	/**
	 * Rows are never shorter than 63, even with one-line descriptions.
	 */
	private static final int MIN_ITEM_HEIGHT = 63;
	/**
	 * Coin images are looked up by the names "1" to "5"; rows after the fifth reuse "5", whose
	 * width also sets the coin column width.
	 */
	private final int coinCount = 5;
	private TextureAtlas mAtlas;
	private Group mScrollPaneGroup;
	private NinePatch mBg;
	private FlickScrollPane mScrollPane;
	private List<SkuDetails> mSkuDetails;
	/**
	 * Starts in message mode; setLabel and setSkuDetailses switch the mode, which the next
	 * layout() applies.
	 */
	boolean showLabel = true;
	String mText = null;

	CreditsScreen mScreen;

	public CreditsTable(CreditsScreen screen) {
		mScreen = screen;
	}

	public void init() {
		// layout() reads regions from this atlas, so init() must run first.
		mAtlas = GLTextures.getInstance().createAtlas("Images/credits_atlas");
	}

	public void free() {
		// Disposes the atlas and removes all children; init() is needed again before another
		// layout().
		GLTextures.getInstance().disposeAtlas(mAtlas);
		clear();
	}

	public void setLabel(String text) {
		mText = text;
		showLabel = true;
	}

	public void setSkuDetailses(List<SkuDetails> skuDetails) {
		mSkuDetails = skuDetails;
		showLabel = false;
	}

	public void layout() {
		// The old pane is removed so that repeated layouts don't stack panes.
		if (mScrollPane != null) {
			removeActor(mScrollPane);
			mScrollPane = null;
		}

		mScrollPaneGroup = new Group();
		mScrollPaneGroup.width = width;

		TextureRegion bgRegion = mAtlas.findRegion("bg");
		// Each split is half the region size minus 1, leaving a narrow middle strip to stretch.
		// For example, a region 40 px wide gets 19 px left and right, so a 2 px strip stretches.
		mBg = new NinePatch(bgRegion, bgRegion.getRegionWidth() / 2 - 1, bgRegion.getRegionWidth() / 2 - 1,
				bgRegion.getRegionHeight() / 2 - 1, bgRegion.getRegionHeight() / 2 - 1);

		float itemsHeight = 0;
		if (showLabel) {
			LabelUpdateFont mInfoLabel = new LabelUpdateFont(mText, GLFonts.CREDIT_PRICE, mScreen.getmLimitWidth());
			mInfoLabel.x = mScrollPaneGroup.width / 2 - mInfoLabel.width / 2;
			// The message area is the label height plus 50, with the label centered in it. For
			// example, a 30 px label gives an 80 px area and label.y = 25.
			itemsHeight += mInfoLabel.height + 50;
			mInfoLabel.y = itemsHeight / 2 - mInfoLabel.height / 2;
			mScrollPaneGroup.addActor(mInfoLabel);
		} else {
			// Iterates from last to first and stacks rows upward from y = 0, because scene2d's y
			// axis points up; item 0 ends up on top.
			for (int i = mSkuDetails.size() - 1; i >= 0; i--) {
				SkuDetails skuDetail = mSkuDetails.get(i);
				CreditTableItem item = new CreditTableItem(i, skuDetail);
				item.x = 0;
				item.y = itemsHeight;
				// Width must be set before item.layout(), which right-aligns the arrow against it.
				item.width = width;
				item.layout(i);
				itemsHeight += item.height;
				mScrollPaneGroup.addActor(item);
			}
		}

		mScrollPaneGroup.height = itemsHeight;

		mScrollPane = new FlickScrollPane(mScrollPaneGroup);
		mScrollPane.width = width;
		// The pane is capped at the available height, and taller content scrolls. The table then
		// takes the pane's height, so the screen can anchor its top edge. For example, 470
		// available and three 63 px rows give 189.
		mScrollPane.height = Math.min(height, mScrollPaneGroup.height);
		height = mScrollPane.height;
		mScrollPane.x = 0;
		mScrollPane.y = 0;
		addActor(mScrollPane);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (mBg != null && !showLabel) {
			if (transform)
				applyTransform(batch);

			float w = width;
			// Draws the background over the top h pixels of the table; y is 0 once layout() has
			// made height equal the pane height.
			float h = Math.min(height, mScrollPaneGroup.height);
			float y = height - h;

			mBg.draw(batch, 0, y, w, h);

			if (transform)
				resetTransform(batch);
		}

		super.draw(batch, parentAlpha);
	}

	class CreditTableItem extends Group {

		/**
		 * Index into mSkuDetails; 0 is the top row.
		 */
		private final int mPosInTable;
		private final SkuDetails mSkuDetail;
		private LabelUpdateFont mValueTitle;
		private LabelUpdateFont mNameTitle;
		private NinePatch mPressedBg;
		/**
		 * The hit result on press; touchUp acts only when the press began inside the row.
		 */
		private Actor mActorTouchDown;

		public CreditTableItem(int pos, SkuDetails skuDetail) {
			mSkuDetail = skuDetail;
			mPosInTable = pos;
		}

		private boolean mIsPressed;

		public void layout(int pos) {
			TextureRegion bgClickTxt = mAtlas.findRegion("bgClick");
			// The top row uses the upper half of bgClick, the last row the lower half, and middle
			// rows a 4 px strip from its center. With a single product, this first branch wins.
			if (mPosInTable == 0) {
				TextureRegion region = new TextureRegion(bgClickTxt, 0, 0, bgClickTxt.getRegionWidth(),
						bgClickTxt.getRegionHeight() / 2);
				mPressedBg = new NinePatch(region, region.getRegionWidth() / 2 - 1, region.getRegionWidth() / 2 - 1,
						region.getRegionHeight() / 2, 0);
			} else if (mPosInTable == mSkuDetails.size() - 1) {
				TextureRegion region = new TextureRegion(bgClickTxt, 0, bgClickTxt.getRegionHeight() / 2,
						bgClickTxt.getRegionWidth(), bgClickTxt.getRegionHeight() / 2);
				mPressedBg = new NinePatch(region, region.getRegionWidth() / 2 - 1, region.getRegionWidth() / 2 - 1, 0,
						region.getRegionHeight() / 2);
			} else {
				TextureRegion region = new TextureRegion(bgClickTxt, 0, bgClickTxt.getRegionHeight() / 2 - 2,
						bgClickTxt.getRegionWidth(), 4);
				mPressedBg = new NinePatch(region, region.getRegionWidth() / 2 - 1, region.getRegionWidth() / 2 - 1,
						1, 1);
			}

			TextureRegion coinTexture = mAtlas.findRegion(String.valueOf(Math.min(pos + 1, coinCount)));
			Image coin = new Image(coinTexture);
			coin.x = 10;
			coin.touchable = false;
			addActor(coin);

			Image arrow = new Image(mAtlas.findRegion("arrow"));
			arrow.x = width - arrow.width - 10;
			arrow.touchable = false;
			addActor(arrow);

			mValueTitle = new LabelUpdateFont(mSkuDetail.getPrice(), GLFonts.CREDIT_PRICE);
			mValueTitle.x = arrow.x - mValueTitle.width - 10;
			mValueTitle.touchable = false;
			addActor(mValueTitle);

			mNameTitle = new LabelUpdateFont(mSkuDetail.getDescription(), GLFonts.CREDIT_NAME);
			// The name fills the space between the coin column and the price: price x minus coin x
			// minus the width of the "5" coin, less 20 px of margins.
			mNameTitle.width = mValueTitle.x - coin.x - mAtlas.findRegion(String.valueOf(coinCount)).getRegionWidth()
					- 20;
			mNameTitle.setWrap(true);
			mNameTitle.layout();
			// Row height follows the wrapped description plus 10, never below MIN_ITEM_HEIGHT.
			height = Math.max(mNameTitle.height + 10, MIN_ITEM_HEIGHT);
			mNameTitle.x = coin.x + mAtlas.findRegion(String.valueOf(coinCount)).getRegionWidth() + 10;
			mNameTitle.touchable = false;
			addActor(mNameTitle);

			// Children are centered only now that height is known; the text labels get an extra 3
			// px offset.
			coin.y = (height - coin.height) / 2;
			arrow.y = (height - arrow.height) / 2;
			mValueTitle.y = (height - mValueTitle.height) / 2 + 3;
			mNameTitle.y = (height - mNameTitle.height) / 2 + 3;

			// Every row except the top one gets a separator along its top edge.
			if (pos > 0) {
				Image separator = new Image(mAtlas.findRegion("separator"));
				separator.width = width;
				separator.x = 0;
				separator.y = height - separator.height;
				separator.touchable = false;
				addActor(separator);
			}

			// Applies the normal fonts now that the labels exist.
			setPressed(false);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			if (mIsPressed && mPressedBg != null) {
				if (transform)
					applyTransform(batch);

				mPressedBg.draw(batch, 0, 0, width, height);

				if (transform)
					resetTransform(batch);
			}

			super.draw(batch, parentAlpha);
		}

		@Override
		public boolean touchDown(float x, float y, int pointer) {
			mActorTouchDown = hit(x, y);
			setPressed(true);
			// Returning true claims the touch, so touchUp is delivered to this row.
			return true;
		}

		@Override
		public Actor hit(float x, float y) {
			// Strict bounds: touches exactly on an edge count as outside.
			return x > 0 && x < width && y > 0 && y < height ? this : null;
		}

		@Override
		public void touchUp(float x, float y, int pointer) {
			super.touchUp(x, y, pointer);

			// The highlight clears on any release that followed a press inside the row, but the
			// click fires only when the release is also inside.
			if (mActorTouchDown != null) {
				setPressed(false);

				final Actor actor = hit(x, y);
				if (equals(actor)) {
					onClick();
				}
			}
		}

		public String getBuildRegistrationMetaInfo() {
			return "16"+";"+"44";
		}

		private void onClick() {
			mScreen.clickSound();
			// Marks the visit so hide() skips its no-purchase event.
			mScreen.inapClicked = true;
			InapsHelper.purchase(VoiceChangerGame.getInstance().getMainActivity(), mSkuDetail, new IResponseListener() {
				@Override
				public void result(Response response) {

					if (response.status) {
						// On success, the balance is refreshed from the server.
						mScreen.updateMinutesFromServer();
					} else {
						final MainActivity mainActivity = VoiceChangerGame.getInstance().getMainActivity();
						String message = mainActivity.getString(R.string.purchase_error);
						if (response.errorType == ResponseMessageType.GET_NONCE_ERROR) {
							try {
								// A nonce error with response code 2 opens the code entry dialog
								// and returns without an error dialog. Other nonce errors, or an
								// exception here, leave the generic purchase error message.
								if (response.responseCode == 2) {
									mainActivity.showDialogEnterCode(new IRegistrationListener() {
										@Override
										public void successConfirm() {

										}
									});
									return;
								}
							} catch (Exception e) {

							}
						} else if (response.errorType == ResponseMessageType.VERIFICATION_ERROR) {
							message = mainActivity.getString(R.string.verification_error);
						} else if (response.errorType == ResponseMessageType.CHECK_INTERNET_CONNECTION) {
							message = mainActivity.getString(R.string.check_internet_conneciton);
						} else {
							message = mainActivity.getString(R.string.purchase_error);
						}
						// Shows the chosen message with a single OK button that does nothing
						// further.
						VoiceChangerGame.getInstance().showDialog(message,
								mainActivity.getString(R.string.ok), new DialogListener() {
									@Override
									public void run() {
									}
								}, null, null);
					}
				}
			});
		}

		/**
		 * Swaps the label fonts to their active or normal variants; the null checks let this run
		 * before layout() has created the labels.
		 */
		private void setPressed(boolean isPressed) {
			mIsPressed = isPressed;

			if (mNameTitle != null) {
				if (mIsPressed) {
					mNameTitle.setFontId(GLFonts.CREDIT_NAME_ACTIVE);
				} else
					mNameTitle.setFontId(GLFonts.CREDIT_NAME);
			}

			if (mValueTitle != null) {
				if (mIsPressed)
					mValueTitle.setFontId(GLFonts.CREDIT_PRICE_ACTIVE);
				else
					mValueTitle.setFontId(GLFonts.CREDIT_PRICE);
			}
		}
	}
}
