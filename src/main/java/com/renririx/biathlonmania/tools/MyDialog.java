/*
 * A dialog without a title that shows one message. It has an OK button that closes the dialog by
 * default and a second button that stays hidden until setNoButton is called. After construction,
 * either button can be given new text and a new click handler.
 */
package com.renririx.biathlonmania.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renririx.biathlonmania.R;

public class MyDialog extends Dialog {

    /**
     * This listener is shared by the constructor and setNoButton, so both buttons fall back to
     * simply closing the dialog.
     */
    private final View.OnClickListener mDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public MyDialog(Activity activity, String message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my);
        ((TextView) findViewById(R.id.dialog_text)).setText(message);
        findViewById(R.id.dialog_ok).setOnClickListener(mDismissListener);
        // The second button starts hidden, so a plain dialog has one button until setNoButton
        // makes it visible again.
        findViewById(R.id.dialog_no).setVisibility(View.GONE);
    }

    public void setOkButton(int textId, View.OnClickListener listener) {
        Button button = findViewById(R.id.dialog_ok);
        button.setText(textId);
        button.setOnClickListener(listener);
    }

    public void setNoButton(int textId, View.OnClickListener listener) {
        Button button = findViewById(R.id.dialog_no);
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        // A null listener keeps the closing behaviour. setOkButton, by contrast, passes its
        // listener through unchanged.
        button.setOnClickListener(listener != null ? listener : mDismissListener);
    }
}
