package dev.talrilor.kmposable.compose

import androidx.compose.runtime.Composable
import dev.talrilor.kmposable.core.Node
import kotlin.reflect.KClass

/**
 * Resolves [dev.talrilor.kmposable.core.Node] instances to composables using an internal lookup table.
 */
public class NodeRenderer<OUT : Any>(
    private val delegates: Map<KClass<out Node<*, *, OUT>>, @Composable (Node<*, *, OUT>) -> Unit>,
    private val fallback: (@Composable (Node<*, *, OUT>) -> Unit)? = null,
) {
    /**
     * True whenever a fallback is set, even if no delegate matches this node's class.
     */
    public fun canRender(node: Node<*, *, OUT>): Boolean = findRenderer(node) != null || fallback != null

    @Composable
    public fun Render(node: Node<*, *, OUT>) {
        // Order is exact class, then the first matching supertype in registration order, then the
        // fallback; throws only when all three are absent.
        val renderer = findRenderer(node)
            ?: fallback
            ?: error("No renderer registered for ${node::class}")
        renderer(node)
    }

    // Exact class match first, then the first registered supertype the node is an instance of.
    private fun findRenderer(node: Node<*, *, OUT>): (@Composable (Node<*, *, OUT>) -> Unit)? =
        delegates[node::class]
            ?: delegates.entries.firstOrNull { (key, _) -> key != node::class && key.isInstance(node) }?.value
}

/**
 * Builds a [NodeRenderer] using a type-safe lookup table.
 */
public fun <OUT : Any> nodeRenderer(builder: NodeRendererBuilder<OUT>.() -> Unit): NodeRenderer<OUT> =
    NodeRendererBuilder<OUT>().apply(builder).build()
