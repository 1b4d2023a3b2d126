/*
 * Reacts to a choice picked for an online tool. When the chosen string equals the first entry of
 * the companion's lookup table, it records two statistics events and then asks the caller to start
 * uninstalling; any other string does nothing. The class implements (String) -> Unit, so an
 * instance can be passed wherever a plain choice callback is expected. The lookup table is decoded
 * with the same length-prefixed chunk scheme as the other components, but with its own key and
 * masks.
 */
package components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.ToolUninstallInfo

internal class OnlineToolUninstallHandler(
    private val statisticsManager: StatisticsManager,
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
    private val entry: ApplicationManagerModelLocalEntryModel
) : (String) -> Unit {
    override operator fun invoke(choice: String) {
        if (choice == keyAndMessage[0]) {
            // The events go out in this order: first the popup's remove action, then the tools
            // counter for an online uninstall, both marked as mouse-generated.
            statisticsManager.event(
                Counters.UI.OnlineToolsPopup,
                EventAction.Action + EventGenerator.Mouse + SelectedItem.Remove
            )
            statisticsManager.event(
                Counters.UI.Tools,
                EventAction.Uninstall + EventGenerator.Mouse + EventType.Online
            )
            // The request is built from the feed item's name and application type and the entry's
            // channel id, with true passed positionally as the last argument.
            onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId, true))
        }
    }

    private companion object {
        // Obfuscated string table, decoded in chunks; each chunk's length is the character that precedes it.
        val keyAndMessage: Array<String?> = run {
            val packed = ""
            val table = Array<String?>(2) { "" }
            var count = 0
            var chunkLength = 9
            var offset = -1
            while (true) {
                offset++
                if (packed.isEmpty()) break
                table[count++] = decodeString(73, toXorChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) break
                chunkLength = packed[offset].code
            }
            table
        }

        fun toXorChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                // The companion has its own single-character XOR value, so tables from different
                // classes can't be read with each other's helpers.
                chars[0] = (chars[0].code xor 0x77).toChar()
            }
            return chars
        }

        fun decodeString(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 67
                    1 -> 49
                    2 -> 120
                    3 -> 23
                    4 -> 77
                    5 -> 19
                    else -> 119
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
