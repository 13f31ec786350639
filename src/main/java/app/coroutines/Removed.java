/*
 * Immutable holder for one lock-free list node, exposed as a plain field through JvmField. Its
 * text is built from "Removed[", the node and a closing bracket.
 */
package app.coroutines;

import kotlin.jvm.JvmField;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

import org.jetbrains.annotations.NotNull;

public final class Removed
{
    @JvmField
    @NotNull
    public final LockFreeLinkedListNode node;

    public Removed(@NotNull LockFreeLinkedListNode node)
    {
        this.node = node;
    }

    @Override
    @NotNull
    public String toString()
    {
        return androidx.activity.e_2.a("Removed[").append(this.node).append(']').toString();
    }
}
