/*
 * Lists radio items in a column. The whole row is the click target, with radio semantics, and a
 * click reports the item's value. An item counts as selected when its value equals selected, so
 * two items with the same value would both show selected.
 */
package jewel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.semantics.Role
import compose.components.decorations.SecondaryText

// One choice of a RadioButtonGroup: value identifies it, text (in color) and description describe it.
class RadioItem(
    val value: String,
    val description: String,
    val text: String,
    val color: Color = Color.Unspecified,
    val enabled: Boolean = true,
)

@Composable
fun RadioButtonGroup(items: List<RadioItem>, selected: String, onSelect: (String) -> Unit) {
    Column {
        for (item in items) {
            Row(
                Modifier.selectable(item.value == selected, item.enabled, Role.RadioButton) { onSelect(item.value) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The radio gets no click handler of its own, so clicks are handled only by the
                // row's selectable.
                RadioButton(item.value == selected, null, enabled = item.enabled)
                Column {
                    // An unspecified item colour falls back to the current content colour; a
                    // disabled item shows it at the disabled alpha.
                    val color = item.color.takeOrElse { LocalContentColor.current }
                    Text(item.text, color = if (item.enabled) color else color.copy(alpha = ContentAlpha.disabled))
                    // An empty description draws no secondary line.
                    if (item.description.isNotEmpty()) SecondaryText(item.description)
                }
            }
        }
    }
}
