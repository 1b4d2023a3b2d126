/*
 * Starts the real window content in a Compose test and drives it with synthetic AWT key events and
 * clicks. It then checks the navigator's screen and tab and the texts on screen. Key events go
 * straight to the window's preview and key handlers, so focus plays no part. The data folder
 * points at a temporary folder, so installs from the proposal screen land there, and the property
 * is restored after each test.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.jetbrains.toolbox.Tab
import java.awt.Component
import java.awt.event.InputEvent.CTRL_DOWN_MASK
import java.awt.event.InputEvent.META_DOWN_MASK
import java.awt.event.KeyEvent as AwtKeyEvent
import java.io.File
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StartTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Read when JUnit builds the instance, which happens just before each test.
     */
    private val savedDataDir = System.getProperty("toolbox.data.dir")

    @Before
    fun useTemporaryDataFolder() {
        System.setProperty("toolbox.data.dir", folder.root.path)
    }

    @After
    fun restore() {
        if (savedDataDir == null) System.clearProperty("toolbox.data.dir") else System.setProperty("toolbox.data.dir", savedDataDir)
    }

    /**
     * Counts matching nodes instead of asserting, so it serves as a wait condition and as a check
     * for absence.
     */
    private fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    // The root content as the window hosts it, once the feed stand-in's tools are listed
    private fun open(vararg args: String) = ToolboxWindow(args.toList()).also { window ->
        rule.setContent { window.App() }
        // With arguments the window may open another screen first, so only a plain start waits for
        // the tools list.
        if (args.isEmpty()) rule.waitUntil(10_000) { shows("Demo Shell") }
    }

    private fun ToolboxWindow.hotkey(keyCode: Int) = rule.runOnIdle {
        applicationWindow.onPreviewKeyEvent(awtKey(AwtKeyEvent.KEY_PRESSED, CTRL_DOWN_MASK or META_DOWN_MASK, keyCode, AwtKeyEvent.CHAR_UNDEFINED))
    }

    /**
     * AWT requires a typed event to have the unknown location 0 and an undefined key code; other
     * events use the standard location 1.
     */
    private fun awtKey(id: Int, modifiers: Int, keyCode: Int, char: Char) = KeyEvent(
        AwtKeyEvent(object : Component() {}, id, 0, modifiers, keyCode, char, if (id == AwtKeyEvent.KEY_TYPED) 0 else 1)
    )

    @Test
    fun opensOnTheMainScreenWithTheFeedTools() {
        val window = open()
        assertEquals(Screen.Main, window.navigator.currentScreen)
        assertTrue(shows("Demo Editor"))
    }

    @Test
    fun hotkeySwitchesTabs() {
        val window = open()
        // The handler returns true when it consumed the key; the 2 hotkey opens the Projects tab,
        // which hides the tools.
        assertTrue(window.hotkey(AwtKeyEvent.VK_2))
        rule.waitForIdle()
        assertEquals(Tab.Projects, window.navigator.mainPageTab)
        assertTrue(!shows("Demo Shell"))
        window.hotkey(AwtKeyEvent.VK_1)
        rule.waitUntil(10_000) { shows("Demo Shell") }
    }

    @Test
    fun backFromSettingsReturnsToTheTabLeft() {
        val window = open()
        window.hotkey(AwtKeyEvent.VK_2)
        // The comma hotkey opens settings, and the back label names the tab that was left, here
        // Projects.
        assertTrue(window.hotkey(AwtKeyEvent.VK_COMMA))
        rule.waitUntil(10_000) { window.navigator.currentScreen is Screen.Settings }
        rule.onNodeWithText("\u2039 Projects").performClick()
        rule.waitUntil(10_000) { window.navigator.currentScreen == Screen.Main }
        assertEquals(Tab.Projects, window.navigator.mainPageTab)
        assertTrue(!shows("Demo Shell"))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun typingAnywhereFiltersAndEscapeClears() {
        val window = open()
        // A typed h goes to the key handler rather than the preview, and filters the list: Demo
        // Shell contains an h, Demo Editor does not.
        rule.runOnIdle { window.applicationWindow.onKeyEvent(awtKey(AwtKeyEvent.KEY_TYPED, 0, AwtKeyEvent.VK_UNDEFINED, 'h')) }
        rule.waitUntil(10_000) { !shows("Demo Editor") }
        assertTrue(shows("Demo Shell"))
        // Escape in the filter's text field clears it, and every tool shows again.
        rule.onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Escape) }
        rule.waitUntil(10_000) { shows("Demo Editor") }
    }

    @Test
    fun installProposalOpensProposeInstallAndInstalls() {
        // An install argument with a tool id opens the proposal for that tool; its label shows the
        // name with 2.0 and the build 2.0.5.
        val window = open("install:demo-shell")
        rule.waitUntil(10_000) { window.navigator.currentScreen is Screen.ProposeInstall }
        rule.onNodeWithText("Demo Shell 2.0 (2.0.5)").assertExists()
        rule.onNodeWithText("Install").performClick()
        rule.waitUntil(10_000) { window.navigator.currentScreen == Screen.Main }
        // Installing from the proposal returns to the main screen and puts the build under the
        // data folder's tools.
        assertTrue(File(folder.root, "tools/demo-shell/2.0.5").isDirectory)
    }
}
