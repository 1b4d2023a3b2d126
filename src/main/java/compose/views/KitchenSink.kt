/*
 * Builds a scrolling demo page with one labelled row per control, plus a snackbar, two dialogs and
 * a link that navigates. KitchenSink keeps the page state in remember blocks: text for name and
 * seed, and visibility flags for the two dialogs. It hands that state to handlers and actions
 * defined as separate objects and classes. Part lays out each row and tags it for tests, and
 * DialogPart adds the open button and shows the dialog while its flag is true.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import compose.components.Dialog
import compose.components.LinkButton
import jewel.Button
import jewel.Input
import jewel.Label
import jewel.unit
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

// Every control of the program, one labelled row each, for trying them out.
@Composable
fun KitchenSink() {
    // Read from the composition, so the agreement action uses whichever navigator is provided
    // above this page.
    val navigator = LocalNavigator.current
    val scaffoldState = rememberScaffoldState()
    // showSnackbar suspends, so the button launches it in a scope tied to this composable; leaving
    // the page cancels a pending snackbar.
    val scope = rememberCoroutineScope()
    // remember keeps these values across recompositions; without it, every recomposition would
    // clear the text and close the dialogs.
    val name = remember { mutableStateOf("") }
    val seed = remember { mutableStateOf("") }
    val dialogOne = remember { mutableStateOf(false) }
    val dialogTwo = remember { mutableStateOf(false) }
    Scaffold(scaffoldState = scaffoldState, snackbarHost = KitchenSinkSnackbarHost.content) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING),
            verticalArrangement = Arrangement.spacedBy(1.unit),
        ) {
            // Rows use three call forms: a ready RowScope lambda, an invoke that takes the row
            // scope, or with(...) to reach a RowScope extension invoke. All of them render inside
            // Part's Row.
            Part("Button", KitchenSinkButton.buttonRowContent)
            Part("Primary button") { KitchenSinkPrimaryButton.invoke(this) }
            Part("Compact button", KitchenSinkCompactButton.content)
            Part("Disabled button", KitchenSinkDisabledButton.content)
            Part("Unfocused button") { KitchenSinkUnfocusedButton.invoke(this) }
            Part("Link button") { KitchenSinkLinkButton.invoke(this) }
            Part("Inactive link button") { KitchenSinkInactiveLinkButton.invoke(this) }
            Part("Inline link button") { KitchenSinkInlineLinkButton.invoke(this) }
            Part("Label") { KitchenSinkLabel.invoke(this) }
            Part("Input", KitchenSinkInput)
            Part("Clearable input") { with(KitchenSinkClearableInput) { invoke() } }
            Part("Fixed input") { KitchenSinkFixedInput(this) }
            Part("Fixed enabled input") { KitchenSinkFixedEnabledInput(this) }
            // Each keystroke goes through the handler into name, and reading name.value here
            // recomposes the row with the new text.
            Part("Name") { Input(name.value, NameInputHandler(name)) }
            Part("Seed") { Input(seed.value, SeedInputHandler(seed)) }
            Part("Select and dropdown") { with(KitchenSinkSelect) { invoke() } }
            Part("Radio buttons", KitchenSinkRadioButtons.radioGroupRowContent)
            Part("Progress") { KitchenSinkProgress(this) }
            Part("Tab switch", KitchenSinkTabSwitch)
            Part("Icon button") {
                IconButton(KitchenSinkIconButtonAction.onClick, content = KitchenSinkIcon.content)
            }
            Part("Snackbar") {
                // showSnackbar suspends until the snackbar is dismissed or times out, so each
                // press starts its own coroutine.
                Button("Show", { scope.launch { scaffoldState.snackbarHostState.showSnackbar("Snackbar shown") } })
            }
            // The action is remembered, so the same callback instance is passed on every
            // recomposition.
            DialogPart("Dialog one", dialogOne, remember { HideDialogAction(dialogOne) })
            DialogPart("Dialog two", dialogTwo, remember { HideDialogAction(dialogTwo) })
            // Keyed on navigator, so a new action is built only when a different navigator is
            // provided.
            Part("End-user agreement") { LinkButton("Open", remember(navigator) { EndUserAgreementAction(navigator) }) }
        }
    }
}

@Composable
private fun Part(label: String, content: @Composable RowScope.() -> Unit) {
    // The label doubles as the test tag, so tests find rows by that text, and two rows with the
    // same label would share a tag.
    Row(Modifier.testTag(label), Arrangement.spacedBy(2.unit), Alignment.CenterVertically) {
        // A fixed label width makes every row's control start at the same horizontal position.
        Box(Modifier.width(24.unit)) { Label(label) }
        content()
    }
}

// A button opening a dialog that both its buttons close through hide.
@Composable
private fun DialogPart(label: String, visible: MutableState<Boolean>, hide: () -> Unit) {
    Part(label) { Button("Open", { visible.value = true }) }
    // The dialog is composed only while the flag is true; hide sets it to false, which removes the
    // dialog on the next recomposition.
    if (visible.value) {
        Dialog(label, "", "OK", "Cancel", hide, hide)
    }
}

// Handed to the singletons' invoke(): a non-null marker would skip the rest of their group.
fun groupSkipMarker(): Any? = null
