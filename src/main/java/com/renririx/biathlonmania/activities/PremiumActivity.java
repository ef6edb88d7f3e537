/*
 * Shows the premium gem packs and lets the user buy one. onCreate leaves at once without a login;
 * otherwise it starts a background load of the pack data and creates the billing helper. The boxes
 * appear only after both the server response (onPostExecute) and the billing inventory callback
 * (purchaseInventoryLoaded) have arrived, in either order. Tapping a box starts a purchase:
 * success closes the screen with result 1002, and failure hides the progress view and shows a
 * dialog with the error code. Activity results go to billing, and onDestroy releases billing and
 * cancels the load.
 */
package com.renririx.biathlonmania.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.server.PremiumResponse;
import com.renririx.biathlonmania.server.Server;
import com.renririx.biathlonmania.tools.BuyHelper;
import com.renririx.biathlonmania.tools.Helper;

import java.util.Locale;

public class PremiumActivity extends MyActivity implements BuyHelper.BuyInterface {

    private View progressView;
    private ViewGroup boxContainer;

    private PremiumResponse premiumData;
    /**
     * Set by the billing inventory callback; together with premiumData it decides whether
     * showPremiumBoxes does anything.
     */
    private boolean premiumLoaded = false;

    private PremiumLoadTask loadTask;
    private BuyHelper billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // Without a login there is no user id for the load or the purchase payload, so the screen
        // closes before any task or billing helper exists; billing stays null for onActivityResult
        // and onDestroy.
        if (BiathlonApplication.currentLogin == null) {
            finish();
            return;
        }

        boxContainer = findViewById(R.id.boxes);
        progressView = findViewById(R.id.progressbar);

        final LoginResponse session = BiathlonApplication.currentLogin;
        if (session != null) {
            loadTask = new PremiumLoadTask();
            loadTask.execute(session);
        }

        billing = new BuyHelper(this, this);
    }

    // Boxes are shown only once both the premium data and the billing service are ready
    private void showPremiumBoxes() {
        // Both readiness callbacks call this, so whichever arrives second is the call that builds
        // the four boxes and swaps the progress view for the box list.
        if (premiumData != null && premiumLoaded) {
            addPremiumBox(premiumData.item1, R.drawable.image_premium1);
            addPremiumBox(premiumData.item2, R.drawable.image_premium2);
            addPremiumBox(premiumData.item3, R.drawable.image_premium3);
            addPremiumBox(premiumData.item4, R.drawable.image_premium4);

            progressView.setVisibility(View.GONE);
            boxContainer.setVisibility(View.VISIBLE);
        }
    }

    private void addPremiumBox(final PremiumResponse.PremiumItem item, int imgResource) {
        // A pack with a positive bonus uses the bonus layout, which shows the original gem count
        // and a bonus tag instead of the plus text and the named tag.
        final boolean hasBonus = item.bonusPercent > 0;

        int layout = hasBonus ? R.layout.premium_box_bonus : R.layout.premium_box;
        View v = LayoutInflater.from(this).inflate(layout, boxContainer, false);
        boxContainer.addView(v);

        if (hasBonus) {
            ((TextView)v.findViewById(R.id.gems_orig_text)).setText("" + item.originalGems);
        }

        ((TextView)v.findViewById(R.id.gems_text)).setText("" + item.gems);
        ((ImageView)v.findViewById(R.id.premium_image)).setImageResource(imgResource);
        if (!hasBonus) {
            ((TextView)v.findViewById(R.id.plus_text)).setText(item.plusPercent > 0 ? getString(R.string.plus) + " " + item.plusPercent + "%" : "");
        }
        ((TextView)v.findViewById(R.id.price_text)).setText(item.currency + item.price);

        TextView tag = v.findViewById(R.id.premium_tag_text);
        if (hasBonus) {
            tag.setText("+" + item.bonusPercent + "% " + getString(R.string.bonus));
        }
        else {
            // INVISIBLE rather than GONE, so a box without a tag keeps its space. A tag value
            // other than the two recognised ones stays visible with the layout's own text.
            int visibility = Helper.nullOrEmpty(item.tag) ? View.INVISIBLE : View.VISIBLE;
            tag.setVisibility(visibility);
            if (item.tag != null) {
                if ("most_popular".equals(item.tag)) {
                    tag.setText(getString(R.string.premium_tip_for_you).toUpperCase(Locale.getDefault()));
                }
                else if ("best_value".equals(item.tag)) {
                    tag.setText(getString(R.string.premium_best_value).toUpperCase(Locale.getDefault()));
                }
            }
        }

        final String sku = skuOf(item);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase(sku);
            }
        });
    }

    private String skuOf(PremiumResponse.PremiumItem item) {
        // For example, packId 1 gives "pack01", 2 gives "pack2" and 12 gives "pack12"; only pack 1
        // is zero-padded.
        return "pack" + (item.packId == 1 ? "01" : ("" + item.packId));
    }

    @Override
    public void purchaseInventoryLoaded() {
        premiumLoaded = true;
        showPremiumBoxes();
    }

    private void purchase(String sku) {
        showProgress();
        // The purchase payload is the logged-in user's id as text.
        String payload = "" + BiathlonApplication.currentLogin.userId;
        billing.purchase(sku, payload, null, null);
    }

    @Override
    public void purchaseSuccess() {
        // The caller receives result code 1002 after a completed purchase.
        setResult(1002);
        finish();
    }

    @Override
    public void purchaseError(final int errCode) {
        hideProgress();
        showMyDialog(getString(R.string.premium_buy_failed) + " (" + errCode + ")");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Billing is null if onCreate finished early for a missing login.
        if (billing != null) {
            billing.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (billing != null) {
            billing.onDestroy();
            billing = null;
        }
        // loadTask is null when onCreate returned early for a missing login.
        cancelTask(loadTask);
        super.onDestroy();
    }

    private class PremiumLoadTask extends AsyncTask<LoginResponse, Void, PremiumResponse> {

        @Override
        protected void onPreExecute() {
            boxContainer.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected PremiumResponse doInBackground(LoginResponse... params) {
            LoginResponse login = params[0];

            return Server.loadPremium(login);
        }

        @Override
        protected void onPostExecute(PremiumResponse premiumResponse) {
            // On a null or invalid response only a toast is shown; the progress view stays visible
            // and no boxes are ever added.
            if (premiumResponse != null && premiumResponse.isValid()) {
                Helper.debugToast(PremiumActivity.this, "Premium loaded!");
                premiumData = premiumResponse;
                showPremiumBoxes();
            }
            else {
                Helper.toast(PremiumActivity.this, R.string.premium_failed);
            }
        }
    }
}
