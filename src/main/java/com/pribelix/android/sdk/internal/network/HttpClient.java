/*
 * Sends asynchronous HTTP requests through one shared OkHttp client and delivers their outcome to
 * handlers on the main thread. POST and PUT send a JSON object either as a raw JSON body or as a
 * form field named payload, GET can append URL-encoded query parameters, and every request carries
 * a fresh random uuid header. Callbacks are wrapped so the body is read on OkHttp's thread, then
 * logged and dispatched on the main looper by status and handler type. When the context is a
 * TestContext instance, each request and each successful response is also reported to it by
 * reflection. Images can be fetched synchronously as bitmaps.
 */
package com.pribelix.android.sdk.internal.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.pribelix.android.sdk.internal.log.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OKHttpClient general http client class
 */
public class HttpClient {

    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";
    private static final MediaType APPLICATION_FORM_URL_ENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType APPLICATION_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final long READ_TIMEOUT = 10;
    
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed client.
     */
    private static volatile HttpClient instance = null;
    
    private Context context;
    private OkHttpClient httpClient;
    private boolean isRunningTest = false;

    /**
     * The context passed here is kept for main-looper posting and test reporting.
     */
    private HttpClient(Context context) {
        this.context = context;
        httpClient = new OkHttpClient();

        // Reads wait at most 10 seconds, and OkHttp may retry a request when its connection fails.
        httpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        httpClient.setRetryOnConnectionFailure(true);

        checkIfTestMode(context);
    }

    /**
     * Double-checked locking: the context of the first call is kept for good, and contexts passed
     * later are ignored.
     */
    public static HttpClient getInstance(Context context) {
    	if (instance != null) {
            return instance;
        }
    	
        synchronized (HttpClient.class) {
            if (instance != null) {
                return instance;
            } else {
            	instance = new HttpClient(context);
            	return instance;
            }
        }
    }

    /**
     * The test class is looked up by name, so when it is absent from the classpath the client
     * simply stays out of test mode.
     */
    private void checkIfTestMode(Context context) {
        try {
            Class<?> testContextClass;
            testContextClass = Class.forName("com.pribelix.android.sdk.test.TestContext");
            if (context != null && testContextClass.isInstance(context)) {
                isRunningTest = true;
            }
        } catch (ClassNotFoundException ignored) {
        }
    }

    public void httpPostWithPayload(String url, JSONObject payload) {
        httpPost(true, url, payload, null);
    }

    public void httpPostWithPayload(String url, JSONObject payload, HttpResponseHandler responseHandler) {
        httpPost(true, url, payload, responseHandler);
    }



    public void httpPost(String url, JSONObject payload) {
        httpPost(false, url, payload, null);
    }

    public void httpPost(String url, JSONObject payload, HttpResponseHandler responseHandler) {
        httpPost(false, url, payload, responseHandler);
    }

    /**
     * payloadRequestParam picks the body form: for the payload {"a":1} it sends
     * payload=%7B%22a%22%3A1%7D as form data, otherwise the JSON text itself.
     */
    private void httpPost(boolean payloadRequestParam, String url, JSONObject payload, HttpResponseHandler responseHandler) {
        String jsonData = payload.toString();
        Logger.d("HTTP POST request [URL: " + url + ", Payload: " + jsonData + "]");
        RequestBody body;

        if (payloadRequestParam) {
            String encodedPayloadData;
            try {
                encodedPayloadData = "payload=" + URLEncoder.encode(jsonData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e("Failed to URL encode payload for HTTP POST call.");
                // On encoding failure the request is dropped and the handler is never called.
                return;
            }
            body = RequestBody.create(APPLICATION_FORM_URL_ENCODED, encodedPayloadData);
        } else {
            body = RequestBody.create(APPLICATION_JSON, jsonData);
        }

        Request request = new Request.Builder().url(url).post(body).addHeader("uuid", UUID.randomUUID().toString()).build();
        Callback responseHandlerWrapper = buildCallbackWrapper(METHOD_POST, url, responseHandler);

        // Reported before enqueuing, so the test context records the request ahead of its
        // response.
        if (isRunningTest) {
            testRequest(url, jsonData);
        }

        Call call = httpClient.newCall(request);
        // Returns at once; the outcome arrives through the wrapper on the main thread.
        call.enqueue(responseHandlerWrapper);
    }

    public void httpGet(String url, Map<Object, Object> parameters, HttpClientHandler responseHandler) throws UnsupportedEncodingException {
        Logger.d("HTTP GET request [URL: " + url + (parameters != null ? ", Parameters: " + parameters.toString() : "") + "]");
        //Check if parameters is not null and add them to getrequest
        httpGet(addQueryStringToUrlString(url, parameters), responseHandler);
    }

    /**
     * Each entry is appended with ? if the URL has none yet and & after that, in the map's
     * iteration order; for "/items" and {q: "a b"} the result is "/items?q=a+b". A null map leaves
     * the URL as is.
     */
    private String addQueryStringToUrlString(String url, Map<Object, Object> parameters) throws UnsupportedEncodingException {

        if (parameters != null) {
            for (final Map.Entry<Object, Object> parameter : parameters.entrySet()) {
                String encodedKey = URLEncoder.encode(parameter.getKey().toString(), "UTF-8");
                String encodedValue = URLEncoder.encode(parameter.getValue().toString(), "UTF-8");

                if (!url.contains("?")) {
                    url += "?" + encodedKey + "=" + encodedValue;
                } else {
                    url += "&" + encodedKey + "=" + encodedValue;
                }
            }
        }

        return url;
    }

    public void httpGet(String url, HttpClientHandler responseHandler) {
        // No body and no request logging here; the parameter overload logs before calling this.
        Request request = new Request.Builder().url(url).get().addHeader("uuid", UUID.randomUUID().toString()).build();
        Callback responseHandlerWrapper = buildCallbackWrapper(METHOD_GET, url, responseHandler);

        if (isRunningTest) {
            testRequest(url, null);
        }

        Call call = httpClient.newCall(request);
        call.enqueue(responseHandlerWrapper);
    }


    public void httpPutWithPayload(String url, JSONObject payload, HttpResponseHandler responseHandler) {
        httpPut(true, url, payload, responseHandler);
    }

    public void httpPutWithPayload(String url, JSONObject payload) {
        httpPut(true, url, payload, null);
    }

    public void httpPut(String url, JSONObject payload, HttpResponseHandler responseHandler) {
        httpPut(false, url, payload, responseHandler);
    }

    public void httpPut(String url, JSONObject payload) {
        httpPut(false, url, payload, null);
    }

    /**
     * Same body choice and test reporting as the POST path, but sent with the PUT method.
     */
    public void httpPut(boolean payloadRequestParam, String url, JSONObject payload, HttpResponseHandler responseHandler) {
        String jsonData = payload.toString();
        Logger.d("HTTP PUT request [URL: " + url + ", Payload: " + jsonData + "]");
        RequestBody body;

        if (payloadRequestParam) {
            String encodedPayloadData;
            try {
                encodedPayloadData = "payload=" + URLEncoder.encode(jsonData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e("Failed to URL encode payload for HTTP POST call.");
                return;
            }
            body = RequestBody.create(APPLICATION_FORM_URL_ENCODED, encodedPayloadData);
        } else {
            body = RequestBody.create(APPLICATION_JSON, jsonData);
        }

        Request request = new Request.Builder().url(url).put(body).addHeader("uuid", UUID.randomUUID().toString()).build();
        Callback responseHandlerWrapper = buildCallbackWrapper(METHOD_PUT, url, responseHandler);

        if (isRunningTest) {
            testRequest(url, jsonData);
        }

        Call call = httpClient.newCall(request);
        call.enqueue(responseHandlerWrapper);
    }

    public void httpDelete(String url) {
        httpDelete(url, null);
    }

    public void httpDelete(String url, HttpResponseHandler responseHandler) {
        Logger.d("HTTP DELETE request [URL: " + url + "]");
        Request request = new Request.Builder().url(url).delete().addHeader("uuid", UUID.randomUUID().toString()).build();
        Callback responseHandlerWrapper = buildCallbackWrapper(METHOD_DELETE, url, responseHandler);

        if (isRunningTest) {
            testRequest(url, null);
        }

        Call call = httpClient.newCall(request);
        call.enqueue(responseHandlerWrapper);
    }

    /**
     * Takes the general handler type, so the same wrapper serves GET handlers and the narrower
     * POST, PUT and DELETE handlers.
     */
    private Callback buildCallbackWrapper(final String action, final String url, final HttpClientHandler responseHandler) {
        return new Callback() {

            @Override
            public void onFailure(final Request request, final IOException e) {
                // OkHttp calls back on its own thread, so the work is posted to the main looper
                // and handlers always run there.
                Handler mainHandler = new Handler(context.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("HTTP " + action + " response failure [URL: " + request.urlString() + "] Error: + " + e.getMessage());
                        if (responseHandler != null) {
                            responseHandler.onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read into a string here, before the post, since it can be consumed
                // only once and reading is I/O that stays off the main thread.
                final String responseBody = response.body().string();
                Handler mainHandler = new Handler(context.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!response.isSuccessful()) {
                            // A 304 falls outside the 2xx success range, so it goes to onError
                            // like other codes but is logged only as a warning.
                            if (response.code() == 304) {
                                Logger.w("HTTP " + action + " unexpected response [Code: " + response.code() + ", URL: " + url + ", Response: " + responseBody + "]");
                            } else {
                                Logger.e("HTTP " + action + " unexpected response [Code: " + response.code() + ", URL: " + url + ", Response: " + responseBody + "]");
                            }
                            if (responseHandler != null) {
                                responseHandler.onError(responseBody, response.code());
                            }
                        } else {
                            if (isRunningTest) {
                                testResponse(response.code(), responseBody);
                            }
                            Logger.d("HTTP " + action + " response success [URL: " + url + ", Response: " + responseBody + "]");
                            if (responseHandler != null) {
                                // The JSON handler is checked first, and a body that does not
                                // parse goes to onJsonException instead of onResponse. A handler
                                // of neither type gets no success callback.
                                if (responseHandler instanceof HttpJSONResponseHandler) {
                                    try {
                                        ((HttpJSONResponseHandler) responseHandler).onResponse(new JSONObject(responseBody));
                                    } catch (JSONException e) {
                                        Logger.e("HTTP " + action + " malformed JSON [Code: " + response.code() + ", URL: " + url + ", Response: " + responseBody + "]");
                                        ((HttpJSONResponseHandler) responseHandler).onJsonException(e);
                                    }
                                } else if (responseHandler instanceof HttpResponseHandler) {
                                    ((HttpResponseHandler) responseHandler).onResponse(responseBody);
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Calls addServerRequest(url, data) on the context, with null data for GET and DELETE; any
     * reflection failure is rethrown as a RuntimeException.
     */
    private void testRequest(String url, String data) {
        try {
            Class<?> testContextClass;
            testContextClass = Class.forName("com.pribelix.android.sdk.test.TestContext");
            Method method = testContextClass.getMethod("addServerRequest", String.class, String.class);
            method.invoke(context, url, data);
        } catch (Exception e) {
            throw new RuntimeException("Failed to add request to test context", e);
        }
    }

    private void testResponse(final int code, final String data) {
        try {
            Class<?> testContextClass;
            testContextClass = Class.forName("com.pribelix.android.sdk.test.TestContext");
            // The method is looked up with an Integer parameter, so the int code is boxed when
            // invoked.
            Method method = testContextClass.getMethod("addServerResponse", Integer.class, String.class);
            method.invoke(context, code, data);
        } catch (Exception e) {
            throw new RuntimeException("Failed to add response to test context", e);
        }
    }
    
    /**
     * Runs synchronously on the calling thread, without the uuid header or a status check;
     * BitmapFactory returns null when the bytes are not a decodable image, and the body is closed
     * even if decoding throws.
     */
    public Bitmap loadBitMap(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = httpClient.newCall(request).execute();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            return bitmap;
        } finally {
            response.body().close();
        }
    }
}
