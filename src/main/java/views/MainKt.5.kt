package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.unit

/**
 * Menu row that shows [text] and, aligned on the same baseline, the [hotkey] that triggers it.
 */
@Composable
fun RowScope.MenuItemWithHotkey(text: String, hotkey: Hotkey) {
    // The weight lets the label fill the spare width, pushing the hotkey to the row's end.
    Text(text, Modifier.alignByBaseline().weight(1f))
    Spacer(Modifier.width(2.unit))
    // Baseline alignment here must match the label's, or the two text styles sit unevenly.
    SecondaryText(hotkey.toString(), Modifier.alignByBaseline())
}
