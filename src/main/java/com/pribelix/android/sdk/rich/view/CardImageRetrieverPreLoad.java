/*
 * Downloads and stores the card images of a batch of rich messages before the banner starts
 * showing them. A message that has a URL but no image stored yet through RichMessageUtility gets
 * an asynchronous OkHttp call, whose callback saves the decoded bitmap. Messages that need no
 * download are counted off at once. A CountDownLatch sized to the batch lets doInBackground wait,
 * for at most 30 seconds, until every message has been counted off. onPostExecute then notifies
 * the ImagePreloadHandler on the main thread.
 */
package com.pribelix.android.sdk.rich.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CardImageRetrieverPreLoad extends AsyncTask<RichMessage, Void, Void> {

    private ImagePreloadHandler imageHandler;
    private Context context;

    public CardImageRetrieverPreLoad(ImagePreloadHandler imageHandler, Context context) {
        this.imageHandler = imageHandler;
        this.context = context;
    }

    protected Void doInBackground(RichMessage... messages) {

        final RichMessageUtility richMessageUtil = new RichMessageUtility(context);

        // One client is shared by all calls in the batch, with a 10-second read timeout and retry
        // on connection failure.
        OkHttpClient httpClient = new OkHttpClient();
        // Set graceful retry behaviour
        httpClient.setRetryOnConnectionFailure(true);
        // Set timeout
        httpClient.setReadTimeout(10, TimeUnit.SECONDS);

        // Set the countdown latch
        final CountDownLatch latch = new CountDownLatch(messages.length);

        // Each message must count the latch down exactly once, on one of four paths: image already
        // stored, request failure, response handled, or no URL. A path that skipped it would hold
        // the wait until the 30-second timeout.
        for (final RichMessage message : messages) {

            String urlDisplay = message.getCardImageUrl();

            Bitmap mIcon11 = null;

            // Make sure and url is supplied
            if (urlDisplay != null && !"".equals(urlDisplay)) {
                // Check if the image had already been loaded
                mIcon11 = richMessageUtil.getImageForMessage(message);
                if (mIcon11 != null) {
                    latch.countDown();
                } else {
                    // Make the request

                    Request request = new Request.Builder().url(urlDisplay).build();

                    // Add a Async callback
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            latch.countDown();
                            Logger.e("Failed to retrieve image: " + e.getMessage(), e);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // Get bitmap from server
                            Bitmap mIcon11 = null;
                            try {
                                // Runs on an OkHttp dispatcher thread, not the AsyncTask thread,
                                // so the latch is the only link back to doInBackground.
                                mIcon11 = BitmapFactory.decodeStream(response.body().byteStream());
                            } catch (Throwable throwable) {
                                Logger.e("Failed to retrieve image: " + throwable.getMessage(), throwable);
                            } finally {
                                response.body().close();
                            }

                            // Only a decoded image is saved; either way this download is done.
                            if (mIcon11 != null) {
                                richMessageUtil.saveImageForMessage(message, mIcon11);
                            }
                            latch.countDown();
                        }
                    });
                }
            } else {
                latch.countDown();
            }

        }

        // The wait gives up after 30 seconds, and an interrupt is swallowed. In both cases the
        // task still returns and onPreLoad fires, possibly before some downloads finish.
        try {
            // Wait for them to complete
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException iex) {
        }

        return null;
    }

    protected void onPostExecute(Void result) {
        imageHandler.onPreLoad();
    }

    interface ImagePreloadHandler {
        public void onPreLoad();
    }
}
