// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gc.property;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/** One JSON key of a model and the public field it fills. */
public class PropertyAttribute
{
    protected final String key;
    private final String mField;

    protected PropertyAttribute(String key, String field)
    {
        this.key = key;
        mField = field;
    }

    /** Sets the field from the JSON's value under the key; an absent or null value leaves it as it is. */
    public void read(Object model, JSONObject json) throws JSONException, ReflectiveOperationException
    {
        if (!json.has(key) || json.isNull(key))
            return;
        Field field = model.getClass().getField(mField);
        Class<?> type = field.getType();
        if (type == int.class)
            field.setInt(model, json.getInt(key));
        else if (type == long.class)
            field.setLong(model, json.getLong(key));
        else if (type == float.class)
            field.setFloat(model, (float) json.getDouble(key));
        else if (type == boolean.class)
            field.setBoolean(model, json.get(key) instanceof Boolean || json.get(key) instanceof String ? json.getBoolean(key) : json.getInt(key) != 0);
        else
            field.set(model, json.get(key).toString());
    }
}
