package views

import androidx.compose.foundation.BoxWithTooltip
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.ToolboxWindowListener
import compose.components.decorations.FadeInOut
import compose.navigation.search
import java.awt.event.KeyEvent
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.Close
import jewel.icons.icon.Search
import jewel.unit
import navigation.LocalNavigator
import unnamed.DisposableShortcutSubscription

private var flowState: Int = 0
private lateinit var strings: Array<String>

@Composable
private fun SearchInput(
  value: TextFieldValue,
  placeholder: String,
  onValueChange: (TextFieldValue) -> Unit
) {
  val i18n = LocalI18n.current
  val focusManager = LocalFocusManager.current
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val currentValue by rememberUpdatedState(value)
  val searchInitiated = remember { mutableStateOf(false) }
  val focusRequester = remember { FocusRequester() }
  var isFocused by remember { mutableStateOf(false) }
  val blur: () -> Unit = {
    if (!focusManager.moveFocus(FocusDirection.Previous)) {
      focusManager.moveFocus(FocusDirection.Out)
    }
  }
  // Selects the whole text, and focuses the field if there is text or the caller forces it
  val activate: (Boolean) -> Unit = { force ->
    if (currentValue.text.isNotEmpty() && currentValue.selection.length != currentValue.text.length) {
      onValueChange(
          currentValue.copy(
              selection = TextRange(
                  0, currentValue.text.length
              )
          )
      )
    }
    if (!isFocused) {
      if (currentValue.text.isNotEmpty() || force) {
        focusRequester.requestFocus()
      }
    }
  }
  val windowListener by remember {
    mutableStateOf(ToolboxWindowListener(windowGainedFocus = {
      activate(false)
    }, windowActivated = {
      activate(false)
    }))
  }
  DisposableShortcutSubscription(Unit) {
    addShortcut(search) {
      statisticsManager.event(
          if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
          EventAction.Search + EventGenerator.Keyboard
      )
      activate(true)
    }
  }
  val window = LocalApplicationWindow.current
  DisposableEffect(Unit) {
    // Typing anywhere in the window while the field is unfocused starts a new search
    window.defaultKeyAction[KeyEventType.Unknown] = { event: KeyEvent ->
      if (!isFocused && event.keyChar != KeyEvent.CHAR_UNDEFINED && !event.keyChar.isISOControl()) {
        onValueChange(TextFieldValue(event.keyChar.toString(), TextRange(1)))
        focusRequester.requestFocus()
      }
    }
    window.window?.addWindowListener(windowListener)
    onDispose {
      window.defaultKeyAction.remove(KeyEventType.Unknown)
      window.window?.removeWindowListener(windowListener)
    }
  }
  val colors = TextFieldDefaults.textFieldColors()
  val textColor = colors.textColor(true)
  val placeholderColor = colors.placeholderColor(true)
  val indicatorColor = Color(0xFFBDC1C4)
  val textStyle = MaterialTheme.typography.body2
  Row(
      modifier = Modifier
          .width(128.dp)
          .drawBehind {
            // Underline drawn below the row
            val strokeWidth = 1.dp.value * density
            val y = size.height + strokeWidth * 3
            drawLine(indicatorColor, Offset(0.0f, y), Offset(size.width, y), strokeWidth)
          },
      verticalAlignment = Alignment.CenterVertically
  ) {
    Spacer(modifier = Modifier.width(0.25.unit))
    Icon(Icon.Search, strings[0], 1.5.unit, tint = indicatorColor)
    Spacer(modifier = Modifier.width(0.5.unit))
    Row(
        modifier = Modifier.weight(1.0f),
        horizontalArrangement = Arrangement.End
    ) {
      BasicTextField(
          value = value,
          onValueChange = {
            if (value.text.isEmpty()) {
              if (it.text.isNotEmpty() && !searchInitiated.value) {
                statisticsManager.event(
                    if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
                    EventAction.Search + EventGenerator.Keyboard
                )
                searchInitiated.value = true
              }
            }
            if (value != it) {
              onValueChange(it)
            }
          },
          modifier = Modifier
              .pointerHoverIcon(PointerIconDefaults.Text)
              .onFocusChanged { isFocused = it.isFocused }
              .fillMaxWidth()
              .focusRequester(focusRequester)
              .onPreviewKeyEvent {
                if (it.key == Key.Escape) {
                  if (it.nativeKeyEvent.id == KeyEvent.KEY_PRESSED) {
                    blur()
                    onValueChange(TextFieldValue(""))
                  }
                  true
                } else false
              },
          textStyle = textStyle.copy(color = textColor.value),
          singleLine = true,
          cursorBrush = SolidColor(textColor.value),
          decorationBox = { innerTextField ->
            if (value.text.isEmpty()) {
              Text(
                  placeholder,
                  color = placeholderColor.value,
                  softWrap = false,
                  style = textStyle
              )
            }
            innerTextField()
          }
      )
    }
    Spacer(modifier = Modifier.width(0.5.unit))
    Box(
        modifier = Modifier.size(2.unit),
        contentAlignment = Alignment.Center
    ) {
      FadeInOut(value.text.isNotEmpty()) {
        BoxWithTooltip(
            tooltip = {
              Text(i18n.tr("Clear"))
            }
        ) {
          Box(modifier = Modifier.clickable { onValueChange(TextFieldValue("")) }) {
            Icon(Icon.Close, null, 1.5.unit, tint = indicatorColor)
          }
        }
      }
    }
  }
}
