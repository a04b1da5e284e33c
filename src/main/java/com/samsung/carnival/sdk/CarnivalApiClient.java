/*
 * Connects a host Android app to the Carnival service and makes its authenticated API calls.
 * connect first checks that the Carnival app is installed. It then asks the server whether the
 * service is live for the device's SIM or network country, gets a Samsung SSO token and trades it
 * for a Carnival token at auth/login. Every step reports success or failure once, through the
 * pending ConnectionCallback, which fetchConnection clears after use. Once a Carnival token is
 * held, execute adds a Basic auth header and the SDK key to each request. loadEntity builds
 * entities reflectively from the JSON responses. Popups go through Crouton, and "important" ones
 * are kept so they can be shown again later.
 */
package com.samsung.carnival.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.samsung.carnival.sdk.entities.Entity;
import com.samsung.carnival.sdk.entities.UnclaimedVirtualPrize;
import com.samsung.carnival.sdk.http.HttpMethod;
import com.samsung.carnival.sdk.http.Request;
import com.samsung.carnival.sdk.http.Response;
import com.samsung.carnival.sdk.http.ResponseError;
import com.samsung.carnival.sdk.views.BookmarkButton;
import com.samsung.sso_sdk.SamsungSSO;
import com.samsung.sso_sdk.SamsungSSOBuilder;
import com.samsung.sso_sdk.SamsungSSOListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the SSO listener: onSuccessfulLogin continues the connect flow and onFailedLogin
 * ends it with an error.
 */
public class CarnivalApiClient extends ApiClient implements SamsungSSOListener {

    /**
     * Base URL of the chosen environment; execute prefixes it to every relative request path.
     */
    private final String API_URL;
    /**
     * Set only from a successful auth/login response, together with mCarnivalToken.
     */
    private String mSamsungId;
    /**
     * Whether this is null is the whole test in isAuthenticated, so it gates auth headers and
     * every loadEntity call.
     */
    private String mCarnivalToken;
    /**
     * Latest SSO token; it is sent in the login body and passed back to SSO when a 401 triggers a
     * token refresh.
     */
    private String mSamsungToken;
    /**
     * At most one connect result is pending; fetchConnection delivers it and nulls it, so errors
     * arriving after that, with no new connect call, reach nobody.
     */
    private Carnival.ConnectionCallback mConnectionCallback = null;
    /**
     * When non-null, its visibility follows whether an important popup is stored: VISIBLE with
     * one, INVISIBLE without.
     */
    private BookmarkButton mBookmarkButton;
    /**
     * Last popup shown as important; showLastImportantPopup replays it.
     */
    private View mLastImpPopup;
    private Activity mAppActivity;
    /**
     * Reset to false at the start of every availability check and set true only when the server
     * answers live; loadEntity refuses to run while false.
     */
    private boolean available = false;
    private String mSdkKey;
    /**
     * Static reference that each constructor overwrites with the newest client.
     */
    private static CarnivalApiClient mInstance = null;
    /**
     * Slug of the activity last loaded by loadCurrentActivity; completeActivity only accepts an
     * activity with this same slug.
     */
    private String currentQuestSlug;
    /**
     * Set on the first 401 from login, so a later 401 ends with an auth error instead of
     * refreshing the token again.
     */
    boolean checkedForExpiredToken = false;
    /**
     * Chooses which popup layout createPopup inflates.
     */
    Carnival.PopupSize mPopupSize;

    public CarnivalApiClient(final Carnival.Environment environment, final String mSSO_CLIENT_ID, final String mSSO_CLIENT_SECRET, String mSdkKey, final Activity mAppActivity) {
        // Delegates with the NORMAL popup size.
        this(environment, mSSO_CLIENT_ID, mSSO_CLIENT_SECRET, mSdkKey, mAppActivity, Carnival.PopupSize.NORMAL);
    }

    public CarnivalApiClient(final Carnival.Environment environment, final String mSSO_CLIENT_ID, final String mSSO_CLIENT_SECRET, String mSdkKey, final Activity mAppActivity, Carnival.PopupSize popupSize) {
        mInstance = this;
        mPopupSize = popupSize;
        // A null key throws at once; an empty string is accepted as a key.
        if (mSdkKey == null) {
            throw new RuntimeException("SDK KEY cannot be null");
        } else {
            this.mSdkKey = mSdkKey;
        }
        this.mAppActivity = mAppActivity;
        API_URL = environment.getUrl();
        // Sets the global environment, so Carnival.isInstalled and tryToLaunch look for the app
        // package of this same environment.
        Carnival.setEnvironment(environment);
        Log.d("### CarnivalApiClient", "Setting Carnival SDK environment to " + environment);

        // QA and STAGING build SSO in test mode; EVALUATION and LIVE do not.
        boolean isTest = false;
        // QA and STAGING give true; EVALUATION and LIVE keep false.
        if(environment != Carnival.Environment.EVALUATION && environment != Carnival.Environment.LIVE) {
            isTest = true;
        }

        // The SSO object is built with this client as its listener and with the host app's package
        // name.
        mSSO = new SamsungSSOBuilder(this)
                .clientId(mSSO_CLIENT_ID)
                .clientSecret(mSSO_CLIENT_SECRET)
                .packageName(mAppActivity.getApplicationContext().getPackageName())
                .build(isTest);
    }

    private String getAbsolutePath(String relativePath) {
        return API_URL + relativePath;
    }

    @Override
    public void execute(Request request) {
        // The URL rewrite, header and key changes below are made on a new Request built from the
        // argument, not on the argument itself.
        Request copy = new Request(request);
        copy.setUrl(getAbsolutePath(copy.getUrl()));

        // Before login, requests such as auth/login and the live check go out with only the
        // absolute URL; the login body carries the SDK key itself.
        if (isAuthenticated()) {
            // For id "abc" and token "t" the header is "Basic " plus the Base64 of "abc:t";
            // NO_WRAP keeps the encoded value free of line breaks.
            copy.addHeader("Authorization", "Basic " + Base64.encodeToString((mSamsungId + ":" + mCarnivalToken).getBytes(), Base64.NO_WRAP));
            // The SDK key goes in the query string for GET and in the body bundle for POST; any
            // other method throws an Error, but only when authenticated.
            switch (copy.getMethod()) {
                case GET:
                    copy.setUrl(Uri.parse(copy.getUrl()).buildUpon().appendQueryParameter("sdk_api_key", mSdkKey).build().toString());
                    break;
                case POST:
                    copy.addToBundle("sdk_api_key", mSdkKey);
                    break;
                default:
                    throw new Error("Unknown http method " + copy.getMethod());
            }
        }
        super.execute(copy);
    }

    /**
     * Package-private so that SignUpListener can start sign-up through it.
     */
    SamsungSSO mSSO;

    /**
     * Delivers to the pending connection callback at most once and then forgets it; it does
     * nothing when no connect is pending.
     */
    private void fetchConnection(String welcomeMessage, List<UnclaimedVirtualPrize> unclaimedPrizes, ResponseError e) {
        if (mConnectionCallback != null) {
            mConnectionCallback.onComplete(welcomeMessage, unclaimedPrizes, e);
            mConnectionCallback = null;
        }
    }

    /**
     * A null view clears the stored popup and hides the bookmark button; a non-null view stores it
     * and shows the button.
     */
    private void setImportantPopup(View view) {
        // A null view clears the last popup and hides the bookmark button.
        boolean hasPopup = view != null;
        mLastImpPopup = view;
        if (mBookmarkButton != null) {
            mBookmarkButton.setVisibility(hasPopup ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void clearImportantPopup() {
        setImportantPopup(null);
    }

    @Override
    public void onSuccessfulLogin(String token) {
        mSamsungToken = token;
        loginToCarnival();
    }

    @Override
    public void onFailedLogin(String message) {
        Log.d("Carnival/SSO", "Error with SSO - " + message);
        // An SSO failure ends the connect attempt with a SamsungAuthException carrying the SSO
        // message.
        fetchConnection(null, null, new ResponseError(new Carnival.SamsungAuthException(message)));
    }

    private String getLanguageCode() {
        // Three-letter ISO language code of the default locale, for example "eng" for English.
        return Locale.getDefault().getISO3Language();
    }

    private View createPopup(String message) {

        //Inflate the popup from its xml layout file
        int popup_resource = R.layout.popup_normal;
        // NORMAL stays at the default layout; only SMALL and BIG replace it.
        switch(mPopupSize) {
            case SMALL:
                popup_resource = R.layout.popup_small;
                break;
            case BIG:
                popup_resource = R.layout.popup_big;
                break;
        }
        // Inflated without a parent, so the returned view is not yet attached anywhere.
        View layout = mAppActivity.getLayoutInflater().inflate(popup_resource, null);

        //Set the text for the popup
        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setText(message);

        //Set carnival button callback to attempt to launch Carnival
        layout.findViewById(R.id.carnival_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Carnival app if it is installed, otherwise its store page.
                Carnival.tryToLaunch(mAppActivity);
            }
        });

        return layout;
    }

    public void popup(String message) {
        popup(message, false);
    }

    public void popup(String message, boolean important) {
        View popupLayout = createPopup(message);
        Crouton.make(mAppActivity, createPopup(message)).show();
        // Only important popups are stored for replay and make the bookmark button visible.
        if (important) {
            setImportantPopup(popupLayout);
        }
    }

    private String getCountryCode() throws Carnival.SdkAccessException {

        TelephonyManager tm = (TelephonyManager) mAppActivity.getSystemService(Context.TELEPHONY_SERVICE);

        // The SIM country is preferred and the network country is the fallback; if both are null
        // or empty, the exception aborts login or the live check through their outer catch blocks.
        String code = tm.getSimCountryIso();
        if (isEmpty(code)) {
            code = tm.getNetworkCountryIso();
        }
        if (isEmpty(code)) {
            Log.d("### CarnivalApiClient", "Location cannot be determined via SIM or mobile network config");
            throw new Carnival.SdkAccessException("Location cannot be determined via SIM or mobile network config");
        }
        return code;
    }

    private boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private void loginToCarnival() {
        Log.i("### CarnivalApiClient", "Login to carnival");
        try {
            // The device's ANDROID_ID is sent as device_id.
            String deviceId = Settings.Secure.getString(mAppActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            final JSONObject jsonData = new JSONObject();
            jsonData.put("samsung_token", mSamsungToken);
            jsonData.put("sdk_api_key", mSdkKey);
            jsonData.put("device_id", deviceId);
            // Can throw SdkAccessException before any request is made; the outer catch then
            // reports it to the connection callback.
            jsonData.put("country_code", getCountryCode());
            jsonData.put("language_code", getLanguageCode());
            Log.d("### CarnivalApiClient", "Samsung token received");
            post("auth/login", jsonData, new Request.ResponseCallback() {
                @Override
                public void onCompleted(Response resp) {
                    ResponseError error = null;
                    String welcomeMessage = null;
                    // On success this list is passed out even when the server sends no prizes.
                    List<UnclaimedVirtualPrize> unclaimedPrizes = new ArrayList<UnclaimedVirtualPrize>();
                    // Set when the login is retried with a refreshed token; the retry reports the result
                    boolean retrying = false;
                    try {
                        if (resp.isSuccess()) {
                            JSONObject jsonObject = resp.getJSON();
                            // A missing key throws JSONException, and the catch below turns it
                            // into the connection error.
                            mSamsungId = jsonObject.getString("samsung_id");
                            mCarnivalToken = jsonObject.getString("carn_token");
                            JSONArray unclaimedVirtualPrizes = jsonObject.getJSONArray("unclaimed_virtual_prizes");
                            for (int i = 0; i < unclaimedVirtualPrizes.length(); i++) {
                                JSONObject jsonVirtualPrize = unclaimedVirtualPrizes.getJSONObject(i);
                                unclaimedPrizes.add(new UnclaimedVirtualPrize(jsonVirtualPrize));
                            }
                            welcomeMessage = jsonObject.getString("welcome_msg");
                            // The welcome message is shown as an ordinary popup, not an important
                            // one.
                            popup(welcomeMessage);
                        } else {
                            if (resp.getException() != null) {
                                error = new ResponseError(resp.getException());
                            } else if (!checkedForExpiredToken && resp.getStatus().getStatusCode() == 401) {
                                checkedForExpiredToken = true;
                                retrying = true;
                                Log.d("### CarnivalApiClient", "Login failed, refreshing token and trying once more");
                                // The return still runs the finally block, but retrying keeps it
                                // from reporting, so the connection callback stays pending for the
                                // retried login.
                                mSSO.requestAccessToken(mSamsungToken);
                                return;
                            } else {
                                error = new ResponseError(new Carnival.CarnivalAuthException("Login request failed"));
                            }
                        }
                    } catch (Exception e) {
                        error = new ResponseError(e);
                    } finally {
                        // Reports exactly once per response unless a retry is in progress: prizes
                        // and message on success, nulls and the error otherwise.
                        if (!retrying) {
                            if (error == null) {
                                fetchConnection(welcomeMessage, unclaimedPrizes, null);
                            } else {
                                fetchConnection(null, null, error);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            fetchConnection(null, null, new ResponseError(e));
        }
    }

    public void checkAvailability(final Request.ResponseCallback callback) {
        try {
            // Cleared first, so a failed or pending check leaves loadEntity refusing requests.
            available = false;
            // Devices that cannot do SSO fail at once with InvalidDeviceSdkAccessException.
            if (!mSSO.canDoSSO()) {
                throw new Carnival.InvalidDeviceSdkAccessException();
            }
            final String country = getCountryCode();
            get("live?country=" + country.toUpperCase(), null, new Request.ResponseCallback() {
                @Override
                public void onCompleted(Response resp) {
                    ResponseError responseError = null;
                    try {
                        if (!resp.isSuccess()) {
                            if (resp.getException() != null) {
                                responseError = new ResponseError(resp.getException());
                            } else {
                                Log.d("### CarnivalApiClient", "Service NOT available in " + country);
                                responseError = new ResponseError(new Carnival.SdkAccessException("SDK is not available for current provider's region"));
                            }
                        } else {
                            JSONObject obj = resp.getJSON();
                            // A missing "live" key throws JSONException, which becomes the
                            // response error.
                            if (obj.getBoolean("live")) {
                                Log.d("### CarnivalApiClient", "Service available in " + country);
                                // The caller's callback runs before available is set to true, so
                                // code inside it still sees isAvailable() as false.
                                callback.onCompleted(resp);
                                available = true;
                            } else {
                                responseError = new ResponseError(new Carnival.SdkAccessException("SDK is not available for current provider's region"));
                            }
                        }
                    } catch (Exception e) {
                        responseError = new ResponseError(e);
                    } finally {
                        // Failures go to the connection callback; the callback passed to this
                        // method is only called when the service is live.
                        if (responseError != null) {
                            fetchConnection(null, null, responseError);
                        }
                    }
                }
            });
        } catch (Exception e) {
            fetchConnection(null, null, new ResponseError(e));
        }
    }

    public void connect(Carnival.ConnectionCallback callback) {
        // Replaces any callback still pending from an earlier connect.
        mConnectionCallback = callback;
        // Without the Carnival app installed, connect fails at once and makes no network call.
        if (Carnival.isInstalled(mAppActivity)) {
            checkAvailability(new Request.ResponseCallback() {
                @Override
                public void onCompleted(Response resp) {
                    try {
                        authenticate();
                    } catch (Exception e) {
                        fetchConnection(null, null, new ResponseError(e));
                    }
                }
            });
        } else {
            fetchConnection(null, null, new ResponseError(new Carnival.SdkAccessException("SDK disabled if carnival not installed")));
        }
    }

    private void authenticate() {
        // Needs a Samsung account on the device; otherwise connect ends telling the user to log in
        // to Samsung SSO through Carnival first.
        if (mSSO.hasSamsungAccount()) {
            mSSO.requestAccessToken();
        } else {
            fetchConnection(null, null, new ResponseError(new Carnival.CarnivalAuthException("Login to Samsung SSO via carnival first")));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands activity results straight to the SSO object.
        mSSO.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity getActivity() {
        return mAppActivity;
    }

    public boolean isAuthenticated() {
        return mCarnivalToken != null;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getCarnivalId() {
        return mSamsungId;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Builds one entity per array element, in order, each through generateEntity.
     */
    private <T> List<T> generateEntityList(Class<T> clazz, JSONArray arr) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, JSONException {
        List<T> out = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            out.add(generateEntity(clazz, arr.getJSONObject(i)));
        }
        return out;
    }

    private <T> T generateEntity(Class<T> clazz, JSONObject obj) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The entity class must declare a constructor taking exactly one JSONObject; if it does
        // not, NoSuchMethodException is thrown and callers turn it into a ResponseError.
        Constructor<T> constructor = clazz.getDeclaredConstructor(JSONObject.class);
        return constructor.newInstance(obj);
    }

    /**
     * Same as the full overload with no request body.
     */
    private <T, C> void loadEntity(String url, HttpMethod method, boolean isArray, Class<T> type, Carnival.Callback<C> callback, Carnival.InternalCallback<C> holder) {
        loadEntity(url, method, null, isArray, type, callback, holder);
    }

    /**
     * C is what both callbacks receive: List<T> when isArray is true, T otherwise. The cast is
     * unchecked, so a mismatch only shows up inside the callback code.
     */
    private <T, C> void loadEntity(String url, HttpMethod method, JSONObject jsonObject, final boolean isArray, final Class<T> type, final Carnival.Callback<C> callback, final Carnival.InternalCallback<C> holder) {
        // Each exit informs the internal holder first and the caller's callback second, with the
        // same ResponseError.
        if (!isAvailable()) {
            // The error names the reason: an SdkAccessException for the region when SSO is
            // possible, InvalidDeviceSdkAccessException when it is not.
            ResponseError e = new ResponseError(mSSO.canDoSSO() ? new Carnival.SdkAccessException("SDK is not available for current provider's region"): new Carnival.InvalidDeviceSdkAccessException());
            holder.onFailure(e);
            callback.onComplete(null, e);
            return;
        }
        if (!isAuthenticated()) {
            ResponseError e = new ResponseError(new Carnival.CarnivalAuthException("The api " + url + " requires user to be logged in."));
            holder.onFailure(e);
            callback.onComplete(null, e);
            return;
        }
        // Goes through this class's execute, so the auth header and SDK key are added.
        execute(new Request(url, method, jsonObject, new Request.ResponseCallback() {
            @Override
            public void onCompleted(Response resp) {
                if (resp.isSuccess()) {
                    try {
                        if (isArray) {
                            JSONArray arr = resp.getJSONArray();
                            List<T> entities = generateEntityList(type, arr);
                            holder.onSuccess((C) entities);
                            callback.onComplete((C) entities, null);
                        } else {
                            JSONObject obj = resp.getJSON();
                            T entity = generateEntity(type, obj);
                            holder.onSuccess((C) entity);
                            callback.onComplete((C) entity, null);
                        }
                    } catch (Exception e) {
                        ResponseError error = new ResponseError(e);
                        Log.d("### CarnivalApiClient", "Error - " + error);
                        holder.onFailure(error);
                        callback.onComplete(null, error);
                    }
                } else {
                    ResponseError responseError;
                    if (resp.getException() == null) {
                        // An HTTP failure without an exception keeps the status and body in the
                        // error.
                        responseError = new ResponseError(resp.getStatus(), resp.getResult());
                    } else {
                        responseError = new ResponseError(resp.getException());
                    }
                    Log.d("### CarnivalApiClient", "Error - " + responseError);
                    holder.onFailure(responseError);
                    callback.onComplete(null, responseError);
                }
            }
        }));

    }

    public void loadCurrentActivity(Carnival.Callback<com.samsung.carnival.sdk.entities.Activity> callback) {
        loadEntity("activity/current", HttpMethod.GET, false, com.samsung.carnival.sdk.entities.Activity.class, callback, new Carnival.InternalCallback<com.samsung.carnival.sdk.entities.Activity>() {
            @Override
            public void onSuccess(com.samsung.carnival.sdk.entities.Activity entity) {
                // Keeps the slug for completeActivity and shows the activity message as an
                // important popup.
                currentQuestSlug = entity.getSlug();
                popup(entity.getMessage(), true);
            }

            @Override
            public void onFailure(ResponseError e) {
                // Only a ResponseException with status 500 shows its "title" and clears the
                // important popup; a ClassCastException from any other kind of error is ignored.
                try {
                    Response.ResponseException exception = (Response.ResponseException) e.getException();
                    if (exception.getStatus().getStatusCode() == 500) {
                        popup(exception.getResponse().getString("title"));
                        clearImportantPopup();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (ClassCastException e1) {

                }
            }
        });
    }

    public void completeActivity(final com.samsung.carnival.sdk.entities.Activity activity, Carnival.Callback<com.samsung.carnival.sdk.entities.Activity> callback) {
        // Rejects a completion with no current activity, a null activity or a different slug; for
        // example, current "a" and given "b" returns InvalidActivityCompletionError without any
        // request.
        if (currentQuestSlug == null || activity == null || !currentQuestSlug.equals(activity.getSlug())) {
            String slug = activity != null ? activity.getSlug() : "";
            callback.onComplete(null, new ResponseError(new Carnival.InvalidActivityCompletionError("Invalid activity being completed. Current - " + currentQuestSlug + " and being completed - " + slug)));
            return;
        }
        // For slug "quiz" this POSTs to "activity/quiz/complete".
        loadEntity("activity/" + activity.getSlug() + "/complete", HttpMethod.POST, false, com.samsung.carnival.sdk.entities.Activity.class, callback, new Carnival.InternalCallback<com.samsung.carnival.sdk.entities.Activity>() {
            @Override
            public void onSuccess(com.samsung.carnival.sdk.entities.Activity entity) {
                popup(entity.getMessage());
                clearImportantPopup();
            }

            @Override
            public void onFailure(ResponseError e) {
            }
        });
        // Cleared as soon as the request is issued, before its response, so completing the same
        // activity a second time is rejected by the guard above.
        currentQuestSlug = null;
    }

    public void itemsDelivered(final List<UnclaimedVirtualPrize> unclaimedVirtualPrizes, Carnival.Callback<List<UnclaimedVirtualPrize>> callback) {
        // An empty list is handed back unchanged with no network call.
        if (unclaimedVirtualPrizes.isEmpty()) {
            callback.onComplete(unclaimedVirtualPrizes, null);
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("unclaimed_virtual_prizes", Entity.convertListToJsonArray(unclaimedVirtualPrizes));
            } catch (JSONException e) {
                fetchConnection(null, null, new ResponseError(e));
            }
            // isArray is true, so the response is parsed as a list of UnclaimedVirtualPrize.
            loadEntity("virtual_prizes/claim", HttpMethod.POST, obj, true, UnclaimedVirtualPrize.class, callback, new Carnival.InternalCallback<List<UnclaimedVirtualPrize>>() {
                @Override
                public void onSuccess(List<UnclaimedVirtualPrize> entity) {
                    // Only the first returned prize's message is shown, as an important popup.
                    if (!entity.isEmpty()) {
                        popup(entity.get(0).getMessage(), true);
                    }
                }

                @Override
                public void onFailure(ResponseError e) {
                    // do nothing with exception
                }
            });
        }
    }

    public void showLastImportantPopup() {
        // Shows the stored important popup again; it does nothing if none is stored.
        if (mLastImpPopup != null) {
            Crouton.make(mAppActivity, mLastImpPopup).show();
        }
    }
}
