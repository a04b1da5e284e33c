// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers: a quest.
package com.samsung.carnival.sdk.entities;

import org.json.JSONObject;

public class Activity extends Entity
{
    public Activity(JSONObject json)
    {
        super(json);
    }

    public String getId()
    {
        return json.optString("id");
    }

    public String getSlug()
    {
        return json.optString("slug");
    }

    public String getMessage()
    {
        return json.optString("message");
    }
}
