/*
 * Robolectric tests of offers that the game page opens. An address under the offer path names a
 * pack and, optionally, an offer id. A refused payment shows the billing error. A paid one credits
 * the pack's gems, records the offer id and loads the thank-you page.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.billing.IabHelper;

import org.junit.Test;

import gameserver.GameServer;

public class PurchaseTest extends AppTestCase {

    private static final String OFFER = "https://www.biathlonmania.com/api/IndividualOffer/";

    /**
     * The server's record of the player, set when the game is started and read to see the credited
     * gems and the last offer.
     */
    private GameServer.Player carla;

    private GameActivity gameOfCarla() {
        logIn("carla@example.com", "ski789");
        carla = GameServer.player("carla@example.com");
        return startGame();
    }

    @Test
    public void offerFromThePageIsBoughtAndCredited() {
        GameActivity game = gameOfCarla();
        int gems = carla.gems;

        // The purchase starts when this page finishes loading. Without payNextPurchase it is
        // refused.
        pageFinished(game, OFFER + "pack:pack2/offer:5/");
        assertEquals(text(R.string.premium_buy_failed) + " (" + IabHelper.BILLING_RESPONSE_RESULT_ERROR + ")",
                dialogText());
        assertEquals(gems, carla.gems);

        IabHelper.payNextPurchase();
        pageFinished(game, OFFER + "pack:pack2/offer:5/");
        // pack2 credits 550 gems, and offer:5 is stored as the last offer.
        assertEquals(gems + 550, carla.gems);
        assertEquals("5", carla.lastOffer);
        assertEquals(BL.THANK_YOU_URL, loadedUrl(game));
    }

    @Test
    public void offerAddressNamesPackAndOffer() {
        GameActivity game = gameOfCarla();
        int gems = carla.gems;

        IabHelper.payNextPurchase();
        // The trailing slash is optional: pack1 without it still credits 100 gems and records
        // offer 77.
        pageFinished(game, OFFER + "pack:pack1/offer:77");
        assertEquals(gems + 100, carla.gems);
        assertEquals("77", carla.lastOffer);

        IabHelper.payNextPurchase();
        // With no offer part, pack3 credits 1200 gems on top of the earlier 100, and the last
        // offer becomes null.
        pageFinished(game, OFFER + "pack:pack3/");
        assertEquals(gems + 100 + 1200, carla.gems);
        assertNull(carla.lastOffer);
    }
}
