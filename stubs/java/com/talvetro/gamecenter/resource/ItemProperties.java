// Replacement for missing classes of the game-center SDK shipped in the tree (com.talvetro), written from their
// callers: Item's JSON keys (Item.buildProperties).
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyAttribute;
import com.talvetro.gc.property.PropertyClass;

import org.json.JSONException;
import org.json.JSONObject;

class ItemPropertyClass extends PropertyClass
{
    ItemPropertyClass(Class<? extends Property> type, String name) { super(type, name); }
}

/** The nested product, read through Product's own keys. */
class ItemProductProperty extends PropertyAttribute
{
    ItemProductProperty(Class<Product> type) { super("product", "product"); }

    @Override
    public void read(Object model, JSONObject json) throws JSONException
    {
        if (json.optJSONObject(key) != null)
            ((Item) model).product = (Product) Product.buildProperties().fromJson(json.getJSONObject(key));
    }
}

class ItemExpireDateProperty extends PropertyAttribute
{
    ItemExpireDateProperty(String key) { super(key, "expireDate"); }
}

class ItemItemCountProperty extends PropertyAttribute
{
    ItemItemCountProperty(String key) { super(key, "itemCount"); }
}

class ItemCreatedProperty extends PropertyAttribute
{
    ItemCreatedProperty(String key) { super(key, "created"); }
}

class ItemUpdatedProperty extends PropertyAttribute
{
    ItemUpdatedProperty(String key) { super(key, "updated"); }
}

class ItemEnableCoinsPayProperty extends PropertyAttribute
{
    ItemEnableCoinsPayProperty(String key) { super(key, "enableCoinsPay"); }
}

class ItemIsFreeProperty extends PropertyAttribute
{
    ItemIsFreeProperty(String key) { super(key, "isFree"); }
}

class ItemParamsProperty extends PropertyAttribute
{
    ItemParamsProperty(String key) { super(key, "params"); }
}
