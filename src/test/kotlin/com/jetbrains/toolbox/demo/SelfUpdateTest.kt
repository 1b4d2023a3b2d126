/*
 * Runs the program's self-update against an update answer that each test writes to a file, with
 * downloads taken from zip archives in the project. One test drives the window: after the tools
 * show, the answer gains a newer build, a hotkey makes the window check again, and another hotkey
 * applies the build. The other test calls UpdateManager directly. An applied update is detected by
 * the version file it leaves under the data folder, whose text is the build.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import com.jetbrains.toolbox.UpdateManager
import java.awt.Component
import java.awt.event.InputEvent.CTRL_DOWN_MASK
import java.awt.event.InputEvent.META_DOWN_MASK
import java.awt.event.KeyEvent as AwtKeyEvent
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

// The program's own updates against an update server whose answer the test writes
class SelfUpdateTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Both properties are global to the JVM, so they are captured before each test and restored
     * after it.
     */
    private val properties = listOf("toolbox.data.dir", "toolbox.update.url")
    private val saved = properties.associateWith { System.getProperty(it) }
    /**
     * Computed on each read, since folder.root exists only once the rule has created it.
     */
    private val unpacked get() = File(folder.root, "update/version")

    @Before
    fun useTemporaryDataFolderAndServer() {
        System.setProperty("toolbox.data.dir", folder.root.path)
        System.setProperty("toolbox.update.url", File(folder.root, "update.json").toURI().toString())
    }

    @After
    fun restore() = saved.forEach { (key, value) ->
        if (value == null) System.clearProperty(key) else System.setProperty(key, value)
    }

    // The update server's answer: these builds, with the stand-in's archives
    private fun answer(vararg versions: String) = File(folder.root, "update.json").writeText(
        versions.joinToString(",", "{\"items\":[", "]}") {
            "{\"name\":\"Launcher\",\"version\":\"$it\",\"downloadUrl\":\"${File("stubs/update/launcher-$it.zip").toURI()}\"}"
        }
    )

    /**
     * Sends a key press with both Ctrl and Meta held, and returns the preview handler's Boolean
     * result from the idle UI thread.
     */
    private fun ToolboxWindow.hotkey(keyCode: Int) = rule.runOnIdle {
        applicationWindow.onPreviewKeyEvent(
            KeyEvent(AwtKeyEvent(object : Component() {}, AwtKeyEvent.KEY_PRESSED, 0, CTRL_DOWN_MASK or META_DOWN_MASK, keyCode, AwtKeyEvent.CHAR_UNDEFINED, 1))
        )
    }

    @Test
    fun checkAsksTheUpdateServerAgainAndTheNewBuildIsOffered() {
        answer("1.0.0")
        val window = ToolboxWindow(emptyList())
        rule.setContent { window.App() }
        // The answer changes only after the window shows its tools.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Demo Shell")).fetchSemanticsNodes().isNotEmpty() }
        answer("1.0.0", "1.1.0")
        // R asks the server again; U is retried as the wait condition until the handler accepts
        // it, and then the new build is unpacked.
        window.hotkey(AwtKeyEvent.VK_R)
        rule.waitUntil(10_000) { window.hotkey(AwtKeyEvent.VK_U) }
        rule.waitUntil(10_000) { unpacked.isFile }
        assertEquals("1.1.0", unpacked.readText())
    }

    @Test
    fun unpackedUpdateIsNotOfferedAtTheNextStart() = runBlocking {
        answer("1.0.0", "1.1.0")
        // update(true) unpacks 1.1.0; the next manager's update(false) then reports 1.0.0 as
        // current and nothing available.
        UpdateManager().update(true)
        rule.waitUntil(10_000) { unpacked.isFile }
        val next = UpdateManager().also { it.update(false) }
        assertEquals("1.0.0", next.state.value.currentFeedItem?.version)
        assertNull(next.state.value.availableFeedItem)
    }
}
