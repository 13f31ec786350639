/*
 * The menu passed in must contain both ids, because the findItem results are used without a null
 * check. Nothing in this listener makes the two entries visible again.
 */
package app.listeners;

import android.view.Menu;
import android.view.View;
import android.widget.SearchView;

import com.talvator.polizeibericht.R;

/**
 * Hides the picker and heart menu entries and focuses the search view
 *
 */
public final class HideMenuItemsClickListener implements View.OnClickListener {
    private final Menu menu;
    private final SearchView searchView;

    public HideMenuItemsClickListener(Menu menu, SearchView searchView) {

        this.menu = menu;
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View v) {
        menu.findItem(R.id.menu_action_picker).setVisible(false);
        menu.findItem(R.id.menu_action_heart).setVisible(false);

        searchView.requestFocus();
    }
}
