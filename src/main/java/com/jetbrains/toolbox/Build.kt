/*
 * Holds the running version that UpdateManager compares with the update server's builds.
 */
package com.jetbrains.toolbox

// The program's own version, as the self-update feed names it
object Build {
    const val version = "1.0.0"
}
