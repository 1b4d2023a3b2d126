/*
 * Builds the header of the online tools column. It gives ColumnHeader the number of online entries
 * in the model, a negated visibility flag, and a title taken from the first lookup-table entry and
 * translated with I18n. An enforced visibility value takes priority over the stored display
 * preference. Because both values are Compose state read inside invoke, the header is redrawn when
 * either one changes.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

internal class OnlineToolsColumnHeader(
    private val model: ModelJson,
    private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
    private val i18n: I18n
) {
    @Composable operator fun invoke() =
        ColumnHeader(
            model.online.size,
            !(enforcedOnlineToolsVisibility.value ?: storage.value.displayOnlineTools)
        ) {
            Text(i18n.tr(keyAndMessage[0]))
        }

    private companion object {
        // Obfuscated string table, decoded in chunks; each chunk's length is the character that precedes it.
        val keyAndMessage: Array<String?> = run {
            val packed = ""
            val table = Array<String?>(2) { "" }
            var count = 0
            var chunkLength = 6
            var offset = -1
            while (true) {
                offset++
                if (packed.isEmpty()) break
                // Each chunk is decoded with key 26 and this companion's masks, and the result
                // fills the next slot of the two-entry table.
                table[count++] = decodeString(26, toXorChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) break
                chunkLength = packed[offset].code
            }
            table
        }

        fun toXorChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x64).toChar()
            }
            return chars
        }

        fun decodeString(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 23
                    1 -> 9
                    2 -> 33
                    3 -> 45
                    4 -> 19
                    5 -> 5
                    else -> 100
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
