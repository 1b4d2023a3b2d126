/*
 * Renders a checkbox preference row. The whole row is toggleable, so a click anywhere on it calls
 * setValue with the flipped value, and an optional tooltip wraps the row.
 */
package compose.components.form

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import compose.jewel.Tooltip
import jewel.unit

/**
 * Convenience overload that takes the tooltip as plain text and wraps it in a Text composable.
 */
@Composable
fun BooleanPreference(title: String, tooltip: String, checked: Boolean, setValue: (Boolean) -> Unit) {
    BooleanPreference(title, checked, setValue) { Text(tooltip) }
}

// A checkbox with its title; the tooltip shows while the pointer rests on it.
@Composable
fun BooleanPreference(
    title: String,
    checked: Boolean,
    setValue: (Boolean) -> Unit,
    tooltip: (@Composable () -> Unit)? = null,
) {
    val row = @Composable {
        Row(
            Modifier.toggleable(checked, role = Role.Checkbox, onValueChange = setValue).padding(vertical = 0.5.unit),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox has no handler of its own, so clicks reach the row's toggleable
            // modifier and are handled only once.
            Checkbox(checked, null)
            Text(title, Modifier.padding(start = 1.unit))
        }
    }
    if (tooltip != null) Tooltip(tooltip, row) else row()
}
