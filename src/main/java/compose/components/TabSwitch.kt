/*
 * Builds a two-tab switcher: a header row of tab titles with optional trailing content, a divider,
 * and then the body of whichever item position selects. The caller owns the state: a click only
 * calls onPositionChange, and the switch redraws when the caller passes a new position. TabTitle
 * draws each title with its selection underline, optional badge and optional tooltip.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.jewel.Tooltip
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

/**
 * Names which of the two tabs is shown.
 */
enum class POSITIONS { LEFT, RIGHT }

/**
 * App-level padding offered for tab content; TabSwitch itself applies whatever contentPadding each
 * item carries.
 */
val defaultTabSwitchContentPadding = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING)

// Two tabs in a header row (followed by trailingContent), and below it the content of the tab at position.
// A click on a tab reports (its position, EventGenerator.Mouse); the caller moves position.
@Composable
fun TabSwitch(
    left: TabSwitchItem,
    right: TabSwitchItem,
    onPositionChange: (POSITIONS, EventGenerator) -> Unit,
    modifier: Modifier = Modifier,
    position: POSITIONS = POSITIONS.LEFT,
    headerPadding: Dp = APP_HORIZONTAL_PADDING,
    headerElevation: Float = 0f,
    trailingContent: (@Composable RowScope.() -> Unit)? = null,
) {
    Column(modifier) {
        // shadow comes before padding, so the elevation is drawn around the full-width row rather
        // than the padded inner area; an elevation of 0 draws no shadow.
        Row(
            Modifier.fillMaxWidth().shadow(headerElevation.dp).padding(horizontal = headerPadding),
            horizontalArrangement = Arrangement.spacedBy(1.unit),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TabTitle(left, position == POSITIONS.LEFT) { onPositionChange(POSITIONS.LEFT, EventGenerator.Mouse) }
            TabTitle(right, position == POSITIONS.RIGHT) { onPositionChange(POSITIONS.RIGHT, EventGenerator.Mouse) }
            if (trailingContent != null) {
                // The weighted spacer takes up the leftover width, which pushes trailingContent to
                // the right end of the header.
                Spacer(Modifier.weight(1f))
                trailingContent()
            }
        }
        Divider()
        // Only the selected item's content is composed; the other tab's content leaves composition
        // while it is hidden.
        val item = if (position == POSITIONS.LEFT) left else right
        // a scrollable tab fills the rest of the height and scrolls inside; the other one takes its own height
        Box(item.modifier.then(if (item.scrollable) Modifier.weight(1f) else Modifier).padding(item.contentPadding)) {
            item.content()
        }
    }
}

@Composable
private fun TabTitle(item: TabSwitchItem, selected: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colors
    // The title is built as a lambda so it can be either passed to Tooltip or called directly
    // below.
    val title = @Composable {
        // the selected tab is underlined in the primary colour
        Row(
            Modifier
                .clickable(item.enabled && !selected, role = Role.Tab, onClick = onClick)
                .drawBehind { if (selected) drawRect(colors.primary, Offset(0f, size.height - 2.dp.toPx()), Size(size.width, 2.dp.toPx())) }
                .padding(1.unit),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                item.title,
                color = if (selected) colors.primary else LocalContentColor.current.copy(
                    alpha = if (item.enabled) ContentAlpha.medium else ContentAlpha.disabled
                ),
                fontWeight = if (selected) FontWeight.Bold else null,
            )
            // The badge appears only when the item has one, as caption text on a
            // secondary-coloured pill placed half a unit after the title.
            if (item.badge != null) {
                Spacer(Modifier.width(0.5.unit))
                Text(
                    item.badge,
                    Modifier.background(colors.secondary, CircleShape).padding(horizontal = 0.75.unit),
                    color = colors.onSecondary,
                    style = MaterialTheme.typography.caption,
                )
            }
        }
    }
    if (item.tooltip != null) Tooltip(item.tooltip, title) else title()
}
