/*
 * Sends events of type T through a fixed transport context, name, encoding, transformer and
 * scheduler. Each event is bundled with these stored values into one send request, which is handed
 * to the scheduler together with a callback.
 */
package com.google.android.datatransport.runtime;

import callbacks.ScheduleCallbacks;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportScheduleCallback;

import transport.Scheduler;

public final class TransportImpl<T> implements Transport<T> {
    public final Encoding encoding;
    public final Scheduler scheduler;
    public final Transformer<T, byte[]> transformer;
    public final TransportContext transportContext;
    public final String transportName;

    public TransportImpl(
            TransportContext transportContext,
            String transportName,
            Encoding encoding,
            Transformer<T, byte[]> transformer,
            Scheduler scheduler) {
        this.transportContext = transportContext;
        this.transportName = transportName;
        this.encoding = encoding;
        this.transformer = transformer;
        this.scheduler = scheduler;
    }

    @Override
    public final void send(Event<T> event) {
        // Sends with ScheduleCallbacks.EMPTY as the callback, so callers who don't need one can
        // still use schedule's path.
        schedule(event, ScheduleCallbacks.EMPTY);
    }

    @Override
    public final void schedule(Event<T> event, TransportScheduleCallback callback) {
        // Every request carries the same five stored values plus the event, and the callback goes
        // to the scheduler unchanged.
        this.scheduler.send(new AutoValue_SendRequest.Builder().setTransportContext(this.transportContext).setEvent(event).setTransportName(this.transportName).setTransformer(this.transformer).setEncoding(this.encoding).build(), callback);
    }
}
