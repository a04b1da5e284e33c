// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers.
package com.samsung.carnival.sdk.entities;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Something the Carnival server sends, kept as its JSON so that it can be sent back. */
public abstract class Entity
{
    protected final JSONObject json;

    protected Entity(JSONObject json)
    {
        this.json = json;
    }

    public JSONObject toJSON()
    {
        return json;
    }

    public static JSONArray convertListToJsonArray(List<? extends Entity> entities) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (Entity entity : entities)
            array.put(new JSONObject(entity.toJSON().toString()));
        return array;
    }
}
