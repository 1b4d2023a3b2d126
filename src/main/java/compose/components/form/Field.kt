/*
 * Provides layout pieces for form rows: a full-width row holding the caller's controls plus
 * optional trailing content, a padded label line, and a muted secondary-text style.
 */
package compose.components.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.unit

// A form row: the field's controls (startContent), then endContent beside them.
@Composable
fun Field(
    modifier: Modifier = Modifier,
    endContent: (@Composable () -> Unit)? = null,
    startContent: @Composable RowScope.() -> Unit,
) {
    Row(modifier.fillMaxWidth().padding(vertical = 0.5.unit), verticalAlignment = Alignment.CenterVertically) {
        startContent()
        // Without endContent no spacer is added, so the controls end flush with the row.
        if (endContent != null) {
            Spacer(Modifier.width(1.unit))
            endContent()
        }
    }
}

// The label line above a form field.
@Composable
fun LabelEntry(label: @Composable () -> Unit) {
    // More space above than below keeps the label visually grouped with the field that follows it.
    Box(Modifier.padding(top = 1.unit, bottom = 0.5.unit)) { label() }
}

// A line of secondary text beside or under a form field.
@Composable
fun DescriptionEntry(content: @Composable () -> Unit) {
    // Keeps the inherited content color but lowers its alpha to the medium emphasis level, then
    // applies the body2 text style to the content.
    CompositionLocalProvider(LocalContentColor provides LocalContentColor.current.copy(alpha = ContentAlpha.medium)) {
        ProvideTextStyle(MaterialTheme.typography.body2, content)
    }
}
