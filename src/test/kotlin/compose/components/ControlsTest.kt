/*
 * Drives the shared Compose controls in a test composition and checks what each one hands back to
 * its caller: the side a tab switch reports, the key a dropdown picks, the value a select stores,
 * the text an input passes on, the handler each dialog button runs, and the address a link gives
 * to the OS integration. Each test composes its content once, acts on nodes found by their visible
 * text, and then checks the lists or variables filled by the lambdas it passed in. State the
 * controls do not own, such as the tab position or the selected value, lives in remembered state
 * inside setContent, so writing it from a callback recomposes the control.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Input
import jewel.Select
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class ControlsTest {
    /**
     * The annotation targets the getter so JUnit4 can see the rule, which builds and disposes the
     * composition around each test.
     */
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun tabSwitchReportsTheChosenSideAndShowsItsContent() {
        // Each entry pairs the side a click chose with what generated the event, so both the count
        // and the content of reports can be checked.
        val reported = mutableListOf<Pair<POSITIONS, EventGenerator>>()
        rule.setContent {
            // Starting at LEFT shows the first item. The callback writes this state, and without
            // that the shown content would never change.
            var position by remember { mutableStateOf(POSITIONS.LEFT) }
            TabSwitch(
                TabSwitchItem("Tools", badge = "3") { Text("tools content") },
                TabSwitchItem("Projects") { Text("projects content") },
                { side, generator ->
                    reported += side to generator
                    position = side
                },
                position = position,
            ) { Text("search") }
        }
        // Only the content of the chosen item is composed, while the trailing slot ("search") is
        // shown whichever side is active.
        rule.onNodeWithText("tools content").assertExists()
        rule.onNodeWithText("projects content").assertDoesNotExist()
        rule.onNodeWithText("search").assertExists()

        rule.onNodeWithText("Projects").performClick()
        // A click made through the test rule is reported as EventGenerator.Mouse.
        assertEquals(listOf(POSITIONS.RIGHT to EventGenerator.Mouse), reported)
        rule.onNodeWithText("projects content").assertExists()
        rule.onNodeWithText("tools content").assertDoesNotExist()

        // the tab already shown is not reported again
        rule.onNodeWithText("Projects").performClick()
        assertEquals(1, reported.size)
    }

    @Test
    fun dropdownHandsTheChosenKeyToOnSelect() {
        var chosen: String? = null
        rule.setContent {
            // The delimiter carries no key, and the third item draws its label with a composable,
            // yet it is still found by the text that lambda draws.
            val items = listOf(DropdownItem("a", "Alpha"), DropdownItem.delimiter, DropdownItem("b") { Text("Beta") })
            Dropdown(items, { chosen = it }) { Text("menu") }
        }
        // Menu items are composed only while the menu is open, so "Beta" appears only after the
        // "menu" anchor is clicked.
        rule.onNodeWithText("Beta").assertDoesNotExist()
        rule.onNodeWithText("menu").performClick()
        rule.onNodeWithText("Beta").performClick()
        assertEquals("b", chosen)
        // Picking an item closes the menu again.
        rule.onNodeWithText("Beta").assertDoesNotExist()
    }

    @Test
    fun selectChangesTheSelection() {
        rule.setContent {
            var selected by remember { mutableStateOf("Alpha") }
            // The select shows the string it is given, and its callback's argument is stored back.
            // After picking, "Beta" must be the shown text and "Alpha" must be gone.
            Select(listOf(DropdownItem("a", "Alpha"), DropdownItem("b", "Beta")), selected) { selected = it }
        }
        rule.onNodeWithText("Alpha").performClick()
        rule.onNodeWithText("Beta").performClick()
        rule.onNodeWithText("Beta").assertExists()
        rule.onNodeWithText("Alpha").assertDoesNotExist()
    }

    @Test
    fun inputEditsCallBack() {
        val values = mutableListOf<String>()
        rule.setContent {
            var value by remember { mutableStateOf("") }
            // The input is controlled and shows only value, so the state must be written in the
            // callback for typed text to appear. values logs every call.
            Input(value, { value = it; values += it }, labelText = "Name", placeholderText = "type here")
        }
        // The field is found by its set-text action rather than by its label or placeholder.
        rule.onNode(hasSetTextAction()).performTextInput("abc")
        assertEquals("abc", values.last())
        rule.onNodeWithText("abc").assertExists()
    }

    @Test
    fun dialogButtonsCallTheirHandlers() {
        val calls = mutableListOf<String>()
        rule.setContent {
            // The two handlers follow the two button labels in the same order. Both clicks
            // succeed, so pressing OK does not remove the Cancel button.
            Dialog("Remove?", "It goes away", "OK", "Cancel", { calls += "ok" }, { calls += "cancel" })
        }
        rule.onNodeWithText("It goes away").assertExists()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(listOf("ok", "cancel"), calls)
    }

    @Test
    fun linkWithUrlAsksTheOsIntegrationToOpenIt() {
        val opened = mutableListOf<String>()
        // This subclass records addresses instead of opening a browser. LocalOsIntegration hands
        // it to Link in place of any default.
        val osIntegration = object : OSIntegrationManager(UpdateManager()) {
            override fun openInBrowser(url: String) {
                opened += url
            }
        }
        var clicked = false
        rule.setContent {
            CompositionLocalProvider(LocalOsIntegration provides osIntegration) {
                // With a url set, one click both asks the OS integration to open it and runs
                // onClick, and the test checks both.
                Link("Site", url = "https://example.org/", onClick = { clicked = true })
            }
        }
        rule.onNodeWithText("Site").performClick()
        assertEquals(listOf("https://example.org/"), opened)
        assertTrue(clicked)
    }
}
