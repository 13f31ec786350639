/*
 * Opens the detail view for the tapped report. In two-pane layout it swaps a new detail fragment
 * into the detail container. Otherwise it records the tapped position on the activity and starts
 * the detail activity. Both paths pass the report id under the package name plus
 * ".STORY_ROWID_FOR_FRAGMENT". After a handled tap, the shared one-element clicksEnabled array is
 * set to false and restored after one second, so quick repeat taps open nothing. Every listener
 * given the same array is gated together.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talvator.polizeibericht.MeldungDetailActivity;
import com.talvator.polizeibericht.MeldungDetailFragment;
import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.R;

public final class AdapterItemClickListener implements View.OnClickListener {

    private final MeldungListActivity.SimpleItemRecyclerViewAdapter adapter;
    private final boolean[] clicksEnabled;
    private final MeldungListActivity.SimpleItemRecyclerViewAdapter.MeldungViewHolder holder;
    private final Context context;

    public AdapterItemClickListener(MeldungListActivity.SimpleItemRecyclerViewAdapter adapter, boolean[] clicksEnabled, MeldungListActivity.SimpleItemRecyclerViewAdapter.MeldungViewHolder holder, Context context) {

        this.adapter = adapter;
        this.clicksEnabled = clicksEnabled;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // clicksEnabled is a one-element array shared as a click gate; while it is false, clicks
        // are ignored.
        if (clicksEnabled[0]) {
            // The fragment is tagged with frag_meldung_detail, so later lookups by that tag find
            // the fragment that replaced the old one.
            if (adapter.activity.isTwoPane) {
                Bundle arguments = new Bundle();
                arguments.putLong(adapter.activity.getPackageName() + ".STORY_ROWID_FOR_FRAGMENT", holder.meldung.getId());
                Fragment fragment = new MeldungDetailFragment();
                fragment.setArguments(arguments);
                adapter.activity.getSupportFragmentManager().beginTransaction().replace(R.id.meldung_detail_container, fragment, adapter.activity.getString(R.string.frag_meldung_detail)).commit();
            } else {
                // Stores the row's adapter position on the activity before leaving it for the
                // detail screen.
                adapter.activity.pendingIndex = holder.getAdapterPosition();
                Intent intent = new Intent(context, MeldungDetailActivity.class);
                intent.putExtra(adapter.activity.getPackageName() + ".STORY_ROWID_FOR_FRAGMENT", holder.meldung.getId());
                adapter.activity.startActivity(intent);
            }
            clicksEnabled[0] = false;
            //after an initial delay we reactivate clicks
            new Handler().postDelayed(() -> clicksEnabled[0] = true, 1000);
        }
    }
}
