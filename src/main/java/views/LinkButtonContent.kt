/*
 * Renders a link button whose text is a translated message carrying the self-update version, and
 * which runs the given click handler. The companion decodes a four-entry string table once. The
 * first readTable call fills entries from index 0, and the second appends its entries after the
 * count the first call returns. Each chunk passes through unmask and then decode, and both use
 * this file's own key constants.
 */
package views

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

class LinkButtonContent(
    private val i18n: I18n,
    private val selfUpdates: UpdateInfo,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    private companion object {
        private val strings: Array<String> = loadStrings()

        // Entries come from two tables, each decoded with its own seed
        @Suppress("UNCHECKED_CAST")
        private fun loadStrings(): Array<String> {
            // The array must hold the entries of both tables. A further entry would overflow the
            // array and throw an index exception.
            val result = Array<String?>(4) { "" }
            val count = readTable("", 33, 12, result, 0)
            // The start index is the first call's returned count, so this table's entries follow
            // on without overwriting earlier ones.
            readTable("", 7, 38, result, count)
            return result as Array<String>
        }

        // The table holds length-prefixed chunks; each chunk is decoded into one entry
        private fun readTable(table: String, firstLength: Int, seed: Int, into: Array<String?>, start: Int): Int {
            var count = start
            var chunkLength = firstLength
            // The offset starts one below zero because each pass increments it first. That same
            // increment also steps over the length character that comes before every later chunk.
            var offset = -1
            while (true) {
                offset++
                if (table.isEmpty()) return count
                into[count++] = decode(seed, unmask(table.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= table.length) {
                    return count
                }
                // The code value of the character after a chunk gives the next chunk's length.
                chunkLength = table[offset].code
            }
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            // Only single-character chunks get this extra XOR.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x11).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The key cycles through seven values by position and is combined with the seed.
                // With seed 12 at index 0, the XOR mask is 12 xor 41 = 37.
                val key = when (index % 7) {
                    0 -> 41
                    1 -> 80
                    2 -> 60
                    3 -> 51
                    4 -> 6
                    5 -> 88
                    else -> 17
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    override fun invoke() {
        LinkButton(
            i18n.tra(
                strings[0],
                strings[2] to strings[3],
                strings[1] to selfUpdates.version,
            ),
            onClick,
        )
    }
}
