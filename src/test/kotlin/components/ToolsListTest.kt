/*
 * Renders ToolsList, ProposeInstall and ProjectsList in a Compose test, with real managers
 * supplied through composition locals, over a temporary data folder and a feed read from a local
 * file. Tests click through rows, the more menu and its confirmation dialogs, whose hidden labels
 * make them reachable only as blank nodes by position. They then check the manager state or the
 * files on disk. Automatic updates are off, so an older installed build stays old until it is
 * updated from its row.
 */
package components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.jetbrains.toolbox.*
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.views.ProposeInstall
import java.io.File
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ToolsListTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Lazy, so the properties are set on first use inside a test; folder.root throws until the
     * rule has created the folder, which rules out a plain initializer. One blocking check loads
     * the feed before anything is shown.
     */
    private val manager by lazy {
        System.setProperty("toolbox.data.dir", folder.root.path)
        System.setProperty("toolbox.feed.url", File("stubs/feed/feed.json").toURI().toString())
        ApplicationManager(SettingsManager().apply { updateAllToolsAutomatically = false }).also { runBlocking { it.checkForUpdates() } }
    }

    /**
     * Both properties are cleared after every test, whether or not the manager was built.
     */
    @After
    fun restore() = listOf("toolbox.data.dir", "toolbox.feed.url").forEach(System::clearProperty)

    /**
     * Every composable under test gets the manager built here plus new statistics, storage, OS
     * integration and navigator instances.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(
            LocalApplicationManager provides manager,
            LocalStatisticsManager provides StatisticsManager(),
            LocalStorageManager provides StorageManager(),
            LocalOsIntegration provides OSIntegrationManager(UpdateManager()),
            LocalNavigator provides NavigatorImpl(),
            content = content
        )
    }

    private fun tools(filter: String = "") = show {
        // Collecting the state recomposes the list when an install or uninstall changes it.
        val model by manager.state.collectAsState()
        ToolsList(model, filter, rememberScrollState()) {}
    }

    private fun installed(type: String) = manager.state.value.local.any { it.id == type }

    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000, condition)

    // The blank-labelled clickable nodes (hidden labels): the more-menu anchor, menu items, dialog buttons
    private fun blank() = rule.onAllNodes(hasText("") and hasClickAction() and hasAnyAncestor(isPopup() or isDialog()))

    private fun more() = rule.onAllNodes(hasContentDescription("") and hasClickAction())[0].performClick()

    @Test
    fun toolOfTheFeedInstallsFromTheList() {
        tools()
        // The second Install button belongs to demo-shell: after the install, one button remains
        // and Demo Shell is still listed.
        rule.onAllNodesWithText("Install")[1].performClick()
        waitUntil { installed("demo-shell") }
        rule.waitForIdle()
        rule.onAllNodesWithText("Install").assertCountEquals(1)
        rule.onNodeWithText("Demo Shell").assertExists()
    }

    @Test
    fun uninstallAsksAndCancelKeepsTheTool() {
        runBlocking { manager.installApplication("demo-shell", "2.0.5") }
        tools()
        more()
        rule.onNodeWithText("Uninstall").performClick()
        // In the confirmation, the first blank button cancels, and further down the second
        // confirms.
        blank()[0].performClick()
        rule.waitForIdle()
        assertTrue(installed("demo-shell"))
        more()
        rule.onNodeWithText("Uninstall").performClick()
        blank()[1].performClick()
        waitUntil { !installed("demo-shell") }
    }

    @Test
    fun olderBuildIsUpdatedFromItsRow() {
        runBlocking { manager.installApplication("demo-editor", "1.0.10") }
        tools()
        rule.onNodeWithText("Update").performClick()
        waitUntil { manager.state.value.local.map { it.channelId } == listOf("1.1.20") }
        assertTrue(!File(folder.root, "tools/demo-editor/1.0.10").exists())
        rule.onNodeWithText("Update").assertDoesNotExist()
    }

    @Test
    fun toolInstalledFromTheProposalIsRemovedFromItsRow() {
        var proposed by mutableStateOf(false)
        show {
            val model by manager.state.collectAsState()
            // The proposal shows first; setting proposed swaps in the list over the same manager.
            if (proposed) ToolsList(model, "", rememberScrollState()) {} else ProposeInstall(manager.versions("demo-shell")!!.feedItem)
        }
        rule.onNodeWithText("Install").performClick()
        // A tool installed from the proposal is tracked in auto, not local.
        waitUntil { manager.state.value.auto.any { it.id == "demo-shell" } }
        assertTrue(!installed("demo-shell"))
        proposed = true
        more()
        // The first blank node only opens the removal dialog, and nothing changes until the
        // dialog's second button is clicked.
        blank()[0].performClick()
        rule.waitForIdle()
        assertTrue(manager.state.value.auto.isNotEmpty())
        blank().assertCountEquals(2)
        blank()[1].performClick()
        waitUntil { manager.state.value.auto.isEmpty() }
    }

    @Test
    fun filterNarrowsBothTabsAndClears() {
        var filter by mutableStateOf("shell")
        // shell matches one tool and the first project; nothing matches neither, so both lists
        // offer Clear filter, whose callback resets the shared filter.
        val projects = listOf(Project("shell-scripts", "/p/a", "demo-shell", 2), Project("editor-notes", "/p/b", "demo-editor", 1))
        show {
            ToolsList(manager.state.value, filter, rememberScrollState()) { filter = "" }
            ProjectsList(projects, emptyList(), filter, LazyListState()) { filter = "" }
        }
        rule.onNodeWithText("Demo Shell").assertExists()
        rule.onNodeWithText("shell-scripts").assertExists()
        rule.onNodeWithText("Demo Editor").assertDoesNotExist()
        rule.onNodeWithText("editor-notes").assertDoesNotExist()
        filter = "nothing"
        rule.onAllNodesWithText("Clear filter").assertCountEquals(2)[0].performClick()
        rule.onNodeWithText("Demo Editor").assertExists()
        rule.onNodeWithText("editor-notes").assertExists()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun enterRunsTheSelectedTool() {
        runBlocking { manager.installApplication("demo-shell", "2.0.5") }
        val dir = File(folder.root, "tools/demo-shell/2.0.5")
        // Replaces the launcher with a script that creates started in its working directory, which
        // the wait expects to be the build folder.
        File(dir, "bin/demo-shell.sh").writeText("touch started\n")
        tools()
        rule.waitForIdle()
        // Down selects the first row, and Enter runs it.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.Enter) }
        waitUntil { File(dir, "started").exists() }
    }
}
