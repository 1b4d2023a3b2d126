package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.GridItemInstallAction
import compose.components.GridMenuInstallAction
import compose.views.settings.components.ShellScriptsEnabledHandler
import java.io.File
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

    private val properties = listOf("toolbox.data.dir", "toolbox.statistics.url", "toolbox.account.url")
    private val saved = properties.associateWith { System.getProperty(it) }

    @Before
    fun useTemporaryDataFolder() {
        System.setProperty("toolbox.data.dir", folder.root.path)
    }

    @After
    fun restore() = saved.forEach { (key, value) ->
        if (value == null) System.clearProperty(key) else System.setProperty(key, value)
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) { if (condition()) return; Thread.sleep(50) }
        assertTrue(condition())
    }

    private fun loadedApplicationManager() = ApplicationManager(SettingsManager()).also { runBlocking { it.checkForUpdates() } }

    @Test
    fun toolFromTheFeedIsInstalledAndUninstalled() = runBlocking {
        val manager = loadedApplicationManager()
        val script = File(folder.root, "tools/demo-shell/2.0.5/bin/demo-shell.sh")
        GridItemInstallAction(manager, "demo-shell", "2.0.5").install()
        assertTrue(script.isFile)
        assertEquals(listOf("demo-shell"), manager.state.value.local.map { it.id })
        assertFalse(manager.state.value.online.any { it.feedItem.applicationType == "demo-shell" })
        manager.uninstallApplication("demo-shell", "2.0.5")
        assertFalse(script.parentFile.parentFile.exists())
        assertTrue(manager.state.value.local.isEmpty())
    }

    private fun olderEditorInstalled(settings: SettingsManager) = ApplicationManager(settings).also { manager ->
        runBlocking {
            manager.checkForUpdates()
            GridMenuInstallAction(manager, manager.state.value.online.single { it.feedItem.applicationType == "demo-editor" }.versions.last()).install()
        }
    }

    private fun editorBuilds(manager: ApplicationManager) = manager.state.value.local.map { it.channelId }

    @Test
    fun checkInstallsOfferedUpdatesOnlyWithAutomaticUpdatesOn() = runBlocking {
        val settings = SettingsManager().apply { updateAllToolsAutomatically = false }
        val manager = olderEditorInstalled(settings)
        manager.checkForUpdates()
        assertEquals(listOf("1.0.10"), editorBuilds(manager))
        assertEquals("1.1.20", manager.state.value.local.single().defaultUpdate?.feedItem?.build)
        settings.updateAllToolsAutomatically = true
        manager.checkForUpdates()
        assertEquals(listOf("1.1.20"), editorBuilds(manager))
        assertTrue(manager.state.value.local.none { it.defaultUpdate != null })
        assertFalse(File(folder.root, "tools/demo-editor/1.0.10").exists())
        assertFalse(File(folder.root, "archive").exists())
    }

    @Test
    fun replacedBuildIsArchivedWhenKept() = runBlocking {
        val settings = SettingsManager().apply { updateAllToolsAutomatically = false; keepInstalledToolsInArchive(true) }
        val manager = olderEditorInstalled(settings)
        manager.updateApplication(manager.state.value.local.single())
        assertEquals(listOf("1.1.20"), editorBuilds(manager))
        assertFalse(File(folder.root, "tools/demo-editor/1.0.10").exists())
        assertTrue(File(folder.root, "archive/demo-editor/1.0.10/item.json").isFile)
    }

    @Test
    fun settingSurvivesANewManager() {
        ShellScriptsEnabledHandler(SettingsManager())(true)
        assertTrue(SettingsManager().settings.value.shellScripts.enabled)
    }

    @Test
    fun modalProgressReachesTheSubscriberUntilClosed() = runBlocking {
        val settings = SettingsManager()
        val manager = ApplicationManager(settings).also { it.checkForUpdates() }
        GridItemInstallAction(manager, "demo-shell", "2.0.5").install()
        GridItemInstallAction(manager, "demo-editor", "1.1.20").install()
        val messages = mutableListOf<String>()
        val subscription = settings.onModalActionProgress { messages += it }
        manager.setInstallLocation(File(folder.root, "moved").path)
        waitUntil { "" in messages }
        assertEquals(3, messages.size)
        assertTrue(File(folder.root, "moved/demo-shell/2.0.5/bin/demo-shell.sh").isFile)
        assertTrue(File(folder.root, "moved/demo-editor/1.1.20/bin/demo-editor.sh").isFile)
        subscription.close()
        settings.reportModalActionProgress("after close")
        Thread.sleep(100)
        assertEquals(3, messages.size)
    }

    @Test
    fun failedMoveStillEndsAndBlankPathIsTheDefaultFolder() = runBlocking {
        val settings = SettingsManager()
        val manager = ApplicationManager(settings).also { it.checkForUpdates() }
        GridItemInstallAction(manager, "demo-shell", "2.0.5").install()
        val messages = CopyOnWriteArrayList<String>()
        settings.onModalActionProgress { messages += it }
        // a file where the new location's folder would be: the copy fails
        manager.setInstallLocation(File(folder.newFile(), "moved").path)
        waitUntil { "" in messages }
        assertTrue(File(folder.root, "tools/demo-shell/2.0.5/item.json").isFile)
        assertEquals(null, settings.settings.value.install_location)
        manager.setInstallLocation(File(folder.root, "moved").path)
        waitUntil { messages.count { it.isEmpty() } == 2 }
        assertTrue(File(folder.root, "moved/demo-shell/2.0.5/item.json").isFile)
        manager.setInstallLocation("")
        waitUntil { messages.count { it.isEmpty() } == 3 }
        assertTrue(File(folder.root, "tools/demo-shell/2.0.5/item.json").isFile)
        assertFalse(File(folder.root, "moved/demo-shell").exists())
        assertEquals(listOf("demo-shell"), manager.state.value.local.map { it.id })
    }

    @Test
    fun eventReachesTheCollectorWithItsParts() {
        val collector = File(folder.root, "events.log")
        System.setProperty("toolbox.statistics.url", collector.toURI().toString())
        StatisticsManager().event(Counters.UI.Tools, EventAction.Uninstall + EventGenerator.Mouse + EventType.Online)
        val line = collector.readLines().single()
        for (part in listOf("\"group\":\"Tools\"", "\"EventAction\":\"Uninstall\"", "\"EventGenerator\":\"Mouse\"", "\"EventType\":\"Online\"")) {
            assertTrue(line, part in line)
        }
    }

    @Test
    fun loginMakesTheAccountActiveAndARestartKeepsItInactive() = runBlocking {
        System.setProperty("toolbox.account.url", File("stubs/account/signin.json").toURI().toString())
        val accounts = AccountManager(EnterpriseConfigManager())
        LoginAction(accounts.jba)()
        waitUntil { accounts.jba.primaryAccount.value?.active == true }
        assertEquals("Demo User", accounts.jba.primaryAccount.value?.name)
        assertEquals(false, AccountManager(EnterpriseConfigManager()).jba.primaryAccount.value?.active)
    }
}
