/*
 * Holds lambdas shared across the kitchen sink. The left and right tab contents are each wrapped
 * in a Box tagged "tabLeft" or "tabRight" for tests, and the snackbar lambda is taken from
 * KitchenSinkSnackbar. flowToken's body is empty.
 */
package compose.views

import androidx.compose.foundation.layout.Box
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

// The kitchen sink's shared lambdas; the other singletons of this screen call flowToken() first.
internal object KitchenSinkShared {
    fun flowToken() {}

    // The contents of the tab switch's left and right tabs
    val leftTabContent: @Composable () -> Unit = {
        Box(Modifier.testTag("tabLeft")) { KitchenSinkLeftTab.content() }
    }

    val rightTabContent: @Composable () -> Unit = {
        Box(Modifier.testTag("tabRight")) { KitchenSinkRightTab.content() }
    }

    // The snackbar the host shows
    val snackbar: @Composable (SnackbarData) -> Unit = KitchenSinkSnackbar.content
}
