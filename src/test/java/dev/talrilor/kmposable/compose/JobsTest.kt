/*
 * Tests the Compose bindings and the overlay controller against the example nodes. Each Compose
 * test changes state inside runOnIdle, so the next runOnIdle sees the recomposition that change
 * caused. The controller test uses yield to let a launched push reach its wait before checking the
 * stack.
 */
package dev.talrilor.kmposable.compose

import androidx.compose.runtime.*
import androidx.compose.ui.test.junit4.createComposeRule
import dev.talrilor.kmposable.core.KmposableResult
import dev.talrilor.kmposable.core.LifecycleAwareNode
import dev.talrilor.kmposable.core.nav.*
import dev.talrilor.kmposable.example.*
import dev.talrilor.kmposable.runtime.NavFlow
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test

open class TrackedCounter : CounterNode(), LifecycleAwareNode<String> {
    var attached = false
    override fun onAttach() { attached = true }
    override fun onDetach() { attached = false }
}

class JobsTest {
    @get:Rule val rule = createComposeRule()

    @Test fun rememberNodeBuildsOncePerKeyWithParentScope() {
        var key by mutableStateOf(0)
        var tick by mutableStateOf(0)
        val scopes = mutableListOf<CoroutineScope>()
        val nodes = mutableSetOf<CounterNode>()
        lateinit var parent: CoroutineScope
        rule.setContent {
            parent = rememberCoroutineScope()
            // Reading tick here means bumping it recomposes this block without changing the key.
            // The factory also records the scope it is given.
            if (tick >= 0) nodes += rememberNode(key, parent) { scopes += it; CounterNode() }
        }
        rule.runOnIdle { tick++ }
        // After recomposing with the same key, the factory has run once, with the parent scope,
        // and the same node came back. Bumping key must then build a second node.
        rule.runOnIdle { assertEquals(listOf(parent), scopes); assertEquals(1, nodes.size); key++ }
        rule.runOnIdle { assertEquals(2, nodes.size) }
    }

    @Test fun nodeHostShowsStateSendsEventsForwardsOutputsAndAttaches() {
        val node = TrackedCounter()
        val unattached = TrackedCounter()
        val outputs = mutableListOf<String>()
        var shown = -1
        var hosted by mutableStateOf(true)
        lateinit var send: (Int) -> Unit
        rule.setContent {
            if (hosted) NodeHost(node, onOutput = { outputs += it }) { state, onEvent, _ -> shown = state; send = onEvent }
            NodeHost(unattached, autoAttach = false) { _, _, _ -> }
        }
        // Sending 2 adds 2 to the count of 0, so the next frame should show 2 and forward the
        // output "count 2".
        rule.runOnIdle { assertTrue(node.attached); assertEquals(0, shown); send(2) }
        rule.runOnIdle { assertEquals(2, shown); assertEquals(listOf("count 2"), outputs); hosted = false }
        rule.runOnIdle { assertFalse(node.attached || unattached.attached) }
    }

    @Test fun rendererPicksExactThenFirstSupertypeThenFallbackElseThrows() {
        val rendered = mutableListOf<String>()
        val byType = nodeRenderer<String> {
            register<CounterNode> { rendered += "counter" }
            register<TrackedCounter> { rendered += "tracked" }
            registerResultOnly<ConfirmNode<*>> { rendered += "confirm" }
        }
        val withFallback = nodeRenderer<String> { fallback { rendered += "fallback" } }
        // The anonymous subclass has no exact registration, and both CounterNode and
        // TrackedCounter are registered supertypes. The expected list has CounterNode winning, the
        // one registered first.
        val nodes = listOf(CounterNode(), TrackedCounter(), object : TrackedCounter() {}, ConfirmNode<String>())
        rule.setContent {
            nodes.forEach { byType.Render(it) }
            withFallback.Render(CounterNode())
        }
        rule.runOnIdle { assertEquals(listOf("counter", "tracked", "counter", "confirm", "fallback"), rendered) }
        assertTrue(withFallback.canRender(CounterNode()))
        val strict = nodeRenderer<String> { register<TrackedCounter> {} }
        // TrackedCounter is a subtype of CounterNode, not a supertype, so it cannot render a plain
        // CounterNode. With no fallback, Render throws IllegalStateException.
        assertFalse(strict.canRender(CounterNode()))
        assertThrows(IllegalStateException::class.java) { rule.setContent { strict.Render(CounterNode()) } }
    }

    @Test fun overlayControllerAwaitsResultsPopsAndCancelsWithItsScope() = runBlocking {
        val navFlow = NavFlow(CounterNode(), ::KmposableStackEntry)
        // The added Job has no parent, so cancelling this scope cancels the controller's
        // coroutines but not runBlocking.
        val scope = CoroutineScope(coroutineContext + Job())
        val controller = OverlayController(navFlow, scope)
        for (autoPop in listOf(true, false)) {
            val confirm = ConfirmNode<String>()
            val result = async { controller.pushAndAwait({ confirm }, autoPop) }
            yield()
            val top = navFlow.stack.value.last().node
            assertEquals(confirm to Presentation.Overlay, top to (top as PresentationAware).presentation)
            confirm.finish("yes")
            assertEquals(KmposableResult.Success("yes"), result.await())
            // With autoPop only the root remains. Without it the finished ConfirmNode stays on
            // top, and the pop after the loop clears it.
            assertEquals(if (autoPop) 1 else 2, navFlow.stack.value.size)
        }
        navFlow.pop(navFlow.stack.value.last())
        val results = mutableListOf<KmposableResult<String>>()
        // The node is canceled before it is pushed, so awaitResult returns Canceled at once and
        // the job completes with no interaction.
        controller.launch({ ConfirmNode<String>().apply { cancel() } }, onResult = { results += it }).join()
        assertEquals(listOf(KmposableResult.Canceled), results)
        val unitJob = controller.launch({ ConfirmNode<Unit>() })
        yield()
        // Cancelling while the job waits on awaitResult makes the wait throw. The test expects the
        // job to be cancelled and the stack popped back to the root.
        scope.cancel()
        unitJob.join()
        assertEquals(true to 1, unitJob.isCancelled to navFlow.stack.value.size)
    }
}
