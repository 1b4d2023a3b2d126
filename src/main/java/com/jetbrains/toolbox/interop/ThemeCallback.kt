/*
 * A fun interface, so a lambda taking isDark can serve as one.
 */
package com.jetbrains.toolbox.interop

// Told by the OS whether its theme is dark
fun interface ThemeCallback {
    fun onThemeChanged(isDark: Boolean)
}
