/*
 * Predicate that is true for anything except a SwipeableState of any type.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SwipeableState

internal object SwipeableStateFilter : (Any) -> Boolean {

    override fun invoke(obj: Any): Boolean {
        return obj !is SwipeableState<*>
    }
}
