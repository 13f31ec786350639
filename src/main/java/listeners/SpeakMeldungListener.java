/*
 * Click handler that calls the static MeldungDetailFragment.speakMeldung with its fragment, so the
 * fragment's state at click time decides what is spoken.
 */
package listeners;

import android.view.View;

import com.talvator.polizeibericht.MeldungDetailFragment;

public final class SpeakMeldungListener implements View.OnClickListener {
    public final MeldungDetailFragment fragment;

    public SpeakMeldungListener(final MeldungDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        MeldungDetailFragment.speakMeldung(this.fragment);
    }
}
