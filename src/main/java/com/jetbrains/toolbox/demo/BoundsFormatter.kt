package com.jetbrains.toolbox.demo

import java.awt.GraphicsConfiguration

internal object BoundsFormatter : (GraphicsConfiguration) -> CharSequence {

    override fun invoke(graphicsConfiguration: GraphicsConfiguration): CharSequence {
        val rectangle = graphicsConfiguration.bounds.toString()
        return rectangle
    }
}
