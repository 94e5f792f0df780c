/*
 * Runs a desktop window with a counter screen that can open a confirm overlay. The overlay
 * controller pushes a ConfirmNode onto the NavFlow stack and waits for its result. The collected
 * stack is then split into screens and overlays: the renderer draws the top screen, and the top
 * overlay is animated above it.
 */
package dev.talrilor.kmposable.example

import androidx.compose.animation.*
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.*
import dev.talrilor.kmposable.compose.*
import dev.talrilor.kmposable.core.*
import dev.talrilor.kmposable.core.nav.*
import dev.talrilor.kmposable.runtime.NavFlow
import kotlinx.coroutines.flow.*

/** The root node: its state is a count, each event adds to it, and each new count is an output. */
open class CounterNode : Node<Int, Int, String> {
    override val state = MutableStateFlow(0)
    // There is no replay, so a count emitted while nothing collects is dropped. While a collector
    // is subscribed, the 8 extra slots let tryEmit succeed without suspending; once they are full,
    // tryEmit returns false and that output is lost.
    override val outputs = MutableSharedFlow<String>(extraBufferCapacity = 8)
    override fun onEvent(event: Int) {
        state.value += event
        outputs.tryEmit("count ${state.value}")
    }
}

/** The overlay node: it ends when confirmed with a value or canceled. */
class ConfirmNode<RESULT : Any> : ResultfulStatefulNode<RESULT>(), Node<Unit, Unit, String>, OverlayAnimationAware {
    override val state = MutableStateFlow(Unit)
    override val outputs = emptyFlow<String>()
    override val overlayEnter = expandVertically()
    override val overlayExit = shrinkVertically()
    override fun onEvent(event: Unit) = Unit
}

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "kmposable example") {
        val root = rememberNode { CounterNode() }
        val navFlow = remember { NavFlow(root, ::KmposableStackEntry) }
        val controller = OverlayController(navFlow, rememberCoroutineScope())
        var lastResult by remember { mutableStateOf("none") }
        val renderer = remember {
            nodeRenderer<String> {
                register<CounterNode> { node ->
                    NodeHost(node, onOutput = { println("output: $it") }) { count, onEvent, _ ->
                        Column {
                            Text("Count: $count. Last result: $lastResult")
                            Button(onClick = { onEvent(1) }) { Text("Add one") }
                            // The result reaches lastResult through its toString, for example
                            // Success(value=yes) after Confirm yes, or Canceled after Cancel.
                            Button(onClick = {
                                controller.launch({ ConfirmNode<String>() }) { println("result: $it"); lastResult = "$it" }
                            }) { Text("Open overlay") }
                        }
                    }
                }
                registerResultOnly<ConfirmNode<String>> { node ->
                    Column(Modifier.background(Color.LightGray)) {
                        Button(onClick = { node.finish("yes") }) { Text("Confirm yes") }
                        Button(onClick = node::cancel) { Text("Cancel") }
                    }
                }
                fallback { Text("No screen for $it") }
            }
        }
        val stack by navFlow.stack.collectAsState()
        val (overlays, screens) = stack.map { it.node }
            .partition { (it as? PresentationAware)?.presentation == Presentation.Overlay }
        Box(Modifier.fillMaxSize()) {
            renderer.Render(screens.last())
            // Once the last overlay is popped the target is null and renders nothing, so the
            // closing overlay plays its own overlayExit. Nodes that are not OverlayAnimationAware
            // fade instead.
            AnimatedContent(overlays.lastOrNull(), Modifier.align(Alignment.Center), transitionSpec = {
                ((targetState as? OverlayAnimationAware)?.overlayEnter ?: fadeIn()) togetherWith
                    ((initialState as? OverlayAnimationAware)?.overlayExit ?: fadeOut())
            }) { node -> node?.let { renderer.Render(it) } }
        }
    }
}
