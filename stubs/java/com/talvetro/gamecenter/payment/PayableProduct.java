// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// a product as the game sees it.
package com.talvetro.gamecenter.payment;

public class PayableProduct
{
    public String icon;
    public String identifier;
    public String name;
    public boolean isConsumable;
    public boolean isOwned;
    public boolean enableCoinsPay;
    public boolean isFree;
    public int num;
    public float price;

    @Override
    public String toString()
    {
        return identifier;
    }
}
