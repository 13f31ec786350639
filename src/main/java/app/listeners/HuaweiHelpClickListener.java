package app.listeners;

import androidx.preference.Preference;

import com.talvator.polizeibericht.Utils;

import org.jsoup.helper.Consumer;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

/**
 * Help page's Huawei entry: opens the Huawei help text. As a jsoup NodeVisitor it instead hands
 * each node to its target Consumer.
 */
public final class HuaweiHelpClickListener implements Preference.OnPreferenceClickListener, NodeVisitor {
    public final Object target;

    public HuaweiHelpClickListener(final Object target) {
        this.target = target;
    }

    @Override
    public void head(final Node node, final int depth) {
        ((Consumer) this.target).accept(node);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        ((Utils) this.target).showReleaseNotes(3);
        return true;
    }
}
