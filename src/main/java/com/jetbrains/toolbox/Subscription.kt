/*
 * Defines the handle that subscribe returns; closing it cancels the collecting job.
 */
package com.jetbrains.toolbox

// A listener for values of type T; closing it stops the deliveries
fun interface Subscription<T> : AutoCloseable {
    override fun close()
}
