/*
 * Binds a NavFlow to a CoroutineScope so overlay code can push a ResultNode made by the factory
 * and receive its KmposableResult, either by suspending or through a launched Job. Each method
 * forwards to the runtime helpers and passes autoPop through unchanged.
 */
package dev.talrilor.kmposable.compose

import dev.talrilor.kmposable.core.KmposableResult
import dev.talrilor.kmposable.core.ResultNode
import dev.talrilor.kmposable.core.nav.KmposableStackEntry
import dev.talrilor.kmposable.runtime.NavFlow
import dev.talrilor.kmposable.runtime.launchPushAndAwaitResult
import dev.talrilor.kmposable.runtime.pushAndAwaitResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Helper that mirrors the [launchPushAndAwaitResult] API but is tailored to overlay use-cases. It simply
 * delegates to the regular navigation helpers while keeping the intent explicit at call sites.
 */
public class OverlayController<OUT : Any, ENTRY : KmposableStackEntry<OUT>>(
    public val navFlow: NavFlow<OUT, ENTRY>,
    public val scope: CoroutineScope,
) {
    /**
     * Runs in the caller's coroutine, and scope is not used here.
     */
    public suspend fun <RESULT : Any> pushAndAwait(
        factory: () -> ResultNode<RESULT>,
        autoPop: Boolean = true,
    ): KmposableResult<RESULT> = navFlow.pushAndAwaitResult(
        factory = factory,
        autoPop = autoPop,
    )

    /**
     * Launches in scope and passes the result to onResult.
     */
    public fun <RESULT : Any> launch(
        factory: () -> ResultNode<RESULT>,
        autoPop: Boolean = true,
        onResult: (KmposableResult<RESULT>) -> Unit = {},
    ): Job = launchPushAndAwaitResult(
        scope = scope,
        navFlow = navFlow,
        factory = factory,
        autoPop = autoPop,
        onResult = onResult,
    )

    /**
     * Overload for Unit results that calls the generic launch with an empty onResult.
     */
    public fun launch(
        factory: () -> ResultNode<Unit>,
        autoPop: Boolean = true,
    ): Job = launch(
        factory = factory,
        autoPop = autoPop,
        onResult = {},
    )
}
