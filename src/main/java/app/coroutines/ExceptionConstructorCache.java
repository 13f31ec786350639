/*
 * Caches, for each throwable class, a function made by a kotlinx helper that builds a new
 * throwable of that class. Cache reads run under the shared lock's read lock. On a miss, the
 * thread takes the write lock, checks the map again, then creates and stores the function. Keys in
 * the WeakHashMap are held weakly, so a class used as a key does not stay reachable only because
 * of this map.
 */
package app.coroutines;

import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.CtorCache;
import kotlinx.coroutines.internal.ExceptionsConstructorKt;

import org.jetbrains.annotations.NotNull;

public final class ExceptionConstructorCache extends CtorCache
{
    @NotNull
    public static final ExceptionConstructorCache INSTANCE = new ExceptionConstructorCache();

    @NotNull
    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    @NotNull
    public static final WeakHashMap<Class<? extends Throwable>, Function1<Throwable, Throwable>> constructors = new WeakHashMap<>();

    public ExceptionConstructorCache()
    {
    }

    @Override
    @NotNull
    public Function1<Throwable, Throwable> get(@NotNull Class<? extends Throwable> key)
    {
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        Function1<Throwable, Throwable> cached;
        try
        {
            cached = constructors.get(key);
        }
        finally
        {
            readLock.unlock();
        }

        // Miss path. A ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so this
        // thread's own read holds must be released first or writeLock.lock() would block forever.
        if (cached == null)
        {
            ReentrantReadWriteLock.ReadLock heldReadLock = lock.readLock();
            int readHoldCount;

            // If this thread already holds the write lock, the write lock re-enters directly, so
            // no read holds are released and zero are restored.
            if (lock.getWriteHoldCount() == 0)
            {
                readHoldCount = lock.getReadHoldCount();
            }
            else
            {
                readHoldCount = 0;
            }

            // release all read holds before upgrading to the write lock
            for (int i = 0; i < readHoldCount; i++)
            {
                heldReadLock.unlock();
            }

            ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
            writeLock.lock();

            Function1 constructor;
            try
            {
                // Checks the map again because another thread may have stored a function between
                // the read unlock and the write lock.
                Function1<Throwable, Throwable> existing = constructors.get(key);
                if (existing != null)
                {
                    // Returns early, and the finally block still restores the released read holds.
                    return existing;
                }

                constructor = ExceptionsConstructorKt._access$createConstructor(key);

                constructors.put(key, constructor);
            }
            finally
            {
                // restore the previously held read locks
                for (int i = 0; i < readHoldCount; i++)
                {
                    // A thread holding the write lock may take read holds. For example, a count of
                    // 2 is released twice, then taken again twice before the write lock is
                    // released.
                    heldReadLock.lock();
                }

                writeLock.unlock();
            }
            return constructor;
        }
        return cached;
    }
}
