/*
 * Shows text in the theme's subtitle2 typography.
 */
package jewel

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun Label(text: String) {
    Text(text, style = MaterialTheme.typography.subtitle2)
}
