/*
 * Lays out a screen body as a padded column that fills the available space and can scroll. Also
 * provides a spacer that sets how far the header sits below the top.
 */
package components.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jewel.unit

/**
 * The default padding in jewel units when the caller gives none: 3 units at the sides and 2 at the
 * top and bottom.
 */
val defaultViewContentPaddings = PaddingValues(horizontal = 3.unit, vertical = 2.unit)

// A screen's body: its content in a column, scrolled when it does not fit.
@Composable
fun View(
    scrollable: Boolean = true,
    paddings: PaddingValues = defaultViewContentPaddings,
    content: @Composable ColumnScope.() -> Unit,
) {
    // verticalScroll comes before padding in the chain, so the padding scrolls with the content
    // instead of staying fixed at the edges.
    val modifier = if (scrollable) Modifier.fillMaxSize().verticalScroll(rememberScrollState()) else Modifier.fillMaxSize()
    Column(modifier.padding(paddings), content = content)
}

// In window mode the header starts right under the window's own title bar; otherwise it leaves a little room.
@Composable
fun ViewTopSpacer(windowMode: Boolean) {
    Spacer(Modifier.height(if (windowMode) 0.dp else 1.unit))
}
