// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// a product outside the catalog, bought by name and price.
package com.talvetro.gamecenter.payment;

public class CustomProduct
{
    public String name;
    public float price;
}
