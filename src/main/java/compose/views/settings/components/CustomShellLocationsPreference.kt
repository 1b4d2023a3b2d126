/*
 * Lists the chosen shell-script folders, each with its free space when known and a remove link,
 * then an add link that opens a folder chooser. Every change is handed to setValue as a whole new
 * list.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.LinkButton
import javax.swing.JFileChooser

// The folders that get shell scripts; with none chosen the scripts go to the default folder
@Composable
fun CustomShellLocationsPreference(
    values: List<String>,
    valueDefaultPlaceholder: String,
    setValue: (List<String>) -> Unit,
    availableSpacePerShell: Map<String, Long>?,
    reopenDialogAfterAdd: Boolean,
    tr: (String) -> String,
) {
    Column {
        // With values empty and placeholder P, one row shows P; it has no remove link because P is
        // not in values.
        for (path in values.ifEmpty { listOf(valueDefaultPlaceholder) }) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(path, Modifier.weight(1f))
                availableSpacePerShell?.get(path)?.let { Text(it.formatSize()) }
                // Only real entries can be removed. values - path drops the first entry equal to
                // path.
                if (path in values) {
                    LinkButton(tr("Remove"), { setValue(values - path) })
                }
            }
        }
        LinkButton(tr("Add location"), {
            // chosen collects the picks of one click, so each setValue gets every folder added so
            // far rather than the values captured at composition.
            var chosen = values
            do {
                // Each dialog opens in the folder added last, else in the placeholder path.
                val chooser = JFileChooser(chosen.lastOrNull() ?: valueDefaultPlaceholder)
                chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                val added = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION
                if (added) {
                    chosen = chosen + chooser.selectedFile.path
                    setValue(chosen)
                }
            } while (added && reopenDialogAfterAdd)
        })
    }
}
