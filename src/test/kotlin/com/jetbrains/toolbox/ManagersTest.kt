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

    @Test
    fun newerBuildInTheFeedIsTheDefaultUpdate() = runBlocking {
        val manager = loadedApplicationManager()
        val older = manager.state.value.online.single { it.feedItem.applicationType == "demo-editor" }.versions.last()
        GridMenuInstallAction(manager, older).install()
        val model = manager.state.value
        assertEquals("1.1.20", model.local.single().defaultUpdate?.feedItem?.build)
        assertEquals(1, model.local.count { it.defaultUpdate != null } + model.manual.count { it.defaultUpdate != null })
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
        val messages = mutableListOf<String>()
        val subscription = settings.onModalActionProgress { messages += it }
        manager.setInstallLocation(File(folder.root, "moved").path)
        waitUntil { "" in messages }
        assertEquals(2, messages.size)
        assertTrue(File(folder.root, "moved/demo-shell/2.0.5/bin/demo-shell.sh").isFile)
        subscription.close()
        settings.reportModalActionProgress("after close")
        Thread.sleep(100)
        assertEquals(2, messages.size)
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
