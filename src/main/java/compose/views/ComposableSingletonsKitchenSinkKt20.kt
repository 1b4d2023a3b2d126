package compose.views

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

internal object ComposableSingletonsKitchenSinkKt20 {
    @JvmField
    val lambda: @Composable (SnackbarData) -> Unit =
        { data ->
            DismissableSnackbar(data)
        }
}
