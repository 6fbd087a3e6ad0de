// Part of the billing stand-in (see BillingClient): the store's state. It starts empty and
// unpaid; only a test's own call adds a product or prepares a paid purchase.
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInStore {
    static boolean available = true;
    static final Map<String, SkuDetails> products = new HashMap<>();
    static final Map<String, Purchase> sales = new HashMap<>();
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private StandInStore() {
    }

    /** Adds a product, described as the store's JSON ("productId", "type", ...). */
    public static void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        products.put(details.getSku(), details);
    }

    /** The next purchase of the purchase's product is paid with this JSON and signature. */
    public static void sell(String purchaseJson, String signature) throws JSONException {
        Purchase purchase = new Purchase(purchaseJson, signature);
        sales.put(purchase.getSkus().get(0), purchase);
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static void reset() {
        available = true;
        products.clear();
        sales.clear();
        owned.clear();
    }
}
