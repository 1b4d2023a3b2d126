/*
 * Detects macOS from the os.name property; without that property the answer is false.
 */
package com.jetbrains.toolbox

object OS {
    fun isMac(): Boolean = System.getProperty("os.name").orEmpty().startsWith("Mac")
}
