/*
 * Builds an expandable section with a clickable header and animated content, and gives the content
 * a scope that can scroll the section into view. The outer column registers a
 * BringIntoViewRequester. SectionScope shares that requester and a composition coroutine scope, so
 * content can ask for scrolling directly through ensureVisible or indirectly by reporting a height
 * that has grown.
 */
package compose.components.form

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.IntSize
import compose.components.layout.CollapsibleColumnScope
import jewel.Icon
import jewel.icons.icon.Expand
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import jewel.icons.Icon as Icons

// A titled section whose content shows while expanded; a click on the title calls onClick.
@Composable
fun CollapsibleSection(
    title: String,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable CollapsibleColumnScope.() -> Unit,
) {
    val requester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    Column(modifier.bringIntoViewRequester(requester)) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 1.unit),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The expand icon turns a quarter turn while the section is expanded.
            Row(Modifier.rotate(if (expanded) 90f else 0f)) { Icon(Icons.Expand, null, 2.unit) }
            Spacer(Modifier.width(1.unit))
            Text(title, style = MaterialTheme.typography.h6)
        }
        AnimatedVisibility(expanded) {
            Column(Modifier.padding(start = 3.unit, bottom = 1.unit)) {
                // The scope is remembered so lastHeight survives recompositions of the content. It
                // is created afresh each time the animated content leaves composition and comes
                // back.
                remember { SectionScope(this, requester, coroutineScope) }.content()
            }
        }
    }
}

private class SectionScope(
    column: ColumnScope,
    private val requester: BringIntoViewRequester,
    private val coroutineScope: CoroutineScope,
) : CollapsibleColumnScope, ColumnScope by column {
    /**
     * -1 means no size has been seen yet, so the first size report never scrolls.
     */
    private var lastHeight = -1

    override fun ensureVisible(visible: Boolean) {
        // Runs the suspending scroll request in the composition's scope; false does nothing.
        if (visible) coroutineScope.launch { requester.bringIntoView() }
    }

    override fun onContentSizeChanged(size: IntSize) {
        // Scrolls only when a known height has grown. From 100 to 140 it scrolls; from -1 to 140,
        // from 140 to 140 or from 140 to 100 it does not.
        if (lastHeight in 0 until size.height) ensureVisible(true)
        lastHeight = size.height
    }
}
