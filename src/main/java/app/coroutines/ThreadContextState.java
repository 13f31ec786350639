/*
 * Holds a coroutine context and two parallel arrays of equal length, one of values and one of
 * thread context elements, with index as a position into them.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.JvmField;

import kotlinx.coroutines.ThreadContextElement;

import org.jetbrains.annotations.NotNull;

public final class ThreadContextState
{
    @JvmField
    @NotNull
    public final CoroutineContext context;
    @NotNull
    public final Object[] values;
    @NotNull
    public final ThreadContextElement<Object>[] threadElements;
    /**
     * Starts at 0. Nothing here bounds it by the array length.
     */
    public int index;

    /**
     * size sets both array lengths, and every slot starts null.
     */
    public ThreadContextState(@NotNull CoroutineContext context, int size) {
        this.context = context;
        this.values = new Object[size];
        this.threadElements = new ThreadContextElement[size];
    }
}
