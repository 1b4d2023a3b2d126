/*
 * Adds a click handler that ignores secondary clicks. A pointer-input loop stores the AWT event
 * behind each pointer event in remembered state. The clickable callback then reads the most recent
 * stored event and decides whether to call onClick.
 */
package compose.components.decorations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.mouseEvent
import androidx.compose.ui.input.pointer.pointerInput

import java.awt.event.MouseEvent

@Composable
fun Modifier.mouseClickable(
    onClick: () -> Unit,
): Modifier = composed {
    // Stays null until a pointer event has been seen, and in that case the click handler calls
    // onClick without any check.
    var lastEvent by remember { mutableStateOf<MouseEvent?>(null) }
    // Remembers the AWT event behind the latest pointer event so the click handler can inspect it
    val modifier = pointerInput(Unit) {
        // Each gesture pass records only its first pointer event, then the loop starts again and
        // waits for the next one.
        forEachGesture {
            awaitPointerEventScope {
                val pointerEvent = awaitPointerEvent()
                lastEvent = pointerEvent.mouseEvent
            }
        }
    }
    return@composed modifier.clickable(
        onClick = {
            val currentEvent = lastEvent
            if (currentEvent == null) {
                onClick()
                return@clickable
            }
            // Secondary clicks (right button or Ctrl + left button) do not trigger the callback
            val isRightButton =
                currentEvent.button == MouseEvent.BUTTON3 ||
                        (currentEvent.button == MouseEvent.BUTTON1 && currentEvent.isControlDown)
            if (!isRightButton) {
                onClick()
                return@clickable
            }
        },
    )
}
