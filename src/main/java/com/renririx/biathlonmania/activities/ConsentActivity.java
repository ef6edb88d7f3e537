/*
 * Shows the consent text, with clickable privacy, terms and rules links and an age note, and
 * records consent when the user continues. Continuing stores the current time in seconds through
 * UserConsent, opens the welcome screen in a new task with its splash enabled, and closes this
 * screen. Back presses are ignored, so continuing is the only way forward.
 */
package com.renririx.biathlonmania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.UserConsent;

public class ConsentActivity extends AppCompatActivity {

    public void onContinueClick(View view) {
        // Dividing milliseconds by 1000 gives whole Unix seconds; for example, 1700000000123
        // becomes 1700000000.
        UserConsent.setConsentTime(System.currentTimeMillis() / 1000L);

        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("skipSplash", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consent);

        TextView text = findViewById(R.id.textView);
        text.setMovementMethod(LinkMovementMethod.getInstance());

        String link1 = getString(R.string.privacy_policy_url);
        String link2 = getString(R.string.terms_of_service_url);
        String link3 = getString(R.string.game_rules_url);
        // The placeholders become anchor tags: {link}, {link2} and {link3} open anchors to the
        // privacy, terms and rules URLs, and {/link} closes each one. So "{link}Privacy{/link}"
        // turns into a link, which the link movement method set above makes tappable.
        text.setText(
                Html.fromHtml(
                        getString(R.string.vop)
                                .replace("{link}", "<a href=\"" + link1 + "\">")
                                .replace("{link2}", "<a href=\"" + link2 + "\">")
                                .replace("{link3}", "<a href=\"" + link3 + "\">")
                                .replace("{/link}", "</a>")
                        + "<br /><br />" + getString(R.string.vop_age)));

        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // DO NOT CALL SUPER
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
