/*
 * Wraps one call to AsyncDataLoader.loadDienststelle in a Callable so that it can be submitted to
 * an executor. Both lists are passed by reference, so any change loadDienststelle makes to them is
 * visible to whoever created the task.
 */
package app.util;

import com.talvator.polizeibericht.IO.AsyncDataLoader;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * One pool task of AsyncDataLoader: loads the reports of a single Dienststelle.
 */
public final class DienststelleLoadTask implements Callable<Void>
{
    public final AsyncDataLoader loader;
    public final Dienststelle dienststelle;
    public final List<EinzelMeldung> einzelMeldungs;
    public final List<Dienststelle> dienststellen;

    public DienststelleLoadTask(AsyncDataLoader loader, Dienststelle dienststelle, List<EinzelMeldung> einzelMeldungs, List<Dienststelle> dienststellen)
    {
        this.loader = loader;
        this.dienststelle = dienststelle;
        this.einzelMeldungs = einzelMeldungs;
        this.dienststellen = dienststellen;
    }

    @Override
    public Void call()
    {
        AsyncDataLoader.loadDienststelle(loader, dienststelle, einzelMeldungs, dienststellen);
        // A Callable<Void> must still return a value, and null is the only Void value, so the
        // Future only signals completion or carries the thrown exception.
        return null;
    }
}
