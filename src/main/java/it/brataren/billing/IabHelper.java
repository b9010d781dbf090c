package it.brataren.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

/**
 * Connects to the store's billing service, reads the items the user owns
 * and runs purchase flows. Listeners are called on the main thread.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /** Called once the connection to the billing service is made, or has failed. */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Called with the owned items once the inventory is read. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /** Called when a purchase flow ends; purchase is null unless it succeeded. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private StoreBillingService mService;
    private boolean mDisposed;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The in-memory billing service needs neither the calling app nor its public key. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Connects to the billing service; the listener is answered after this call returns. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                mService = new StoreBillingService();
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Reads the owned items from the store; the listener is answered on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        if (mDisposed) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                Inventory inv = new Inventory();
                for (String sku : mService.getPurchases()) {
                    inv.addPurchase(new Purchase(sku));
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory read."), inv);
            }
        });
    }

    /**
     * Asks the store to sell sku. If the store declines, the listener gets the failure at once;
     * else the store's buy intent is started with requestCode and the purchase ends in
     * {@link #handleActivityResult}. extraData is the developer payload; nothing reads it back.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (mDisposed) return;
        Bundle buy = mService.getBuyIntent(sku);
        int response = buy.getInt(StoreBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        Intent buyIntent = buy.getParcelable(StoreBillingService.BUY_INTENT);
        if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /** Nothing here holds back the next operation, so there is nothing to end. */
    public void flagEndAsync() {
    }

    /**
     * Ends the pending purchase flow of requestCode with the store's answer.
     * Returns false, and does nothing, for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDisposed || mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(
                    BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(StoreBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        String sku = data == null ? null : data.getStringExtra(StoreBillingService.ITEM_SKU);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || sku == null) {
            listener.onIabPurchaseFinished(new IabResult(
                    response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response,
                    "Purchase failed."), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(sku));
        return true;
    }

    /** Drops the billing service and the listeners; later calls do nothing. */
    public void dispose() {
        mDisposed = true;
        mHandler.removeCallbacksAndMessages(null);
        mService = null;
        mPurchaseListener = null;
    }
}
