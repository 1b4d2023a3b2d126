/*
 * Exercises the application, settings, statistics and account managers against local files and a
 * local HTTP server, and keeps every written file under a temporary data folder for each test.
 * Each test builds its managers after the data folder property is set. It then drives them through
 * handler and action objects or direct calls, and checks both the manager state and what lands on
 * disk. System properties, the default proxy selector and the default authenticator are global to
 * the JVM, so they are captured when the instance is built and put back after each test.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.GridItemInstallAction
import compose.components.GridMenuInstallAction
import androidx.compose.runtime.mutableStateOf
import com.sun.net.httpserver.HttpServer
import compose.views.settings.components.ProxySectionHostHandler
import compose.views.settings.components.ProxySectionPasswordHandler
import compose.views.settings.components.ProxySectionPortHandler
import compose.views.settings.components.ProxySectionUsernameHandler
import compose.views.settings.components.ShellLocationChangeHandler
import compose.views.settings.components.ShellScriptsEnabledHandler
import java.io.File
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.ProxySelector
import java.util.Base64
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import unnamed.jba
import views.LoginAction

class ManagersTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val properties = listOf("toolbox.data.dir", "toolbox.statistics.url", "toolbox.account.url", "toolbox.feed.url")
    /**
     * JUnit builds a new instance for each test, so these are the values from just before that
     * test, with null for a property that was not set.
     */
    private val saved = properties.associateWith { System.getProperty(it) }
    /**
     * Saved so that any default proxy selector or authenticator installed during a test is
     * replaced by the earlier one afterwards.
     */
    private val savedProxySelector = ProxySelector.getDefault()
    private val savedAuthenticator = Authenticator.getDefault()

    @Before
    fun useTemporaryDataFolder() {
        // Runs after the TemporaryFolder rule has created its root, so every manager built in the
        // test reads and writes under that root.
        System.setProperty("toolbox.data.dir", folder.root.path)
    }

    @After
    fun restore() {
        // System.setProperty rejects a null value, so a property that was absent is cleared
        // instead.
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        ProxySelector.setDefault(savedProxySelector)
        Authenticator.setDefault(savedAuthenticator)
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls up to 200 times, 50 ms apart, so it waits about 10 seconds at most for results
        // that arrive asynchronously.
        repeat(200) { if (condition()) return; Thread.sleep(50) }
        // One last check after the loop makes a condition that never held fail the test instead of
        // returning quietly.
        assertTrue(condition())
    }

    /**
     * One blocking update check runs before the manager is returned, so the online list is filled
     * before a test picks a tool from it.
     */
    private fun loadedApplicationManager(settings: SettingsManager = SettingsManager()) =
        ApplicationManager(settings).also { runBlocking { it.checkForUpdates() } }

    @Test
    fun toolFromTheFeedIsInstalledAndUninstalled() = runBlocking {
        val manager = loadedApplicationManager()
        // The path shows the layout: tools, then the tool id, then the build, then the tool's own
        // bin folder.
        val script = File(folder.root, "tools/demo-shell/2.0.5/bin/demo-shell.sh")
        GridItemInstallAction(manager, "demo-shell", "2.0.5").install()
        assertTrue(script.isFile)
        assertEquals(listOf("demo-shell"), manager.state.value.local.map { it.id })
        // Once a tool is installed, it drops out of the online list.
        assertFalse(manager.state.value.online.any { it.feedItem.applicationType == "demo-shell" })
        manager.uninstallApplication("demo-shell", "2.0.5")
        // script.parentFile.parentFile is the 2.0.5 build folder, which uninstalling deletes.
        assertFalse(script.parentFile.parentFile.exists())
        assertTrue(manager.state.value.local.isEmpty())
    }

    private fun olderEditorInstalled(settings: SettingsManager) = loadedApplicationManager(settings).also { manager ->
        runBlocking {
            // versions.last() is the older build: the next test finds 1.0.10 installed and 1.1.20
            // offered.
            GridMenuInstallAction(manager, manager.state.value.online.single { it.feedItem.applicationType == "demo-editor" }.versions.last()).install()
        }
    }

    /**
     * channelId holds the build of each installed entry; the assertions compare it with builds
     * such as 1.0.10.
     */
    private fun editorBuilds(manager: ApplicationManager) = manager.state.value.local.map { it.channelId }

    @Test
    fun checkInstallsOfferedUpdatesOnlyWithAutomaticUpdatesOn() = runBlocking {
        val settings = SettingsManager().apply { updateAllToolsAutomatically = false }
        val manager = olderEditorInstalled(settings)
        // With automatic updates off, the check only records 1.1.20 as defaultUpdate and leaves
        // 1.0.10 in place.
        manager.checkForUpdates()
        assertEquals(listOf("1.0.10"), editorBuilds(manager))
        assertEquals("1.1.20", manager.state.value.local.single().defaultUpdate?.feedItem?.build)
        settings.updateAllToolsAutomatically = true
        // With the setting on, the same check replaces 1.0.10 with 1.1.20 and leaves no pending
        // update.
        manager.checkForUpdates()
        assertEquals(listOf("1.1.20"), editorBuilds(manager))
        assertTrue(manager.state.value.local.none { it.defaultUpdate != null })
        assertFalse(File(folder.root, "tools/demo-editor/1.0.10").exists())
        // Archiving is off unless keepInstalledToolsInArchive is set, so no archive folder
        // appears.
        assertFalse(File(folder.root, "archive").exists())
    }

    @Test
    fun replacedBuildIsArchivedWhenKept() = runBlocking {
        val settings = SettingsManager().apply { updateAllToolsAutomatically = false; keepInstalledToolsInArchive(true) }
        val manager = olderEditorInstalled(settings)
        // The update is started by hand because automatic updates are off; with archiving on, the
        // old build's item.json moves to archive/demo-editor/1.0.10 instead of being deleted.
        manager.updateApplication(manager.state.value.local.single())
        assertEquals(listOf("1.1.20"), editorBuilds(manager))
        assertFalse(File(folder.root, "tools/demo-editor/1.0.10").exists())
        assertTrue(File(folder.root, "archive/demo-editor/1.0.10/item.json").isFile)
    }

    @Test
    fun settingSurvivesANewManager() {
        // The handler is invoked like a function with the new value; a second SettingsManager over
        // the same data folder reads it back, so the value is stored, not only held in memory.
        ShellScriptsEnabledHandler(SettingsManager())(true)
        assertTrue(SettingsManager().settings.value.shellScripts.enabled)
    }

    @Test
    fun modalProgressReachesTheSubscriberUntilClosed() = runBlocking {
        val settings = SettingsManager()
        val manager = loadedApplicationManager(settings)
        GridItemInstallAction(manager, "demo-shell", "2.0.5").install()
        GridItemInstallAction(manager, "demo-editor", "1.1.20").install()
        val messages = mutableListOf<String>()
        // The subscription is closeable, and closing it must stop delivery.
        val subscription = settings.onModalActionProgress { messages += it }
        manager.setInstallLocation(File(folder.root, "moved").path)
        // An empty message marks the end of the move; with two tools, three messages have arrived
        // by then, the empty one included.
        waitUntil { "" in messages }
        assertEquals(3, messages.size)
        assertTrue(File(folder.root, "moved/demo-shell/2.0.5/bin/demo-shell.sh").isFile)
        assertTrue(File(folder.root, "moved/demo-editor/1.1.20/bin/demo-editor.sh").isFile)
        subscription.close()
        settings.reportModalActionProgress("after close")
        // Gives any delayed delivery time to arrive, so the unchanged count shows that the closed
        // subscription gets nothing more.
        Thread.sleep(100)
        assertEquals(3, messages.size)
    }

    @Test
    fun failedMoveStillEndsAndBlankPathIsTheDefaultFolder() = runBlocking {
        val settings = SettingsManager()
        val manager = loadedApplicationManager(settings)
        GridItemInstallAction(manager, "demo-shell", "2.0.5").install()
        val messages = CopyOnWriteArrayList<String>()
        settings.onModalActionProgress { messages += it }
        // a file where the new location's folder would be: the copy fails
        manager.setInstallLocation(File(folder.newFile(), "moved").path)
        waitUntil { "" in messages }
        // After the failed copy, the tool is still in the default tools folder and
        // install_location stays unset.
        assertTrue(File(folder.root, "tools/demo-shell/2.0.5/item.json").isFile)
        assertEquals(null, settings.settings.value.install_location)
        manager.setInstallLocation(File(folder.root, "moved").path)
        // Each move, failed or not, ends with one empty message, so the second move is done when
        // two have arrived.
        waitUntil { messages.count { it.isEmpty() } == 2 }
        assertTrue(File(folder.root, "moved/demo-shell/2.0.5/item.json").isFile)
        // A blank path means the default folder: the tool moves back under tools and nothing is
        // left under moved.
        manager.setInstallLocation("")
        waitUntil { messages.count { it.isEmpty() } == 3 }
        assertTrue(File(folder.root, "tools/demo-shell/2.0.5/item.json").isFile)
        assertFalse(File(folder.root, "moved/demo-shell").exists())
        assertEquals(listOf("demo-shell"), manager.state.value.local.map { it.id })
    }

    @Test
    fun eventReachesTheCollectorWithItsParts() {
        val collector = File(folder.root, "events.log")
        // A file URI serves as the collector address, and the event is written there as one line
        // of name and value pairs.
        System.setProperty("toolbox.statistics.url", collector.toURI().toString())
        // The counter becomes the group field, and each part joined with + adds its own name and
        // value.
        StatisticsManager().event(Counters.UI.Tools, EventAction.Uninstall + EventGenerator.Mouse + EventType.Online)
        val line = collector.readLines().single()
        for (part in listOf("\"group\":\"Tools\"", "\"EventAction\":\"Uninstall\"", "\"EventGenerator\":\"Mouse\"", "\"EventType\":\"Online\"")) {
            assertTrue(line, part in line)
        }
    }

    @Test
    fun loginMakesTheAccountActiveAndARestartKeepsItInactive() = runBlocking {
        // The sign-in answer is read from a local file rather than from a server.
        System.setProperty("toolbox.account.url", File("stubs/account/signin.json").toURI().toString())
        val accounts = AccountManager(EnterpriseConfigManager())
        LoginAction(accounts.jba)()
        // The login completes asynchronously, hence the wait for the account to turn active.
        waitUntil { accounts.jba.primaryAccount.value?.active == true }
        assertEquals("Demo User", accounts.jba.primaryAccount.value?.name)
        // A fresh AccountManager, as after a restart, still returns the primary account but with
        // active set to false.
        assertEquals(false, AccountManager(EnterpriseConfigManager()).jba.primaryAccount.value?.active)
    }

    @Test
    fun feedIsReadThroughTheProxyWithItsCredentialsAndStraightWithoutAHost() = runBlocking {
        // answers the feed only when asked as a proxy, with credentials, after challenging for them
        val requests = Collections.synchronizedList(mutableListOf<String>())
        // Port 0 lets the system pick a free port, which is read back later from proxy.address.
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler runs on the server's own thread, hence the synchronized request log.
        proxy.createContext("/") { exchange ->
            val credentials = exchange.requestHeaders.getFirst("Proxy-Authorization")
            requests += "${exchange.requestURI} $credentials"
            val body = File("stubs/feed/feed.json").readBytes()
            when {
                // A request sent through a proxy carries the absolute URI; a direct request
                // carries only the path and is answered with 404.
                !exchange.requestURI.isAbsolute -> exchange.sendResponseHeaders(404, -1)
                // A 407 with a Basic challenge makes the client retry with a Proxy-Authorization
                // header.
                credentials == null -> exchange.responseHeaders.add("Proxy-Authenticate", "Basic realm=\"proxy\"").also { exchange.sendResponseHeaders(407, -1) }
                else -> exchange.sendResponseHeaders(200, body.size.toLong()).also { exchange.responseBody.write(body) }
            }
            // Closing the exchange finishes the response that the client is waiting for.
            exchange.close()
        }
        proxy.start()
        try {
            val address = "http://127.0.0.1:${proxy.address.port}/feed.json"
            System.setProperty("toolbox.feed.url", address)
            val settings = SettingsManager()
            ProxySectionHostHandler(settings)("127.0.0.1")
            ProxySectionPortHandler(settings)("${proxy.address.port}")
            ProxySectionUsernameHandler(settings)("user")
            ProxySectionPasswordHandler(settings, mutableStateOf(""))("secret")
            // No explicit check is called: building the manager starts the feed read that the wait
            // below depends on.
            val manager = ApplicationManager(settings)
            waitUntil { manager.state.value.online.size == 2 }
            val expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".toByteArray())
            // Exactly two requests: the first has no credentials and draws the 407, and the second
            // carries user:secret in Base64.
            assertEquals(listOf("$address null", "$address $expected"), requests)
            // An empty host turns the proxy off, so the next check goes straight to the server,
            // which logs only the path and no credentials.
            ProxySectionHostHandler(settings)("")
            requests.clear()
            manager.checkForUpdates()
            assertEquals(listOf("/feed.json null"), requests)
        } finally {
            // Stops at once in finally, so the port is freed even when an assertion fails.
            proxy.stop(0)
        }
    }

    /**
     * File.list returns null for a missing folder, which counts as empty here; sorting makes the
     * comparison independent of listing order.
     */
    private fun scripts(folder: File) = folder.list().orEmpty().sorted()

    /**
     * Runs the script directly, so it must be executable, and returns its trimmed standard output.
     */
    private fun outputOf(script: File) = ProcessBuilder(script.path).start().inputStream.reader().readText().trim()

    @Test
    fun shellScriptsFollowTheInstalledToolsAndTheSwitch() = runBlocking {
        val settings = SettingsManager()
        val manager = loadedApplicationManager(settings)
        // This local shadows the folder rule, but its own initializer still refers to the rule
        // because the local is not yet in scope there.
        val folder = File(folder.root, "scripts")
        ShellScriptsEnabledHandler(settings)(true)
        GridItemInstallAction(manager, "demo-shell", "2.0.5").install()
        GridItemInstallAction(manager, "demo-editor", "1.1.20").install()
        // Each installed tool gets a script named by its id in the scripts folder under the data
        // root.
        assertEquals(listOf("demo-editor", "demo-shell"), scripts(folder))
        assertEquals("Demo Shell 2.0", outputOf(File(folder, "demo-shell")))
        assertEquals("Demo Editor 1.1", outputOf(File(folder, "demo-editor")))
        // Uninstalling removes that tool's script at once, while switching scripts off empties the
        // folder later, hence the wait.
        manager.uninstallApplication("demo-shell", "2.0.5")
        assertEquals(listOf("demo-editor"), scripts(folder))
        ShellScriptsEnabledHandler(settings)(false)
        waitUntil { scripts(folder).isEmpty() }
    }

    @Test
    fun shellScriptsGoToEachPathElseTheLocationAndStartTheNewestBuild() = runBlocking {
        val settings = SettingsManager()
        val manager = loadedApplicationManager(settings)
        GridItemInstallAction(manager, "demo-editor", "1.1.20").install()
        // Two builds of one tool still give a single script, and it starts the newer 1.1 build.
        GridItemInstallAction(manager, "demo-editor", "1.0.10").install()
        val (location, first, second) = listOf("location", "first", "second").map { File(folder.root, it) }
        ShellLocationChangeHandler(settings)(location.path)
        ShellScriptsEnabledHandler(settings)(true)
        waitUntil { scripts(location) == listOf("demo-editor") }
        assertEquals("Demo Editor 1.1", outputOf(File(location, "demo-editor")))
        // With explicit entries, every entry gets the script and the location itself is emptied.
        settings.setShellEntries(listOf(first.path, second.path))
        waitUntil { scripts(location).isEmpty() && scripts(first) == listOf("demo-editor") && scripts(second) == listOf("demo-editor") }
    }
}
