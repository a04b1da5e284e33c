// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
package com.google.android.gms.common.api;

public final class Scope
{
    private final String mUri;

    public Scope(String uri)
    {
        mUri = uri;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Scope && ((Scope) other).mUri.equals(mUri);
    }

    @Override
    public int hashCode()
    {
        return mUri.hashCode();
    }

    @Override
    public String toString()
    {
        return mUri;
    }
}
