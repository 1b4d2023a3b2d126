/*
 * Wraps composable content in hover tooltips built on the foundation TooltipArea. TooltipArea and
 * BoxWithHotkey both go through the internal Tooltip, which supplies the shared rounded, raised
 * frame and the half-second delay, so changing that look or timing changes every tooltip at once.
 * BoxWithHotkey also subscribes its hotkey to the same onClick, and its tooltip shows the hotkey
 * label after the text.
 */
package compose.jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.unit
import unnamed.DisposableShortcutSubscription

@Composable
fun TooltipArea(text: String, content: @Composable () -> Unit) {
    // The plain text is wrapped in a Text lambda so it gets the same Tooltip frame as the hotkey
    // form.
    Tooltip({ Text(text) }, content)
}

// Tooltip text followed by the hotkey that does the same.
@Composable
fun HotkeyTooltip(text: String, hotkey: Hotkey) {
    Row {
        // Both texts align by baseline, so the secondary hotkey label sits on the same text line
        // as the main text instead of being centred.
        Text(text, Modifier.alignByBaseline())
        Spacer(Modifier.width(1.unit))
        SecondaryText(hotkey.toString(), Modifier.alignByBaseline())
    }
}

// Content whose action (onClick) also runs on the hotkey while it is shown; the tooltip names the hotkey.
@Composable
fun BoxWithHotkey(hotkey: Hotkey, tooltip: String, onClick: () -> Unit, content: @Composable () -> Unit) {
    DisposableShortcutSubscription(hotkey) {
        // onClick is passed unchanged, so pressing the hotkey and clicking the content run the
        // same action.
        addShortcut(hotkey, onClick)
    }
    Tooltip({ HotkeyTooltip(tooltip, hotkey) }, content)
}

// Shows tooltip in a small raised box while the pointer rests on content.
@Composable
internal fun Tooltip(tooltip: @Composable () -> Unit, content: @Composable () -> Unit) {
    androidx.compose.foundation.TooltipArea(
        tooltip = {
            Surface(shape = RoundedCornerShape(4.dp), elevation = 4.dp) {
                Box(Modifier.padding(1.unit)) { tooltip() }
            }
        },
        delayMillis = 500,
        content = content,
    )
}
