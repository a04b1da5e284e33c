/*
 * Item is a data model that ties a Product to an expiry time, a count, created and updated
 * timestamps, two flags and a free-form JSON text. buildProperties returns a PropertyClass whose
 * properties map links each serialized key to an attribute object for one field. getRegisterName
 * supplies the same "Item" name that buildProperties passes to the class definition. getParam
 * reads single values out of params on demand.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyAttribute;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item数据模型
 */
public class Item extends Property{
	private static final long serialVersionUID = -824550331057897653L;
	private static String className= "Item";

	private static final String productKey = "product";
	private static final String expireDateKey = "expiredate";
	private static final String itemCountKey = "itemcount";
	private static final String createdKey = "created";
	private static final String updatedKey = "updated";
	
    public Product product;
    public long expireDate;
    public int itemCount;
    public long created;
    public long updated;
    public String myId;
    public boolean enableCoinsPay;
    public boolean isFree;
    /**
     * Raw JSON object text that getParam parses. It is stored unparsed.
     */
    public String params;

    @Override
    public String getRegisterName() {
        return className;
    }
    
    /**
     * Parses params again on every call. It returns null when params is null, when the text is not
     * valid JSON, or when getString throws, for example because the key is absent. With params
     * {"a":"x"}, key "a" gives "x" and key "b" gives null.
     */
    private String getParam(String key) {
        String result = null;
        if (params != null) {
            try {
                JSONObject jobj = new JSONObject(params);
                result = jobj.getString(key);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static PropertyClass buildProperties() {
        PropertyClass definition = new ItemPropertyClass(Item.class, className);
        HashMap<String, PropertyAttribute> properties = definition.properties;
        // This attribute is built from the nested model class, not from its key string like the
        // other entries.
        properties.put(productKey, new ItemProductProperty(Product.class));
        properties.put(expireDateKey, new ItemExpireDateProperty(expireDateKey));
        properties.put(itemCountKey, new ItemItemCountProperty(itemCountKey));
        properties.put(createdKey, new ItemCreatedProperty(createdKey));
        properties.put(updatedKey, new ItemUpdatedProperty(updatedKey));
        // These three keys are written as literals rather than the constants above.
        properties.put("enable_coin_payment", new ItemEnableCoinsPayProperty("enable_coin_payment"));
        properties.put("is_free", new ItemIsFreeProperty("is_free"));
        properties.put("params", new ItemParamsProperty("params"));
        return definition;
    }
}
