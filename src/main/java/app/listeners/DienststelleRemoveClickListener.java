/*
 * Click handler for an office entry in the custom list. It removes the office id from the
 * custom-list preference, deletes the clicked view, and untoggles the matching entry in the full
 * list. It then shows the placeholder if the list is now empty and recomputes the select-all box.
 * It does nothing once the fragment has no activity, because getString needs one.
 */
package app.listeners;

import android.view.View;
import android.widget.CheckedTextView;

import com.talvator.polizeibericht.DienststellenFragment;
import com.talvator.polizeibericht.R;

public final class DienststelleRemoveClickListener implements View.OnClickListener {

    private final DienststellenFragment fragment;
    private final int dienstId;

    public DienststelleRemoveClickListener(DienststellenFragment fragment, int dienstId) {

        this.fragment = fragment;
        this.dienstId = dienstId;
    }

    @Override
    public final void onClick(View view) {

        if (fragment.getActivity() != null) {
            String keyToUse = fragment.getString(R.string.config_key_custom_list_office);
            CheckedTextView checkableClicked = (CheckedTextView) view;
            checkableClicked.toggle();
            fragment.preferences.removeSingleDienststellePreference(dienstId, keyToUse);
            fragment.customListLayout.removeView(checkableClicked);

            // The full-list twin is found by tag equal to the office id; if it is absent, only the
            // custom list changes.
            CheckedTextView fullListTwin = fragment.newListLayout.findViewWithTag(dienstId);
            if (fullListTwin != null) fullListTwin.toggle();
            // A single remaining child is taken to mean the list is empty, so the placeholder is
            // shown again.
            if (fragment.customListLayout.getChildCount() == 1)
                fragment.customPlaceholder.setVisibility(View.VISIBLE);
            // Select-all is recomputed from the full list after its entry for this office has been
            // toggled.
            fragment.selectAllCheckBox.setChecked(fragment.allChecked(fragment.newListLayout));
        }
    }
}
