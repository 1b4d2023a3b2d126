/*
 * Shows an anchor and, while showPopup is true, a focusable popup aligned to the anchor's bottom
 * end. Dismissal is only reported through onHelpRequested, so the caller owns the open state and
 * must flip showPopup itself.
 */
package compose.components.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import jewel.unit

// The anchor, and while showPopup the help popup under it; a click outside or Escape calls onHelpRequested to close it.
@Composable
fun ContextHelp(
    showPopup: Boolean,
    onHelpRequested: () -> Unit,
    popupContent: @Composable () -> Unit,
    anchor: @Composable () -> Unit,
) {
    Box {
        anchor()
        if (showPopup) {
            Popup(alignment = Alignment.BottomEnd, onDismissRequest = onHelpRequested, focusable = true) {
                Surface(shape = RoundedCornerShape(4.dp), elevation = 8.dp) {
                    // Width is capped at 50 units so long help text wraps instead of widening the
                    // popup.
                    Box(Modifier.widthIn(max = 50.unit).padding(2.unit)) { popupContent() }
                }
            }
        }
    }
}
