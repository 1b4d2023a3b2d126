package compose.components.form

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.Button
import jewel.Input
import javax.swing.JFileChooser

@Composable
fun PathInput(value: String, setValue: (String) -> Unit, label: String, explorerDialogTitle: String, placeholder: String) {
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
    PathField(pathValue, onPathChange, labelText, description, browseButtonText, browseButtonText, placeholder)
}

// A folder path: typed in the field, or chosen in a folder dialog opened by the browse button.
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
            val chooser = JFileChooser(value).apply {
                fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                this.dialogTitle = dialogTitle
            }
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) onChange(chooser.selectedFile.path)
        })
    }) {
        Input(value, onChange, Modifier.weight(1f), label = label, placeholder = placeholder, helperText = description)
    }
}
