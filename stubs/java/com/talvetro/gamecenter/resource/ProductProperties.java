// Replacement for missing classes of the game-center SDK shipped in the tree (com.talvetro), written from their
// callers: Product's JSON keys (Product.buildProperties).
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyAttribute;
import com.talvetro.gc.property.PropertyClass;

class ProductPropertyClass extends PropertyClass
{
    ProductPropertyClass(Class<? extends Property> type, String name) { super(type, name); }
}

class ProductIdProperty extends PropertyAttribute
{
    ProductIdProperty(String key) { super(key, "id"); }
}

class ProductIdentifierProperty extends PropertyAttribute
{
    ProductIdentifierProperty(String key) { super(key, "identifier"); }
}

class ProductNameProperty extends PropertyAttribute
{
    ProductNameProperty(String key) { super(key, "name"); }
}

class ProductDescriptionProperty extends PropertyAttribute
{
    ProductDescriptionProperty(String key) { super(key, "description"); }
}

class ProductIconProperty extends PropertyAttribute
{
    ProductIconProperty(String key) { super(key, "icon"); }
}

class ProductTypeProperty extends PropertyAttribute
{
    ProductTypeProperty(String key) { super(key, "type"); }
}

class ProductPriceProperty extends PropertyAttribute
{
    ProductPriceProperty(String key) { super(key, "price"); }
}

class ProductMaxPerPlayerProperty extends PropertyAttribute
{
    ProductMaxPerPlayerProperty(String key) { super(key, "maxPerPlayer"); }
}

class ProductDurationProperty extends PropertyAttribute
{
    ProductDurationProperty(String key) { super(key, "duration"); }
}

class ProductCreatedProperty extends PropertyAttribute
{
    ProductCreatedProperty(String key) { super(key, "created"); }
}

class ProductUpdatedProperty extends PropertyAttribute
{
    ProductUpdatedProperty(String key) { super(key, "updated"); }
}
