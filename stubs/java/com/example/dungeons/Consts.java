// Stand-in for the Market billing sample (in-app billing v1; the Market service is gone), over the same unpaid store answer as the Play Billing stand-in.
package com.example.dungeons;

public class Consts
{
    public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

    public enum ResponseCode
    {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
