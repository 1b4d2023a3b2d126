/*
 * Offers folder-path fields through two signatures that both delegate to PathField. PathField
 * pairs an editable input with a browse button that opens a Swing directory chooser. Typed text is
 * kept locally and handed to the caller only on Enter or when focus is lost, and only if it
 * differs from what was last handed on.
 */
package compose.components.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import jewel.Button
import jewel.Input
import javax.swing.JFileChooser

@Composable
fun PathInput(value: String, setValue: (String) -> Unit, label: String, explorerDialogTitle: String, placeholder: String) {
    // This overload has no description and uses an ellipsis as the button label.
    PathField(value, setValue, label, null, "…", explorerDialogTitle, placeholder)
}

@Composable
fun PathInput(
    pathValue: String,
    onPathChange: (String) -> Unit,
    labelText: String,
    description: String,
    browseButtonText: String,
    placeholder: String,
) {
    // The button text also serves as the dialog title.
    PathField(pathValue, onPathChange, labelText, description, browseButtonText, browseButtonText, placeholder)
}

// A folder path: typed in the field (handed on by Enter or on leaving the field, once), or chosen in a folder dialog opened by the browse button.
@Composable
private fun PathField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    description: String?,
    browseText: String,
    dialogTitle: String,
    placeholder: String,
) {
    Field(endContent = {
        Button(browseText, {
            // The chooser opens at the current value and accepts directories only.
            val chooser = JFileChooser(value).apply {
                fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                this.dialogTitle = dialogTitle
            }
            // A cancelled dialog changes nothing; a chosen path goes straight to onChange without
            // passing through the local text.
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) onChange(chooser.selectedFile.path)
        })
    }) {
        var text by remember(value) { mutableStateOf(value) }
        // Both states reset whenever value changes from outside, so a new external value is never
        // handed back as if it were an edit.
        var handedOn by remember(value) { mutableStateOf(value) }
        val commit = { if (text != handedOn) { handedOn = text; onChange(text) } }
        // The key handler returns false, so Enter still reaches the input after the commit.
        Input(
            text, { text = it },
            Modifier.weight(1f).onFocusChanged { if (!it.isFocused) commit() }
                .onPreviewKeyEvent { if (it.key == Key.Enter && it.type == KeyEventType.KeyDown) commit(); false },
            label = label, placeholder = placeholder, helperText = description
        )
    }
}
