// Stand-in for Google Play Billing's client library, which is not rebuilt here: the store
// answers on the calling thread from StandInStore. By default it knows no product and completes
// no purchase, so the app stays unpaid; only a test's own call to StandInStore changes that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the real builder's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup finishes on the calling thread before this returns; the real client calls back later,
     * once bound to the Play service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = StandInStore.available;
        stateListener.onBillingSetupFinished(ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_UNAVAILABLE, "Billing service unavailable"));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = StandInStore.products.get(sku);
            if (details != null && details.getType().equals(params.type))
                found.add(details);
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * A known product is sold when a sale was prepared for it; otherwise the user closes the
     * purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null || !StandInStore.products.containsKey(params.skuDetails.getSku()))
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable");

        Purchase sale = StandInStore.sales.remove(params.skuDetails.getSku());
        if (sale == null) {
            // The listener fires before launchBillingFlow returns and no purchase screen is shown;
            // the real client shows Google Play's purchase screen and reports afterwards.
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        } else {
            StandInStore.owned.add(sale);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(sale));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : StandInStore.owned) {
            SkuDetails details = StandInStore.products.get(purchase.getSkus().get(0));
            if (details != null && details.getType().equals(skuType))
                found.add(purchase);
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (Purchase purchase : StandInStore.owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                StandInStore.owned.remove(purchase);
                responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
                return;
            }
        }
        responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }
}
