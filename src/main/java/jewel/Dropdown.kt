/*
 * Builds two menus on one private Menu. Dropdown opens from any anchor content and reports the
 * chosen item's key. Select draws a bordered box with the current text and an arrow, and reports
 * the chosen item's value. Menu owns the open state: a click on the anchor opens it, a dismissal
 * or a choice closes it, and the delimiter item is drawn as a divider.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import jewel.icons.icon.Expand
import jewel.icons.Icon as Icons

// A menu entry: key is handed to Dropdown's onSelect, value to Select's; content is what the menu shows.
class DropdownItem(
    val key: String,
    val value: String = "",
    val content: @Composable RowScope.() -> Unit = { Text(value) },
) {
    companion object {
        // A separator line between entries.
        val delimiter = DropdownItem("")
    }
}

// The anchor content opens a menu of items; the chosen item's key goes to onSelect.
@Composable
fun Dropdown(
    items: List<DropdownItem>,
    onSelect: (String) -> Unit,
    rippleEffect: Indication? = null,
    content: @Composable () -> Unit,
) {
    // Passing no ripple effect gives the composition's current indication, not the absence of one.
    Menu(items, rippleEffect ?: LocalIndication.current, { onSelect(it.key) }, content)
}

// Shows the selected value; the menu lets the user choose another one (its value goes to onSelect).
@Composable
fun Select(items: List<DropdownItem>, selected: String, onSelect: (String) -> Unit) {
    // The box shows selected as given; it is not checked against the items' values.
    Menu(items, LocalIndication.current, { onSelect(it.value) }) {
        Row(
            Modifier
                .border(1.dp, MaterialTheme.colors.onSurface.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                .padding(horizontal = 1.5.unit, vertical = 1.unit),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(selected)
            Spacer(Modifier.width(1.unit))
            androidx.compose.material.Icon(Icons.Expand, null, Modifier.size(2.unit).rotate(90f))
        }
    }
}

@Composable
private fun Menu(items: List<DropdownItem>, indication: Indication?, onChoose: (DropdownItem) -> Unit, anchor: @Composable () -> Unit) {
    // Each call keeps its own open flag, so every dropdown opens on its own.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The interaction source is remembered so that it survives recomposition of the anchor.
        Box(Modifier.clickable(remember { MutableInteractionSource() }, indication) { expanded = true }) {
            anchor()
        }
        // A dismissal only closes the menu; onChoose is not called.
        DropdownMenu(expanded, { expanded = false }) {
            for (item in items) {
                // Compared with ===, so a copy that looks like the delimiter still becomes a menu
                // entry.
                if (item === DropdownItem.delimiter) {
                    Divider()
                } else {
                    DropdownMenuItem({
                        // The flag is cleared before the item is reported, so the menu closes
                        // whatever onChoose does.
                        expanded = false
                        onChoose(item)
                    }, content = item.content)
                }
            }
        }
    }
}
