/*
 * Click handler for an office row in the full list. Clicking a checked row removes its id from the
 * preference and deletes its copy from the custom list. Clicking an unchecked row stores the id
 * and copies the row into the custom list. The row's tag must be an Integer office id, because it
 * is cast to int. The select-all box is recomputed after every toggle.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.talvator.polizeibericht.DienststellenFragment;

public final class DienststelleToggleClickListener implements View.OnClickListener {

    private final DienststellenFragment fragment;
    private final String preferenceKey;
    private final String dienstName;
    private final int dienstId;

    public DienststelleToggleClickListener(DienststellenFragment fragment, String preferenceKey, String dienstName, int dienstId) {

        this.fragment = fragment;
        this.preferenceKey = preferenceKey;
        this.dienstName = dienstName;
        this.dienstId = dienstId;
    }

    @Override
    public final void onClick(View view) {

        if (fragment.getActivity() != null && fragment.getActivity().getApplicationContext() != null) {
            CheckedTextView target = (CheckedTextView) view;
            // The state is read before toggle(), so "checked" here means this click is unchecking
            // the row.
            if (target.isChecked()) {
                int dst = (int) view.getTag();
                fragment.preferences.removeSingleDienststellePreference(dst, preferenceKey);
                // The copy is found by the same tag. It is removed from its actual parent rather
                // than from customListLayout directly.
                View viewToRemove = fragment.customListLayout.findViewWithTag(view.getTag());
                if (viewToRemove != null) {
                    ((ViewGroup) viewToRemove.getParent()).removeView(viewToRemove);
                }
                if (fragment.customListLayout.getChildCount() == 1)
                    fragment.customPlaceholder.setVisibility(View.VISIBLE);
            } else {
                int dst = (int) view.getTag();
                fragment.preferences.storeDienststellenPreference(dst, preferenceKey);
                // Storing uses the view's tag, while the copy uses dienstId, so the two must hold
                // the same id.
                fragment.copyCheckableDSTtoCustomList(dienstName, dienstId);
            }
            target.toggle();
            fragment.selectAllCheckBox.setChecked(fragment.allChecked(fragment.newListLayout));
        }
    }
}
