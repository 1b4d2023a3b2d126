/*
 * Draws a circular progress indicator 3 units (24 dp) across.
 */
package jewel

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Determinate (progress 0..1) or, without progress, indeterminate.
@Composable
fun ProgressIndicator(progress: Float? = null) {
    if (progress != null) {
        // progress is passed to the material indicator as it is; no clamping is done here.
        CircularProgressIndicator(progress, Modifier.size(3.unit))
    } else {
        CircularProgressIndicator(Modifier.size(3.unit))
    }
}
