package compose.views.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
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
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.assertIsDisplayed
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

class ScratchRelocateTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    private val properties = listOf("toolbox.data.dir", "toolbox.statistics.url")
    private val saved = properties.associateWith { System.getProperty(it) }
    private lateinit var settingsManager: SettingsManager
    private lateinit var applicationManager: ApplicationManager
    private lateinit var diskUsage: DiskUsageManager
    private val collector by lazy { File(folder.root, "events.log") }

    @Before
    fun useTemporaryDataFolder() {
        System.setProperty("toolbox.data.dir", folder.root.path)
        System.setProperty("toolbox.statistics.url", collector.toURI().toString())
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
                    override fun openInBrowser(url: String) {}
                },
            ) { androidx.compose.foundation.layout.Box(androidx.compose.ui.Modifier.size(androidx.compose.ui.unit.DpSize(400.dp, 150.dp))) { Settings(field) } }
        }
    }

    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(5000) { condition() }

    @Test
    fun relocates() {
        showSettings(Fields.Proxy)
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(3000)
        rule.waitForIdle()
        println("SIZE " + rule.onNodeWithText("Proxy").fetchSemanticsNode().let { it.layoutInfo.parentInfo?.parentInfo?.height })
        println("PROXY " + rule.onNodeWithText("Proxy").fetchSemanticsNode().positionInRoot + " HOST " + rule.onAllNodes(hasSetTextAction())[0].fetchSemanticsNode().positionInRoot)
        rule.onAllNodes(hasSetTextAction())[0].assertIsDisplayed()
    }
}
