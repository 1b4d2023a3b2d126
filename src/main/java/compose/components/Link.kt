/*
 * Renders text links. Link opens an optional URL through the OS integration and then runs an
 * optional callback. LinkButton only runs its callback and can be made inactive. Both go through
 * LinkText for hover, colour and click handling.
 */
package compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.unit
import unnamed.LINK_HOVER_COLOR

// A text link: opens url in the browser (through the OS integration) and/or runs onClick.
@Composable
fun Link(
    text: String,
    url: String? = null,
    onClick: (() -> Unit)? = null,
    inline: Boolean = false,
    underline: Boolean = false,
    style: TextStyle = LocalTextStyle.current,
    fontStyle: TextStyle = style,
) {
    val osIntegration = LocalOsIntegration.current
    // Link is always active; only fontStyle reaches the text, and style serves just as fontStyle's
    // default.
    LinkText(text, true, inline, underline, fontStyle) {
        // The browser opens before onClick runs; with neither a URL nor a callback, a click does
        // nothing.
        if (url != null) osIntegration.openInBrowser(url)
        onClick?.invoke()
    }
}

// A link-looking button; an inactive one is greyed and ignores clicks.
@Composable
fun LinkButton(text: String, onClick: () -> Unit, active: Boolean = true, inline: Boolean = false) {
    LinkText(text, active, inline, false, LocalTextStyle.current, onClick)
}

@Composable
private fun LinkText(text: String, active: Boolean, inline: Boolean, underline: Boolean, style: TextStyle, onClick: () -> Unit) {
    // One remembered interaction source feeds both hoverable and clickable, so the hover state and
    // clicks come from the same pointer events.
    val interactions = remember { MutableInteractionSource() }
    val hovered by interactions.collectIsHoveredAsState()
    val colors = MaterialTheme.colors
    // on a dark background (light content colour) the link takes a light blue that stays readable
    val linkColor = if (LocalContentColor.current.luminance() > 0.5f) Color(0xFF8AB4F8) else colors.primary
    Text(
        text,
        Modifier
            .hoverable(interactions, active)
            .pointerHoverIcon(if (active) PointerIcon.Hand else PointerIcon.Default)
            .clickable(interactions, null, active, onClick = onClick)
            .then(if (inline) Modifier else Modifier.padding(vertical = 0.25.unit)),
        color = when {
            !active -> colors.onSurface.copy(alpha = ContentAlpha.disabled)
            hovered -> LINK_HOVER_COLOR.current
            else -> linkColor
        },
        textDecoration = if (underline || hovered) TextDecoration.Underline else null,
        style = style,
    )
}
