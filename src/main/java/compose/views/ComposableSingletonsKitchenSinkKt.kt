package compose.views

import androidx.compose.foundation.layout.Box
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

// The kitchen sink's shared lambdas; the other singletons of this screen call flowToken() first.
internal object ComposableSingletonsKitchenSinkKt {
    fun flowToken() {}

    // The contents of the tab switch's left and right tabs
    val lambda_25: @Composable () -> Unit = {
        Box(Modifier.testTag("tabLeft")) { ComposableSingletonsKitchenSinkKt18.lambda() }
    }

    val lambda_26: @Composable () -> Unit = {
        Box(Modifier.testTag("tabRight")) { ComposableSingletonsKitchenSinkKt19.lambda() }
    }

    // The snackbar the host shows
    val lambda_27: @Composable (SnackbarData) -> Unit = ComposableSingletonsKitchenSinkKt20.lambda
}
