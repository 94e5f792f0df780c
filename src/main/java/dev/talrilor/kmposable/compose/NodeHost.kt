package dev.talrilor.kmposable.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import dev.talrilor.kmposable.core.LifecycleAwareNode
import dev.talrilor.kmposable.core.Node
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Creates and remembers a [Node] tied to the current composition.
 *
 * @param key Optional remember key; use to recreate the node when inputs change.
 * @param parentScope Provide a parent scope to bind or let the helper create one.
 * @param factory Builds the node, receiving the scope to use internally.
 */
@Composable
fun <STATE, EVENT, OUTPUT, NODE : Node<STATE, EVENT, OUTPUT>> rememberNode(
    key: Any? = Unit,
    parentScope: CoroutineScope = rememberCoroutineScope(),
    factory: (CoroutineScope) -> NODE,
): NODE {
    // Keyed on both key and parentScope, so a change to either builds a new node; the previous
    // node is not detached or cancelled here.
    return remember(key, parentScope) {
        factory(parentScope)
    }
}

/**
 * Hosts a [Node] inside a composable.
 *
 * - Collects [Node.state] and exposes it to [content].
 * - Wraps [Node.onEvent] so UI code can dispatch events directly.
 * - Optionally forwards the node's outputs via [onOutput].
 * - Can auto-attach/detach lifecycle-aware nodes tied to this composition.
 */
@Composable
fun <STATE, EVENT, OUTPUT, NODE : Node<STATE, EVENT, OUTPUT>> NodeHost(
    node: NODE,
    autoAttach: Boolean = true,
    onOutput: (suspend (OUTPUT) -> Unit)? = null,
    content: @Composable (
        state: STATE,
        onEvent: (EVENT) -> Unit,
        node: NODE,
    ) -> Unit,
) {
    if (autoAttach) {
        // Keyed on node, so swapping nodes detaches the old one before attaching the new one.
        DisposableEffect(node) {
            if (node is LifecycleAwareNode<*>) {
                node.onAttach()
            }
            onDispose {
                if (node is LifecycleAwareNode<*>) {
                    node.onDetach()
                }
            }
        }
    }

    if (onOutput != null) {
        // collectLatest cancels a still-running onOutput when the next output arrives. A new
        // onOutput lambda instance restarts collection.
        LaunchedEffect(node, onOutput) {
            node.outputs.collectLatest { output ->
                onOutput(output)
            }
        }
    }

    val state by node.state.collectAsState()
    // Remembered per node so content gets the same callback instance across recompositions.
    val onEvent = remember(node) { node::onEvent }

    content(state, onEvent, node)
}
