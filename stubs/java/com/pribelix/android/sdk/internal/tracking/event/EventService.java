// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.tracking.event;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.DeviceUuidService;
import com.pribelix.android.sdk.internal.settings.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends the app's events (reads, clicks, closes, the game's own) to the server. */
public class EventService
{
    private final Settings settings;
    private final HttpClient httpClient;

    public EventService(Settings settings, HttpClient httpClient)
    {
        this.settings = settings;
        this.httpClient = httpClient;
    }

    public void registerAppEvent(String eventType, String eventLabel)
    {
        registerAppEvent(eventType, eventLabel, settings.getPhash());
    }

    public void registerAppEvent(String eventType, String eventLabel, String phash)
    {
        send(new PayloadBuilder(settings).constructAppEventPayloadObject(eventType, eventLabel, phash));
    }

    public void registerAppEventForDevice(String clientsOwnDeviceId, String eventType, String eventLabel)
    {
        registerAppEventForDevice(clientsOwnDeviceId, eventType, eventLabel, settings.getPhash());
    }

    /** The event carries the client's own device id, as the server knows it. */
    public void registerAppEventForDevice(String clientsOwnDeviceId, String eventType, String eventLabel, String phash)
    {
        JSONObject payload = new PayloadBuilder(settings).constructAppEventPayloadObject(eventType, eventLabel, phash);
        try
        {
            if (payload != null)
                payload.put("device_id", DeviceUuidService.convertClientsOwnDeviceUuid(clientsOwnDeviceId, settings.getAppKey()));
        }
        catch (JSONException e)
        {
            payload = null;
        }
        send(payload);
    }

    private void send(JSONObject payload)
    {
        if (payload != null)
            httpClient.httpPostWithPayload(PribelixEndpoints.appEventUrl, payload);
    }
}
