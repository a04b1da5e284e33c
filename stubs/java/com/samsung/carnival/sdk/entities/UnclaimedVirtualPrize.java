// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers: a prize won
// and not yet handed to the game.
package com.samsung.carnival.sdk.entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class UnclaimedVirtualPrize extends Entity
{
    public UnclaimedVirtualPrize(JSONObject json)
    {
        super(json);
    }

    public String getId()
    {
        return json.optString("virtual_prize_id");
    }

    public String getMessage()
    {
        return json.optString("message");
    }

    /** When it was won (UTC); null when the server gave no valid time. */
    public Date getAwardDate()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            return format.parse(json.optString("awarded_at"));
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
