/*
 * Derives a Compose-observable dark-theme flag from the user's theme setting, using the system's
 * dark state for Auto. Settings updates and native system-theme callbacks both pass through
 * evaluateTheme.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import navigation.Screen

class ThemeManagerImpl(private val settingsManager: SettingsManager) : ThemeManager {
    companion object {
        private var stringTable: Array<String?>? = null

        @JvmStatic
        fun stringTable(table: Array<String?>?) {
            stringTable = table
        }

        @JvmStatic
        fun stringTable(): Array<String?>? = stringTable
    }

    /**
     * Backed by mutableStateOf so Compose readers recompose when it changes, and only this class
     * can write it.
     */
    override var isDarkTheme: Boolean by mutableStateOf(false)
        private set

    init {
        evaluateTheme(settingsManager.settings.value.ui.theme)
        // This is read before the collector launches, so the check below uses the table held at
        // construction.
        val table = stringTable()
        settingsManager.launch {
            settingsManager.settings.collect {
                evaluateTheme(it.ui.theme)
                if (Screen.screenTable() == null) {
                    stringTable(arrayOfNulls(5))
                }
            }
        }
        if (table != null) {
            Screen.screenTable(arrayOfNulls(1))
        }
    }

    /**
     * Starts false, so Auto resolves to light until the native callback reports a dark system.
     */
    private var systemIsDark: Boolean = false

    override val nativeThemeCallback: ThemeCallback = ThemeCallback { systemIsDark ->
        this.systemIsDark = systemIsDark
        // The system value only changes the result when the theme is Auto.
        evaluateTheme(settingsManager.settings.value.ui.theme)
    }

    internal fun evaluateTheme(userSelectedTheme: Theme) {
        isDarkTheme = when (userSelectedTheme) {
            Theme.Light -> false
            Theme.Dark -> true
            Theme.Auto -> systemIsDark
        }
    }
}
