/*
 * Registers shortcuts on a window and keeps each returned handle in a list the caller owns, so
 * that they can be removed later.
 */
package unnamed

import compose.ApplicationWindow
import compose.navigation.Hotkey

// Collects the shortcuts a DisposableShortcutSubscription adds, so that they are removed on dispose
class ShortcutSubscriptionScope(private val shortcuts: MutableList<Any>, private val window: ApplicationWindow) {
    fun addShortcut(hotkey: Hotkey, action: () -> Unit) {
        shortcuts += window.addShortcut(hotkey, action)
    }
}
