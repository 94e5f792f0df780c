/*
 * Collects renderer lambdas keyed by node class, plus an optional fallback, and build hands them
 * to NodeRenderer. The nodeRenderer function runs the builder block and then calls build.
 * Registering a class twice replaces its renderer, and the linked map keeps insertion order, which
 * sets which supertype match NodeRenderer finds first.
 */
package dev.talrilor.kmposable.compose

import androidx.compose.runtime.Composable
import dev.talrilor.kmposable.core.Node
import dev.talrilor.kmposable.core.ResultfulStatefulNode
import kotlin.reflect.KClass

/**
 * Builder DSL for creating a [NodeRenderer].
 */
public class NodeRendererBuilder<OUT : Any> {
    @PublishedApi
    internal val delegates: MutableMap<KClass<out Node<*, *, OUT>>, @Composable (Node<*, *, OUT>) -> Unit> =
        linkedMapOf()

    @PublishedApi
    internal var fallback: (@Composable (Node<*, *, OUT>) -> Unit)? = null

    public inline fun <reified T : Node<*, *, OUT>> register(
        noinline renderer: @Composable (T) -> Unit,
    ) {
        // The cast holds because NodeRenderer picks this entry only for nodes that are instances
        // of T.
        @Suppress("UNCHECKED_CAST")
        delegates[T::class] = { node -> renderer(node as T) }
    }

    public inline fun <reified T : ResultfulStatefulNode<*>> registerResultOnly(
        noinline renderer: @Composable (T) -> Unit,
    ) {
        // T is bounded by ResultfulStatefulNode, not by Node with this OUT, so its class is cast
        // to fit the key type.
        @Suppress("UNCHECKED_CAST")
        delegates[T::class as KClass<out Node<*, *, OUT>>] = { node -> renderer(node as T) }
    }

    public fun fallback(renderer: @Composable (Node<*, *, OUT>) -> Unit) {
        fallback = renderer
    }

    /**
     * toMap copies the entries, keeping their order, so later builder changes don't reach the
     * renderer.
     */
    internal fun build(): NodeRenderer<OUT> = NodeRenderer(
        delegates = delegates.toMap(),
        fallback = fallback,
    )
}
