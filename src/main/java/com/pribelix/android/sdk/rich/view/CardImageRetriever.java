/*
 * Loads one card image off the main thread and hands it to a caller-supplied handler.
 * doInBackground takes the first URL and returns the bitmap from the in-memory cache if there is
 * one. Otherwise it fetches the URL synchronously with OkHttp, decodes the body of a successful
 * response and stores the result in ImageCache under the same URL. onPostExecute then passes the
 * bitmap to ImageHandler on the main thread, or null when the URL is empty or the fetch or decode
 * fails.
 */
package com.pribelix.android.sdk.rich.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pribelix.android.sdk.internal.log.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class CardImageRetriever extends AsyncTask<String, Void, Bitmap> {

    private ImageHandler imageHandler;

    public CardImageRetriever(ImageHandler imageHandler) {
        this.imageHandler = imageHandler;
    }

    /**
     * Only urls[0] is read; any further URLs passed to execute are ignored.
     */
    protected Bitmap doInBackground(String... urls) {
        String urlDisplay = urls[0];
        Bitmap mIcon11 = null;

        // Make sure and url is supplied
        if(urlDisplay != null && !"".equals(urlDisplay)) {
            // Check if the image had already been loaded
            mIcon11 = ImageCache.getBitmapFromMemCache(urlDisplay);
            if(mIcon11 == null) {
                // Load the Image
                OkHttpClient httpClient = new OkHttpClient();
                // Set graceful retry behaviour
                httpClient.setRetryOnConnectionFailure(true);
                // Set timeout
                httpClient.setReadTimeout(10, TimeUnit.SECONDS);
                try {
                    // Make the request
                    Request request = new Request.Builder().url(urlDisplay).build();
                    // execute() blocks until the response arrives, which is acceptable here
                    // because doInBackground runs on a worker thread.
                    Response response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // Get bitmap from server
                        try {
                            // Decode failures, including errors such as running out of memory, are
                            // logged and leave the bitmap null, so nothing is cached.
                            mIcon11 = BitmapFactory.decodeStream(response.body().byteStream());
                        } catch (Throwable throwable) {
                            Logger.e("Failed to retrieve image: " + throwable.getMessage(), throwable);
                        }

                        // Load it into the cache
                        if(mIcon11 != null) {
                            ImageCache.addBitmapToMemoryCache(urlDisplay, mIcon11);
                        }
                    }
                    response.body().close();
                } catch (IOException | IllegalArgumentException e) {
                    Logger.e("Failed to retrieve image: " + e.getMessage(), e);
                }
            }
        }
        return mIcon11;
    }

    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread; the handler receives null whenever no image was obtained.
        imageHandler.onReceivedImage(result);
    }

    interface ImageHandler {
        public void onReceivedImage(Bitmap result);
    }
}
