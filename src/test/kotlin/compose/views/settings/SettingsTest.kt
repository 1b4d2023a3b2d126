/*
 * Drives the Settings screen against real SettingsManager, ApplicationManager and
 * DiskUsageManager, whose data folder and statistics endpoint point into a TemporaryFolder through
 * system properties. The @Before method sets those properties, seeds a 2048-byte cache archive,
 * and builds the managers in order, since each one takes the one before it. @After puts the
 * properties back. showSettings composes Settings for one Fields section, or null, with every
 * composition local it reads, and turns browser opening into a no-op. Tests then click controls
 * and check the settings, files on disk, disk-usage state or the statistics log.
 */
package compose.views.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.DiskUsageManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.demo.localDiskUsage
import com.jetbrains.toolbox.manager.StatisticsManager
import java.io.File
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SettingsTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    private val properties = listOf("toolbox.data.dir", "toolbox.statistics.url")
    private val saved = properties.associateWith { System.getProperty(it) }
    private lateinit var settingsManager: SettingsManager
    private lateinit var applicationManager: ApplicationManager
    private lateinit var diskUsage: DiskUsageManager
    /**
     * This is lazy because folder.root is available only after the TemporaryFolder rule has
     * created the folder.
     */
    private val collector by lazy { File(folder.root, "events.log") }

    @Before
    fun useTemporaryDataFolder() {
        System.setProperty("toolbox.data.dir", folder.root.path)
        // Statistics events are sent to a file URI, and settingsLinkSendsItsEvent reads back the
        // lines written there.
        System.setProperty("toolbox.statistics.url", collector.toURI().toString())
        // The 2048 zero bytes make the download cache's size non-zero.
        File(folder.root, "cache/demo.zip").apply { parentFile.mkdirs() }.writeBytes(ByteArray(2048))
        settingsManager = SettingsManager()
        applicationManager = ApplicationManager(settingsManager)
        diskUsage = DiskUsageManager(applicationManager)
    }

    @After
    fun restore() = saved.forEach { (key, value) ->
        if (value == null) System.clearProperty(key) else System.setProperty(key, value)
    }

    private fun showSettings(field: Fields?) {
        val updateManager = UpdateManager()
        rule.setContent {
            CompositionLocalProvider(
                LocalSettingsManager provides settingsManager,
                LocalApplicationManager provides applicationManager,
                LocalUpdateManager provides updateManager,
                LocalStatisticsManager provides StatisticsManager(),
                localDiskUsage provides diskUsage,
                LocalNavigator provides NavigatorImpl(),
                LocalOsIntegration provides object : OSIntegrationManager(updateManager) {
                    // A no-op, so clicking a link never opens a browser.
                    override fun openInBrowser(url: String) {}
                },
            ) { Settings(field) }
        }
    }

    /**
     * Waits up to 10 seconds for a condition that background work makes true.
     */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { condition() }

    @Test
    fun toggleWritesItsSettingAndItIsSaved() {
        showSettings(Fields.Tools)
        // the first checkbox of the tools section: update all tools automatically
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        // A fresh SettingsManager reads from the data folder, so the second check proves the
        // change was saved as well as held in memory.
        assertFalse(settingsManager.settings.value.tools.updateAllAutomatically)
        assertFalse(SettingsManager().settings.value.tools.updateAllAutomatically)
    }

    @Test
    fun proxyHostAndPortAreStoredAndAnEmptyPortStoresZero() {
        showSettings(Fields.Proxy)
        // The first two text fields of the proxy section are the host and the port.
        val (host, port) = rule.onAllNodes(hasSetTextAction()).let { it[0] to it[1] }
        host.performTextInput("proxy.local")
        // performTextInput appends to the field's text, which is why typing "x" later produces
        // "8080x".
        port.performTextInput("8080")
        assertEquals("proxy.local", proxy().host)
        assertEquals(8080, proxy().port)
        // text that is no port number leaves the port as it was
        port.performTextInput("x")
        assertEquals(8080, proxy().port)
        // Clearing the field stores 0, yet the field stays empty rather than showing "0".
        port.performTextClearance()
        assertEquals(0, proxy().port)
        rule.onNodeWithText("0").assertDoesNotExist()
    }

    private fun proxy() = settingsManager.settings.value.proxy

    @Test
    fun downloadCacheButtonEmptiesTheCacheFolder() {
        // The composition waits until the disk scan has seen the seeded archive, because the
        // button is shown only while the cache has bytes.
        waitUntil { diskUsage.diskUsage.value.downloadCacheBytes > 0 }
        showSettings(Fields.Tools)
        rule.onNodeWithText("settings.tools.delete.download.cache").performScrollTo().performClick()
        // Deletion runs in the background, so both the folder on disk and the reported size must
        // catch up.
        waitUntil { !File(folder.root, "cache").exists() && diskUsage.diskUsage.value.downloadCacheBytes == 0L }
        rule.onNodeWithText("settings.tools.delete.download.cache").assertDoesNotExist()
    }

    @Test
    fun cleanUpButtonRemovesTheLeftoversAndKeepsInstalledTools() {
        // An old version's directory holding 100 bytes is counted as a leftover once 2.0.5 is
        // installed.
        val leftover = File(folder.root, "tools/demo-shell/1.0.0").apply { mkdirs() }
        File(leftover, "part.bin").writeBytes(ByteArray(100))
        // checkForUpdates runs first so the install can find version 2.0.5.
        runBlocking { applicationManager.checkForUpdates(); applicationManager.installApplication("demo-shell", "2.0.5", viaLink = true) }
        // The leftover list must hold exactly this one path before the screen is shown.
        waitUntil { diskUsage.diskUsage.value.leftoverIDEDirectoryInfo == listOf(leftover.path) }
        showSettings(Fields.Tools)
        // the clean-up button's label is blank (a hidden string): it is the clickable just before the cache's button
        val clickables = rule.onAllNodes(hasClickAction())
        // The cache button is located through its Text semantics, and joinToString turns its
        // one-element list into the label.
        val cache = clickables.fetchSemanticsNodes().indexOfFirst { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "settings.tools.delete.download.cache" }
        clickables[cache - 1].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // Both the directory and the leftover byte count must be gone.
        waitUntil { !leftover.exists() && diskUsage.diskUsage.value.leftovers == 0L }
        // The installed version's launcher must survive the clean-up.
        assertTrue(File(folder.root, "tools/demo-shell/2.0.5/bin/demo-shell.sh").isFile)
    }

    @Test
    fun settingsLinkSendsItsEvent() {
        // With null, no single section is chosen and the whole page is composed.
        showSettings(null)
        // the link's label is blank (a hidden string), so it has no width to click at: its click action runs
        rule.onAllNodes(hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        // single() throws unless the click wrote exactly one event line.
        val line = collector.readLines().single()
        // Each fragment must appear in the JSON line, and the line itself is the failure message.
        for (part in listOf("\"group\":\"ToolsOpenWebsite\"", "\"EventAction\":\"Open\"", "\"EventGenerator\":\"Mouse\"", "\"Link\":")) {
            assertTrue(line, part in line)
        }
    }
}
