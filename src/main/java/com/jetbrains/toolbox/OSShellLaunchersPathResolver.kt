/*
 * Supplies the default scripts folder under the data folder for when no script location is set.
 */
package com.jetbrains.toolbox

// Where the shell scripts that start the tools go by default
class OSShellLaunchersPathResolver {
    fun resolveShellLinksTargetFolder(): String? = StandardPaths.getAppShellEntriesLocation()
}
