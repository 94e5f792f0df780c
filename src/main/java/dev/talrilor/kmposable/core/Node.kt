/*
 * Defines the node contract: current state to read, one-off outputs to collect, and events going
 * in.
 */
package dev.talrilor.kmposable.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** UI logic: exposes [state], takes events through [onEvent] and emits [outputs]. */
public interface Node<STATE, EVENT, OUTPUT> {
    public val state: StateFlow<STATE>
    public val outputs: Flow<OUTPUT>
    public fun onEvent(event: EVENT)
}
