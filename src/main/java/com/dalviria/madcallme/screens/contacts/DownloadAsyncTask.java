/*
 * Fetches a picture over HTTP for a PictureRequest on the AsyncTask background thread, unless the
 * request already holds a bitmap. The response body is decoded into a bitmap and stored on the
 * request. The outcome is reported through postDownload as success or connection error.
 * postExecute then runs on the UI thread. Cancelling aborts the request and shuts the client down.
 */
package com.dalviria.madcallme.screens.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAsyncTask extends AsyncTask<Void, Object, Void> {
    public static final int ERROR_STATUS_SUCCESS = 0;
    public static final int ERROR_CONNECTION = 1;

    private final PictureRequest mRequest;
    private DefaultHttpClient mClient;
    private HttpUriRequest mHttpRequest;

    public DownloadAsyncTask(PictureRequest request) {
        mRequest = request;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!mRequest.hasCache()) {
            getContent(mRequest.getUrl());
        }

        return null;
    }

    private void getContent(String url) {
        mHttpRequest = new HttpGet(url);

        mClient = new DefaultHttpClient();

        try {
            HttpResponse response = mClient.execute(mHttpRequest);

            InputStream is = response.getEntity().getContent();

            // The decoded bitmap can be null for data that is not an image, and it is still
            // reported with success status.
            Bitmap bmp = BitmapFactory.decodeStream(is);

            mRequest.setBitmap(bmp);

            mRequest.postDownload(ERROR_STATUS_SUCCESS);
        } catch (ClientProtocolException e) {
            mRequest.postDownload(ERROR_CONNECTION);
        } catch (IOException e) {
            mRequest.postDownload(ERROR_CONNECTION);
        } catch (OutOfMemoryError e) {
            mRequest.postDownload(ERROR_CONNECTION);
        } finally {
            // Closes the response stream and the connection.
            mClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onCancelled() {
        // Both fields are set only once getContent has started, so an early cancel has nothing to
        // abort.
        if (mClient != null && mHttpRequest != null) {
            mHttpRequest.abort();
            mClient.getConnectionManager().shutdown();
        }

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        mRequest.postExecute();
    }
}
