/*
 * Dialog button handler that adds each office id in offices to the custom office preference unless
 * excluded contains it. It does no work when the fragment has no activity. Both lists are raw and
 * must hold Integers, because each element is unboxed by an int cast. For example, offices [3, 5,
 * 7] with excluded [5] stores 3 and 7.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.EinstellungenFragment;
import com.talvator.polizeibericht.R;

import java.util.Iterator;
import java.util.List;

public final class StoreCustomOfficesListener implements DialogInterface.OnClickListener {

    private final EinstellungenFragment fragment;
    private final List offices;
    private final List excluded;

    public StoreCustomOfficesListener(EinstellungenFragment fragment, List offices, List excluded) {

        this.fragment = fragment;
        this.offices = offices;
        this.excluded = excluded;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        if (fragment.getActivity() != null) {
            Iterator keyIterator = offices.iterator();
            while (keyIterator.hasNext()) {
                int key = (int) keyIterator.next();
                if (excluded.contains(key)) continue;
                fragment.utils.storeDienststellenPreference(key, fragment.getString(R.string.config_key_custom_list_office));
            }
        }
    }
}
