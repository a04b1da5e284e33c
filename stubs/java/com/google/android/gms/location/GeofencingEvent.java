// Stand-in for Play services location (a device, not served): the location is one a test or run sets; it goes to the listeners and intents registered, and geofences it crosses report their transitions.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent
{
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";

    private final int mTransition;
    private final List<Geofence> mGeofences = new ArrayList<Geofence>();

    private GeofencingEvent(Intent intent)
    {
        mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null)
            for (String id : ids)
                mGeofences.add(() -> id);
    }

    public static GeofencingEvent fromIntent(Intent intent)
    {
        return new GeofencingEvent(intent);
    }

    public boolean hasError()
    {
        return mTransition < 0;
    }

    public int getGeofenceTransition()
    {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences()
    {
        return mGeofences;
    }
}
