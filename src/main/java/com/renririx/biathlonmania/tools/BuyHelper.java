/*
 * Runs in-app billing for the SKUs in BL.ALL_SKUS and reports each outcome to a BuyInterface. The
 * constructor sets up IabHelper and queries the inventory, and checkInventory consumes a leftover
 * purchase whose payload matches the current login. purchase() launches a buy flow, and the
 * finished listener checks the payload and consumes the item. A successful consume starts
 * BuyPremiumTask, which reports the buy to the Server and ends in purchaseSuccess or
 * purchaseError. The host Activity must forward onActivityResult and call onDestroy; onDestroy
 * nulls mHelper, so callbacks that arrive later take their error branch.
 */
package com.renririx.biathlonmania.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.renririx.biathlonmania.BL;
import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.billing.IabHelper;
import com.renririx.biathlonmania.billing.IabResult;
import com.renririx.biathlonmania.billing.Inventory;
import com.renririx.biathlonmania.billing.Purchase;
import com.renririx.biathlonmania.billing.SkuDetails;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;

import java.util.Arrays;

public class BuyHelper {

    /**
     * Request code of the purchase flow, whose result comes back through onActivityResult.
     */
    private static final int REQ_PURCHASE = 5000;
    private Activity mContext;
    private IabHelper mHelper;
    /**
     * Set only by a successful inventory query; consumeFinishedListener reads it, so a consume
     * needs the query to have finished first.
     */
    private Inventory mLoadedInventory;
    private BuyInterface mBuyInterface;
    private BuyPremiumTask mBuyPremiumTask;
    /**
     * Set with offerUrl on each purchase() call and sent to the server by BuyPremiumTask; a
     * leftover purchase consumed from checkInventory uses whatever values are current, which are
     * null if purchase() was never called.
     */
    private String mOffer;
    private String offerUrl;

    public BuyHelper(Activity context, BuyInterface buyInterface) {
        this.mContext = context;
        this.mBuyInterface = buyInterface;

        // Setup is asynchronous, so the listener runs later, after the constructor has returned.
        mHelper = new IabHelper(mContext, "YOUR_BASE64_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Helper.logMessage("Iab init done");
                // A failed setup reports 1001 and never queries the inventory.
                if (!result.isSuccess()) {
                    mBuyInterface.purchaseError(1001);
                    Helper.logError("Problem setting up in-app billing: " + result);
                    return;
                }
                // onDestroy may already have cleared mHelper by the time setup completes.
                if (mHelper == null){
                    mBuyInterface.purchaseError(1002);
                    return;
                }

                Helper.logMessage("Setup successful. Querying inventory.");
                try {
                    // Passing true with the SKU list makes the inventory hold SkuDetails as well,
                    // which consumeFinishedListener reads later.
                    mHelper.queryInventoryAsync(true, Arrays.asList(BL.ALL_SKUS), null, queryInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    mBuyInterface.purchaseError(1003);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Walks ALL_SKUS in order and consumes only the first owned purchase whose payload matches. If
     * two SKUs are owned, the second stays unconsumed until a later inventory query.
     */
    private void checkInventory(){
        if (mLoadedInventory != null){
            for (String sku : BL.ALL_SKUS){
                Purchase purchase = mLoadedInventory.getPurchase(sku);
                if (purchase != null && verifyDeveloperPayload(purchase.getDeveloperPayload())) {
                    Helper.logMessage("We have a purchase. Consuming it.");

                    try {
                        mHelper.consumeAsync(purchase, consumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        mBuyInterface.purchaseError(1006);
                        e.printStackTrace();
                    }
                    // Stops after one consume, since a second async call while it runs would throw
                    // IabAsyncInProgressException.
                    return;

                }
            }

        }
    }

    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Helper.logMessage("Query inventory finished.");

            // onDestroy may have cleared mHelper while the query was in flight.
            if (mHelper == null)  {
                mBuyInterface.purchaseError(1004);
                return;
            }
            if (result.isFailure()) {
                mBuyInterface.purchaseError(1005);

                Helper.logError("Failed to query inventory: " + result);
                return;
            }

            Helper.logMessage("Query inventory was successful.");
            // Stored before the callback and checkInventory so both see the new inventory.
            mLoadedInventory = inventory;

            mBuyInterface.purchaseInventoryLoaded();

            checkInventory();
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Helper.logMessage("Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) {
                mBuyInterface.purchaseError(1008);
                return;
            }

            if (result.isFailure()) {
                // Math.abs passes the billing result code on as a non-negative number.
                mBuyInterface.purchaseError(Math.abs(result.getResponse()));

                Helper.logError("Error purchasing: " + result);
                return;
            }
            // The payload must equal the userId given to purchase(); on a mismatch the item is not
            // consumed and 1010 is reported.
            if (!verifyDeveloperPayload(purchase.getDeveloperPayload())) {
                mBuyInterface.purchaseError(1010);

                Helper.logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            Helper.logMessage("Purchase successful.");

            Helper.logMessage("Purchase is: " + purchase.getSku() + ". Starting test consumption.");

            Helper.logMessage("JSON: " + purchase.getOriginalJson());
            try {
                // Granting the item happens only after consumption succeeds, in
                // consumeFinishedListener.
                mHelper.consumeAsync(purchase, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                mBuyInterface.purchaseError(1011);
                e.printStackTrace();
            }


        }
    };


    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Helper.logMessage("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) {
                mBuyInterface.purchaseError(1012);
                return;
            }

            String sku = purchase.getSku();
            // Looks up the purchased SKU in the loaded inventory; a SKU missing from it gives
            // null, which goes to the server task as it is.
            SkuDetails item = mLoadedInventory.getSkuDetails(sku);

            if (result.isSuccess()) {
                Helper.logMessage("Consumption successful. Provisioning.");

                // Captures offerUrl now, while mOffer is read later when the task runs.
                mBuyPremiumTask = new BuyPremiumTask(item, purchase, offerUrl);
                mBuyPremiumTask.execute();

            }
            else {
                mBuyInterface.purchaseError(1013);

                Helper.logError("Error while consuming: " + result);
            }
            Helper.logMessage("End consumption flow.");
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(String payload) {
        return BiathlonApplication.currentLogin != null &&
                payload.equals(BiathlonApplication.currentLogin.userId + "");
    }

    /**
     * The host Activity must call this from its own onActivityResult, or the purchase flow never
     * reaches mPurchaseFinishedListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nulling mHelper makes any pending callbacks report errors instead of using a disposed
     * helper.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * userId becomes the developer payload that verifyDeveloperPayload checks later. mHelper must
     * still be set, so this cannot follow onDestroy.
     */
    public void purchase(String bundleSku, String userId, String offer, String offerUrl) {
        mOffer = offer;
        this.offerUrl = offerUrl;

        try {
            mHelper.launchPurchaseFlow(mContext, bundleSku, REQ_PURCHASE, mPurchaseFinishedListener, userId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Another billing operation is still pending, so the purchase is not started.
            mBuyInterface.purchaseError(1007);
            Log.d("HORRIBLE FUCKUP","zjebali sa platb\u00e4");
            for(StackTraceElement element : e.getStackTrace()) Log.d("HORRIBLE FUCKUP",element.toString());


        }
    }

    /**
     * Callbacks through which BuyHelper reports inventory loading, server-confirmed success or a
     * numeric error code.
     */
    public interface BuyInterface {
        public void purchaseSuccess();

        void purchaseError(int errorCode);

        void purchaseInventoryLoaded();
    }

    /**
     * Reports the consumed purchase to the server off the main thread and delivers the result on
     * the UI thread.
     */
    private class BuyPremiumTask extends AsyncTask<Void, Void, Response> {

        private final SkuDetails skuDetails;
        private final Purchase purchase;
        private final String url;

        public BuyPremiumTask(SkuDetails skuDetails, Purchase purchase, String url) {

            this.skuDetails = skuDetails;
            this.purchase = purchase;
            this.url = url;
        }

        @Override
        protected Response doInBackground(Void... voids) {
            // Sends the current login together with the item details, the purchase and the offer
            // values.
            Response response = Server.buyPremium(BiathlonApplication.currentLogin, skuDetails, purchase, mOffer, url);
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {

            // A null response and one that is not ok both give error 1014 and a failure toast.
            if (response != null && response.isOk()){
                Helper.debugToast(mContext, "Item buyed on server!");
                mBuyInterface.purchaseSuccess();
            } else {
                mBuyInterface.purchaseError(1014);
                Helper.toast(mContext, R.string.premium_buy_failed);
            }
        }
    }


}
