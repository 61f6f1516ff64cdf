package fr.beldelin.wear.watch.framework.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU; only purchases whose signature was verified are added.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    /**
     * @param sku the item's SKU
     * @return the user's purchase of it, or null if it is not owned
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
