package compose.views

import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

internal object ComposableSingletonsKitchenSinkKt21 {
    @JvmField
    val lambda: @Composable (SnackbarHostState) -> Unit =
        { state ->
            ComposableSingletonsKitchenSinkKt.flowToken()
            SnackbarHost(state, snackbar = ComposableSingletonsKitchenSinkKt.lambda_27)
        }
}
