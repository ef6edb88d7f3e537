// Stand-in for the Google Play in-app billing helper's SkuDetails (Google Play billing is not served here).
package com.renririx.biathlonmania.billing;

public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
