/*
 * Describes Ctrl or Cmd shortcuts and declares the ones the app uses. matches() tests a key event
 * against a shortcut, and toString() builds the label shown with it; both switch on the platform
 * in the same way.
 */
package compose.navigation

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.jetbrains.toolbox.OS

// A Ctrl (Cmd on macOS) key combination; toString() is its label in menus and tooltips
class Hotkey(private val key: Key, private val keyName: String) {
    /**
     * Only key-down events count, so a release does not fire a second time; other modifiers are
     * not checked, so Ctrl+Shift+F still matches search off macOS.
     */
    fun matches(event: KeyEvent): Boolean =
        event.type == KeyEventType.KeyDown && event.key == key && (if (OS.isMac()) event.isMetaPressed else event.isCtrlPressed)

    /**
     * For example, search shows as "Ctrl+F" off macOS, and as the ⌘ sign followed by F on macOS.
     */
    override fun toString(): String = (if (OS.isMac()) "\u2318" else "Ctrl+") + keyName
}

/**
 * keyName is only the label; matches() uses key alone, so the two must be kept in step by hand.
 */
val search = Hotkey(Key.F, "F")
val changeTabToTools = Hotkey(Key.One, "1")
val changeTabToProjects = Hotkey(Key.Two, "2")
val checkForUpdates = Hotkey(Key.R, "R")
val navigateToSettings = Hotkey(Key.Comma, ",")
val quitApp = Hotkey(Key.Q, "Q")
val updateToolbox = Hotkey(Key.U, "U")
