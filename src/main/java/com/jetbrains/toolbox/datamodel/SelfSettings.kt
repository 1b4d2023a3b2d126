/*
 * Groups the settings into proxy, shell scripts, tool updates and UI, each with defaults, so
 * SelfSettings() is the complete default.
 */
package com.jetbrains.toolbox.datamodel

// The program's settings, stored as JSON; every field has a default so a partial file loads
data class SelfSettings(
    val proxy: Proxy = Proxy(),
    val shellScripts: ShellScripts = ShellScripts(),
    val tools: Tools = Tools(),
    val ui: Ui = Ui(),
    val install_location: String? = null,
    val channelHistory: Int = 1,
) {
    data class Proxy(val host: String = "", val port: Int = 0, val auth: Auth = Auth())

    data class Auth(val username: String = "", val password: String = "")

    data class ShellScripts(val enabled: Boolean = false, val location: String? = null, val paths: List<String> = emptyList())

    data class Tools(val updateAllAutomatically: Boolean = true, val restartDockWhenUpdated: Boolean = false)

    /**
     * With windowMode false, Show hides the window when it loses focus wherever a tray is
     * supported.
     */
    data class Ui(val theme: Theme = Theme.Auto, val windowMode: Boolean = false)
}
