/*
 * Checks the update server at start and on request, publishing the running version's feed item and
 * the newest build that is newer still. Installing downloads that build into the data folder's
 * update folder and clears the offer on success. The updateRunning flag stops a second install
 * from starting while one runs.
 */
package com.jetbrains.toolbox

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.jetbrains.toolbox.datamodel.Version

// The program's own updates, from the update server that toolbox.update.url names; an update is unpacked
// into <data folder>/update, with its version in update/version, and only a build newer than both the running
// one and the unpacked one is offered
class UpdateManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val info = MutableStateFlow(UpdateInfo())
    val state: StateFlow<UpdateInfo> = info

    init {
        scope.launch { update(false) }
    }

    // Checks the update server; with install, also installs the update found
    suspend fun update(install: Boolean) {
        // Without the update URL property nothing is checked, and a failed read also leaves the
        // state as it was.
        val url = System.getProperty("toolbox.update.url") ?: return
        val builds = withContext(Dispatchers.IO) { runCatching { readFeed(url) }.getOrNull() } ?: return
        val unpacked = withContext(Dispatchers.IO) { unpackedVersion().takeIf { it.isFile }?.readText() }
        // Running 1.0.0 with 1.2 unpacked and 1.3 on the server offers 1.3; with 1.3 already
        // unpacked, nothing is offered.
        val newest = maxOf(Version(Build.version), Version(unpacked ?: Build.version))
        info.update { old ->
            old.copy(
                currentFeedItem = builds.firstOrNull { it.version == Build.version },
                availableFeedItem = builds.filter { Version(it.version) > newest }.maxByOrNull { Version(it.version) },
            )
        }
        if (install) update(info.value)
    }

    fun update(updateInfo: UpdateInfo) {
        val item = updateInfo.availableFeedItem ?: return
        if (info.value.updateRunning) return
        info.update { it.copy(updateRunning = true) }
        scope.launch(Dispatchers.IO) {
            val done = runCatching {
                // Unpacks into the update folder beside the version file, overwriting same-named
                // files from an earlier unpack.
                downloadAndUnpack(item.downloadUrl, unpackedVersion().parentFile)
                // The version file is written only after a full unpack, so a failed download
                // leaves the previous version recorded.
                unpackedVersion().writeText(item.version)
            }.isSuccess
            info.update { it.copy(updateRunning = false, availableFeedItem = if (done) null else it.availableFeedItem) }
        }
    }

    private fun unpackedVersion() = File(StandardPaths.getDataLocation(), "update/version")
}
