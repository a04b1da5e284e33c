// Stand-in for Play services location (a device, not served): the location is one a test or run sets; it goes to the listeners and intents registered, and geofences it crosses report their transitions.
package com.google.android.gms.location;

public interface Geofence
{
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1;

    String getRequestId();

    final class Builder
    {
        private String mId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitions;

        public Builder setRequestId(String id) { mId = id; return this; }

        public Builder setCircularRegion(double latitude, double longitude, float radius)
        {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /**
         * Ignored: geofences here never expire, unlike Play services.
         */
        public Builder setExpirationDuration(long millis) { return this; }

        public Builder setTransitionTypes(int transitions) { mTransitions = transitions; return this; }

        public Geofence build()
        {
            return new LocationServices.Region(mId, mLatitude, mLongitude, mRadius, mTransitions);
        }
    }
}
