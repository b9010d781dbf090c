// Stand-in for the store app's billing service (not served here): a plain in-memory store.
// It owns nothing and declines every purchase. Only a test's own call
// (setOwned, allowPurchases) changes that; the app never calls them.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-memory billing service that the app's billing helper connects to.
 * The owned items and the purchase switch are shared by every connection.
 */
public class StoreBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String ITEM_SKU = "ITEM_SKU";

    private static final Set<String> sOwned = new HashSet<>();
    private static boolean sPurchasesAllowed;

    /** Test hook: the user owns sku from now on. */
    public static synchronized void setOwned(String sku) { sOwned.add(sku); }

    /** Test hook: whether buy requests are sold instead of declined. */
    public static synchronized void allowPurchases(boolean allow) { sPurchasesAllowed = allow; }

    /** Test hook: back to owning nothing and declining every purchase. */
    public static synchronized void reset() {
        sOwned.clear();
        sPurchasesAllowed = false;
    }

    /** Returns the SKUs the user owns. */
    public List<String> getPurchases() {
        synchronized (StoreBillingService.class) {
            return new ArrayList<>(sOwned);
        }
    }

    /**
     * Asks to buy sku. The bundle holds RESPONSE_CODE and, when the sale is made,
     * BUY_INTENT: the intent to start for a result, which carries the sold ITEM_SKU.
     */
    public Bundle getBuyIntent(String sku) {
        Bundle answer = new Bundle();
        synchronized (StoreBillingService.class) {
            if (sOwned.contains(sku)) {
                answer.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
            } else if (!sPurchasesAllowed) {
                answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
            } else {
                sOwned.add(sku);
                answer.putInt(RESPONSE_CODE, RESULT_OK);
                answer.putParcelable(BUY_INTENT, new Intent("com.android.vending.billing.PURCHASE")
                        .putExtra(RESPONSE_CODE, RESULT_OK).putExtra(ITEM_SKU, sku));
            }
        }
        return answer;
    }
}
