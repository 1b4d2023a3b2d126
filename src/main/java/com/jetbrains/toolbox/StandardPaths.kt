/*
 * Every path is computed on each call, so the folders follow the property's current value; nothing
 * here creates them, and callers make them when needed.
 */
package com.jetbrains.toolbox

import java.io.File

// Folders of the program's data: the folder that the system property toolbox.data.dir names
// (a temporary folder if it is not set), its tools folder and its shell scripts folder
object StandardPaths {
    fun getDataLocation(): File =
        File(System.getProperty("toolbox.data.dir") ?: File(System.getProperty("java.io.tmpdir"), "toolbox").path)

    fun getAppLocalDataLocation(): String = File(getDataLocation(), "tools").path

    fun getAppShellEntriesLocation(): String = File(getDataLocation(), "scripts").path
}
