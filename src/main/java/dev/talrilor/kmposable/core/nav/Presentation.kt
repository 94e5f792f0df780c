/*
 * Values a consumer of the stack uses to separate screens from overlays.
 */
package dev.talrilor.kmposable.core.nav

/** How a stack entry is shown: in place of the entries below it, or as an overlay above them. */
public enum class Presentation {
    Primary,
    Overlay,
}
