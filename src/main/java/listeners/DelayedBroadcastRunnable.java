package listeners;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the given broadcast when run. It is ordered, because the open list's receiver aborts it;
 * otherwise BootAlarmReceiver gets it and shows the notification.
 */
public final class DelayedBroadcastRunnable implements Runnable {
    public final Context context;
    public final Intent intent;

    public DelayedBroadcastRunnable(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.context.sendOrderedBroadcast(this.intent, null);
    }
}
