/*
 * Keyboard handling for a focusable element: a remembered requester asks for focus once after
 * composition. A preview key listener sees key presses before the element's children do and acts
 * on Enter and Escape.
 */
package compose.components.decorations

import androidx.compose.foundation.focusable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import java.awt.event.KeyEvent

/**
 * Adds keyboard capabilities to components. The component requests focus when first composed,
 * and pressing Enter or Escape releases focus and calls [onEnter] or [onEscape].
 * A key is only consumed when its callback is set.
 */
fun Modifier.keyboardActions(
    onEnter: (() -> Unit)? = null,
    onEscape: (() -> Unit)? = null,
    enabled: Boolean = true
) = composed {
    val focusRequester = remember { FocusRequester() }

    // LaunchedEffect(Unit) runs once each time the element enters composition, after the requester
    // modifier is attached, so requestFocus has a target.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    this
        .focusRequester(focusRequester)
        .focusable(enabled)
        .onPreviewKeyEvent { event ->
            // Check action type first before accessing keyCode
            when ((event.nativeKeyEvent as KeyEvent).id) {
                // Only KEY_PRESSED is handled; key releases and typed events return false and pass
                // on.
                KeyEvent.KEY_PRESSED -> {
                    when((event.nativeKeyEvent as KeyEvent).keyCode) {
                        Key.Enter.nativeKeyCode -> {
                            if (onEnter != null) {
                                // freeFocus runs before the callback, so any focus capture is
                                // released by the time onEnter acts.
                                focusRequester.freeFocus()
                                onEnter.invoke()
                                // Returning true consumes the press so it goes no further;
                                // returning false lets it continue.
                                true
                            } else false
                        }
                        Key.Escape.nativeKeyCode -> {
                            if (onEscape != null) {
                                focusRequester.freeFocus()
                                onEscape.invoke()
                                true
                            } else false
                        }
                        else -> false
                    }
                }
                else -> false
            }
        }
}
