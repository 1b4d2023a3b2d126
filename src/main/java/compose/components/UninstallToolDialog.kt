/*
 * Shows a confirmation dialog for uninstalling or removing a tool, taking its texts through i18n
 * from a table that decodeStrings fills once. Confirming starts the uninstall in a coroutine,
 * records an analytics event and calls onConfirm. Cancelling records the event and calls onCancel.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.Notification
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import kotlinx.coroutines.launch

@Composable
fun UninstallToolDialog(
  uninstallInfo: ToolUninstallInfo? = null,
  onConfirm: () -> Unit,
  onCancel: () -> Unit,
) {
  val applicationManager = LocalApplicationManager.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current

  // With null info the composable emits nothing, so callers show the dialog just by passing
  // non-null info.
  if (uninstallInfo !== null) {
    // The remove flag selects the title, message and confirm texts; the cancel text is shared.
    val title = if (uninstallInfo.remove) {
      i18n.tr(strings[1])
    } else {
      i18n.tr(strings[2])
    }
    val message = if (uninstallInfo.remove) {
      i18n.tr(strings[4], uninstallInfo.name)
    } else {
      i18n.tr(strings[0], uninstallInfo.name)
    }
    val confirmButton = if (uninstallInfo.remove) {
      i18n.tr(strings[8])
    } else {
      i18n.tr(strings[3])
    }
    val cancelButton = i18n.tr(strings[11])

    Dialog(
      title = title,
      message = message,
      okButton = confirmButton,
      cancelButton = cancelButton,
      onOk = {
        applicationManager.launch {
          applicationManager.uninstallApplication(uninstallInfo.applicationType, uninstallInfo.channelId)
        }
        statisticsManager.event(
          counters = Counters.UI.Notifications,
          setting = uninstallInfo.eventGenerator + EventAction.Ok + Notification.ConfirmUninstall
        )
        onConfirm()
      },
      onCancel = {
        statisticsManager.event(
          counters = Counters.UI.Notifications,
          setting = uninstallInfo.eventGenerator + EventAction.Cancel + Notification.ConfirmUninstall
        )
        onCancel()
      },
    )
  }
}

/**
 * The indices used above must stay below the 14 slots allocated here.
 */
private val strings: Array<String> = decodeStrings()

// Splits two encoded blocks into length-prefixed chunks and decodes each chunk.
private fun decodeStrings(): Array<String> {
  val result = Array<String?>(14) { "" }
  var count = 0
  var data = ""
  var length = data.length
  // The first chunk length is fixed; each later one is read from the character just after the
  // previous chunk.
  var chunkLength = 39
  var index = -1
  var key = 49
  var secondBlock = false
  while (true) {
    index++
    if (data.isEmpty()) break
    result[count++] = decodeChunk(key, unmask(data.substring(index, index + chunkLength)))
    index += chunkLength
    if (index < length) {
      chunkLength = data[index].code
      continue
    }
    // When the first block ends, the loop restarts on the second block with its own key and first
    // length, then stops when that block ends.
    if (secondBlock) {
      break
    }
    data = ""
    length = data.length
    chunkLength = 28
    index = -1
    key = 56
    secondBlock = true
  }
  @Suppress("UNCHECKED_CAST")
  return result as Array<String>
}

private fun unmask(text: String): CharArray {
  val chars = text.toCharArray()
  // Only one-character chunks get this extra xor with 3.
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 3).toChar()
  }
  return chars
}

private fun decodeChunk(key: Int, chars: CharArray): String {
  for (position in chars.indices) {
    // Example: with key 49, position 8 gives 8 % 7 = 1, so mask 5, and the char is xored with 49
    // xor 5 = 52.
    val mask = when (position % 7) {
      0 -> 25
      1 -> 5
      2 -> 50
      3 -> 17
      4 -> 99
      5 -> 118
      else -> 3
    }
    chars[position] = (chars[position].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}
