/*
 * Activity that only shows an alert dialog, built from the intent extras `msg`, `title`,
 * `btn_app_info` and `type`. The message sits in a scrolling, padded text view with clickable
 * auto-links. Links are off for `type` 0 and 1, and an app-info button is added when
 * `btn_app_info` is set. The close button and canceling the dialog are handled by listeners that
 * take this activity. `onDestroy` cancels the dialog so it does not outlive the activity.
 */
package com.talvator.polizeibericht;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.CancelFinishListener;
import app.listeners.RequestPermissionOrFinishListener;
import app.listeners.DialogClickListener;

public class NotifyDialog extends AppCompatActivity {
    public AlertDialog dialog = null;
    public Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        utils = new Utils(this);

        Intent data = getIntent();
        if (data != null) {
            String msg = data.getStringExtra("msg");
            String title = data.getStringExtra("title");
            boolean btn_app_info = data.getBooleanExtra("btn_app_info", false);
            // If no type is given it is -1, which keeps auto-linking on.
            int type = data.getIntExtra("type", -1);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);

            final TextView message = new TextView(builder.getContext());
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setLinksClickable(true);
            message.setAutoLinkMask(Linkify.ALL);
            // Overrides the `Linkify.ALL` mask just set for types 0 and 1. It must come before
            // `setText`, because the mask is applied when the text is set.
            if (type == 0 || type == 1) {
                message.setAutoLinkMask(0);
            }
            message.setText(msg);

            // This `setTextAppearance` form is followed by an explicit color, so the text color
            // from the style is replaced.
            message.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            message.setTextColor(getResources().getColor(R.color.primary_text));
            final int textMargin = getResources().getDimensionPixelSize(R.dimen.text_margin);
            message.setPadding(textMargin, textMargin, textMargin, textMargin);

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(message);

            if (btn_app_info) {
                Button buttonAppInfo = new Button(this);
                // The optional app-info button gets a `DialogClickListener` with this activity and
                // the value 1.
                buttonAppInfo.setOnClickListener(new DialogClickListener(this, 1));
                buttonAppInfo.setText(getResources().getString(R.string.btn_app_info));
                ll.addView(buttonAppInfo);
            }

            // The scroll view keeps long messages, plus the optional button, reachable within the
            // dialog.
            ScrollView sv = new ScrollView(this);
            sv.addView(ll);

            builder.setView(sv);
            builder.setPositiveButton(R.string.global_dlg_close, new RequestPermissionOrFinishListener(this, 1));
            // Dismissing the dialog without the button, with Back or by tapping outside, goes to
            // `CancelFinishListener`.
            builder.setOnCancelListener(new CancelFinishListener(this));

            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            // Cancels the dialog if it is still showing, so its window is not left open after the
            // activity is gone.
            dialog.cancel();
        }
        if (utils != null) {
            utils = null;
        }
    }
}
