/*
 * Declares attach and detach callbacks that a host calls around showing a node.
 */
package dev.talrilor.kmposable.core

/** A node, with outputs of type [OUTPUT], told when a host attaches and detaches it. */
public interface LifecycleAwareNode<OUTPUT> {
    public fun onAttach()
    public fun onDetach()
}
