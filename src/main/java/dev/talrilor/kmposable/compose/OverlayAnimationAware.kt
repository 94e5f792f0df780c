/*
 * Lets a type declare overlay presentation through PresentationAware by default, with optional
 * enter and exit transitions that stay null unless an implementer overrides them.
 */
package dev.talrilor.kmposable.compose

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import dev.talrilor.kmposable.core.nav.Presentation
import dev.talrilor.kmposable.core.nav.PresentationAware

/**
 * Optional trait that advertises overlay presentation and overlay animations.
 */
public interface OverlayAnimationAware: PresentationAware {
    public override val presentation: Presentation get() = Presentation.Overlay
    public val overlayEnter: EnterTransition? get() = null
    public val overlayExit: ExitTransition? get() = null
}
