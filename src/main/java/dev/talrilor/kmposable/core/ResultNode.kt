/*
 * Defines the suspending wait for a node's final result.
 */
package dev.talrilor.kmposable.core

/** A node that ends with one [KmposableResult], which [awaitResult] suspends for. */
public interface ResultNode<RESULT : Any> {
    public suspend fun awaitResult(): KmposableResult<RESULT>
}
