/*
 * Renders a snackbar whose action slot holds an optional text button for the data's action label
 * and a close icon that is always shown. The two are wired to the data's performAction and
 * dismiss.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Row
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import jewel.Icon
import jewel.icons.icon.Close
import jewel.unit
import jewel.icons.Icon as Icons

// A snackbar with its action (if any) and a close button.
@Composable
fun DismissableSnackbar(data: SnackbarData) {
    Snackbar(
        action = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val label = data.actionLabel
                // Without an action label, only the close button appears.
                if (label != null) {
                    // The action label is tinted with the theme's secondary color.
                    TextButton(data::performAction) { Text(label, color = MaterialTheme.colors.secondary) }
                }
                IconButton(data::dismiss) { Icon(Icons.Close, null, 1.5.unit) }
            }
        },
    ) {
        Text(data.message)
    }
}
