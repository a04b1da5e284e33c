/*
 * Product is a data model for an item that can be offered. Its fields are string identifiers,
 * name, description and icon, an int type, a float price, a per-player limit, a duration and
 * created and updated timestamps. buildProperties builds a PropertyClass registered as "Product"
 * that maps each serialized key to an attribute object for one field. Item's product attribute
 * refers to this class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyAttribute;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

public class Product extends Property {

    private static final long serialVersionUID = -7250277448168934271L;

    public String id;
    public String identifier;
    public String name;
    public String description;
    public String icon;
    public int type;
    /**
     * A float, so it holds an approximate binary value.
     */
    public float price;
    public int maxPerPlayer;
    public int duration;
    public long created;
    public long updated;

    /**
     * Plain int values 0, 1 and 2, held as non-final static fields.
     */
    private static int typeZero = 0;

    private static int typeOne = 1;

    private static int typeTwo = 2;

    private static final String idKey = "id";
    private static final String identifierKey = "identifier";
    private static final String nameKey = "name";
    private static final String descriptionKey = "description";
    private static final String iconKey = "icon";
    private static final String typeKey = "type";
    private static final String priceKey = "price";
    private static final String maxPerPlayerKey = "maxperplayer";
    /**
     * Lowercase with no separator, unlike Player's snake_case keys.
     */
    private static final String durationKey = "duration";
    private static final String createdKey = "created";
    private static final String updatedKey = "updated";
    private static String className = "Product";

    @Override
    public String getRegisterName() {
        return className;
    }

    
    /**
     * Entry order does not matter because HashMap keeps no insertion order. Each key maps to
     * exactly one attribute.
     */
    public static final PropertyClass buildProperties() {
        PropertyClass definition = new ProductPropertyClass(Product.class, className);
        HashMap<String, PropertyAttribute> map = definition.properties;
        map.put(identifierKey, new ProductIdentifierProperty(identifierKey));
        map.put(idKey, new ProductIdProperty(idKey));
        map.put(nameKey, new ProductNameProperty(nameKey));
        map.put(descriptionKey, new ProductDescriptionProperty(descriptionKey));
        map.put(iconKey, new ProductIconProperty(iconKey));
        map.put(typeKey, new ProductTypeProperty(typeKey));
        map.put(priceKey, new ProductPriceProperty(priceKey));
        map.put(maxPerPlayerKey, new ProductMaxPerPlayerProperty(maxPerPlayerKey));
        map.put(durationKey, new ProductDurationProperty(durationKey));
        map.put(createdKey, new ProductCreatedProperty(createdKey));
        map.put(updatedKey, new ProductUpdatedProperty(updatedKey));
        return definition;
    }
}
