package compose.components.layout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.unit.IntSize

// The content of a CollapsibleSection: a column that can keep itself in view.
interface CollapsibleColumnScope : ColumnScope {
    // Scrolls the section into view when visible is true.
    fun ensureVisible(visible: Boolean)

    // Told when a part of the content changes size; a part that grows is scrolled into view.
    fun onContentSizeChanged(size: IntSize)
}
