/*
 * Provides the snackbar composable: each snackbar is drawn as a DismissableSnackbar for its data.
 */
package compose.views

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

internal object KitchenSinkSnackbar {
    @JvmField
    val content: @Composable (SnackbarData) -> Unit =
        { data ->
            DismissableSnackbar(data)
        }
}
