/*
 * Lets a node declare whether it is a screen or an overlay.
 */
package dev.talrilor.kmposable.core.nav

/** A node that tells how it is presented. */
public interface PresentationAware {
    public val presentation: Presentation
}
