/*
 * A material Button with one text label. The modifier goes to the button itself, so it sets the
 * button's size and place.
 */
package compose.views.settings.components

import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun FilledButton(modifier: Modifier = Modifier, label: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier) {
        Text(label)
    }
}
