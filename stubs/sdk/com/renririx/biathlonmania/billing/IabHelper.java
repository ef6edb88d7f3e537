// Stand-in for the Google Play in-app billing helper IabHelper (Google Play billing is not served here).
package com.renririx.biathlonmania.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.util.List;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static boolean payNext;

    // Purchases this helper sold that are not consumed yet.
    private final Inventory owned = new Inventory();
    private boolean asyncInProgress;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    // Lets a test have the next purchase (only that one) paid.
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    private static synchronized boolean takePayNext() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    /**
     * Reports success at once without connecting to Google Play.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Answers synchronously on the calling thread. Only moreItemSkus are listed, and owned
        // purchases come only from this helper's own sales.
        startAsync("queryInventory");
        Inventory inventory = new Inventory();
        if (moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                inventory.addSkuDetails(new SkuDetails(sku));
                if (owned.hasPurchase(sku)) {
                    inventory.addPurchase(owned.getPurchase(sku));
                }
            }
        }
        asyncInProgress = false;
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        // No purchase screen opens; unless payNextPurchase was called, this fails with
        // BILLING_RESPONSE_RESULT_ERROR.
        if (!takePayNext()) {
            asyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not paid"), null);
            return;
        }
        Purchase purchase = new Purchase(sku, developerPayload,
                "GPA." + UUID.randomUUID(), UUID.randomUUID().toString());
        owned.addPurchase(purchase);
        asyncInProgress = false;
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        IabResult result;
        if (purchase != null && owned.getPurchase(purchase.getSku()) == purchase) {
            owned.erasePurchase(purchase.getSku());
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase is not owned, cannot consume it");
        }
        asyncInProgress = false;
        listener.onConsumeFinished(purchase, result);
    }

    /**
     * Always false here, since no purchase activity is ever started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of");
        }
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        checkNotDisposed();
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": another async operation is in progress");
        }
        asyncInProgress = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
