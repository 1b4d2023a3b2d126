/*
 * Layout spacings, the header colour, two theme colours and the issue-report address shared by the
 * UI. The colours are static composition locals, so screens read them through .current and a
 * provider can override them for one subtree.
 */
package unnamed

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import jewel.unit

val APP_HORIZONTAL_PADDING = 2.unit

val APP_VERTICAL_PADDING = 1.unit

// Background of the header bar (its text is white).
val HEADER_BACKGROUND = Color(0xFF27282C)

// Mid-tone colours that stay readable on light and on dark backgrounds.
val WARNING_TEXT_COLOR: ProvidableCompositionLocal<Color> = staticCompositionLocalOf { Color(0xFFD9822B) }

val LINK_HOVER_COLOR: ProvidableCompositionLocal<Color> = staticCompositionLocalOf { Color(0xFF3D8FE8) }

// Opened by the settings' "report an issue" link; read from a system property so it can point anywhere.
val REPORT_ISSUE_URL: String = System.getProperty("toolbox.issues.url", "about:blank")
