/*
 * Exposes whether the dark theme is on, along with the callback for the native theme.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.interop.ThemeCallback

interface ThemeManager {
    val isDarkTheme: Boolean
    val nativeThemeCallback: ThemeCallback
}
