/*
 * A contact with an id and a picture URL. The bitmap is held through a weak reference, so it can
 * be reclaimed when nothing else holds it. dispose also removes the URL's bitmap from the shared
 * CacheManager.
 */
package com.dalviria.madcallme.screens.contacts;

import android.graphics.Bitmap;

import com.dalviria.madcallme.cache.CacheManager;

import java.lang.ref.WeakReference;

public class FacebookContact extends Contact {
    private final String mId;
    public String pictureUrl;
    public WeakReference<Bitmap> picture;
    public boolean isLoadingImage;

    public FacebookContact(String name, String id, String picture) {
        super(name);
        mId = id;
        pictureUrl = picture;
    }

    public Bitmap getPicture() {
        // picture must be assigned before this call. The result is null once the bitmap has been
        // collected.
        return picture.get();
    }

    public String getId() {
        return mId;
    }

    @Override
    public void dispose() {
        super.dispose();

        if (pictureUrl != null) {
            CacheManager.getInstance().removeBitmap(pictureUrl);
        }
    }
}
