/*
 * Suspending callback that ignores its Unit argument and steps the navigator back.
 */
package com.jetbrains.toolbox.demo

import navigation.NavigatorImpl

class BackActionHandler(private val navigator: NavigatorImpl) : suspend (Unit) -> Unit {
    override suspend fun invoke(unit: Unit) {
        navigator.back()
    }
}
