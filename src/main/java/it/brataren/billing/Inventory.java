package it.brataren.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, as read from the store, keyed by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }

    /** Returns whether the user owns sku. */
    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
}
