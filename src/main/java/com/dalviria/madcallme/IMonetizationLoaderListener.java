/*
 * Callback that receives the order ID of a confirmed purchase.
 */
package com.dalviria.madcallme;

public interface IMonetizationLoaderListener{
    public void purchaseConfirmed(String orderId);
}
