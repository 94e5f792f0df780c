package dev.talrilor.kmposable.core.nav

import dev.talrilor.kmposable.core.Node

/** An entry of the navigation stack, holding its [node]. */
public open class KmposableStackEntry<OUT : Any>(
    public val node: Node<*, *, OUT>,
)
