/*
 * Describes what a window offers to screens: its Compose window if there is one, fallback key
 * handlers for each event type, and paired calls that add and remove hotkeys.
 */
package compose

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEventType
import compose.navigation.Hotkey
import java.awt.event.KeyEvent

interface ApplicationWindow {
    val window: ComposeWindow?

    // Runs for a key event of that type that nothing in the window consumed
    val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Unit>

    // Returns the handle that removeShortcut takes
    fun addShortcut(hotkey: Hotkey, action: () -> Unit): Any

    fun removeShortcut(shortcut: Any)
}
