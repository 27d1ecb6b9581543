/*
 * A singleton that loads two libGDX bitmap fonts and maps each of nineteen style IDs to one of
 * them, together with a color and a size. load() must run before any lookup, because the lookup
 * list stays empty until then. dispose() frees both fonts and empties the list, after which
 * lookups return null. Only two BitmapFont objects exist, and eighteen IDs share the outer-shadow
 * one. For that reason, getFont and getLabelStyle set the color and scale on the shared object at
 * every call, so a font returned earlier changes when another ID is requested. It also builds an
 * Android Typeface for non-GL views.
 */
package com.dalviria.madcallme;

import android.content.Context;
import android.graphics.Typeface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;

import java.util.ArrayList;

public class GLFonts {

    /**
     * Each style ID is both an index into mFontData and a position in mFonts, so the IDs must stay
     * contiguous from 0 and in the same order as the array.
     */
    public static final int NAVIGATOR_TITLE = 0;
    public static final int LABEL = 1;
    public static final int ENTER_NUMBER = 2;
    public static final int ENTER_NUMBER_HIGHLIGHT = 3;
    public static final int CALL_NUMBER = 4;
    public static final int CREDIT_TABLE_TITLE = 5;
    public static final int CREDIT_NAME = 6;
    public static final int CREDIT_NAME_ACTIVE = 7;
    public static final int CREDIT_PRICE = 8;
    public static final int CREDIT_PRICE_ACTIVE = 9;
    public static final int RECORD_TIME_LABEL = 10;
    public static final int BUTTON_LABEL = 11;
    public static final int SMS_DESCRIPTION_RUSSIAN = 12;
    public static final int CALL_COST = 13;
    public static final int ENTER_NUMBER_TEMPLATE = 14;
    public static final int CREDIT_BALANCE_LABEL = 15;
    public static final int SMALL_BALANCE = 16;
    public static final int BIG_BALANCE = 17;
    public static final int HELP_TEXT = 18;

    /**
     * Divisor for style sizes: scale = size / 45, so NAVIGATOR_TITLE (23) gets about 0.511 and
     * BIG_BALANCE (60) gets about 1.333.
     */
    public static final int ORIGIN_FONT_SIZE = 45;

    /**
     * Created on the first getInstance call.
     */
    private static GLFonts sInstance = null;

    private BitmapFont mWhiteShadowd;
    private BitmapFont mWhiteShadowdOuter;

    /**
     * Holds one entry per style ID, in ID order. Custom colors give their 0–255 components divided
     * by 0xFF, so 48f / 0xFF is about 0.188.
     */
    private final FontData[] mFontData = {
            new FontData(Color.WHITE, 23),  //NaigatorTitle
            new FontData(new Color(48f / 0xFF, 115f / 0xFF, 172f / 0xFF, 1), 16), //Label
            new FontData(Color.WHITE, 30), //EnterNumber
            new FontData(new Color(0.5f, 0.25f, 0.08f, 1), 30), //EnterNumberHighlight
            new FontData(Color.WHITE, 27), //CallNumber
            new FontData(new Color(48f / 0xFF, 115f / 0xFF, 172f / 0xFF, 1), 33), //CreditTableTitle
            new FontData(new Color(48f / 0xFF, 115f / 0xFF, 172f / 0xFF, 1), 22), //CreditName
            new FontData(Color.WHITE, 22), //CreditNameActive
            new FontData(new Color(226f / 0xFF, 58f / 0xFF, 0f / 0xFF, 1), 22), //CreditPrice
            new FontData(Color.WHITE, 22), //CreditPriceActive
            new FontData(Color.WHITE, 25), //RecordTimeLabel
            new FontData(new Color(176f / 0xFF, 104f / 0xFF, 104f / 0xFF, 1), 20), //ButtonLabel
            new FontData(Color.WHITE, 22), //SmsDescRussian
            new FontData(Color.WHITE, 30),  //CallCost
            new FontData(Color.WHITE, 16),  //EnterNumberTemplate
            new FontData(Color.WHITE, 24),  //CreditBalanceLabel
            new FontData(Color.WHITE, 28),  //SmallBalance
            new FontData(Color.WHITE, 60),  //BigBalance
            new FontData(Color.WHITE, 20),  //HelpText
    };

    /**
     * load() fills this with one entry per ID, 19 in all. It is empty before load() and after
     * dispose().
     */
    private final ArrayList<BitmapFont> mFonts;

    private GLFonts() {
        mFonts = new ArrayList<BitmapFont>();
    }

    public static GLFonts getInstance() {
        if (sInstance == null) {
            sInstance = new GLFonts();
        }
        return sInstance;
    }

    public void load() {
        String fntFile = "fonts/white_inner_shadow.fnt";
        mWhiteShadowd = new BitmapFont(Gdx.files.internal(fntFile), false);
        // Linear filtering smooths the glyphs, since every style draws at a scale other than 1.
        mWhiteShadowd.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        String fntFileOuter = "fonts/white_outer_shadow.fnt";
        mWhiteShadowdOuter = new BitmapFont(Gdx.files.internal(fntFileOuter), false);
        mWhiteShadowdOuter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Clearing first means a repeated load() rebuilds indexes 0–18 instead of appending past
        // them. Each add(index, …) must come in ascending order, or it throws.
        mFonts.clear();
        mFonts.add(NAVIGATOR_TITLE, mWhiteShadowd);
        mFonts.add(LABEL, mWhiteShadowdOuter);
        mFonts.add(ENTER_NUMBER, mWhiteShadowdOuter);
        mFonts.add(ENTER_NUMBER_HIGHLIGHT, mWhiteShadowdOuter);
        mFonts.add(CALL_NUMBER, mWhiteShadowdOuter);
        mFonts.add(CREDIT_TABLE_TITLE, mWhiteShadowdOuter);
        mFonts.add(CREDIT_NAME, mWhiteShadowdOuter);
        mFonts.add(CREDIT_NAME_ACTIVE, mWhiteShadowdOuter);
        mFonts.add(CREDIT_PRICE, mWhiteShadowdOuter);
        mFonts.add(CREDIT_PRICE_ACTIVE, mWhiteShadowdOuter);
        mFonts.add(RECORD_TIME_LABEL, mWhiteShadowdOuter);
        mFonts.add(BUTTON_LABEL, mWhiteShadowdOuter);
        mFonts.add(SMS_DESCRIPTION_RUSSIAN, mWhiteShadowdOuter);
        mFonts.add(CALL_COST, mWhiteShadowdOuter);
        mFonts.add(ENTER_NUMBER_TEMPLATE, mWhiteShadowdOuter);
        mFonts.add(CREDIT_BALANCE_LABEL, mWhiteShadowdOuter);
        mFonts.add(SMALL_BALANCE, mWhiteShadowdOuter);
        mFonts.add(BIG_BALANCE, mWhiteShadowdOuter);
        mFonts.add(HELP_TEXT, mWhiteShadowdOuter);
    }

    public void dispose() {
        if (mWhiteShadowd != null) {
            mWhiteShadowd.dispose();
            mWhiteShadowd = null;
        }
        if(mWhiteShadowdOuter != null){
            mWhiteShadowdOuter.dispose();
            mWhiteShadowdOuter = null;
        }

        // With the list empty, getFont and getLabelStyle return null for every ID until load()
        // runs again.
        mFonts.clear();
    }

    public BitmapFont getFont(int fontId) {
        BitmapFont font = null;
        // The bounds check uses mFonts, so an out-of-range ID, or any ID before load(), gives
        // null.
        if (fontId >= 0 && fontId < mFonts.size()) {
            font = mFonts.get(fontId);
            FontData fontData = mFontData[fontId];
            font.setColor(fontData.color);
            // Changes the shared font object: CREDIT_NAME, for example, leaves the outer-shadow
            // font at scale 22/45 ≈ 0.489 until the next lookup.
            font.setScale((float) fontData.size / ORIGIN_FONT_SIZE);
        }
        return font;
    }

    /**
     * Does the same lookup and mutation as getFont, then wraps the font and the style's color in a
     * new LabelStyle.
     */
    public LabelUpdateFont.LabelStyle getLabelStyle(int fontId) {
        LabelUpdateFont.LabelStyle style = null;
        if (fontId >= 0 && fontId < mFonts.size()) {
            BitmapFont font = mFonts.get(fontId);
            FontData fontData = mFontData[fontId];
            font.setColor(fontData.color);
            font.setScale((float) fontData.size / ORIGIN_FONT_SIZE);
            // The style gets the shared font object, whose scale and color later lookups for other
            // IDs can change.
            style = new LabelUpdateFont.LabelStyle(font, fontData.color);
        }
        return style;
    }

    public Typeface getHelveticaTypeFace(Context context) {
        // Creates a new Typeface from the asset at each call, with no caching.
        return Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueCyr-Roman.otf");
    }

    /**
     * An inner class that pairs a style's color with its size before scaling.
     */
    class FontData {
        Color color;
        int size;

        public FontData(Color color, int size) {
            this.color = color;
            this.size = size;
        }
    }
}
