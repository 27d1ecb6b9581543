/*
 * Parses an atlas XML asset in the constructor. It reads the texture name and size from the
 * TextureAtlas element and one SpriteData for each sprite element. A frame number is the position
 * of its sprite in document order, and every getter looks it up by that number. On an XML or IO
 * error, the stack trace is printed and whatever was read so far is kept.
 */
package com.dalviria.madcallme.screens.character;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TextureAtlasDateXml
{
	
	private final ArrayList<SpriteData> mAtlas = new ArrayList<SpriteData>();
	
	private String mNameTexture;
	private int mWidth;
	private int mHeight;
	
	private static final String TAG = "TextureAtlas";
	
	public TextureAtlasDateXml(Context context, String path, String nameAnimation)
	{
		try
		{
			// The asset is opened at path + "/" + nameAnimation.
			InputStream istr = context.getAssets().open(path+"/"+nameAnimation);

		    XmlPullParserFactory factory;
			XmlPullParser parser;
			factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    parser = factory.newPullParser();

		    parser.setInput(istr, "UTF-8");

			// next() steps past START_DOCUMENT before the loop reads event types.
			parser.next();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					// Attributes are read by position, not name, so the order must be texture
					// name, width, height.
					if (parser.getName().compareTo("TextureAtlas") == 0)
					{
						mNameTexture = parser.getAttributeValue(0);
						mWidth = Integer.parseInt(parser.getAttributeValue(1));
						mHeight = Integer.parseInt(parser.getAttributeValue(2));
					}
					else
					if (parser.getName().compareTo("sprite") == 0)
					{
						SpriteData item;
						item = new SpriteData();
						// Sprite attributes must come in the order name, x, y, w, h, oX, oY, oW,
						// oH. A non-numeric value throws NumberFormatException, which is not
						// caught here.
						item.name = parser.getAttributeValue(0);
						item.x = Integer.parseInt(parser.getAttributeValue(1));
						item.y = Integer.parseInt(parser.getAttributeValue(2));
						item.w = Integer.parseInt(parser.getAttributeValue(3));
						item.h = Integer.parseInt(parser.getAttributeValue(4));
						item.oX = Integer.parseInt(parser.getAttributeValue(5));
						item.oY = Integer.parseInt(parser.getAttributeValue(6));
						item.oW = Integer.parseInt(parser.getAttributeValue(7));
						item.oH = Integer.parseInt(parser.getAttributeValue(8));
						// a tenth attribute marks a rotated sprite
						if (parser.getAttributeCount() == 10)
							item.r = true;
						else
							item.r = false;
						mAtlas.add(item);
					}
				}
				eventType = parser.next();
			}
			istr.close();
		    
		    
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	
	public String getTextureName()
	{
		return mNameTexture;
	}
	
	public int getCountFrame()
	{
		return mAtlas.size();
	}
	
	
	public TextureRegion getTextureRegion(Texture texture, int frame)
	{
		SpriteData sp = mAtlas.get(frame);
		// A null texture gives an empty TextureRegion instead of one cut from the sprite's
		// rectangle.
		return texture!=null?new TextureRegion(texture, sp.x, sp.y, sp.w, sp.h):new TextureRegion();
	}

	public boolean getRotate(int frame) 
	{
		return mAtlas.get(frame).r;
	}
	
	public int getOffsetX(int frame) 
	{
		return mAtlas.get(frame).oX;
	}

	public int getOffsetY(int frame)
	{
		return mAtlas.get(frame).oY;
	}

	public int getOriginWidth(int frame)
	{
		return mAtlas.get(frame).oW;
	}

	public int getOriginHeight(int frame)
	{
		return mAtlas.get(frame).oH;
	}

	public int getWidth(int frame) 
	{
		return mAtlas.get(frame).w;
	}

	public int getHeight(int frame)
	{
		return mAtlas.get(frame).h;
	}

	
	public class SpriteData
	{
		public String name;
		public int x;
		public int y;
		public int w;
		public int h;
		public int oX;
		public int oY;
		public int oW;
		public int oH;
		public boolean r;
	}
}
