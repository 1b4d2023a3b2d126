/*
 * Wraps OutlinedButton in three looks. It is outlined by default, filled with button colours and
 * no border when primary, and drawn with a thicker border in the secondary colour when focused.
 */
package jewel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun Button(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    primary: Boolean = false,
    compact: Boolean = false,
    focused: Boolean = false,
) {
    val colors = MaterialTheme.colors
    OutlinedButton(
        onClick = onClick,
        modifier = if (compact) Modifier.defaultMinSize(minHeight = 3.unit) else Modifier,
        enabled = enabled,
        border = when {
            // Focus is checked first: a focused primary button keeps the filled colours but gets
            // the focus border.
            focused -> BorderStroke(2.dp, colors.secondary)
            primary -> null
            else -> ButtonDefaults.outlinedBorder
        },
        colors = if (primary) ButtonDefaults.buttonColors() else ButtonDefaults.outlinedButtonColors(),
        contentPadding = if (compact) PaddingValues(horizontal = 1.unit, vertical = 0.dp) else ButtonDefaults.ContentPadding,
    ) {
        Text(text)
    }
}
