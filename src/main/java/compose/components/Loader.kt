/*
 * Shows a small circular spinner, a one-unit gap, and then content drawn with the given text
 * style.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import jewel.unit

// A small spinner followed by its text.
@Composable
fun Loader(
    text: String = "",
    textStyle: TextStyle = MaterialTheme.typography.body2,
    content: @Composable () -> Unit = { Text(text) },
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(2.unit), strokeWidth = 2.dp)
        Spacer(Modifier.width(1.unit))
        // ProvideTextStyle applies textStyle to any Text inside content, so a custom content
        // lambda gets it too, not only the default that shows text.
        ProvideTextStyle(textStyle, content)
    }
}
