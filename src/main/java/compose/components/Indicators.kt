/*
 * Draws two small indicators: a three-dot menu glyph in the current content colour, and a filled
 * circle in the theme's secondary colour.
 */
package compose.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import jewel.unit

// Three dots that open an item's menu; name describes it.
@Composable
fun MoreIcon(name: String) {
    val color = LocalContentColor.current
    Canvas(Modifier.size(3.unit).semantics { contentDescription = name }) {
        // The dots sit on the vertical centre line, at the middle and a quarter of the height
        // above and below it, each with radius minDimension/12; in a 24px square that means radius
        // 2 at y = 6, 12 and 18.
        for (i in -1..1) drawCircle(color, size.minDimension / 12, Offset(size.width / 2, size.height / 2 + i * size.height / 4))
    }
}

// A dot marking something new.
@Composable
fun NewIndicator() {
    Box(Modifier.size(1.unit).background(MaterialTheme.colors.secondary, CircleShape))
}
