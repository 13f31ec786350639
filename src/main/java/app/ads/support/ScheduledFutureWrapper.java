/*
 * Future returned from scheduling. It extends zzeep with the wrapped zzefd and takes its delay and
 * ordering from the underlying ScheduledFuture.
 */
package app.ads.support;

import com.google.android.gms.internal.ads.zzeep;
import com.google.android.gms.internal.ads.zzefd;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledFutureWrapper<V> extends zzeep<V> implements ScheduledFuture<V> {
    public final ScheduledFuture<?> scheduled;

    public ScheduledFutureWrapper(zzefd<V> f, final ScheduledFuture<?> s) {
        super(f);
        this.scheduled = s;
    }

    @Override
    public final int compareTo(final Delayed o) {
        return scheduled.compareTo(o);
    }

    @Override
    public final long getDelay(final TimeUnit unit) {
        return scheduled.getDelay(unit);
    }

    @Override
    public final boolean cancel(boolean mayInterrupt) {
        // The schedule is cancelled only when cancelling the future from zzb() succeeds. If that
        // call returns false, the schedule is left untouched.
        final boolean cancelled = zzb().cancel(mayInterrupt);
        if (cancelled) {
            scheduled.cancel(mayInterrupt);
        }
        return cancelled;
    }
}
