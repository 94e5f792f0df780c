/*
 * Success is a data class and Canceled a data object, so results compare by value: Success("yes")
 * equals another Success("yes").
 */
package dev.talrilor.kmposable.core

/** How a result node ended: with a [Success] value, or [Canceled]. */
public sealed interface KmposableResult<out RESULT : Any> {
    public data class Success<out RESULT : Any>(public val value: RESULT) : KmposableResult<RESULT>
    public data object Canceled : KmposableResult<Nothing>
}
