/*
 * Stores the outcome in a CompletableDeferred, so every awaitResult call, early or late, gets the
 * same value.
 */
package dev.talrilor.kmposable.core

import kotlinx.coroutines.CompletableDeferred

/** Base class of a result node: holds its result; the first [finish] or [cancel] wins. */
public abstract class ResultfulStatefulNode<RESULT : Any> : ResultNode<RESULT> {
    private val result = CompletableDeferred<KmposableResult<RESULT>>()

    override suspend fun awaitResult(): KmposableResult<RESULT> = result.await()

    /**
     * A later finish or cancel is ignored, since complete returns false once the deferred is done.
     */
    public fun finish(value: RESULT) {
        result.complete(KmposableResult.Success(value))
    }

    public fun cancel() {
        result.complete(KmposableResult.Canceled)
    }
}
