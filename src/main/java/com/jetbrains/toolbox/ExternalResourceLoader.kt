/*
 * Declares session start and end hooks plus a suspending load that returns a URI's bytes or null.
 */
package com.jetbrains.toolbox

interface ExternalResourceLoader {
    fun startSession()
    fun endSession()
    suspend fun load(uri: String): ByteArray?
}
