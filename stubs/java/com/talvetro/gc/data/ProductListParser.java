// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gc.data;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.property.PropertyClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The catalog's items, from a JSON array or the game center's {"result": [...]} answer. */
public class ProductListParser
{
    private final String mJson;

    public ProductListParser(String json)
    {
        mJson = json;
    }

    public List<Item> parse() throws Exception
    {
        String json = mJson.trim();
        JSONArray items = json.startsWith("[") ? new JSONArray(json) : new JSONObject(json).getJSONArray("result");
        PropertyClass definition = Item.buildProperties();
        ArrayList<Item> parsed = new ArrayList<Item>();
        for (int i = 0; i < items.length(); i++)
            parsed.add((Item) definition.fromJson(items.getJSONObject(i)));
        return parsed;
    }
}
