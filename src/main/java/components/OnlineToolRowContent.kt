/*
 * Draws the online-tool label in a row with the theme's onError color supplied as
 * LocalContentColor, so the Material Text inside OnlineToolText uses that color by default.
 */
package components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n

@Composable internal fun RowScope.OnlineToolRowContent(i18n: I18n) =
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onError) {
        OnlineToolText(i18n)
    }
