/*
 * Contract for moving between screens and main-page tabs, with the previous screen exposed for
 * going back.
 */
package compose.navigation

import com.jetbrains.toolbox.Tab
import navigation.Screen

interface Navigator {
    val mainPageTab: Tab
    val previousScreen: Screen?

    fun navigate(screen: Screen)
    fun back()
    fun refresh()
    fun changeTab(tab: Tab)
}
