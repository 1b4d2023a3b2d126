/*
 * Keeps the tools model in step with the disk: it reads the feed, scans the install location for
 * installed builds, splits them into link-installed, local and online tools, and rewrites the
 * launcher scripts. Every install, update, uninstall and move does its file work on the IO
 * dispatcher and then calls rebuild, so the model reflects what is on disk. The feed is cached in
 * a field that only a successful read replaces, and installs look builds up in that cache.
 */
package com.jetbrains.toolbox

import com.google.gson.reflect.TypeToken
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra
import java.awt.Desktop
import java.io.File
import java.net.URI
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Without the property, the feed is a stub file relative to the working directory, given as a
 * file: URI so that readFeed opens both kinds alike.
 */
internal fun feedUrl(): String = System.getProperty("toolbox.feed.url") ?: File("stubs/feed/feed.json").toURI().toString()

private class Feed(val items: List<RemoteFeedItem> = emptyList())

// Reads a feed (the tool feed or the update server's) with its addresses resolved against the feed's own
internal fun readFeed(url: String): List<RemoteFeedItem> {
    val base = URI(url)
    return gson.fromJson(base.toURL().readText(), Feed::class.java).items.map { item ->
        item.copy(downloadUrl = base.resolve(item.downloadUrl).toString(), whatsNew = item.whatsNew?.let { base.resolve(it).toString() })
    }
}

// Downloads an archive into the download cache and unpacks it into a folder
internal fun downloadAndUnpack(url: String, target: File) {
    val cache = File(StandardPaths.getDataLocation(), "cache").apply { mkdirs() }
    // The archive is named after the URL's last segment, so a later download with the same name
    // overwrites it in the cache.
    val archive = File(cache, url.substringAfterLast('/'))
    URI(url).toURL().openStream().use { input -> archive.outputStream().use { input.copyTo(it) } }
    ZipInputStream(archive.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.forEach { entry ->
            val file = File(target, entry.name)
            // An entry that resolves outside target, such as ../x, stops unpacking with an
            // IllegalArgumentException that names the entry; files written before it stay.
            require(file.canonicalPath.startsWith(target.canonicalPath + File.separator)) { entry.name }
            // Parent folders are made for each file because an archive need not list its directory
            // entries first.
            if (entry.isDirectory) file.mkdirs() else file.apply { parentFile.mkdirs() }.outputStream().use { zip.copyTo(it) }
        }
    }
}

// The file beside a build's item.json that marks it as installed via an install link
private const val VIA_LINK = "via-link"

// The tools: the feed's and the installed ones, each installed build in <install location>/<tool>/<build>
class ApplicationManager(private val settingsManager: SettingsManager) : CoroutineScope by settingsManager {
    private val model = MutableStateFlow(ModelJson())
    val state: StateFlow<ModelJson> = model

    private val checking = MutableStateFlow(false)
    val checkingForUpdates: StateFlow<Boolean> = checking

    /**
     * Holds the last feed read successfully; a failed read keeps the previous one, so the list is
     * empty only before the first success.
     */
    private var feed: List<RemoteFeedItem> = emptyList()

    private val moving = Mutex()

    /**
     * Read on every access, so it follows settings changes at once; a null or empty setting means
     * the default tools folder.
     */
    internal val installLocation: File
        get() = File(settingsManager.settings.value.install_location?.takeIf { it.isNotEmpty() } ?: StandardPaths.getAppLocalDataLocation())

    // The folder of an installed build: <install location>/<tool>/<build>
    internal fun buildFolder(type: String, build: String) = File(installLocation, "$type/$build")

    // The shell scripts that the program has written, by path
    private val shellScripts = storedFlow<List<String>>("shell-scripts.json", emptyList(), object : TypeToken<List<String>>() {}.type)

    init {
        launch { checkForUpdates() }
        // drop(1) skips the current shell settings, so scripts are rewritten only on later
        // changes; the first rebuild writes them the first time.
        subscribe(settingsManager.settings.map { it.shellScripts }.distinctUntilChanged().drop(1)) { launch(Dispatchers.IO) { writeShellScripts() } }
    }

    // Reloads the feed and rebuilds the model; with automatic updates on, installs every update on offer
    suspend fun checkForUpdates() {
        checking.value = true
        try {
            feed = withContext(Dispatchers.IO) { runCatching { readFeed(feedUrl()) }.getOrDefault(feed) }
            rebuild()
            if (settingsManager.updateAllToolsAutomatically) {
                // Each update has its own runCatching, so one failing tool does not stop the
                // others, and each update rebuilds the model in turn.
                model.value.installed.filter { it.defaultUpdate != null }.forEach { runCatching { updateApplication(it) } }
            }
        } finally {
            checking.value = false
        }
    }

    // The feed's builds of one tool, newest first (its other versions), or null when the feed has none
    fun versions(type: String): ApplicationManagerModelRemoteEntryModel? =
        feed.filter { it.applicationType == type }.sortedByDescending { Version(it.build) }
            .takeIf { it.isNotEmpty() }?.let { ApplicationManagerModelRemoteEntryModel(it.first(), it) }

    /**
     * Each second-level folder of the install location with a readable item.json is an installed
     * build. Its defaultUpdate is the feed's newest build of that tool only when that build is
     * newer by Version: installed 2.0 with feed builds 2.1 and 1.9 gives 2.1, and installed 2.1
     * gives none. Folders without item.json are left out.
     */
    private suspend fun rebuild() = withContext(Dispatchers.IO) {
        val tools = feed.groupBy { it.applicationType }
            .mapValues { (_, builds) -> builds.sortedByDescending { Version(it.build) } }
        val installed = installLocation.listFiles().orEmpty().flatMap { it.listFiles().orEmpty().toList() }
            .mapNotNull { dir ->
                val item = runCatching { gson.fromJson(File(dir, "item.json").readText(), RemoteFeedItem::class.java) }.getOrNull()
                item?.let {
                    val newest = tools[it.applicationType]?.first()?.takeIf { n -> Version(n.build) > Version(it.build) }
                    ApplicationManagerModelLocalEntryModel(it, dir.name, defaultUpdate = newest?.let { n ->
                        ApplicationManagerModelRemoteEntryModel(n, tools.getValue(it.applicationType))
                    })
                }
            }
        // The via-link marker sends a build to auto and the rest go to local; manual stays empty
        // here.
        val (auto, local) = installed.partition { File(buildFolder(it.id, it.channelId), VIA_LINK).exists() }
        // online holds only tools with no installed build at all, each with its builds listed
        // newest first.
        model.value = ModelJson(
            local = local,
            auto = auto,
            online = tools.filterKeys { type -> installed.none { it.id == type } }
                .map { (_, builds) -> ApplicationManagerModelRemoteEntryModel(builds.first(), builds) },
        )
        writeShellScripts()
    }

    // While shell scripts are on, one script per installed tool, named after it, starts its newest installed build,
    // in each folder of the settings' paths, else in their location, else in the default folder;
    // the scripts written before and no longer wanted are removed
    @Synchronized
    private fun writeShellScripts() {
        val settings = settingsManager.settings.value.shellScripts
        val folders = if (!settings.enabled) emptyList() else settings.paths.ifEmpty {
            listOfNotNull(settings.location?.takeIf { it.isNotEmpty() } ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder())
        }
        // Gives one entry per tool id: the build with the highest channelId by Version.
        val builds = with(model.value) { installed.map { it.id }.distinct().mapNotNull(this::newestInstalled) }
        // Every folder gets one script per tool, named by tool id and pointing at that build's
        // bin/<tool>.sh, so two folders and three tools make six scripts.
        val scripts = folders.flatMap { folder -> builds.map { File(folder, it.id) to File(buildFolder(it.id, it.channelId), "bin/${it.id}.sh") } }
        // Only paths recorded by earlier calls are deleted, so files the program did not write are
        // left alone.
        shellScripts.value.map(::File).filter { old -> scripts.none { it.first == old } }.forEach { it.delete() }
        for ((script, target) in scripts) {
            script.parentFile.mkdirs()
            // Each ' in the target becomes '\'' so the single-quoted path survives spaces and
            // quotes, and "$@" passes the script's own arguments through.
            script.writeText("#!/bin/sh\nexec sh '${target.absolutePath.replace("'", "'\\''")}' \"$@\"\n")
            script.setExecutable(true)
        }
        shellScripts.value = scripts.map { it.first.path }
    }

    // Installs a build of the feed; one installed from an install link is marked so (listed in auto)
    suspend fun installApplication(type: String, build: String, viaLink: Boolean = false) {
        unpack(type, build, viaLink)
        rebuild()
    }

    private suspend fun unpack(type: String, build: String, viaLink: Boolean) {
        // Throws NoSuchElementException when the cached feed lacks this build.
        val item = feed.first { it.applicationType == type && it.build == build }
        withContext(Dispatchers.IO) {
            val target = buildFolder(type, build)
            downloadAndUnpack(item.downloadUrl, target)
            // item.json is written after unpacking, so rebuild treats the folder as installed only
            // once unpacking has succeeded.
            File(target, "item.json").writeText(gson.toJson(item))
            if (viaLink) File(target, VIA_LINK).createNewFile()
        }
    }

    // Installs the tool's update on offer, then removes the build it replaces, or with keep-installed-tools-in-archive
    // on moves it into the data folder's archive
    suspend fun updateApplication(tool: ApplicationManagerModelLocalEntryModel) {
        val update = tool.defaultUpdate?.feedItem ?: return
        val old = buildFolder(tool.id, tool.channelId)
        // The new build inherits the old one's via-link marker, so a link-installed tool stays in
        // auto.
        unpack(update.applicationType, update.build, File(old, VIA_LINK).exists())
        withContext(Dispatchers.IO) {
            // keepInstalledToolsInArchive(true) sets channelHistory to 2; the copy lands in
            // archive/<tool>/<build> of the data folder.
            if (settingsManager.settings.value.channelHistory > 1) {
                old.copyRecursively(File(StandardPaths.getDataLocation(), "archive/${tool.id}/${tool.channelId}"), overwrite = true)
            }
            // Reached only after unpack has succeeded, so a failed download leaves the old build
            // installed.
            old.deleteRecursively()
        }
        rebuild()
    }

    suspend fun uninstallApplication(type: String, channelId: String) {
        withContext(Dispatchers.IO) { buildFolder(type, channelId).deleteRecursively() }
        rebuild()
    }

    // Moves the installed tools to the new location (a blank path: the default one), one move at a time,
    // reporting each tool as modal progress; a tool not copied whole stays where it was
    fun setInstallLocation(path: String) {
        launch(Dispatchers.IO) {
            moving.withLock {
                try {
                    val from = installLocation
                    val to = File(path.ifBlank { StandardPaths.getAppLocalDataLocation() })
                    // The canonical comparison skips the move when both paths name one folder,
                    // which would otherwise copy the tools onto themselves and then delete them.
                    if (from.canonicalFile != to.canonicalFile) {
                        for (tool in from.listFiles().orEmpty()) {
                            settingsManager.reportModalActionProgress(i18n.tra("Moving {tool} to {path}", "tool" to tool.name, "path" to to.path))
                            tool.copyRecursively(File(to, tool.name), overwrite = true)
                            tool.deleteRecursively()
                        }
                    }
                    // Saved only after every tool has moved; a failed copy skips this step, while
                    // finally still rebuilds and ends the modal action.
                    settingsManager.settings.update { it.copy(install_location = path) }
                } finally {
                    rebuild()
                    // an empty message ends the modal action, whatever happened
                    settingsManager.reportModalActionProgress("")
                }
            }
        }
    }

    // Starts an installed build from its folder (its bin/<tool>.sh) with the given arguments
    fun launchApplication(type: String, channelId: String, vararg args: String) {
        launch(Dispatchers.IO) {
            // The build folder is the working directory, so the relative script path resolves
            // inside it; a failure to start is ignored and the process is not awaited.
            runCatching { ProcessBuilder("sh", "bin/$type.sh", *args).directory(buildFolder(type, channelId)).start() }
        }
    }

    fun openInFileManager(path: String, isDir: Boolean) {
        // For a file, its parent folder is opened; failures to open are ignored.
        val file = File(path).let { if (isDir) it else it.parentFile }
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            launch(Dispatchers.IO) { runCatching { Desktop.getDesktop().open(file) } }
        }
    }
}
