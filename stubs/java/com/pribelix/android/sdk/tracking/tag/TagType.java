// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.tracking.tag;

/** A tag value's type; its text is the type's name on the server. */
public enum TagType
{
    STRING("string"), NUMERIC("numeric"), BOOLEAN("boolean"), DATE("date");

    private final String mName;

    TagType(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
