// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gc.property;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** A model class and its JSON keys: builds the model from the game center's JSON. */
public class PropertyClass
{
    public final HashMap<String, PropertyAttribute> properties = new HashMap<String, PropertyAttribute>();
    private final Class<? extends Property> mType;
    private final String mName;

    public PropertyClass(Class<? extends Property> type, String name)
    {
        mType = type;
        mName = name;
    }

    public Property fromJson(JSONObject json) throws JSONException
    {
        try
        {
            Property model = mType.getDeclaredConstructor().newInstance();
            for (PropertyAttribute attribute : properties.values())
                attribute.read(model, json);
            return model;
        }
        catch (ReflectiveOperationException e)
        {
            throw new JSONException(mName + ": " + e);
        }
    }
}
