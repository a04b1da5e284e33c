/*
 * Holds the SDK's remote configuration as a JSON object, fetched over HTTP and cached in private
 * SharedPreferences so it can still be served when the network fails. A single shared instance
 * reads the cache when it is built, and loadConfig then tries the server, falls back to the cache
 * and records the outcome in configStatus. Callers that arrive before any outcome register through
 * waitForConfigToLoad, and flushServiceQueue calls them back once a load finishes. Lookups read
 * the "services" flags and the "configs" sections of the current JSON, keyed by each
 * ConfigServiceType's service name.
 */
package com.pribelix.android.sdk.internal.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigService {
    private static ConfigService instance;

    /**
     * Lazily creates the shared instance on the first call; later calls return that same instance
     * and ignore their arguments. It is synchronized so two threads cannot both construct one.
     */
    public synchronized static ConfigService getInstance(Settings settings, HttpClient client) {
        if (instance == null) {
            instance = new ConfigService(settings.getContext(), settings, client);
        }
        return instance;
    }


    /**
     * ConfigNotLoaded is the only status that makes waitForConfigToLoad queue a handler; each
     * other status is reported to the caller at once.
     */
    public enum ConfigCompletionStatus {
        ConfigNotLoaded,
        ConfigLoaded,
        ConfigLoadedFromCache,
        ConfigError
    }

    /**
     * Each constant's service name is the key looked up under both "services" and "configs" in the
     * config JSON.
     */
    public enum ConfigServiceType {
        GEO("geo_regions"),
        BEACON("ibeacon"),
        PERMISSION("permission"),
        RICH_INBOX("rich_inbox");

        private String serviceName;

        ConfigServiceType(String serviceName) {
            this.serviceName = serviceName;
        }
    }

    private Context context;
    private Settings settings;
    /**
     * The current config is null until the cache or the server supplies one, and each successful
     * load replaces it whole.
     */
    private JSONObject configJSON;
    private SharedPreferences preferences;
    private static final String PREFERENCE_NAME = "CONFIGPREFERENCE";
    private static final String CONFIG_VALUE_KEY = "CONFIGKEY";
    /**
     * Handlers waiting for the first load outcome; the list also serves as the lock that guards
     * that wait.
     */
    private List<ConfigCompletionHandler> ServiceCompletionQueue;
    /**
     * Volatile because the load callbacks write it and waitForConfigToLoad reads it after
     * releasing the lock.
     */
    private volatile ConfigCompletionStatus configStatus;
    final HttpClient client;

    public interface ConfigCompletionHandler {
        void completedWithStatus(ConfigCompletionStatus status);
    }


    /**
     * Config service
     *
     * @param context  Android context
     * @param settings Settings instance
     */
    protected ConfigService(Context context, Settings settings, HttpClient client) {
        ServiceCompletionQueue = new ArrayList<>();
        this.context = context;
        this.settings = settings;
        this.client = client;
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.configStatus = ConfigCompletionStatus.ConfigNotLoaded;

        // A readable cached config makes the service usable before any network load, so later
        // waiters are answered at once with ConfigLoadedFromCache.
        if (loadConfigFromFile()) {
            this.configStatus = ConfigCompletionStatus.ConfigLoadedFromCache;
            flushServiceQueue();
        }
    }

    /**
     * Load config file from store or server
     *
     * @param completionHandler Responder for loading
     * @param forceCache        force loading from store
     */
    public void loadConfig(final ConfigCompletionHandler completionHandler, boolean forceCache) {
        // With forceCache the cache is tried first; if nothing is stored or it fails to parse, the
        // code falls through to the network request.
        if (forceCache && loadConfigFromFile()) {
            configStatus = ConfigCompletionStatus.ConfigLoadedFromCache;
            completionHandler.completedWithStatus(configStatus);
        } else {
            final ConfigService service = this;
            // For app key "abc" and library version "1.2", the request goes to the config service
            // base URL followed by /config/application/android/abc?sdkVersion=1.2.
            String url = "" + PribelixEndpoints.configServiceUrl + "/config/application/android/" + settings.getAppKey() + "?sdkVersion=" + settings.getLibraryVersion();
            Logger.v("Load config from " + url);

            client.httpGet(url, new HttpResponseHandler() {
                @Override
                public void onFailure(IOException e) {
                    Logger.e("Could not load config",e);
                    // On a transport failure the cached copy, if readable, stands in and is
                    // reported as ConfigLoadedFromCache; otherwise the load ends in ConfigError.
                    // The caller's handler runs before the queued ones.
                    if (loadConfigFromFile()) {
                        service.configStatus = ConfigCompletionStatus.ConfigLoadedFromCache;
                        completionHandler.completedWithStatus(service.configStatus);
                    } else {
                        service.configStatus = ConfigCompletionStatus.ConfigError;
                        completionHandler.completedWithStatus(ConfigCompletionStatus.ConfigError);
                    }
                    flushServiceQueue();
                }

                @Override
                public void onError(String responseData, int responseCode) {
                    Logger.d("Could not load config " + responseData);

                    // A non-success HTTP reply is handled like a transport failure: cache fallback
                    // first, then error.
                    if (loadConfigFromFile()) {
                        service.configStatus = ConfigCompletionStatus.ConfigLoadedFromCache;
                        completionHandler.completedWithStatus(service.configStatus);
                    } else {
                        service.configStatus = ConfigCompletionStatus.ConfigError;
                        completionHandler.completedWithStatus(service.configStatus);
                    }
                    flushServiceQueue();
                }

                @Override
                public void onResponse(String responseData) {
                    Logger.d("Config loaded from server");
                    Logger.v("Config data " + responseData);
                    // On a parse failure the previous configJSON is kept and the load reports an error.
                    try {
                        service.configJSON = new JSONObject(responseData);
                    } catch (JSONException e) {
                        Logger.e("Error parsing JSON config", e);
                        service.configStatus = ConfigCompletionStatus.ConfigError;
                        completionHandler.completedWithStatus(service.configStatus);
                        flushServiceQueue();
                        return;
                    }
                    // Only a response that parses as JSON is persisted, so the cache holds the
                    // last server config that parsed.
                    saveConfigToFile();
                    service.configStatus = ConfigCompletionStatus.ConfigLoaded;
                    completionHandler.completedWithStatus(service.configStatus);
                    flushServiceQueue();
                }
            });
        }
    }

    public void saveConfigToFile() {
        Logger.d("Save config to file");
        // Nothing is written when no config has been loaded, which leaves any earlier stored copy
        // in place.
        if (configJSON == null) {
            Logger.d("Can't save null config");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONFIG_VALUE_KEY, configJSON.toString());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Returns true only when a stored string parses as a JSON object, and in that case configJSON
     * is replaced by the stored copy. A missing key or a parse error leaves configJSON as it was
     * and returns false.
     */
    public boolean loadConfigFromFile() {
        boolean loaded = false;
        Logger.d("Load config from file");
        String configString = preferences.getString(CONFIG_VALUE_KEY, null);
        Logger.v("Config String " + configString);
        if (configString == null) {
            Logger.d("No config found");

        } else {
            try {
                configJSON = new JSONObject(configString);
                loaded = true;
            } catch (JSONException e) {
                Logger.e("Error saving JSON config",e);
            }
        }
        return loaded;
    }

    public boolean serviceEnabled(ConfigServiceType serviceType) throws JSONException {
        // Returns false when no config is loaded or the service key is absent; throws
        // JSONException if a loaded config has no "services" object.
        return configJSON != null && configJSON.getJSONObject("services").optBoolean(serviceType.serviceName, false);
    }

    public JSONObject serviceConfig(ConfigServiceType serviceType) throws JSONException {
        JSONObject result = null;
        Logger.d("Load server " + serviceType.name());

        // Returns null when no config is loaded, the config has no "configs" object, or that
        // object lacks this service's key. Throws JSONException if either value is present but is
        // not a JSON object.
        if ((configJSON != null) && configJSON.has("configs")) {
            if (!configJSON.getJSONObject("configs").has(serviceType.serviceName)) {
                Logger.w("No " + serviceType.serviceName + " config data returned.");
            } else {
                result = configJSON.getJSONObject("configs").getJSONObject(serviceType.serviceName);
            }
        } else {
            Logger.d("Config is null or missing 'configs element'");
        }
        return result;
    }

    private void flushServiceQueue() {
        Logger.v("Flush service queue");
        // Each waiting handler is called once.
        synchronized (ServiceCompletionQueue) {
            // The loop and the clear run under one lock, so no handler can be queued between them
            // and then lost.
            for (ConfigCompletionHandler handler : ServiceCompletionQueue) {
                handler.completedWithStatus(configStatus);
            }
            ServiceCompletionQueue.clear();
        }
    }

    public void waitForConfigToLoad(ConfigCompletionHandler completionHandler) {
        // Handlers added while the status is still ConfigNotLoaded are called only by a later
        // flushServiceQueue; the check and the add share its lock, so no flush falls between them.
        synchronized (ServiceCompletionQueue) {
            if (configStatus == ConfigCompletionStatus.ConfigNotLoaded) {
                Logger.d("Config not loaded, adding to queue");
                // still loading config, add to completion queue to make sure it calls back when its done.
                ServiceCompletionQueue.add(completionHandler);
                return;
            }
        }
        Logger.d("Config already loaded");
        // This runs outside the lock and reports the status set by the most recent load.
        completionHandler.completedWithStatus(configStatus);
    }

    /**
     * Falls back to defaultValue when the service section or the key is missing. It also does so
     * when reading the config throws JSONException, which is swallowed here.
     */
    public Object objectValue(ConfigServiceType serviceType, String key, Object defaultValue) {
        Object result = defaultValue;
        try {
            JSONObject config = serviceConfig(serviceType);
            if (config != null && config.has(key)) {
                result = config.get(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public int integerValue(ConfigServiceType serviceType, String key, int defaultValue) {
        int resultValue = defaultValue;
        Object result = objectValue(serviceType, key, defaultValue);
        // Only an Integer is returned; a stored 2.5 comes back as a Double and yields defaultValue
        // instead, as does any string.
        if (result instanceof Integer) {
            resultValue = (Integer) result;
        }
        return resultValue;
    }
}
