/*
 * Requests JVM garbage collection, suspends one second without blocking its thread, then requests
 * again.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal object WindowGcDelay : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        System.gc()
        delay(1000L)
        System.gc()
    }
}
