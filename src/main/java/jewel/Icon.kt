/*
 * Two wrappers over the material Icon. The first draws an icon centred in a box that may be larger
 * than the icon, so icons of different sizes can line up. The second is a clickable circle of the
 * given size with the icon centred in it.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

// An icon of the given size, centred in a box of boxSize.
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    size: Dp,
    boxSize: Dp = size,
    tint: Color = LocalContentColor.current,
) {
    // Example: size 12 dp with boxSize 16 dp leaves 2 dp on every side. boxSize defaults to size,
    // which leaves no margin.
    Box(Modifier.size(boxSize), contentAlignment = Alignment.Center) {
        androidx.compose.material.Icon(imageVector, contentDescription, Modifier.size(size), tint)
    }
}

@Composable
fun IconButton(
    imageVector: ImageVector,
    iconSize: Dp,
    size: Dp,
    contentDescription: String?,
    onClick: () -> Unit,
    color: Color,
) {
    // The clip comes before clickable, so the click area and ripple are round.
    Box(Modifier.size(size).clip(CircleShape).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        androidx.compose.material.Icon(imageVector, contentDescription, Modifier.size(iconSize), color)
    }
}
