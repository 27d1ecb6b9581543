/*
 * Holds the bitmap and status code written by DownloadAsyncTask. hasCache turns true once a
 * non-null bitmap is set, which makes the task skip the download.
 */
package com.dalviria.madcallme.screens.contacts;

import android.graphics.Bitmap;

public class PictureRequest {
    private Bitmap mBitmap;
    private int mStatus;

    public void setBitmap(Bitmap bmp) {
        mBitmap = bmp;
    }

    public void postExecute() {
    }

    public void postDownload(int status) {
        mStatus = status;
    }

    public boolean hasCache() {
        return mBitmap != null;
    }

    public String getUrl() {
        return null;
    }
}
