/*
 * On long press, records the held row's adapter position on the adapter through setPosition.
 * Returning false leaves the long click unconsumed, so the view's default long-click handling
 * still runs.
 */
package app.listeners;

import android.view.View;

import com.talvator.polizeibericht.MeldungListActivity;

public final class AdapterItemLongClickListener implements View.OnLongClickListener {

    private final MeldungListActivity.SimpleItemRecyclerViewAdapter adapter;
    private final MeldungListActivity.SimpleItemRecyclerViewAdapter.MeldungViewHolder holder;

    public AdapterItemLongClickListener(MeldungListActivity.SimpleItemRecyclerViewAdapter adapter, MeldungListActivity.SimpleItemRecyclerViewAdapter.MeldungViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        // getAdapterPosition can return -1 (NO_POSITION) while a row is being removed, and that
        // value is passed on unchanged.
        adapter.setPosition(holder.getAdapterPosition());
        return false;
    }
}
