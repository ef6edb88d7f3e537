/*
 * Reply of the premium request. It holds four items, each with its pack id, gem counts, bonus
 * percentages, price text, currency and tag.
 */
package com.renririx.biathlonmania.server;

import com.google.gson.annotations.SerializedName;

public class PremiumResponse extends Response {

    @SerializedName("item1")
    public PremiumItem item1;

    @SerializedName("item2")
    public PremiumItem item2;

    @SerializedName("item3")
    public PremiumItem item3;

    @SerializedName("item4")
    public PremiumItem item4;

    /**
     * Usable only when the server reported no error and all four items are present; one missing
     * item makes the whole reply invalid.
     */
    public boolean isValid() {
        return isOk() && item1 != null && item2 != null && item3 != null && item4 != null;
    }

    public static class PremiumItem {
        @SerializedName("packId")
        public int packId;

        @SerializedName("gems")
        public int gems;

        @SerializedName("originalGems")
        public int originalGems;

        @SerializedName("bonusPercent")
        public int bonusPercent;

        @SerializedName("plusPercent")
        public int plusPercent;

        @SerializedName("price")
        public String price;

        @SerializedName("currency")
        public String currency;

        @SerializedName("tag")
        public String tag;
    }
}
