/*
 * Read-only view over a ListIterator. Navigation, index queries and remove pass straight to the
 * delegate, while each element returned by next or previous is converted first. The conversion
 * casts this to FunctionListIterator and uses its list's function, so next and previous work only
 * on FunctionListIterator instances.
 */
package app.ads.support;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class TransformingListIterator<F, T> implements ListIterator<T> {

    public final Iterator<Object> delegate;

    public TransformingListIterator(final ListIterator<? extends F> iterator) {
        // Forces a NullPointerException here for a null iterator, rather than on first use.
        iterator.getClass();
        this.delegate = (Iterator<Object>) iterator;
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final T next() {
        final Object next = this.delegate.next();
        // maps the element through the owning list's function
        return (T) ((FunctionListIterator) this).list.function.zza(next);
    }

    @Override
    public final T previous() {
        final Object previous = ((ListIterator) this.delegate).previous();
        // Applies the same mapping as next to the element before the cursor.
        return (T) ((FunctionListIterator) this).list.function.zza(previous);
    }

    @Override
    public final void remove() {
        // Removal reaches the underlying list, while add and set below always throw
        // UnsupportedOperationException.
        this.delegate.remove();
    }

    @Override
    public final void add(T obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasPrevious() {
        return ((ListIterator) this.delegate).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        // Indexes come from the delegate, so positions match the source list one to one.
        return ((ListIterator) this.delegate).nextIndex();
    }

    @Override
    public final int previousIndex() {
        return ((ListIterator) this.delegate).previousIndex();
    }

    @Override
    public final void set(T obj) {
        throw new UnsupportedOperationException();
    }
}
