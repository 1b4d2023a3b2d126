/*
 * Exercises the KitchenSink demo screen, which lays out one row per control with each row tagged
 * by its title, and also tests SnackbarManagerImpl on its own. showSink composes the screen under
 * this test's NavigatorImpl through LocalNavigator, so navigation can be read back afterwards.
 * inRow limits a matcher to nodes below one row's tag, which lets a test pick, for example, the
 * "Open" button of one dialog row among several. Targets are scrolled into view before they are
 * clicked, because a click is injected at the node's position on screen.
 */
package compose.views

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.SnackbarManagerImpl
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class KitchenSinkTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit makes a new test instance for each test, so navigation state never carries over
     * between tests.
     */
    private val navigator = NavigatorImpl()

    private fun showSink() = rule.setContent {
        CompositionLocalProvider(LocalNavigator provides navigator) { KitchenSink() }
    }

    /**
     * Matches any node that has the row tagged label among its ancestors.
     */
    private fun inRow(label: String) = hasAnyAncestor(hasTestTag(label))

    @Test
    fun everyPartHasItsRow() {
        showSink()
        // The tag is passed as the failure message, so a failing test names the missing row.
        listOf(
            "Button", "Primary button", "Compact button", "Disabled button", "Unfocused button", "Link button",
            "Inactive link button", "Inline link button", "Label", "Input", "Clearable input", "Fixed input",
            "Fixed enabled input", "Name", "Seed", "Select and dropdown", "Radio buttons", "Progress", "Tab switch",
            "Icon button", "Snackbar", "Dialog one", "Dialog two", "End-user agreement",
        ).forEach { rule.onNodeWithTag(it).assertExists(it) }
    }

    @Test
    fun tabSwitchShowsTheOtherContentWhenClicked() {
        showSink()
        rule.onNodeWithTag("tabLeft").assertExists()
        rule.onNodeWithTag("tabRight").assertDoesNotExist()
        // The tabs are picked by their Tab role and position rather than by text. Index 1 is the
        // second tab.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[1].performScrollTo().performClick()
        rule.onNodeWithTag("tabRight").assertExists()
        rule.onNodeWithTag("tabLeft").assertDoesNotExist()
    }

    @Test
    fun selectKeepsTheChosenItem() {
        showSink()
        // The first clickable in the row is the select's anchor, and popup items are counted only
        // while the menu is open.
        val select = rule.onAllNodes(hasClickAction() and inRow("Select and dropdown"))[0]
        select.performScrollTo().performClick()
        val menuItems = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))
        // The open popup holds four clickable items, and index 2 picks the third one.
        menuItems.assertCountEquals(4)
        menuItems[2].performClick()
        // The menu closes and the select shows the chosen item's value (blank, from the hidden table).
        rule.onAllNodes(isPopup()).assertCountEquals(0)
        // The anchor's Text semantics must hold exactly one string equal to the chosen item's
        // value.
        select.assert(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(""))))
    }

    @Test
    fun dialogOpensFromItsButtonAndItsHideActionClosesIt() {
        showSink()
        // The dialog is not composed until it is opened, so its OK button is absent at first.
        rule.onNodeWithText("OK").assertDoesNotExist()
        rule.onNode(hasText("Open") and inRow("Dialog two")).performScrollTo().performClick()
        rule.onNodeWithText("OK").assertExists()
        // Cancel is wired to the dialog's hide action, and the OK button disappears with it.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("OK").assertDoesNotExist()
    }

    @Test
    fun snackbarButtonShowsASnackbar() {
        showSink()
        rule.onNodeWithText("Snackbar shown").assertDoesNotExist()
        val show = rule.onNodeWithText("Show").performScrollTo()
        // The idle wait would run the snackbar's whole time on screen: step the clock by hand.
        rule.mainClock.autoAdvance = false
        show.performSemanticsAction(SemanticsActions.OnClick)
        // One second of hand-stepped time lets the show call compose the snackbar. The clock never
        // moves further on its own, so the snackbar is still on screen when it is checked.
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Snackbar shown").assertExists()
    }

    @Test
    fun snackbarManagerShowsAMessageAgainAfterItsCallerWasCancelled() = runBlocking {
        val host = SnackbarHostState()
        // connect must attach the host before any showSnackbar call, because that host is where
        // messages appear.
        val manager = SnackbarManagerImpl(StatisticsManager()).apply { connect(host) }
        val first = launch { manager.showSnackbar(SnackbarInfo("Installed")) }
        // yield lets the launched caller run on the single runBlocking thread until its snackbar
        // is actually shown.
        while (host.currentSnackbarData == null) yield()
        // Joining ensures the first caller has fully ended before the second call starts.
        first.cancelAndJoin()
        val second = async { manager.showSnackbar(SnackbarInfo("Installed")) }
        // The loop also stops if the second call ends without showing anything, so the test cannot
        // spin forever.
        while (host.currentSnackbarData == null && second.isActive) yield()
        host.currentSnackbarData?.dismiss()
        // The snackbar is dismissed rather than acted on, so the call must return false.
        assertEquals(false, second.await())
    }

    @Test
    fun clearableInputClearsTypedText() {
        showSink()
        // The text field sits inside the row. The clear button is the row's clickable that has no
        // set-text action.
        rule.onNode(hasSetTextAction() and inRow("Clearable input")).performScrollTo().performTextInput("abc")
        // Exactly one node shows the typed text before it is cleared.
        rule.onAllNodesWithText("abc").assertCountEquals(1)
        rule.onNode(hasClickAction() and inRow("Clearable input") and !hasSetTextAction()).performClick()
        rule.onAllNodesWithText("abc").assertCountEquals(0)
    }

    @Test
    fun agreementLinkOpensTheEndUserAgreement() {
        showSink()
        rule.onNode(hasText("Open") and inRow("End-user agreement")).performScrollTo().performClick()
        // runOnIdle waits for the click to be handled, then reads the navigator's current screen.
        rule.runOnIdle { assertEquals(Screen.EndUserAgreement, navigator.currentScreen) }
    }
}
