/*
 * Caches loaded bytes only while at least one session is open. Sessions nest by count, and the
 * cache is cleared when the last one ends. Reads run on the IO dispatcher outside the lock, and
 * the cache is checked and filled under it.
 */
package com.jetbrains.toolbox

import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads file:, http(s): URIs and classpath resources; between startSession and endSession each URI is read once.
class ExternalResourceLoaderImpl : ExternalResourceLoader {
    private val cache = HashMap<String, ByteArray>()
    private var sessions = 0

    @Synchronized
    override fun startSession() {
        sessions++
    }

    @Synchronized
    override fun endSession() {
        if (--sessions == 0) cache.clear()
    }

    override suspend fun load(uri: String): ByteArray? {
        synchronized(this) { cache[uri] }?.let { return it }
        val bytes = withContext(Dispatchers.IO) {
            runCatching {
                // Other schemes are taken as classpath resource paths with any leading slash
                // removed; a missing resource or any failure yields null.
                if (uri.startsWith("file:") || uri.startsWith("http:") || uri.startsWith("https:")) URI(uri).toURL().readBytes()
                else javaClass.classLoader.getResourceAsStream(uri.removePrefix("/"))?.use { it.readBytes() }
            }.getOrNull()
        }
        synchronized(this) { if (bytes != null && sessions > 0) cache[uri] = bytes }
        return bytes
    }
}
