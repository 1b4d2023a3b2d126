/*
 * Builds icon vectors as single filled polygons. Each property passes a name and x,y pairs. shape
 * starts a path at the first point, draws lines through the rest and closes it. The vector is
 * cached by name, so each one is built once.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// Placeholder icons: each one solid shape on a 24x24 viewport, built once.
private val cache = HashMap<String, ImageVector>()

/**
 * The cache is keyed by name only, so a second call with the same name and other points returns
 * the first vector.
 */
private fun shape(name: String, vararg points: Float): ImageVector = cache.getOrPut(name) {
    ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // The material Icon draws these with its tint, which replaces this fill unless the tint is
        // unspecified.
        path(fill = SolidColor(Color(0xFF19191C))) {
            moveTo(points[0], points[1])
            // Points must come as an even count of at least two, with x at i and y at i + 1.
            // Example: Warning passes six floats, giving moveTo(12, 2), lineTo(23, 21), lineTo(1,
            // 21) and close, a triangle.
            for (i in 2 until points.size step 2) lineTo(points[i], points[i + 1])
            close()
        }
    }.build()
}

val Icon.Warning: ImageVector get() = shape("Warning", 12f, 2f, 23f, 21f, 1f, 21f)

val Icon.Close: ImageVector
    get() = shape("Close", 5f, 3f, 12f, 10f, 19f, 3f, 21f, 5f, 14f, 12f, 21f, 19f, 19f, 21f, 12f, 14f, 5f, 21f, 3f, 19f, 10f, 12f, 3f, 5f)

val Icon.Search: ImageVector
    get() = shape("Search", 10f, 2f, 16f, 4f, 18f, 10f, 17f, 14f, 22f, 20f, 20f, 22f, 14f, 17f, 10f, 18f, 4f, 16f, 2f, 10f, 4f, 4f)

val Icon.download: ImageVector get() = shape("download", 10f, 3f, 14f, 3f, 14f, 11f, 19f, 11f, 12f, 19f, 5f, 11f, 10f, 11f)

val Icon.externalLink: ImageVector
    get() = shape("externalLink", 10f, 3f, 21f, 3f, 21f, 14f, 17f, 10f, 8f, 19f, 5f, 16f, 14f, 7f)

val Icon.settings: ImageVector
    get() = shape("settings", 12f, 2f, 15f, 6f, 20f, 5f, 19f, 10f, 22f, 12f, 19f, 14f, 20f, 19f, 15f, 18f, 12f, 22f, 9f, 18f, 4f, 19f, 5f, 14f, 2f, 12f, 5f, 10f, 4f, 5f, 9f, 6f)
