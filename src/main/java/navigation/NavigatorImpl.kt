/*
 * Keeps the navigation history as a Compose state list whose last entry is the screen shown, so
 * code that reads currentScreen or previousScreen recomposes when it changes.
 */
package navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.Tab
import compose.navigation.Navigator

// Screens stack on top of Main; back pops one, navigating to Main clears the stack
class NavigatorImpl : Navigator {
    /**
     * Main is always at the bottom: back never removes it, and navigating to Main cuts the list
     * back to it.
     */
    private val screens = mutableStateListOf<Screen>(Screen.Main)

    val currentScreen: Screen get() = screens.last()

    // Bumped by refresh() so that the current screen is composed anew
    var generation by mutableStateOf(0)
        private set

    override var mainPageTab by mutableStateOf(Tab.Tools)
        private set

    /**
     * This is null when only Main is on the stack.
     */
    override val previousScreen: Screen? get() = screens.getOrNull(screens.size - 2)

    override fun navigate(screen: Screen) {
        when {
            // Removing from index 1 to the end keeps only Main.
            screen == Screen.Main -> screens.removeRange(1, screens.size)
            // Going to the screen already shown, with the same id and class, does nothing, so a
            // double click adds one entry.
            screen.id == currentScreen.id && screen::class == currentScreen::class -> return
            // A screen one cannot go back from (a modal action, the agreement) gives way to the next one
            !currentScreen.canGoBack -> screens[screens.size - 1] = screen
            else -> screens += screen
        }
    }

    override fun back() {
        // With only Main on the stack, back does nothing.
        if (screens.size > 1) screens.removeAt(screens.lastIndex)
    }

    override fun refresh() {
        // Changing generation tells readers keyed on it to rebuild the current screen; the stack
        // is not touched.
        generation++
    }

    override fun changeTab(tab: Tab) {
        mainPageTab = tab
    }
}
