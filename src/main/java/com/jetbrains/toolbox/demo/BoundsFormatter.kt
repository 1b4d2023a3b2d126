/*
 * Formats a graphics configuration as its device bounds rectangle's standard AWT string.
 */
package com.jetbrains.toolbox.demo

import java.awt.GraphicsConfiguration

internal object BoundsFormatter : (GraphicsConfiguration) -> CharSequence {

    override fun invoke(graphicsConfiguration: GraphicsConfiguration): CharSequence {
        return graphicsConfiguration.bounds.toString()
    }
}
