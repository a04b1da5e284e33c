// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// an order the game center created.
package com.talvetro.gamecenter.bean;

public class PaymentOrder
{
    public String orderId;
    public int quantity;
}
