/*
 * Keeps the stack as an immutable list in a MutableStateFlow, so collectors see each push and pop
 * as a new list.
 */
package dev.talrilor.kmposable.runtime

import dev.talrilor.kmposable.core.Node
import dev.talrilor.kmposable.core.nav.KmposableStackEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** The navigation stack, from the [root] node up; [entryFactory] makes each node's entry. */
public class NavFlow<OUT : Any, ENTRY : KmposableStackEntry<OUT>>(
    root: Node<*, *, OUT>,
    private val entryFactory: (Node<*, *, OUT>) -> ENTRY,
) {
    /**
     * The stack starts with the root's entry, built by the same factory as pushed entries.
     */
    private val entries = MutableStateFlow(listOf(entryFactory(root)))
    public val stack: StateFlow<List<ENTRY>> = entries.asStateFlow()

    public fun push(node: Node<*, *, OUT>): ENTRY = entryFactory(node).also { entry ->
        entries.update { it + entry }
    }

    /** Takes [entry] off the stack. */
    public fun pop(entry: ENTRY) {
        // Removes the first entry equal to entry. KmposableStackEntry does not override equals, so
        // for it that means the same instance.
        entries.update { it - entry }
    }
}
