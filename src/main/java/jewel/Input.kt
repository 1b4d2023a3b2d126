/*
 * Two single-line outlined text fields. The String version adds an optional label, placeholder and
 * clear button, and a helper line under the field. The TextFieldValue version keeps cursor and
 * selection and has only a label and error state.
 */
package jewel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ContentAlpha
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import jewel.icons.icon.Close
import jewel.icons.Icon as Icons

// Text field with the label, placeholder and helper/error line the forms pass.
@Composable
fun Input(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    labelText: String? = label,
    placeholder: String? = null,
    placeholderText: String? = placeholder,
    inputPlaceholder: String? = placeholderText,
    helperText: String? = null,
    isErrorValue: Boolean = false,
    showTrailingClearButton: Boolean = false,
) {
    // Only labelText and inputPlaceholder are read. label, placeholder and placeholderText matter
    // only as their defaults, so a caller who passes labelText overrides label.
    Column(modifier) {
        // The clear button only calls onValueChange with an empty string, so the owner decides
        // whether the text goes. The button is disabled along with the field.
        OutlinedTextField(
            value, onValueChange, Modifier.fillMaxWidth(), enabled, readOnly,
            label = labelText?.let { { Text(it) } },
            placeholder = inputPlaceholder?.let { { Text(it) } },
            trailingIcon = if (showTrailingClearButton) {
                { IconButton({ onValueChange("") }, enabled = enabled) { Icon(Icons.Close, null, 1.5.unit) } }
            } else null,
            isError = isErrorValue,
            singleLine = true,
        )
        // The helper line shows only when it is given. It uses the error colour when isErrorValue
        // is set, else the surface text colour at medium alpha.
        if (helperText != null) {
            val colors = MaterialTheme.colors
            Text(
                helperText,
                Modifier.padding(start = 2.unit, top = 0.5.unit),
                color = if (isErrorValue) colors.error else colors.onSurface.copy(alpha = ContentAlpha.medium),
                style = MaterialTheme.typography.caption,
            )
        }
    }
}

@Composable
fun Input(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    isErrorValue: Boolean = false,
) {
    // Here the modifier goes on the field itself, since there is no wrapping column.
    OutlinedTextField(
        value, onValueChange, modifier, enabled, readOnly,
        label = label?.let { { Text(it) } },
        isError = isErrorValue,
        singleLine = true,
    )
}
