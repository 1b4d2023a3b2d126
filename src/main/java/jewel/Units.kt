/*
 * Defines the layout grid as multiples of 8 dp for Int and Double counts, and a 12 sp text style
 * copied from body2, so it keeps every other attribute of body2.
 */
package jewel

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One layout unit is 8 dp: 1.unit = 8.dp, 0.5.unit = 4.dp. (getUnit(n) is the JVM name of n.unit.)
val Int.unit: Dp get() = (this * 8).dp

/**
 * Allows fractional units: 1.5.unit is 12 dp.
 */
val Double.unit: Dp get() = (this * 8).dp

// The small text style of the header bar and banners.
val Typography.body3: TextStyle get() = body2.copy(fontSize = 12.sp)
