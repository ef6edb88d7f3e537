/*
 * A Robolectric test of the premium screen's gem packs. It checks the boxes and their tags. A
 * purchase that billing refuses shows an error and adds nothing. A paid purchase credits the gems,
 * finishes the screen with result 1002 and makes the game load its thank-you page.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.activities.PremiumActivity;
import com.renririx.biathlonmania.billing.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;

public class PremiumTest extends AppTestCase {

    /**
     * Returns the text of a view inside the given child box. It throws if that box has no such
     * view.
     */
    private static String textIn(ViewGroup boxes, int box, int id) {
        return ((TextView) boxes.getChildAt(box).findViewById(id)).getText().toString();
    }

    @Test
    public void premiumPackIsBoughtAndGameThanks() {
        logIn("anna@example.com", "snow123");
        GameServer.Player anna = GameServer.player("anna@example.com");
        // The gem count is read from the server's player before buying, so the later checks
        // compare against it.
        int gems = anna.gems;
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();

        ViewGroup boxes = premium.findViewById(R.id.boxes);
        // There are four boxes. Box 1 shows the tip tag and no original gem count, and box 2 shows
        // 1000 gems with a 20% bonus tag.
        assertEquals(4, boxes.getChildCount());
        assertNull(boxes.getChildAt(1).findViewById(R.id.gems_orig_text));
        assertEquals(text(R.string.premium_tip_for_you).toUpperCase(), textIn(boxes, 1, R.id.premium_tag_text));
        assertEquals("1000", textIn(boxes, 2, R.id.gems_orig_text));
        assertEquals("+20% " + text(R.string.bonus), textIn(boxes, 2, R.id.premium_tag_text));

        // Without payNextPurchase, billing answers with an error whose code appears in the dialog,
        // and the gems stay unchanged.
        boxes.getChildAt(2).performClick();
        assertEquals(text(R.string.premium_buy_failed) + " (" + IabHelper.BILLING_RESPONSE_RESULT_ERROR + ")",
                dialogText());
        assertEquals(gems, anna.gems);

        IabHelper.payNextPurchase();
        boxes.getChildAt(2).performClick();
        idle();
        // The 1000 gems plus the 20% bonus give the 1200 credited.
        assertEquals(gems + 1200, anna.gems);
        assertEquals(1002, shadowOf(premium).getResultCode());
        assertTrue(premium.isFinishing());

        GameActivity game = startGame();
        // Handing result 1002 to the game makes it load the thank-you page.
        shadowOf(game).callOnActivityResult(0, 1002, null);
        assertEquals(BL.THANK_YOU_URL, loadedUrl(game));
    }
}
