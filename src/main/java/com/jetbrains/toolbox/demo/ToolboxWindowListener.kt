/*
 * Forwards an AWT window's focus-gained and activated events to the two callbacks given at
 * construction, ignoring the events' details.
 */
package com.jetbrains.toolbox.demo

import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

class ToolboxWindowListener(
    private val windowGainedFocus: () -> Unit,
    private val windowActivated: () -> Unit,
) : WindowAdapter() {
    override fun windowGainedFocus(e: WindowEvent) = windowGainedFocus.invoke()

    override fun windowActivated(e: WindowEvent) = windowActivated.invoke()
}
