/*
 * Shows a box bound to the updateToolbox hotkey. Its label is a translated string built from a
 * three-entry table, and its body is a LinkButtonContent that shares the same click handler and
 * update info. The companion fills the table once, when the class initialises. readTable walks the
 * chunks, unmask changes single-character chunks, and decode applies a position-cycled XOR key.
 */
package views

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra

import compose.jewel.BoxWithHotkey
import compose.navigation.updateToolbox

import org.xnap.commons.i18n.I18n

class HotkeyBoxContent(
    private val i18n: I18n,
    private val onClick: () -> Unit,
    private val selfUpdates: UpdateInfo,
) : @Composable () -> Unit {
    private companion object {
        private val strings: Array<String> = loadStrings()

        @Suppress("UNCHECKED_CAST")
        private fun loadStrings(): Array<String> {
            // Every slot starts with a non-null string, so slots that readTable never reaches
            // still satisfy the unchecked cast below.
            val result = Array<String?>(3) { "" }
            readTable("", 11, 120, result, 0)
            return result as Array<String>
        }

        // The table holds length-prefixed chunks; each chunk is decoded into one entry
        private fun readTable(table: String, firstLength: Int, seed: Int, into: Array<String?>, start: Int): Int {
            var count = start
            var chunkLength = firstLength
            // The offset starts one below zero because each pass increments it first. That same
            // increment also skips the length character that comes before every later chunk.
            var offset = -1
            while (true) {
                offset++
                if (table.isEmpty()) return count
                into[count++] = decode(seed, unmask(table.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= table.length) {
                    return count
                }
                // The character right after a chunk holds the next chunk's length as its code
                // value.
                chunkLength = table[offset].code
            }
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            // Only chunks of exactly one character get this extra XOR before decode; longer chunks
            // pass through unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x3b).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The key repeats every seven positions and is XORed with the seed. For example,
                // with seed 120 at index 0, each character is XORed with 120 xor 79 = 55.
                val key = when (index % 7) {
                    0 -> 79
                    1 -> 109
                    2 -> 98
                    3 -> 39
                    4 -> 7
                    5 -> 104
                    else -> 59
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            // Interning returns the pooled canonical instance of the decoded text.
            return String(chars).intern()
        }
    }

    @Composable
    override fun invoke() {
        BoxWithHotkey(
            updateToolbox,
            i18n.tra(strings[1], strings[2] to strings[0]),
            onClick,
        ) {
            // A fresh LinkButtonContent is built on each composition and invoked in place. Its
            // constructor takes onClick last, unlike this class.
            LinkButtonContent(i18n, selfUpdates, onClick).invoke()
        }
    }
}
