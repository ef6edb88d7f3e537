// Stand-in for the Google Play in-app billing helper's Purchase (Google Play billing is not served here).
package com.renririx.biathlonmania.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String orderId;
    private final String token;

    public Purchase(String sku, String developerPayload, String orderId, String token) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Builds JSON from these four fields only, whereas the billing helper returns the JSON Google
     * Play sent, which has more fields such as purchaseTime.
     */
    public String getOriginalJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("developerPayload", developerPayload);
            json.put("orderId", orderId);
            json.put("purchaseToken", token);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase: " + getOriginalJson();
    }
}
