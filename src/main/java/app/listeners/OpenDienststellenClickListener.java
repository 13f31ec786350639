/*
 * View click handler that starts DienststellenActivity from the report list activity. The explicit
 * intent carries no extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.talvator.polizeibericht.DienststellenActivity;
import com.talvator.polizeibericht.MeldungListActivity;

public final class OpenDienststellenClickListener implements View.OnClickListener {
    private final MeldungListActivity activity;

    public OpenDienststellenClickListener(MeldungListActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DienststellenActivity.class);
        activity.startActivity(intent);
    }
}
