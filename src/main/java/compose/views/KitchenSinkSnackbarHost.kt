/*
 * Hosts snackbars for the given SnackbarHostState and draws each one with the shared snackbar
 * lambda from KitchenSinkShared.
 */
package compose.views

import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

internal object KitchenSinkSnackbarHost {
    @JvmField
    val content: @Composable (SnackbarHostState) -> Unit =
        { state ->
            KitchenSinkShared.flowToken()
            SnackbarHost(state, snackbar = KitchenSinkShared.snackbar)
        }
}
