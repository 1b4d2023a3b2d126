/*
 * Collects small visual helpers: an animated show/hide wrapper, dimmed secondary text, and a
 * modifier that moves focus to a clicked area. Every animation uses the 200 ms tween from
 * defaultTween.
 */
package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize

/**
 * Generic so that one duration can animate any value type; each call builds a new spec.
 */
fun <T> defaultTween(): TweenSpec<T> = tween(200)

// Shows and hides its content with a fade and a vertical expand/shrink.
@Composable
fun FadeInOut(
    visible: Boolean,
    onSizeChanged: (IntSize) -> Unit = {},
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    AnimatedVisibility(
        visible,
        Modifier.onSizeChanged(onSizeChanged),
        enter = fadeIn(defaultTween()) + expandVertically(defaultTween()),
        exit = fadeOut(defaultTween()) + shrinkVertically(defaultTween()),
        content = content,
    )
}

@Composable
fun SecondaryText(text: String, modifier: Modifier = Modifier) {
    // Uses the current content colour at medium alpha with body2 text, for lines of lesser
    // importance.
    Text(text, modifier, color = LocalContentColor.current.copy(alpha = ContentAlpha.medium), style = MaterialTheme.typography.body2)
}

// A click on the area (outside any control) takes the focus away from the text fields.
fun Modifier.focusableOnClick(): Modifier = composed {
    // The requester is remembered so it survives recomposition, and composed gives each place that
    // uses the modifier its own requester.
    val focusRequester = remember { FocusRequester() }
    focusRequester(focusRequester)
        .focusable()
        .pointerInput(Unit) { detectTapGestures { focusRequester.requestFocus() } }
}
