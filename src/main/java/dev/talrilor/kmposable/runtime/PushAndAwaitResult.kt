/*
 * Ties a result node to the stack: the node is pushed, the caller suspends until it finishes or
 * cancels, and autoPop then removes its entry. The launch form lets non-suspending code, such as a
 * click handler, start this.
 */
package dev.talrilor.kmposable.runtime

import dev.talrilor.kmposable.core.KmposableResult
import dev.talrilor.kmposable.core.Node
import dev.talrilor.kmposable.core.ResultNode
import dev.talrilor.kmposable.core.nav.KmposableStackEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Pushes the [Node] that [factory] makes and awaits its result; with [autoPop] its entry then leaves. */
public suspend fun <OUT : Any, ENTRY : KmposableStackEntry<OUT>, RESULT : Any> NavFlow<OUT, ENTRY>.pushAndAwaitResult(
    factory: () -> ResultNode<RESULT>,
    autoPop: Boolean = true,
): KmposableResult<RESULT> {
    val node = factory()
    @Suppress("UNCHECKED_CAST")
    val entry = push(node as Node<*, *, OUT>)
    try {
        return node.awaitResult()
    } finally {
        // The finally block also runs when the waiting coroutine is cancelled, so a cancelled wait
        // still removes its entry.
        if (autoPop) pop(entry)
    }
}

/** Runs [pushAndAwaitResult] in a coroutine of [scope] and hands the result to [onResult]. */
public fun <OUT : Any, ENTRY : KmposableStackEntry<OUT>, RESULT : Any> launchPushAndAwaitResult(
    scope: CoroutineScope,
    navFlow: NavFlow<OUT, ENTRY>,
    factory: () -> ResultNode<RESULT>,
    autoPop: Boolean = true,
    onResult: (KmposableResult<RESULT>) -> Unit,
): Job = scope.launch {
    onResult(navFlow.pushAndAwaitResult(factory, autoPop))
}
