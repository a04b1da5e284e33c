// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.content.interstitial;

/** Where an interstitial shows; the name is the placement's path segment on the server. */
public enum Placement
{
    PLACEMENT_APP_OPEN("app_open"),
    PLACEMENT_1("placement_1"),
    PLACEMENT_2("placement_2"),
    PLACEMENT_3("placement_3"),
    PLACEMENT_4("placement_4"),
    PLACEMENT_5("placement_5"),
    PLACEMENT_6("placement_6"),
    PLACEMENT_7("placement_7"),
    PLACEMENT_8("placement_8"),
    PLACEMENT_9("placement_9");

    private final String mName;

    Placement(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
