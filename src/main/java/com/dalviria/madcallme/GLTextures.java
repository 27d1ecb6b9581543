/*
 * A singleton holding textures by ID, loaded from a table of asset paths. The CHARACTER_BACKGROUND
 * slot has a null path, so load() stores null there until setTexture fills it. load() must run
 * before getTexture or setTexture. dispose() frees every stored texture. Helpers create and
 * dispose standalone textures and atlases, and they accept null.
 */
package com.dalviria.madcallme;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.ArrayList;

public final class GLTextures {

    public static final int BACKGROUND = 0;
    public static final int NAVIGATOR_PANEL = 1;
    public static final int CHARACTER_BACKGROUND = 2;

    private static GLTextures sInstance = null;
    /**
     * The array index equals the ID constant. A null path yields a null texture but keeps its
     * slot.
     */
    private final String[] mTexturesPath = {
            "Images/background.png",
            "Images/navigator_background.png",
            null, //replaced in runtime
    };
    private final ArrayList<Texture> mTextures;

    public static GLTextures getInstance() {
        if (sInstance == null) {
            sInstance = new GLTextures();
        }
        return sInstance;
    }

    private GLTextures() {
        mTextures = new ArrayList<Texture>();
    }

    public void load() {
        mTextures.clear();
        for (int i = 0; i < mTexturesPath.length; i += 1) {
            // createTexture returns null for a null path, so a slot is still added and later
            // indexes stay aligned.
            mTextures.add(i, createTexture(mTexturesPath[i]));
        }
    }

    public void dispose() {
        for (Texture t : mTextures) {
            disposeTexture(t);
        }
        mTextures.clear();
    }

    public Texture createTexture(String name) {
        Texture item = null;
        if(name != null){
            item = new Texture(name);
            // Linear filtering smooths the texture when it is scaled.
            item.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        return item;
    }

    public void disposeTexture(Texture txt) {
        if (txt != null) {
            txt.dispose();
        }
    }

    public TextureAtlas createAtlas(String name) {
        TextureAtlas item = null;
        if (name != null) {
            item = new TextureAtlas(name);
        }
        return item;
    }

    public void disposeAtlas(TextureAtlas txt) {
        if (txt != null) {
            txt.dispose();
        }
    }

    public Texture getTexture(int textureId) {
        Texture item = null;
        // Gives null for an out-of-range ID, and for slot 2 until setTexture runs.
        if (textureId >= 0 && textureId < mTextures.size()) {
            item = mTextures.get(textureId);
        }
        return item;
    }

    /**
     * Frees the old texture in the slot, creates one from the path (null for a null path), and
     * puts it back at the same index.
     */
    public Texture setTexture(int textureId, String path){
        disposeTexture(getTexture(textureId));
        Texture item = createTexture(path);
        // textureId is an int, so this calls the remove-by-index overload. It throws if load() has
        // not filled the slot.
        mTextures.remove(textureId);
        mTextures.add(textureId, item);

        return item;
    }


}
