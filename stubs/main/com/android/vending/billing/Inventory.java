// Stand-in for the Play billing helper's inventory: unpaid, it owns nothing and knows no details.
package com.android.vending.billing;

public class Inventory {
    public boolean hasPurchase(String sku) { return false; }
    public Purchase getPurchase(String sku) { return null; }
    public SkuDetails getSkuDetails(String sku) { return null; }
}
