/*
 * Parses an XML description of a character's animations from the app assets, and loads or releases
 * each animation's atlas texture on demand. The constructor only reads the file into a map keyed
 * by animation name. Each entry holds its atlas location and named fragments (frame ranges), and
 * no textures are created then. loadAnimation and loadAnimations attach an AnimationResource to an
 * entry and dispose removes it. The getters return null or false for entries without one, so
 * callers such as the view must load an animation before playing it. Most public methods are
 * synchronized on this object.
 */
package com.dalviria.madcallme.screens.character;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.dalviria.madcallme.GLTextures;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CharacterAnimationData
{
    private final Context mContext;
    /**
     * Asset folder that the animation file and every atlas subpath are resolved against.
     */
    private final String mPatch;
    /**
     * Keyed by the first attribute of each frames element; a later duplicate key replaces the
     * earlier entry along with its fragments.
     */
    private final Map<String, AnimationData> mDataMap;

    public CharacterAnimationData(Context context, String patch, String nameFileAnimation)
    {
        mPatch = patch;
        mContext = context;

        mDataMap = new HashMap<String, AnimationData>();

        try
        {
            // Holds the name of the last frames element seen. Each animate element is attached to
            // it, so fragments must follow their frames element in the file.
            String currentAnimation = null;

            InputStream is = context.getAssets().open(patch + "/" + nameFileAnimation);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, "UTF-8");

            int eventType;

            // Steps off the initial START_DOCUMENT event before the loop starts.
            xpp.next();
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (xpp.getName().equals("animation") == false)
                    {
                        if (xpp.getName().equals("frames"))
                        {
                            // Attributes are read by position, whatever their XML names: first the
                            // animation name, second the subpath under mPatch, third the atlas
                            // file name.
                            String key = xpp.getAttributeValue(0);
                            String[] values = new String[2];
                            values[0] = xpp.getAttributeValue(1);
                            values[1] = xpp.getAttributeValue(2);

                           currentAnimation = key;

                            AnimationData data = new AnimationData(values[0], values[1]);

                            mDataMap.put(key, data);
                        }
                        else if(xpp.getName().equals("animate"))
                        {
                            FragmentData fragment = new FragmentData();

                            fragment.animationName = currentAnimation;

                            String key = xpp.getAttributeValue(null, "name");
                            String firstFrame = xpp.getAttributeValue(null, "first_frame");

                            // A missing first_frame or last_frame is stored as -1, which the view
                            // turns into the animation's first or last frame.
                            if(firstFrame!= null)
                            {
                                fragment.firstFrame = Integer.valueOf(firstFrame);
                            }
                            else
                            {
                                fragment.firstFrame = -1;
                            }

                            String lastFrame = xpp.getAttributeValue(null, "last_frame");

                            if(lastFrame!= null)
                            {
                                fragment.lastFrame = Integer.valueOf(lastFrame);
                            }
                            else
                            {
                                fragment.lastFrame = -1;
                            }

                            AnimationData animationData = mDataMap.get(currentAnimation);
                            animationData.addFragment(key, fragment);
                        }
                    }
                }

                eventType = xpp.next();
            }
            is.close();
        }
        catch (XmlPullParserException e)
        {
            // After a parse or I/O error the stack trace is printed, and the map keeps whatever
            // entries were read before the failure.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void loadAnimations() throws IOException
    {
        // Loads every entry; entries that already hold a resource are skipped inside loadFrames.
        for(Map.Entry<String, AnimationData> dataItem : mDataMap.entrySet())
        {
            String patchShort = dataItem.getValue().subPath;
            String nameAtlas = dataItem.getValue().nameAtlas;

            loadFrames(dataItem.getKey(), mPatch + "/" + patchShort, nameAtlas);
        }
    }

    public synchronized void loadAnimation(String animationName) throws IOException
    {
        // Unknown names are ignored without error.
        if(mDataMap.containsKey(animationName))
        {
            AnimationData data = mDataMap.get(animationName);
            loadFrames(animationName, mPatch + "/" + data.subPath, data.nameAtlas);
        }
    }

    private synchronized void loadFrames(String animation, String directoryName, String nameAtlas) throws IOException
    {
        // A loaded animation keeps its resource, so repeated load calls do not create a second
        // texture.
        if(containsAnimationResource(animation) == false)
        {
            // The atlas file and its image are read from the same directory. For example, with
            // mPatch "chars/cat" and subpath "idle", both come from "chars/cat/idle".
            TextureAtlasDateXml animationData = new TextureAtlasDateXml(mContext, directoryName, nameAtlas);
            Texture textureAnimation = GLTextures.getInstance().createTexture(directoryName + "/" + animationData.getTextureName());

            // The resource is attached only when the key exists; both callers pass keys taken from
            // the map.
            if(mDataMap.containsKey(animation))
            {
                mDataMap.get(animation).init(new AnimationResource(textureAnimation, animationData));
            }
        }
    }

    public synchronized void dispose()
    {
        // Releases the textures of all entries but keeps the parsed ranges, so loadAnimation can
        // reload any of them later.
        for(Map.Entry<String, AnimationData> dataItem : mDataMap.entrySet())
        {
            dataItem.getValue().dispose();
        }
    }

    public synchronized void dispose(String animation)
    {
        if(containsAnimationResource(animation))
        {
            mDataMap.get(animation).dispose();
        }
    }

    public synchronized TextureAtlasDateXml getAnimation(String animation)
    {
        // Returns null while the animation is not loaded.
        return containsAnimationResource(animation) ? mDataMap.get(animation).resource.animationData : null;
    }

    public synchronized Texture getTexture(String animation)
    {
        return containsAnimationResource(animation) ? mDataMap.get(animation).resource.animationTexture : null;
    }

    public synchronized boolean containsAnimationResource(String animation)
    {
        return mDataMap.containsKey(animation) && (mDataMap.get(animation).resource != null);
    }

    /**
     * Requires the animation to be loaded, unlike getFragment, which works from parsed data alone.
     */
    public boolean containsFrame(String animation, String frame)
    {
        return containsAnimationResource(animation) &&
                mDataMap.get(animation).containsFragment(frame);
    }

    public FragmentData getFragment(String animation, String frame)
    {
        return mDataMap.containsKey(animation) ?
                mDataMap.get(animation).getFragment(frame) : null;
    }

    /**
     * firstFrame and lastFrame are frame indices, or -1 when the XML gives none. animationName is
     * the key of the owning frames entry.
     */
    class FragmentData
    {
        public String animationName;
        public int firstFrame;
        public int lastFrame;
    }

    class AnimationData
    {
        private final String subPath;
        private final String nameAtlas;
        private final Map<String, FragmentData> data;
        /**
         * Null until init is called, and null again after dispose.
         */
        private AnimationResource resource;

        public AnimationData(String subPath, String nameAtlas)
        {
            this.subPath = subPath;
            this.nameAtlas = nameAtlas;

            data = new HashMap<String, FragmentData>();
            resource = null;
        }

        public void addFragment(String name, FragmentData fragmentData)
        {
            data.put(name, fragmentData);
        }

        public boolean containsFragment(String frame)
        {
            return data.containsKey(frame);
        }

        public FragmentData getFragment(String frame)
        {
            return data.get(frame);
        }

        public void init(AnimationResource resource)
        {
            this.resource = resource;
        }

        public void dispose()
        {
            if(resource != null)
            {
                resource.dispose();
                resource = null;
            }
        }
    }

    /**
     * Pairs an atlas texture with its parsed atlas data; dispose releases only the texture.
     */
    class AnimationResource
    {
        private final Texture animationTexture;
        private final TextureAtlasDateXml animationData;

        public AnimationResource(Texture animationTexture, TextureAtlasDateXml animationData)
        {
            this.animationTexture = animationTexture;
            this.animationData = animationData;
        }

        public void dispose()
        {
            GLTextures.getInstance().disposeTexture(animationTexture);
        }
    }
}
