/*
 * Keeps older pointer-icon names and an older mouse-event accessor working by forwarding them to
 * PointerIcon's companion values and to awtEventOrNull.
 */
package androidx.compose.ui.input.pointer

import androidx.compose.ui.awt.awtEventOrNull
import java.awt.event.MouseEvent

// Older names of the pointer icons, now on PointerIcon's companion.
object PointerIconDefaults {
    val Default = PointerIcon.Default
    val Text = PointerIcon.Text
}

// Older name of the AWT mouse event behind a pointer event.
val PointerEvent.mouseEvent: MouseEvent?
    get() = awtEventOrNull
