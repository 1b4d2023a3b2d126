/*
 * Measures disk usage whenever the tools model changes, and again after each cleaning. measure
 * walks the data folder, the installed builds and the install location on the IO dispatcher, then
 * publishes one DiskUsage snapshot. The clean methods delete the cache, or the leftover folders of
 * the last snapshot, and then measure again.
 */
package com.jetbrains.toolbox

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// Sizes in bytes: the installed tools, the program's own data, the leftovers (folders of the install
// location that hold no installed build), the download cache and the free space of the install disk
data class DiskUsage(
    val applicationData: Long = 0,
    val toolbox: Long = 0,
    val leftovers: Long = 0,
    val downloadCacheBytes: Long = 0,
    val diskSpace: Long = 0,
    val leftoverIDEDirectoryInfo: List<String> = emptyList(),
)

class DiskUsageManager(private val applicationManager: ApplicationManager) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val usage = MutableStateFlow(DiskUsage())
    val diskUsage: StateFlow<DiskUsage> = usage

    init {
        // A StateFlow emits its current value first, so one measurement runs at once and another
        // follows every new model.
        scope.launch { applicationManager.state.collect { measure() } }
    }

    private fun measure() {
        val data = StandardPaths.getDataLocation()
        val tools = applicationManager.installLocation
        // Canonical files let the leftovers filter compare folders regardless of relative parts or
        // symlinks.
        val installed = applicationManager.state.value.installed.map { applicationManager.buildFolder(it.id, it.channelId).canonicalFile }
        val leftovers = tools.listFiles().orEmpty().flatMap { it.listFiles().orEmpty().toList() }
            .filter { dir -> dir.canonicalFile !in installed }
        val cache = File(data, "cache")
        usage.value = DiskUsage(
            applicationData = installed.sumOf { size(it) },
            toolbox = size(data) { !it.startsWith(tools) && !it.startsWith(cache) },
            leftovers = leftovers.sumOf { size(it) },
            downloadCacheBytes = size(cache),
            diskSpace = generateSequence(tools.absoluteFile) { it.parentFile }.first { it.exists() }.usableSpace,
            leftoverIDEDirectoryInfo = leftovers.map { it.path },
        )
    }

    /**
     * Counts regular files only; a missing folder walks to nothing but itself and gives 0.
     */
    private fun size(file: File, include: (File) -> Boolean = { true }): Long =
        file.walk().filter { it.isFile && include(it) }.sumOf { it.length() }

    fun cleanCache() {
        scope.launch {
            File(StandardPaths.getDataLocation(), "cache").deleteRecursively()
            measure()
        }
    }

    fun cleanLeftovers() {
        scope.launch {
            // Deletes the folders listed by the last measurement, which may no longer match the
            // disk.
            usage.value.leftoverIDEDirectoryInfo.forEach { File(it).deleteRecursively() }
            measure()
        }
    }
}
